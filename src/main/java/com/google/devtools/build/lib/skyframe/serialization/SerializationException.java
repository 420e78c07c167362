package com.google.devtools.build.lib.skyframe.serialization;

/**
 * A value could not be written or read back.
 */
public class SerializationException extends Exception {
	public SerializationException(String message) {
		super(message);
	}

	public SerializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
