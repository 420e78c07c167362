/*
 * Parses a strategy policy written in protobuf text format into a DynamicMessage built from the
 * compiled descriptor, then reads the fields back by name. This checks the descriptor's field
 * names and structure without using the generated message classes.
 */
package com.google.devtools.build.lib.runtime.proto;

import static org.junit.Assert.assertEquals;

import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.Message;
import com.google.protobuf.TextFormat;

import java.util.List;
import org.junit.Test;

public class StrategyPolicyOuterClassTest {
	@Test
	public void policyInTextFormParsesAgainstTheDescriptor() throws Exception {
		Descriptor policyType = StrategyPolicyOuterClass.getDescriptor().findMessageTypeByName("StrategyPolicy");
		DynamicMessage.Builder builder = DynamicMessage.newBuilder(policyType);
		// The text merges into the builder; a field name the descriptor lacks would make
		// TextFormat throw a ParseException.
		TextFormat.merge("mnemonic_policy { default_allowlist: 'sandboxed'"
				+ " strategy_allowlist { mnemonic: 'Javac' strategy: 'worker' strategy: 'local' } }", builder);

		Message mnemonicPolicy = (Message) builder.build().getField(policyType.findFieldByName("mnemonic_policy"));
		Descriptor mnemonicPolicyType = mnemonicPolicy.getDescriptorForType();
		// default_allowlist is a repeated field, so getField returns a list even for one value.
		assertEquals(List.of("sandboxed"), mnemonicPolicy.getField(mnemonicPolicyType.findFieldByName("default_allowlist")));
		// Index 0 is the only strategy_allowlist entry in the text.
		Message strategies = (Message) mnemonicPolicy.getRepeatedField(mnemonicPolicyType.findFieldByName("strategy_allowlist"), 0);
		Descriptor strategiesType = strategies.getDescriptorForType();
		assertEquals("Javac", strategies.getField(strategiesType.findFieldByName("mnemonic")));
		// Repeated values keep the order they had in the text, with worker before local.
		assertEquals(List.of("worker", "local"), strategies.getField(strategiesType.findFieldByName("strategy")));
	}
}
