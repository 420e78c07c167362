package com.google.devtools.build.lib.unsafe;

import java.lang.reflect.Field;
import sun.misc.Unsafe;

/**
 * Hands out the one {@link Unsafe} instance, which the codecs use to read and store fields by
 * offset.
 */
public final class UnsafeProvider {
	private static final Unsafe UNSAFE;

	static {
		try {
			Field field = Unsafe.class.getDeclaredField("theUnsafe");
			field.setAccessible(true);
			UNSAFE = (Unsafe) field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private UnsafeProvider() {
	}

	public static Unsafe unsafe() {
		return UNSAFE;
	}
}
