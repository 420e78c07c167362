package com.google.devtools.build.lib.runtime.proto;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.RuntimeVersion;

public final class StrategyPolicyOuterClass {
	private StrategyPolicyOuterClass() {
	}

	public static void registerAllExtensions(ExtensionRegistryLite registry) {
	}

	public static void registerAllExtensions(ExtensionRegistry registry) {
		registerAllExtensions((ExtensionRegistryLite) registry);
	}

	public static Descriptors.FileDescriptor getDescriptor() {
		return descriptor;
	}

	private static Descriptors.FileDescriptor descriptor;

	static final Descriptors.Descriptor internal_static_blaze_strategy_policy_StrategyPolicy_descriptor;
	static final GeneratedMessage.FieldAccessorTable internal_static_blaze_strategy_policy_StrategyPolicy_fieldAccessorTable;
	static final Descriptors.Descriptor internal_static_blaze_strategy_policy_MnemonicPolicy_descriptor;
	static final GeneratedMessage.FieldAccessorTable internal_static_blaze_strategy_policy_MnemonicPolicy_fieldAccessorTable;
	static final Descriptors.Descriptor internal_static_blaze_strategy_policy_StrategiesForMnemonic_descriptor;
	static final GeneratedMessage.FieldAccessorTable internal_static_blaze_strategy_policy_StrategiesForMnemonic_fieldAccessorTable;
	static {
		RuntimeVersion.validateProtobufGencodeVersion(RuntimeVersion.RuntimeDomain.PUBLIC, 4,
				29, 0,
				/* suffix= */ "",
				StrategyPolicyOuterClass.class.getName());
		String[] descriptorData = {
				"\n'src/main/protobuf/strategy_policy.proto\u0012\u0015blaze.strategy_p"
						+ "olicy\"\u00db\u0001\n\u000eStrategyPolicy\u0012>\n\u000fmnemonic_policy\u0018"
						+ "\u0001 \u0001(\u000b2%.blaze.strategy_policy.MnemonicPolicy\u0012D\n\u0015dyna"
						+ "mic_remote_policy\u0018\u0002 \u0001(\u000b2%.blaze.strategy_policy.Mnem"
						+ "onicPolicy\u0012C\n\u0014dynamic_local_policy\u0018\u0003 \u0001(\u000b2%.blaze"
						+ ".strategy_policy.MnemonicPolicy\"u\n\u000eMnemonicPolicy\u0012\u0019\n\u0011default"
						+ "_allowlist\u0018\u0001 \u0003(\t\u0012H\n\u0012strategy_allowlist\u0018\u0002 \u0003"
						+ "(\u000b2,.blaze.strategy_policy.StrategiesForMnemonic\";\n\u0015StrategiesF"
						+ "orMnemonic\u0012\u0010\n\bmnemonic\u0018\u0001 \u0001(\t\u0012\u0010\n\bstrategy\u0018\u0002"
						+ " \u0003(\tB/\n+com.google.devtools.build.lib.runtime.pro"
						+ "toP\u0001" };
		descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(descriptorData,
				new Descriptors.FileDescriptor[] {});
		internal_static_blaze_strategy_policy_StrategyPolicy_descriptor = getDescriptor()
				.getMessageTypes().get(0);
		internal_static_blaze_strategy_policy_StrategyPolicy_fieldAccessorTable =
				new GeneratedMessage.FieldAccessorTable(
						internal_static_blaze_strategy_policy_StrategyPolicy_descriptor,
						new String[] { "MnemonicPolicy", "DynamicRemotePolicy", "DynamicLocalPolicy", });
		internal_static_blaze_strategy_policy_MnemonicPolicy_descriptor =
				getDescriptor().getMessageTypes().get(1);
		internal_static_blaze_strategy_policy_MnemonicPolicy_fieldAccessorTable =
				new GeneratedMessage.FieldAccessorTable(
						internal_static_blaze_strategy_policy_MnemonicPolicy_descriptor,
						new String[] { "DefaultAllowlist", "StrategyAllowlist", });
		internal_static_blaze_strategy_policy_StrategiesForMnemonic_descriptor =
				getDescriptor().getMessageTypes().get(2);
		internal_static_blaze_strategy_policy_StrategiesForMnemonic_fieldAccessorTable =
				new GeneratedMessage.FieldAccessorTable(
						internal_static_blaze_strategy_policy_StrategiesForMnemonic_descriptor,
						new String[] { "Mnemonic", "Strategy", });
		descriptor.resolveAllFeaturesImmutable();
	}
}
