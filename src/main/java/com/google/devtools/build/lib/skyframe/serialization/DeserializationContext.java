package com.google.devtools.build.lib.skyframe.serialization;

import com.google.devtools.build.lib.unsafe.UnsafeProvider;
import com.google.protobuf.CodedInputStream;

import java.io.IOException;

/**
 * Reads back what {@link SerializationContext} wrote. Each value is complete when it is read, so
 * it is stored in its parent at once.
 */
public final class DeserializationContext implements AsyncDeserializationContext {
	private final ObjectCodecRegistry registry;

	public DeserializationContext(ObjectCodecRegistry registry) {
		this.registry = registry;
	}

	/** Reads one value, or null. */
	@SuppressWarnings("unchecked")
	public <T> T deserialize(CodedInputStream codedIn) throws SerializationException, IOException {
		String encodedClassName = codedIn.readString();
		if (encodedClassName.isEmpty()) {
			return null;
		}
		return (T) registry.getCodec(encodedClassName).deserialize(this, codedIn);
	}

	@Override
	public void deserialize(CodedInputStream codedIn, Object parent, long fieldOffset)
			throws SerializationException, IOException {
		UnsafeProvider.unsafe().putObject(parent, fieldOffset, deserialize(codedIn));
	}

	@Override
	public <T> void deserialize(CodedInputStream codedIn, T parent, FieldSetter<? super T> setter)
			throws SerializationException, IOException {
		setter.set(parent, deserialize(codedIn));
	}
}
