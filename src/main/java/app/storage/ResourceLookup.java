/*
 * Turns resource names into integer ids of the application package at run time. Most methods
 * prefix a resource type such as "drawable/" and ask Resources.getIdentifier. The styleable
 * methods instead read public static fields of the package's R$styleable class by reflection. Each
 * failure inside a lookup is rewrapped as the checked ResourceNotFoundException carrying the
 * requested name; getStyleableArray throws it too, but without declaring it. The application class
 * must already supply a context and a package name before any call.
 */
package app.storage;

import java.lang.reflect.Field;

import org.prirerel.mapyourtown.TownMapApplication;

public abstract class ResourceLookup {
	/**
	 * Extends ClassNotFoundException, so it is a checked exception; callers such as
	 * StorageListAdapter must catch or declare it.
	 */
	public static final class ResourceNotFoundException extends ClassNotFoundException {
		private static final long serialVersionUID = 119234857198273641L;

		public ResourceNotFoundException(final String name) {
			super("Resource not found: " + name);
		}
	}

	public static int arrayId(String name) throws ResourceNotFoundException {
		// getIdentifier returns 0 for a name it does not know rather than throwing, so an unknown
		// name yields 0 here. Only an exception from the lookup itself, such as a null context,
		// becomes ResourceNotFoundException.
		try {
			return TownMapApplication.getAppContext()
									 .getResources()
									 .getIdentifier("array/" + name, null, TownMapApplication.getAppPackageName());
		} catch (Exception e) {
			throw new ResourceNotFoundException(name);
		}
	}

	public static int attrId(String name) throws ResourceNotFoundException {
		try {
			return TownMapApplication.getAppContext()
									 .getResources()
									 .getIdentifier("attr/" + name, null, TownMapApplication.getAppPackageName());
		} catch (Exception e) {
			throw new ResourceNotFoundException(name);
		}
	}

	public static int colorId(String name) throws ResourceNotFoundException {
		try {
			return TownMapApplication.getAppContext()
									 .getResources()
									 .getIdentifier("color/" + name, null, TownMapApplication.getAppPackageName());
		} catch (Exception e) {
			throw new ResourceNotFoundException(name);
		}
	}

	public static int drawableId(String name) throws ResourceNotFoundException {
		try {
			return TownMapApplication.getAppContext()
									 .getResources()
									 .getIdentifier("drawable/" + name, null, TownMapApplication.getAppPackageName());
		} catch (Exception e) {
			throw new ResourceNotFoundException(name);
		}
	}

	public static int getCountryDrawableId(String name) throws ResourceNotFoundException {
		try {
			// Reads the string resource app_country and looks up drawable/<name>_<country>; for
			// example, name flag with app_country de resolves drawable/flag_de.
			int appCountryId = TownMapApplication.getAppContext()
												 .getResources()
												 .getIdentifier("string/app_country", null, TownMapApplication.getAppPackageName());
			// If app_country is absent its id is 0, and getString(0) throws; that reaches the
			// catch and becomes ResourceNotFoundException.
			return TownMapApplication.getAppContext()
									 .getResources()
									 .getIdentifier("drawable/" + name + "_" + TownMapApplication.getAppContext()
																								 .getResources()
																								 .getString(appCountryId), null, TownMapApplication.getAppPackageName());
		} catch (Exception e) {
			throw new ResourceNotFoundException(name);
		}
	}

	public static int getCountryDrawableIdNoSeparator(String name) throws ResourceNotFoundException {
		try {
			// Same lookup as getCountryDrawableId but without the underscore, so flag with de
			// resolves drawable/flagde.
			int appCountryId = TownMapApplication.getAppContext()
												 .getResources()
												 .getIdentifier("string/app_country", null, TownMapApplication.getAppPackageName());
			return TownMapApplication.getAppContext()
									 .getResources()
									 .getIdentifier("drawable/" + name + TownMapApplication.getAppContext()
																						   .getResources()
																						   .getString(appCountryId), null, TownMapApplication.getAppPackageName());
		} catch (Exception e) {
			throw new ResourceNotFoundException(name);
		}
	}

	public static int mipmapId(String name) throws ResourceNotFoundException {
		try {
			return TownMapApplication.getAppContext()
									 .getResources()
									 .getIdentifier("mipmap/" + name, null, TownMapApplication.getAppPackageName());
		} catch (Exception e) {
			throw new ResourceNotFoundException(name);
		}
	}

	public static int viewId(String name) throws ResourceNotFoundException {
		try {
			return TownMapApplication.getAppContext()
									 .getResources()
									 .getIdentifier("id/" + name, null, TownMapApplication.getAppPackageName());
		} catch (Exception e) {
			throw new ResourceNotFoundException(name);
		}
	}

	public static int layoutId(String name) throws ResourceNotFoundException {
		try {
			return TownMapApplication.getAppContext()
									 .getResources()
									 .getIdentifier("layout/" + name, null, TownMapApplication.getAppPackageName());
		} catch (Exception e) {
			throw new ResourceNotFoundException(name);
		}
	}

	public static int stringId(String name) throws ResourceNotFoundException {
		try {
			return TownMapApplication.getAppContext()
									 .getResources()
									 .getIdentifier("string/" + name, null, TownMapApplication.getAppPackageName());
		} catch (Exception e) {
			throw new ResourceNotFoundException(name);
		}
	}

	public static int getStyleableId(String name) throws ResourceNotFoundException {
		try {
			// Class.forName loads <package>.R$styleable, and getField finds only a public field of
			// exactly this name. A missing field throws NoSuchFieldException, which is rewrapped
			// below.
			final Field field = Class.forName(TownMapApplication.getAppPackageName() + ".R$styleable")
									 .getField(name);
			// field.get(null) reads the static value. A field holding an int[] rather than an int
			// fails the Integer cast and is also rewrapped.
			return field != null ? (Integer) field.get(null) : 0;
		} catch (Exception e) {
			throw new ResourceNotFoundException(name);
		}
	}

	public static final int[] getStyleableArray(String name) {
		// Stays null when no field has this name, so an unknown name gives null here instead of an
		// exception.
		int[] result = null;
		try {
			Field[] fields = Class.forName(TownMapApplication.getAppPackageName() + ".R$styleable")
								  .getFields();
			// Compares each public field's name with name; a matching field that does not hold an
			// int[] throws ClassCastException, caught below.
			for (Field field : fields) {
				if (field.getName()
						 .equals(name)) {
					result = (int[]) field.get(null);
				}
			}
		} catch (Exception e) {
			// sneakyThrow never returns normally; the outer throw only satisfies the compiler,
			// while the checked ResourceNotFoundException leaves a method whose signature declares
			// none.
			throw ResourceLookup.<RuntimeException>sneakyThrow(new ResourceNotFoundException(name));
		}
		return result;
	}

	public static int getXmlId(String name) throws ResourceNotFoundException {
		try {
			return TownMapApplication.getAppContext()
									 .getResources()
									 .getIdentifier("xml/" + name, null, TownMapApplication.getAppPackageName());
		} catch (Exception e) {
			throw new ResourceNotFoundException(name);
		}
	}

	// Throws a checked exception from a method that does not declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased at run time, so the original throwable is thrown
		// unchanged while the compiler treats it as the unchecked type the caller picked.
		throw (T) thrown;
	}

}
