package com.google.devtools.build.lib.skyframe.serialization;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the codec of each class, creates it once and keeps it. A class of this project has its own
 * codec when there is a class named after it: its binary name with '$' as '_', plus "_AutoCodec".
 * The library types that values hold have the codecs of {@link LibraryCodecs}; any other class of
 * this project is written field by field by a {@link ReflectiveCodec}.
 */
public final class ObjectCodecRegistry {
	private static final String PROJECT_PACKAGE = "com.google.devtools.build.";

	private final Map<Class<?>, ObjectCodec<?>> codecs = new ConcurrentHashMap<>();

	ObjectCodec<?> getCodec(Class<?> type) throws SerializationException {
		ObjectCodec<?> codec = codecs.get(type);
		if (codec == null) {
			codec = createCodec(type);
			codecs.put(type, codec);
		}
		return codec;
	}

	/** Returns the codec for the class that a value on the wire names. */
	ObjectCodec<?> getCodec(String encodedClassName) throws SerializationException {
		try {
			return getCodec(Class.forName(encodedClassName, false, ObjectCodecRegistry.class.getClassLoader()));
		} catch (ClassNotFoundException e) {
			throw new SerializationException("Unknown class " + encodedClassName, e);
		}
	}

	private static ObjectCodec<?> createCodec(Class<?> type) throws SerializationException {
		ObjectCodec<?> libraryCodec = LibraryCodecs.forClass(type);
		if (libraryCodec != null) {
			return libraryCodec;
		}
		if (!type.getName().startsWith(PROJECT_PACKAGE)) {
			throw new SerializationException("No codec for " + type.getName());
		}
		Class<?> codecClass;
		try {
			codecClass = Class.forName(type.getName().replace('$', '_') + "_AutoCodec", true, type.getClassLoader());
		} catch (ClassNotFoundException e) {
			return new ReflectiveCodec(type);
		}
		try {
			// The generated codecs and their constructors are package-private.
			Constructor<?> constructor = codecClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			return (ObjectCodec<?>) constructor.newInstance();
		} catch (ReflectiveOperationException e) {
			throw new SerializationException("Cannot create " + codecClass.getName(), e);
		}
	}
}
