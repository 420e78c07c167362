package com.google.devtools.build.lib.skyframe.serialization;

import static org.junit.Assert.assertArrayEquals;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;

/** Writes values through the contexts and reads them back, as the tests need. */
public final class RoundTrip {
	private static final ObjectCodecRegistry registry = new ObjectCodecRegistry();

	private RoundTrip() {
	}

	public static byte[] serialize(Object value) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		CodedOutputStream codedOut = CodedOutputStream.newInstance(bytes);
		new SerializationContext(registry).serialize(value, codedOut);
		codedOut.flush();
		return bytes.toByteArray();
	}

	public static <T> T deserialize(byte[] bytes) throws Exception {
		return new DeserializationContext(registry).deserialize(CodedInputStream.newInstance(bytes));
	}

	/** Restores {@code value}, and checks that the restored value serializes to the same bytes. */
	public static <T> T roundTrip(T value) throws Exception {
		byte[] bytes = serialize(value);
		T restored = deserialize(bytes);
		assertArrayEquals(bytes, serialize(restored));
		return restored;
	}
}
