/*
 * Serializes a LockFileModuleExtension.WithFactors, which pairs a ModuleExtensionEvalFactors with
 * a LockFileModuleExtension. It reads both private fields through VarHandles and hands each to the
 * serialization context, factors first. Deserialization registers setters in the same order on a
 * Builder, and the Builder builds the WithFactors in call() once the context has delivered the
 * values.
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

class LockFileModuleExtension_WithFactors_AutoCodec extends DeferredObjectCodec<LockFileModuleExtension.WithFactors> {
	/**
	 * Resolved once in the constructor and reused for every object serialized.
	 */
	private final VarHandle extensionFactorsHandle;
	private final VarHandle moduleExtensionHandle;

	LockFileModuleExtension_WithFactors_AutoCodec() {
		MethodHandles.Lookup lookup;
		try {
			// Private access to WithFactors is required for findVarHandle to see its fields; a
			// refused access becomes IllegalStateException.
			lookup = MethodHandles.privateLookupIn(LockFileModuleExtension.WithFactors.class, MethodHandles.lookup());
			MethodHandles.privateLookupIn(Record.class, MethodHandles.lookup());
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}

		try {
			// Field names and types must match exactly; any mismatch throws an AssertionError at
			// construction.
			extensionFactorsHandle = lookup.findVarHandle(LockFileModuleExtension.WithFactors.class, "extensionFactors", ModuleExtensionEvalFactors.class);
			moduleExtensionHandle = lookup.findVarHandle(LockFileModuleExtension.WithFactors.class, "moduleExtension", LockFileModuleExtension.class);
		} catch (NoSuchFieldException | IllegalAccessException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public Class<LockFileModuleExtension.WithFactors> getEncodedClass() {
		return LockFileModuleExtension.WithFactors.class;
	}

	@Override
	public void serialize(SerializationContext context, LockFileModuleExtension.WithFactors obj, CodedOutputStream codedOut)
			throws SerializationException, IOException {
		// Both values go through the context, which picks each one's codec. The order, factors
		// then extension, must match deserializeDeferred.
		context.serialize(extensionFactorsHandle.get(obj), codedOut);
		context.serialize(moduleExtensionHandle.get(obj), codedOut);
	}

	@Override
	public DeferredValue deserializeDeferred(AsyncDeserializationContext context, CodedInputStream codedIn)
			throws SerializationException, IOException {
		LockFileModuleExtension_WithFactors_AutoCodec.Builder builder = new LockFileModuleExtension_WithFactors_AutoCodec.Builder();
		// The setter runs whenever the context has the value, possibly after this method returns,
		// so the Builder is returned unfinished.
		context.deserialize(codedIn, builder, LockFileModuleExtension_WithFactors_AutoCodec.Builder::setExtensionFactors);
		context.deserialize(codedIn, builder, LockFileModuleExtension_WithFactors_AutoCodec.Builder::setModuleExtension);
		return builder;
	}

	/**
	 * Holds the two fields until the context has set them; call() then builds the result.
	 */
	class Builder implements DeferredValue<LockFileModuleExtension.WithFactors> {
		private ModuleExtensionEvalFactors extensionFactors;
		private LockFileModuleExtension moduleExtension;

		private static void setExtensionFactors(LockFileModuleExtension_WithFactors_AutoCodec.Builder builder, Object value) {
			builder.extensionFactors = (ModuleExtensionEvalFactors) value;
		}

		private static void setModuleExtension(LockFileModuleExtension_WithFactors_AutoCodec.Builder builder, Object value) {
			builder.moduleExtension = (LockFileModuleExtension) value;
		}

		@Override
		public LockFileModuleExtension.WithFactors call() {
			return new LockFileModuleExtension.WithFactors(extensionFactors, moduleExtension);
		}
	}
}
