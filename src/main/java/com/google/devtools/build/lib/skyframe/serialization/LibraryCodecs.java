/*
 * Supplies the codecs for library types, which ObjectCodecRegistry asks for before it looks for a
 * project codec. forClass tests for enums first, then returns the first entry of CODECS whose
 * class is assignable from the type. A concrete subclass of, say, ImmutableList therefore gets the
 * ImmutableList codec. Because SerializationContext writes the codec's encoded class name rather
 * than the value's own class, the stream names the abstract type, and reading it back picks the
 * same codec. Each writer and reader pair must read exactly the fields the writer wrote, in the
 * same order, or every later value in the stream is misread.
 */
package com.google.devtools.build.lib.skyframe.serialization;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableTable;
import com.google.common.collect.Table;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import javax.annotation.Nullable;

/**
 * Codecs for the library types that the project's values hold: strings, byte arrays, enums,
 * {@link Optional} and Guava's immutable list, set, map and table. A collection is written as its
 * size, then its elements through the context.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
final class LibraryCodecs {
	private LibraryCodecs() {
	}

	// Has the same shape as ObjectCodec.serialize, so a lambda or a method reference such as
	// writeElements can fill it.
	private interface Writer<T> {
		void write(SerializationContext context, T obj, CodedOutputStream codedOut)
				throws SerializationException, IOException;
	}

	private interface Reader<T> {
		T read(DeserializationContext context, CodedInputStream codedIn)
				throws SerializationException, IOException;
	}

	// Turns a writer and reader pair into an ObjectCodec for one encoded class, so each library
	// type needs no class of its own.
	private record LibraryCodec<T>(Class<T> encodedClass, Writer<T> writer, Reader<T> reader) implements ObjectCodec<T> {
		@Override
		public Class<T> getEncodedClass() {
			return encodedClass;
		}

		@Override
		public void serialize(SerializationContext context, T obj, CodedOutputStream codedOut)
				throws SerializationException, IOException {
			writer.write(context, obj, codedOut);
		}

		@Override
		public T deserialize(DeserializationContext context, CodedInputStream codedIn)
				throws SerializationException, IOException {
			return reader.read(context, codedIn);
		}
	}

	// Scanned in order by forClass and the first match wins; no two of these classes are
	// assignable to one another, so the order does not change which codec is picked.
	private static final ImmutableList<ObjectCodec<?>> CODECS = ImmutableList.of(
			new LibraryCodec<>(String.class,
					(context, string, codedOut) -> codedOut.writeStringNoTag(string),
					(context, codedIn) -> codedIn.readString()),
			new LibraryCodec<>(byte[].class,
					(context, bytes, codedOut) -> codedOut.writeByteArrayNoTag(bytes),
					(context, codedIn) -> codedIn.readByteArray()),
			new LibraryCodec<>(Optional.class,
					(context, optional, codedOut) -> {
						// The presence flag comes first so the reader can tell whether a nested
						// value follows; an empty Optional takes only this one boolean.
						codedOut.writeBoolNoTag(optional.isPresent());
						if (optional.isPresent()) {
							context.serialize(optional.get(), codedOut);
						}
					},
					(context, codedIn) -> codedIn.readBool() ? Optional.of(context.deserialize(codedIn)) : Optional.empty()),
			new LibraryCodec<>(ImmutableList.class, LibraryCodecs::writeElements,
					(context, codedIn) -> (ImmutableList) readElements(context, codedIn, ImmutableList.builder())),
			new LibraryCodec<>(ImmutableSet.class, LibraryCodecs::writeElements,
					(context, codedIn) -> (ImmutableSet) readElements(context, codedIn, ImmutableSet.builder())),
			new LibraryCodec<>(ImmutableMap.class,
					(context, map, codedOut) -> {
						// Writes the entry count, then key and value for each entry in iteration
						// order, each with its own class name prefix.
						codedOut.writeInt32NoTag(map.size());
						for (Map.Entry entry : (ImmutableSet<Map.Entry>) map.entrySet()) {
							context.serialize(entry.getKey(), codedOut);
							context.serialize(entry.getValue(), codedOut);
						}
					},
					(context, codedIn) -> {
						ImmutableMap.Builder builder = ImmutableMap.builder();
						// Counts down from the written size, so a size of zero, or any negative
						// value, reads nothing and yields an empty map.
						for (int i = codedIn.readInt32(); i > 0; i--) {
							// Java evaluates arguments left to right, so the key is read before
							// the value, matching the order the writer used.
							builder.put(context.deserialize(codedIn), context.deserialize(codedIn));
						}
						// buildOrThrow throws IllegalArgumentException if two keys come back
						// equal; that is not wrapped in a SerializationException.
						return builder.buildOrThrow();
					}),
			new LibraryCodec<>(ImmutableTable.class,
					(context, table, codedOut) -> {
						// For a table, size is the number of cells; each cell then gets three
						// values.
						codedOut.writeInt32NoTag(table.size());
						for (Table.Cell cell : (ImmutableSet<Table.Cell>) table.cellSet()) {
							context.serialize(cell.getRowKey(), codedOut);
							context.serialize(cell.getColumnKey(), codedOut);
							context.serialize(cell.getValue(), codedOut);
						}
					},
					(context, codedIn) -> {
						ImmutableTable.Builder builder = ImmutableTable.builder();
						for (int i = codedIn.readInt32(); i > 0; i--) {
							// The arguments are read left to right as row, column and value, the
							// same order as the writer at 252 to 254.
							builder.put(context.deserialize(codedIn), context.deserialize(codedIn), context.deserialize(codedIn));
						}
						// A repeated row and column pair makes buildOrThrow throw
						// IllegalArgumentException.
						return builder.buildOrThrow();
					}));

	private static void writeElements(SerializationContext context, Collection<?> elements, CodedOutputStream codedOut)
			throws SerializationException, IOException {
		codedOut.writeInt32NoTag(elements.size());
		for (Object element : elements) {
			context.serialize(element, codedOut);
		}
	}

	// The builder passed in decides the result type; an ImmutableSet builder drops repeated
	// elements, so a set with n elements still yields n.
	private static ImmutableCollection<?> readElements(DeserializationContext context, CodedInputStream codedIn, ImmutableCollection.Builder builder)
			throws SerializationException, IOException {
		for (int i = codedIn.readInt32(); i > 0; i--) {
			builder.add((Object) context.deserialize(codedIn));
		}
		return builder.build();
	}

	/** Writes a constant as its ordinal. */
	private static <E extends Enum<E>> ObjectCodec<E> enumCodec(Class<E> enumClass) {
		// Only the ordinal is stored, so reordering or inserting constants changes what old bytes
		// mean; an ordinal at or past the constant count throws ArrayIndexOutOfBoundsException.
		return new LibraryCodec<>(enumClass,
				(context, constant, codedOut) -> codedOut.writeInt32NoTag(constant.ordinal()),
				(context, codedIn) -> enumClass.getEnumConstants()[codedIn.readInt32()]);
	}

	/** Returns the codec for values of {@code type}, or null if it is not a library type. */
	@Nullable
	static ObjectCodec<?> forClass(Class<?> type) {
		// Checked before CODECS because enums are not covered there; a new codec is built on each
		// call and the registry keeps the one it gets.
		if (Enum.class.isAssignableFrom(type)) {
			// A constant with a body has a class of its own, whose superclass is the enum.
			return enumCodec((Class) (type.isEnum() ? type : type.getSuperclass()));
		}
		for (ObjectCodec<?> codec : CODECS) {
			if (codec.getEncodedClass().isAssignableFrom(type)) {
				return codec;
			}
		}
		// Null tells the registry to try a generated or reflective codec instead.
		return null;
	}
}
