/*
 * Tests the coroutine context types: the empty context as the identity of plus, a single element
 * acting as a context that holds only itself, combining and removing elements by key, and
 * polymorphic keys that look under a base key for a subtype. Level is a test element with a name,
 * so that fold can list a context's contents in order.
 */
package kotlin.coroutines.context;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class CoroutineContextTest {

	/**
	 * Each anonymous subclass instance is a separate key.
	 */
	static final CoroutineContext.ContextKey CITY = new CoroutineContext.ContextKey() {
	};
	static final CoroutineContext.ContextKey STREET = new CoroutineContext.ContextKey() {
	};

	static class Level extends AbstractContextElement {
		final String name;

		Level(CoroutineContext.ContextKey key, String name) {
			super(key);
			this.name = name;
		}
	}

	static class Village extends Level {
		Village(String name) {
			super(CITY, name);
		}
	}

	/** A key that finds a Village among the elements stored under CITY. */
	static final AbstractContextKey VILLAGE = new AbstractContextKey(CITY, element -> element instanceof Village ? element : null) {
	};

	private static List<String> names(CoroutineContext context) {
		// fold visits the elements from left to right, so the list shows the context's order.
		return context.fold(new ArrayList<String>(), (list, element) -> {
			((List<String>) list).add(((Level) element).name);
			return list;
		});
	}

	@Test
	public void emptyContextIsTheIdentity() {
		Level city = new Level(CITY, "Town");
		EmptyCoroutineContext empty = EmptyCoroutineContext.instance;
		assertNull(empty.get(CITY));
		// The empty context never calls the operation and returns the initial value unchanged.
		assertEquals("start", empty.fold("start", (a, b) -> "changed"));
		assertSame(city, empty.plus(city));
		assertSame(city, city.plus(empty));
		assertSame(empty, empty.minusKey(CITY));
	}

	@Test
	public void elementIsAContextOfItself() {
		Level city = new Level(CITY, "Town");
		assertSame(city, city.get(CITY));
		assertNull(city.get(STREET));
		assertSame(EmptyCoroutineContext.instance, city.minusKey(CITY));
		assertSame(city, city.minusKey(STREET));
		assertEquals(List.of("Town"), names(city));
	}

	@Test
	public void plusCombinesAndTheRightElementReplacesTheLeftOne() {
		Level city = new Level(CITY, "Town");
		Level street = new Level(STREET, "Main Street");
		CoroutineContext both = city.plus(street);
		assertSame(city, both.get(CITY));
		assertSame(street, both.get(STREET));
		// The left operand comes first in fold order.
		assertEquals(List.of("Town", "Main Street"), names(both));

		Level other = new Level(CITY, "Village");
		CoroutineContext replaced = both.plus(other);
		assertSame(other, replaced.get(CITY));
		// Adding an element whose key is already present drops the old element and appends the new
		// one: Town is gone and Village follows Main Street.
		assertEquals(List.of("Main Street", "Village"), names(replaced));

		// Removing one of two elements gives back the remaining element itself, not a wrapper
		// around it.
		assertSame(street, both.minusKey(CITY));
		assertSame(city, both.minusKey(STREET));
		// Removing a key that is absent returns the same context object.
		assertSame(both, both.minusKey(new CoroutineContext.ContextKey() {
		}));
		CoroutineContext three = both.plus(new Level(new CoroutineContext.ContextKey() {
		}, "House 1"));
		// Removing the middle element keeps the other two in their order.
		assertEquals(List.of("Town", "House 1"), names(three.minusKey(STREET)));
	}

	@Test
	public void polymorphicKeyFindsOnlyItsSubtype() {
		Village village = new Village("Hamlet");
		assertSame(village, village.get(VILLAGE));
		assertNull(new Level(CITY, "Town").get(VILLAGE));
		// The polymorphic key removes the Village, which leaves the empty context.
		assertSame(EmptyCoroutineContext.instance, village.minusKey(VILLAGE));
		assertTrue(VILLAGE.matchesKey(CITY));
		assertTrue(VILLAGE.matchesKey(VILLAGE));
		assertFalse(VILLAGE.matchesKey(STREET));
		// hamlet's base is VILLAGE, which is itself based on CITY. Matching resolves to the root,
		// so hamlet matches CITY but not VILLAGE.
		AbstractContextKey hamlet = new AbstractContextKey(VILLAGE, element -> element) {
		};
		assertTrue("a key chain collapses to its root", hamlet.matchesKey(CITY));
		assertFalse(hamlet.matchesKey(VILLAGE));
	}
}
