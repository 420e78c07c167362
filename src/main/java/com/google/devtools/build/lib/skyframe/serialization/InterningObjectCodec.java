package com.google.devtools.build.lib.skyframe.serialization;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;

/**
 * A codec for a class whose instances are interned: a value read back is replaced by the canonical
 * instance equal to it.
 */
public abstract class InterningObjectCodec<T> implements ObjectCodec<T> {
	/** Returns the canonical instance equal to {@code value}. */
	public abstract T intern(T value);

	/** Reads a new instance, not yet interned. */
	public abstract T deserializeInterned(AsyncDeserializationContext context, CodedInputStream codedIn)
			throws SerializationException, IOException;

	@Override
	public final T deserialize(DeserializationContext context, CodedInputStream codedIn)
			throws SerializationException, IOException {
		return intern(deserializeInterned(context, codedIn));
	}
}
