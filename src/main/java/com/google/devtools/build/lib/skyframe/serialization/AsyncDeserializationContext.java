package com.google.devtools.build.lib.skyframe.serialization;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;

/**
 * What a codec calls to read the values its object holds. Each value is handed to its parent
 * object when it is read, instead of being returned.
 */
public interface AsyncDeserializationContext {
	/** Stores a value that was read into the object that holds it. */
	interface FieldSetter<T> {
		void set(T parent, Object value) throws SerializationException;
	}

	/** Reads a value and stores it, with Unsafe, in the field of {@code parent} at {@code fieldOffset}. */
	void deserialize(CodedInputStream codedIn, Object parent, long fieldOffset)
			throws SerializationException, IOException;

	/** Reads a value and hands it to {@code setter} with {@code parent}. */
	<T> void deserialize(CodedInputStream codedIn, T parent, FieldSetter<? super T> setter)
			throws SerializationException, IOException;
}
