package com.google.devtools.build.lib.skyframe.serialization;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;

/**
 * A codec that reads a value's parts first and builds the value from them afterwards, once every
 * part has been stored.
 */
public abstract class DeferredObjectCodec<T> implements ObjectCodec<T> {
	/** Holds the parts read so far; {@link #call} builds the value from them. */
	public interface DeferredValue<T> {
		T call();
	}

	public abstract DeferredValue<? extends T> deserializeDeferred(
			AsyncDeserializationContext context, CodedInputStream codedIn)
			throws SerializationException, IOException;

	/** Every part is stored as soon as it is read, so the value is built at once. */
	@Override
	public final T deserialize(DeserializationContext context, CodedInputStream codedIn)
			throws SerializationException, IOException {
		return deserializeDeferred(context, codedIn).call();
	}
}
