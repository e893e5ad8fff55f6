/*
 * Plain unit tests, without Robolectric, for h_2, x_2 and b_2. They fix the results for empty,
 * one-element and larger inputs, for plain iterables and for collections. They also fix which
 * results are read-only and which stay independent of their input.
 */
package t0;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import org.junit.Test;

import kotlin.Pair;
import kotlin.TuplesKt;

public class CollectionFacadesTest {

	/** An iterable that is not a collection, so the helpers cannot read a size. */
	private static Iterable iterable(Object... values) {
		// Each call to iterator() starts afresh over the same array, so a helper may walk it more
		// than once.
		return () -> Arrays.asList(values).iterator();
	}

	@Test
	public void toListPicksTheEmptyTheSingleOrACopy() {
		// An empty input must give back the very object that h_2.e() returns, not a new empty
		// list.
		assertSame(h_2.k(new ArrayList<>()), h_2.e());
		assertEquals(Collections.singletonList("a"), h_2.k(new ArrayList<>(Arrays.asList("a"))));
		List source = new ArrayList<>(Arrays.asList("a", "b", "c"));
		List copy = h_2.k(source);
		// Changing the source after the call must not reach the result, so a result with several
		// elements has to be a separate copy.
		source.add("d");
		assertEquals(Arrays.asList("a", "b", "c"), copy);
		assertEquals(Arrays.asList("x", "y"), h_2.k(iterable("x", "y")));
		assertEquals(Collections.singletonList("x"), h_2.k(iterable("x")));
		assertTrue(h_2.k(iterable()).isEmpty());
		try {
			h_2.k(new ArrayList<>(Arrays.asList("a"))).add("b");
			fail("a one-element result is read-only");
		} catch (UnsupportedOperationException expected) {
		}
	}

	@Test
	public void toSetKeepsFirstSeenOrderWithoutDuplicates() {
		Set set = h_2.n(Arrays.asList("b", "a", "b", "c"));
		// Duplicates are dropped at their later occurrences, so b, a, b, c gives b, a, c.
		assertEquals(Arrays.asList("b", "a", "c"), new ArrayList<>(set));
		assertEquals(Collections.singleton(null), h_2.n(Collections.singletonList(null)));
		assertTrue(h_2.n(Collections.emptyList()).isEmpty());
		assertEquals(Collections.singleton("x"), h_2.n(iterable("x", "x")));
		assertTrue(h_2.n(iterable()).isEmpty());
	}

	@Test
	public void zipStopsAtTheShorterInput() {
		// Three numbers against two letters give two pairs, the second being (2, b).
		List pairs = h_2.o(Arrays.asList(1, 2, 3), iterable("a", "b"));
		assertEquals(2, pairs.size());
		assertEquals(2, ((Pair) pairs.get(1)).getFirst());
		assertEquals("b", ((Pair) pairs.get(1)).getSecond());
	}

	@Test
	public void listHelpers() {
		assertEquals(Arrays.asList(1, 2), h_2.e(1, 2));
		assertSame(h_2.e(), h_2.f(new ArrayList<>()));
		List big = new ArrayList<>(Arrays.asList(1, 2));
		assertSame(big, h_2.f(big));
		assertEquals(3, h_2.h(Arrays.asList(1, 2, 3), 10));
		assertEquals(10, h_2.h(iterable(1), 10));
		List target = new ArrayList<>(Arrays.asList(0));
		assertTrue(h_2.i(target, iterable(1, 2)));
		// The boolean tells whether anything was added; after both calls the target holds 0, 1, 2.
		assertFalse(h_2.i(target, Collections.emptyList()));
		assertEquals(Arrays.asList(0, 1, 2), target);
		try {
			h_2.g();
			fail();
		} catch (ArithmeticException expected) {
		}
		try {
			h_2.k(null);
			fail();
		} catch (NullPointerException expected) {
			// Kotlin's parameter checks name an extension function's receiver "<this>", and the
			// message must carry that name.
			assertTrue(expected.getMessage().contains("<this>"));
		}
	}

	@Test
	public void mapsFromPairsAndReadOnlyMaps() {
		Map map = x_2.g(Arrays.asList(TuplesKt.to("k", 1), TuplesKt.to("j", 2), TuplesKt.to("k", 3)));
		// A repeated key keeps its first position but takes the last value: the keys come out k,
		// j, with k mapped to 3.
		assertEquals(Arrays.asList("k", "j"), new ArrayList<>(map.keySet()));
		assertEquals(3, map.get("k"));
		assertEquals(Collections.singletonMap("k", 1), x_2.g(Collections.singletonList(TuplesKt.to("k", 1))));
		assertSame(x_2.d(), x_2.g(Collections.emptyList()));
		Map fromIterable = x_2.g(iterable(TuplesKt.to("only", 1)));
		assertEquals(Collections.singletonMap("only", 1), fromIterable);
		try {
			fromIterable.put("other", 2);
			fail("a one-entry result is read-only");
		} catch (UnsupportedOperationException expected) {
		}
		assertSame(x_2.d(), x_2.i(new java.util.HashMap<>()));
		assertEquals(3, x_2.a(2));
		assertEquals(17, x_2.a(12));
		// The inputs cover a small count, a middle one, one large enough to give
		// Integer.MAX_VALUE, and a negative one that comes back unchanged.
		assertEquals(Integer.MAX_VALUE, x_2.a(1 << 30));
		assertEquals(-1, x_2.a(-1));
	}

	@Test
	public void arrayHelpers() {
		assertEquals(Arrays.asList("a", "b"), b_2.c(new Object[]{null, "a", null, "b"}));
		assertEquals('x', b_2.f(new char[]{'x'}));
		try {
			b_2.f(new char[0]);
			fail();
		} catch (NoSuchElementException expected) {
		}
		try {
			b_2.f(new char[]{'x', 'y'});
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// b_2.g answers null for an empty array and for two elements, the cases where b_2.f
		// throws.
		assertEquals("a", b_2.g(new Object[]{"a"}));
		assertNull(b_2.g(new Object[]{"a", "b"}));
		assertNull(b_2.g(new Object[0]));
		assertTrue(b_2.h(new Object[0]).isEmpty());
		assertEquals(Collections.singletonList("a"), b_2.h(new Object[]{"a"}));
		Object[] array = {"a", "b"};
		List list = b_2.h(array);
		array[0] = "z";
		list.add("c");
		// The list must not follow the later change to the array and must accept add, so it is a
		// growable copy.
		assertEquals(Arrays.asList("a", "b", "c"), list);
	}
}
