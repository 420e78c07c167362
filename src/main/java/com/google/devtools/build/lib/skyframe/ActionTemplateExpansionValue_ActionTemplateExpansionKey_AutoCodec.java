/*
 * Serializes ActionTemplateExpansionKey as two values in a fixed order: the actionLookupKey
 * object, then the actionIndex int. The constructor confirms the class has exactly two
 * serializable fields and resolves both field offsets. serialize reads the fields through those
 * offsets. deserializeInterned allocates an empty key and writes the fields back in the same
 * order. Reading the int before the object, or writing them in another order, would shift every
 * later byte and corrupt both fields. intern returns the class's canonical instance for a decoded
 * key.
 */
package com.google.devtools.build.lib.skyframe;

import com.google.devtools.build.lib.skyframe.ActionTemplateExpansionValue.ActionTemplateExpansionKey;
import com.google.devtools.build.lib.skyframe.serialization.AsyncDeserializationContext;
import com.google.devtools.build.lib.skyframe.serialization.InterningObjectCodec;
import com.google.devtools.build.lib.skyframe.serialization.SerializationContext;
import com.google.devtools.build.lib.skyframe.serialization.SerializationException;
import com.google.devtools.build.lib.skyframe.serialization.autocodec.RuntimeHelpers;
import com.google.devtools.build.lib.unsafe.UnsafeProvider;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

class ActionTemplateExpansionValue_ActionTemplateExpansionKey_AutoCodec extends InterningObjectCodec<ActionTemplateExpansionKey> {
	ActionTemplateExpansionValue_ActionTemplateExpansionKey_AutoCodec() {
		// Two fields are expected. A class with a different count would be encoded incompletely,
		// so the codec refuses to build.
		int runtimeFieldCount = RuntimeHelpers.getSerializableFieldCount(ActionTemplateExpansionKey.class);
		if (runtimeFieldCount != 2) {
			throw new IllegalStateException("ActionTemplateExpansionValue.ActionTemplateExpansionKey's AutoCodec expected 2 fields, but there were " + runtimeFieldCount + " serializable fields at runtime. See b/319301818 for explanation and workaround.");
		}
		try {
			// Both fields are declared on ActionTemplateExpansionKey itself, so getDeclaredField
			// finds them on that class.
			actionLookupKeyFieldOffset = UnsafeProvider.unsafe().objectFieldOffset(ActionTemplateExpansionKey.class.getDeclaredField("actionLookupKey"));
			actionIndexFieldOffset = UnsafeProvider.unsafe().objectFieldOffset(ActionTemplateExpansionKey.class.getDeclaredField("actionIndex"));
		} catch (NoSuchFieldException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public Class<ActionTemplateExpansionKey> getEncodedClass() {
		return ActionTemplateExpansionKey.class;
	}

	@Override
	public ActionTemplateExpansionKey intern(ActionTemplateExpansionKey value) {
		return ActionTemplateExpansionKey.intern(value);
	}

	@Override
	public void serialize(SerializationContext context, ActionTemplateExpansionKey obj, CodedOutputStream codedOut) throws SerializationException, IOException {
		context.serialize(UnsafeProvider.unsafe().getObject(obj, actionLookupKeyFieldOffset), codedOut);
		// writeInt32NoTag stores the index as a varint without a field tag. For example, index 3
		// takes one byte, while a negative index is sign-extended and takes ten.
		codedOut.writeInt32NoTag(UnsafeProvider.unsafe().getInt(obj, actionIndexFieldOffset));
	}

	@Override
	public ActionTemplateExpansionKey deserializeInterned(AsyncDeserializationContext context, CodedInputStream codedIn) throws SerializationException, IOException {
		ActionTemplateExpansionKey obj;
		try {
			// The key is created without a constructor; both fields stay at default values until
			// the two reads below.
			obj = (ActionTemplateExpansionKey) UnsafeProvider.unsafe().allocateInstance(ActionTemplateExpansionKey.class);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		// The object field comes first, matching serialize, so the stream position is right for
		// the int that follows.
		context.deserialize(codedIn, obj, actionLookupKeyFieldOffset);
		// readInt32 decodes the varint written by writeInt32NoTag and stores it raw into the int
		// field at actionIndexFieldOffset.
		UnsafeProvider.unsafe().putInt(obj, actionIndexFieldOffset, codedIn.readInt32());
		return obj;
	}

	private final long actionLookupKeyFieldOffset;
	private final long actionIndexFieldOffset;
}
