/*
 * Serializes a project class field by field, in an order fixed once in the constructor that both
 * serialize and deserialize walk. Records take their fields in component order and are rebuilt
 * through the canonical constructor. Other classes take the fields RuntimeHelpers finds,
 * superclass fields first, and are rebuilt without running any constructor. Only int, long and
 * boolean fields are written bare; every other field is written with a class name prefix by the
 * context, so it needs a codec of its own.
 */
package com.google.devtools.build.lib.skyframe.serialization;

import com.google.common.collect.ImmutableList;
import com.google.devtools.build.lib.skyframe.serialization.autocodec.RuntimeHelpers;
import com.google.devtools.build.lib.unsafe.UnsafeProvider;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.RecordComponent;
import java.util.Arrays;
import javax.annotation.Nullable;

/**
 * Writes a value of this project that has no codec of its own: every serializable field in turn,
 * an int, long or boolean inline and any other value through the context. A record is built back
 * through its canonical constructor, any other class by storing its fields in a new instance.
 */
final class ReflectiveCodec implements ObjectCodec<Object> {
	private final Class<?> type;
	/**
	 * The wire order: index i of this list is the i-th value written and read, and the i-th
	 * argument of the record constructor.
	 */
	private final ImmutableList<Field> fields;
	/**
	 * Set only for records; deserialize uses it being null to choose the field-by-field path.
	 */
	@Nullable
	private final Constructor<?> recordConstructor;

	ReflectiveCodec(Class<?> type) throws SerializationException {
		this.type = type;
		try {
			// Record components come back in declaration order, which is also the canonical
			// constructor's parameter order, so one list can serve both uses.
			if (type.isRecord()) {
				RecordComponent[] components = type.getRecordComponents();
				ImmutableList.Builder<Field> fields = ImmutableList.builder();
				for (RecordComponent component : components) {
					// Each record component is backed by a private field of the same name.
					fields.add(type.getDeclaredField(component.getName()));
				}
				this.fields = fields.build();
				// Looked up by the component types in order; for a record with components (String,
				// int) this is the constructor taking (String.class, int.class).
				recordConstructor = type.getDeclaredConstructor(
						Arrays.stream(components).map(RecordComponent::getType).toArray(Class<?>[]::new));
				recordConstructor.setAccessible(true);
			} else {
				this.fields = RuntimeHelpers.getSerializableFields(type);
				recordConstructor = null;
			}
		} catch (NoSuchFieldException | NoSuchMethodException e) {
			throw new SerializationException("Cannot read the fields of " + type.getName(), e);
		}
		// Needed so private fields can be read in serialize and written in deserialize.
		for (Field field : fields) {
			field.setAccessible(true);
		}
	}

	@Override
	public Class<?> getEncodedClass() {
		return type;
	}

	@Override
	public void serialize(SerializationContext context, Object obj, CodedOutputStream codedOut)
			throws SerializationException, IOException {
		for (Field field : fields) {
			Object value;
			try {
				value = field.get(obj);
			} catch (IllegalAccessException e) {
				throw new SerializationException("Cannot read " + field, e);
			}
			// field.get returns a boxed value; primitive fields of these three types are unboxed
			// and written with no class name, so they can never be null.
			if (field.getType() == int.class) {
				codedOut.writeInt32NoTag((int) value);
			} else if (field.getType() == long.class) {
				codedOut.writeInt64NoTag((long) value);
			} else if (field.getType() == boolean.class) {
				codedOut.writeBoolNoTag((boolean) value);
			} else {
				context.serialize(value, codedOut);
			}
		}
	}

	@Override
	public Object deserialize(DeserializationContext context, CodedInputStream codedIn)
			throws SerializationException, IOException {
		// Values are gathered first because a record can only be built once every component is
		// known.
		Object[] values = new Object[fields.size()];
		for (int i = 0; i < values.length; i++) {
			Class<?> fieldType = fields.get(i).getType();
			if (fieldType == int.class) {
				values[i] = codedIn.readInt32();
			} else if (fieldType == long.class) {
				values[i] = codedIn.readInt64();
			} else if (fieldType == boolean.class) {
				values[i] = codedIn.readBool();
			} else {
				values[i] = context.deserialize(codedIn);
			}
		}
		try {
			if (recordConstructor != null) {
				// The Object[] is passed as the constructor's full argument list; int, long and
				// boolean values are unboxed to match the parameters.
				return recordConstructor.newInstance(values);
			}
			// allocateInstance skips every constructor, so field initializers and constructor
			// checks do not run; only the fields read back are set.
			Object obj = UnsafeProvider.unsafe().allocateInstance(type);
			for (int i = 0; i < values.length; i++) {
				fields.get(i).set(obj, values[i]);
			}
			return obj;
		} catch (ReflectiveOperationException | IllegalArgumentException e) {
			throw new SerializationException("Cannot build " + type.getName(), e);
		}
	}
}
