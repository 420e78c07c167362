/*
 * Builds one shared Gson for lockfile JSON. A private factory maps Guava immutable collections and
 * Optional onto adapters Gson already has, converting values on the way in and out, and redirects
 * the abstract extension metadata to its generated class. Map, set and table types are read
 * through a plain Map or Set adapter and then copied into the immutable type, and a table is
 * written through its row map.
 */
package com.google.devtools.build.lib.bazel.bzlmod;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableTable;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.ryanharter.auto.value.gson.GenerateTypeAdapter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

/**
 * The Gson that writes and reads lockfile entries. Guava's immutable map, set and table are written
 * as a map, a set and a map of rows; an empty {@link Optional} is written as null, which is kept
 * even as a map value; map keys that are not strings are written as JSON values.
 */
public final class LockFileGson {
	/**
	 * serializeNulls keeps null tokens that the writer would otherwise drop, so an empty Optional
	 * survives; complex map key serialization lets record keys such as an EnvVar be written as
	 * JSON values rather than strings.
	 */
	public static final Gson GSON = new GsonBuilder()
			.registerTypeAdapterFactory(GenerateTypeAdapter.FACTORY)
			.registerTypeAdapterFactory(new LockFileTypeAdapterFactory())
			.enableComplexMapKeySerialization()
			.serializeNulls()
			.create();

	private LockFileGson() {
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private static final class LockFileTypeAdapterFactory implements TypeAdapterFactory {
		@Override
		public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
			Class<?> rawType = typeToken.getRawType();
			if (rawType == ModuleExtensionMetadata.class) {
				// ModuleExtensionMetadata is abstract, so reading it needs the adapter of the
				// generated concrete class.
				return (TypeAdapter<T>) gson.getAdapter(AutoValue_ModuleExtensionMetadata.class);
			}
			if (!(typeToken.getType() instanceof ParameterizedType parameterizedType)) {
				// A raw type carries no type arguments to build a delegate from, so the factory
				// declines and Gson uses its other adapters.
				return null;
			}
			Type[] args = parameterizedType.getActualTypeArguments();
			if (rawType == ImmutableMap.class) {
				return converting(gson.getAdapter(TypeToken.getParameterized(Map.class, args)),
						Function.identity(), map -> ImmutableMap.copyOf((Map) map));
			}
			if (rawType == ImmutableSet.class) {
				return converting(gson.getAdapter(TypeToken.getParameterized(Set.class, args)),
						Function.identity(), set -> ImmutableSet.copyOf((Set) set));
			}
			if (rawType == ImmutableTable.class) {
				// For a table with row R, column C and value V the delegate type is Map<R, Map<C,
				// V>>, so an entry (a, x, b) is written as row a holding x mapped to b.
				Type rowType = TypeToken.getParameterized(Map.class, args[1], args[2]).getType();
				return converting(gson.getAdapter(TypeToken.getParameterized(Map.class, args[0], rowType)),
						table -> ((ImmutableTable) table).rowMap(), LockFileTypeAdapterFactory::toTable);
			}
			if (rawType == Optional.class) {
				return (TypeAdapter<T>) new OptionalTypeAdapter(gson.getAdapter(TypeToken.get(args[0])));
			}
			return null;
		}

		/** Writes a value as the delegate writes its converted form; null stays null. */
		private static TypeAdapter converting(TypeAdapter delegate, Function<Object, Object> toDelegate, Function<Object, Object> fromDelegate) {
			return new TypeAdapter<Object>() {
				@Override
				public void write(JsonWriter out, Object value) throws IOException {
					delegate.write(out, toDelegate.apply(value));
				}

				@Override
				public Object read(JsonReader in) throws IOException {
					return fromDelegate.apply(delegate.read(in));
				}
			}.nullSafe();
		}

		private static ImmutableTable toTable(Object rowMap) {
			ImmutableTable.Builder builder = ImmutableTable.builder();
			((Map<Object, Map<Object, Object>>) rowMap).forEach(
					(row, columns) -> columns.forEach((column, value) -> builder.put(row, column, value)));
			// buildOrThrow throws if the same row and column pair is added twice.
			return builder.buildOrThrow();
		}
	}

	private static final class OptionalTypeAdapter<T> extends TypeAdapter<Optional<T>> {
		private final TypeAdapter<T> delegate;

		OptionalTypeAdapter(TypeAdapter<T> delegate) {
			this.delegate = delegate;
		}

		@Override
		public void write(JsonWriter out, Optional<T> value) throws IOException {
			if (value.isPresent()) {
				delegate.write(out, value.get());
			} else {
				out.nullValue();
			}
		}

		@Override
		public Optional<T> read(JsonReader in) throws IOException {
			// nextNull consumes the null token; without it the reader would stay on that token and
			// the next read would fail.
			if (in.peek() == JsonToken.NULL) {
				in.nextNull();
				return Optional.empty();
			}
			return Optional.of(delegate.read(in));
		}
	}
}
