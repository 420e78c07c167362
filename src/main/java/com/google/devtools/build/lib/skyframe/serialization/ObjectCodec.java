package com.google.devtools.build.lib.skyframe.serialization;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

/**
 * Writes the values of one class to a stream and reads them back.
 */
public interface ObjectCodec<T> {
	/**
	 * Returns the class this codec writes. Its name goes on the wire before each value, and picks
	 * the codec that reads the value back.
	 */
	Class<? extends T> getEncodedClass();

	void serialize(SerializationContext context, T obj, CodedOutputStream codedOut)
			throws SerializationException, IOException;

	T deserialize(DeserializationContext context, CodedInputStream codedIn)
			throws SerializationException, IOException;
}
