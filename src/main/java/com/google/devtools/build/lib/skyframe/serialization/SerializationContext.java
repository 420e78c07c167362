package com.google.devtools.build.lib.skyframe.serialization;

import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import javax.annotation.Nullable;

/**
 * Writes values, each preceded by the name of the class its codec encodes; an empty name stands
 * for null.
 */
public final class SerializationContext {
	private final ObjectCodecRegistry registry;

	public SerializationContext(ObjectCodecRegistry registry) {
		this.registry = registry;
	}

	@SuppressWarnings("unchecked")
	public void serialize(@Nullable Object obj, CodedOutputStream codedOut)
			throws SerializationException, IOException {
		if (obj == null) {
			codedOut.writeStringNoTag("");
			return;
		}
		ObjectCodec<Object> codec = (ObjectCodec<Object>) registry.getCodec(obj.getClass());
		codedOut.writeStringNoTag(codec.getEncodedClass().getName());
		codec.serialize(this, obj, codedOut);
	}
}
