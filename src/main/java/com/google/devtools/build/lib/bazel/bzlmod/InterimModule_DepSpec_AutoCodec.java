/*
 * Serializes an InterimModule.DepSpec by reading its private fields name, version and
 * maxCompatibilityLevel through VarHandles and writing them in that fixed order. Name and version
 * go through the serialization context, and the int is written straight to the stream.
 * Deserialization reads the same three values in the same order into a Builder. The context may
 * fill name and version later, so the DepSpec is only built when the Builder's call() runs.
 */
package com.google.devtools.build.lib.bazel.bzlmod;

import com.google.devtools.build.lib.skyframe.serialization.AsyncDeserializationContext;
import com.google.devtools.build.lib.skyframe.serialization.DeferredObjectCodec;
import com.google.devtools.build.lib.skyframe.serialization.SerializationContext;
import com.google.devtools.build.lib.skyframe.serialization.SerializationException;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;

import java.io.IOException;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;

class InterimModule_DepSpec_AutoCodec extends DeferredObjectCodec<InterimModule.DepSpec> {
	/**
	 * The handles are resolved once in the constructor and reused for every serialize call, so the
	 * per-object cost is a direct field read.
	 */
	private final VarHandle nameHandle;
	private final VarHandle versionHandle;
	private final VarHandle maxCompatibilityLevelHandle;

	InterimModule_DepSpec_AutoCodec() {
		MethodHandles.Lookup lookup;
		try {
			// privateLookupIn gives a lookup with private access to DepSpec, which findVarHandle
			// needs to reach its non-public fields; a refused access is rethrown as
			// IllegalStateException.
			lookup = MethodHandles.privateLookupIn(InterimModule.DepSpec.class, MethodHandles.lookup());
			MethodHandles.privateLookupIn(Record.class, MethodHandles.lookup());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}

		try {
			// findVarHandle matches the exact field name and declared type, so renaming a field or
			// changing its type makes construction fail with an AssertionError.
			nameHandle = lookup.findVarHandle(InterimModule.DepSpec.class, "name", String.class);
			versionHandle = lookup.findVarHandle(InterimModule.DepSpec.class, "version", Version.class);
			maxCompatibilityLevelHandle = lookup.findVarHandle(InterimModule.DepSpec.class, "maxCompatibilityLevel", int.class);
		} catch (NoSuchFieldException | IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public Class<InterimModule.DepSpec> getEncodedClass() {
		return InterimModule.DepSpec.class;
	}

	@Override
	public void serialize(SerializationContext context, InterimModule.DepSpec obj, CodedOutputStream codedOut)
			throws SerializationException, IOException {
		// Name, then version, then level is the wire order; deserializeDeferred reads in this same
		// order, and changing one side without the other corrupts every later value.
		context.serialize(nameHandle.get(obj), codedOut);
		context.serialize(versionHandle.get(obj), codedOut);
		// writeInt32NoTag writes a bare varint with no field tag; a negative level still
		// round-trips but takes ten bytes.
		codedOut.writeInt32NoTag((int) maxCompatibilityLevelHandle.get(obj));
	}

	@Override
	public DeferredValue deserializeDeferred(AsyncDeserializationContext context, CodedInputStream codedIn)
			throws SerializationException, IOException {
		InterimModule_DepSpec_AutoCodec.Builder builder = new InterimModule_DepSpec_AutoCodec.Builder();
		// The setter is passed as a callback because the context may supply the value after this
		// call returns; the Builder holds it until call().
		context.deserialize(codedIn, builder, InterimModule_DepSpec_AutoCodec.Builder::setName);
		context.deserialize(codedIn, builder, InterimModule_DepSpec_AutoCodec.Builder::setVersion);
		// The level is read synchronously with readInt32, matching the untagged varint written by
		// serialize.
		builder.maxCompatibilityLevel = codedIn.readInt32();
		return builder;
	}

	class Builder implements DeferredValue<InterimModule.DepSpec> {
		private String name;
		private Version version;
		private int maxCompatibilityLevel;

		private static void setName(InterimModule_DepSpec_AutoCodec.Builder builder, Object value) {
			builder.name = (String) value;
		}

		private static void setVersion(InterimModule_DepSpec_AutoCodec.Builder builder, Object value) {
			builder.version = (Version) value;
		}

		@Override
		public InterimModule.DepSpec call() {
			return new InterimModule.DepSpec(name, version, maxCompatibilityLevel);
		}
	}
}
