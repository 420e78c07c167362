/*
 * Encodes ActionLookupConflictFindingValue.Key by writing only the arg field it inherits from
 * AbstractSkyKey, and decodes by filling that field in a freshly allocated instance. The field's
 * offset is resolved once in the constructor after a field-count check. serialize and
 * deserializeInterned must agree on that single field, so the stream holds nothing but the nested
 * arg value. intern hands a decoded key to the class's own interning.
 */
package com.google.devtools.build.lib.skyframe;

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

class ActionLookupConflictFindingValue_Key_AutoCodec extends InterningObjectCodec<ActionLookupConflictFindingValue.Key> {
	ActionLookupConflictFindingValue_Key_AutoCodec() {
		// Guards the one-field layout assumed below: a count other than 1 means the class gained
		// or lost serializable fields, and the encoding would no longer round-trip.
		int runtimeFieldCount = RuntimeHelpers.getSerializableFieldCount(ActionLookupConflictFindingValue.Key.class);
		if (runtimeFieldCount != 1) {
			throw new IllegalStateException("ActionLookupConflictFindingValue.Key's AutoCodec expected 1 fields, but there were " + runtimeFieldCount + " serializable fields at runtime. See b/319301818 for explanation and workaround.");
		}
		try {
			// arg is looked up on AbstractSkyKey, the class that declares it; asking the Key
			// subclass for it would throw NoSuchFieldException.
			argFieldOffset = UnsafeProvider.unsafe().objectFieldOffset(AbstractSkyKey.class.getDeclaredField("arg"));
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public Class<ActionLookupConflictFindingValue.Key> getEncodedClass() {
		return ActionLookupConflictFindingValue.Key.class;
	}

	@Override
	public ActionLookupConflictFindingValue.Key intern(ActionLookupConflictFindingValue.Key value) {
		// Returns the canonical instance equal to value, so decoded keys can share one object.
		return ActionLookupConflictFindingValue.Key.intern(value);
	}

	@Override
	public void serialize(SerializationContext context, ActionLookupConflictFindingValue.Key obj, CodedOutputStream codedOut) throws SerializationException, IOException {
		// Reads arg straight from memory, bypassing accessors, and writes it as a nested
		// serialized object.
		context.serialize(UnsafeProvider.unsafe().getObject(obj, argFieldOffset), codedOut);
	}

	@Override
	public ActionLookupConflictFindingValue.Key deserializeInterned(AsyncDeserializationContext context, CodedInputStream codedIn) throws SerializationException, IOException {
		ActionLookupConflictFindingValue.Key obj;
		try {
			// No constructor runs here, so any checks in the constructor are skipped, and arg is
			// set only by the following deserialize call.
			obj = (ActionLookupConflictFindingValue.Key) UnsafeProvider.unsafe().allocateInstance(ActionLookupConflictFindingValue.Key.class);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// Fills arg at the offset from the nested value in the stream.
		context.deserialize(codedIn, obj, argFieldOffset);
		return obj;
	}

	private final long argFieldOffset;
}
