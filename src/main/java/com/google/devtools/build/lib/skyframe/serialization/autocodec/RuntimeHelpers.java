package com.google.devtools.build.lib.skyframe.serialization.autocodec;

import com.google.common.collect.ImmutableList;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Helpers that the codecs call at run time.
 */
public final class RuntimeHelpers {
	private RuntimeHelpers() {
	}

	/** Returns the number of fields that {@link #getSerializableFields} finds. */
	public static int getSerializableFieldCount(Class<?> type) {
		return getSerializableFields(type).size();
	}

	/**
	 * Returns the instance fields of {@code type} and its superclasses that are not transient,
	 * those of the superclasses first.
	 */
	public static ImmutableList<Field> getSerializableFields(Class<?> type) {
		ImmutableList.Builder<Field> fields = ImmutableList.builder();
		if (type.getSuperclass() != null) {
			fields.addAll(getSerializableFields(type.getSuperclass()));
		}
		for (Field field : type.getDeclaredFields()) {
			if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
				fields.add(field);
			}
		}
		return fields.build();
	}
}
