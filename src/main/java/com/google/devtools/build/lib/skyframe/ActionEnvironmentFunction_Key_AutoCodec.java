/*
 * Turns ActionEnvironmentFunction.Key values into bytes and back by handling only the arg field
 * that Key inherits from AbstractSkyKey. The constructor checks the class's serializable field
 * count and looks up that field's memory offset once. serialize and deserializeInterned both use
 * the offset to read or fill arg directly. intern maps a rebuilt key to Key's own interned
 * instance.
 */
package com.google.devtools.build.lib.skyframe;

import com.google.devtools.build.lib.skyframe.ActionEnvironmentFunction.Key;
import com.google.devtools.build.lib.skyframe.serialization.AsyncDeserializationContext;
import com.google.devtools.build.lib.skyframe.serialization.InterningObjectCodec;
import com.google.devtools.build.lib.skyframe.serialization.SerializationContext;
import com.google.devtools.build.lib.skyframe.serialization.SerializationException;
import com.google.devtools.build.lib.skyframe.serialization.autocodec.RuntimeHelpers;
import com.google.devtools.build.lib.unsafe.UnsafeProvider;
import com.google.devtools.build.skyframe.AbstractSkyKey;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

class ActionEnvironmentFunction_Key_AutoCodec extends InterningObjectCodec<Key> {
	ActionEnvironmentFunction_Key_AutoCodec() {
		// The encoding covers exactly one field. A class with more or fewer serializable fields at
		// runtime would lose data or misread the stream, so construction fails at once instead.
		int runtimeFieldCount = RuntimeHelpers.getSerializableFieldCount(ActionEnvironmentFunction.Key.class);
		if (runtimeFieldCount != 1) {
			throw new IllegalStateException("ActionEnvironmentFunction.Key's AutoCodec expected 1 fields, but there were " + runtimeFieldCount + " serializable fields at runtime. See b/319301818 for explanation and workaround.");
		}
		try {
			// The offset comes from AbstractSkyKey because arg is declared there, and
			// getDeclaredField does not return inherited fields.
			argFieldOffset = UnsafeProvider.unsafe().objectFieldOffset(AbstractSkyKey.class.getDeclaredField("arg"));
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e); // Can't happen.
		}
	}

	@Override
	public Class<Key> getEncodedClass() {
		return Key.class;
	}

	@Override
	public Key intern(Key value) {
		return Key.intern(value);
	}

	@Override
	public void serialize(SerializationContext context, Key obj, CodedOutputStream codedOut) throws SerializationException, IOException {
		context.serialize(UnsafeProvider.unsafe().getObject(obj, argFieldOffset), codedOut);
	}

	@Override
	public Key deserializeInterned(AsyncDeserializationContext context, CodedInputStream codedIn) throws SerializationException, IOException {
		Key obj;
		try {
			// allocateInstance builds the object without running any constructor, so arg holds
			// null until the next step writes it.
			obj = (Key) UnsafeProvider.unsafe().allocateInstance(Key.class);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// Reads the nested value from the stream and stores it into obj at argFieldOffset.
		context.deserialize(codedIn, obj, argFieldOffset);
		return obj;
	}

	private final long argFieldOffset;
}
