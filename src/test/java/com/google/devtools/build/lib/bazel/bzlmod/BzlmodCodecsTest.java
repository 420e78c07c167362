/*
 * Passes bzlmod values through roundTrip and expects an equal value back. The second case nests an
 * entry with Optional metadata, maps, a table and byte arrays, built by
 * LockFileModuleExtensionTest.entryBuilder.
 */
package com.google.devtools.build.lib.bazel.bzlmod;

import static com.google.devtools.build.lib.skyframe.serialization.RoundTrip.roundTrip;
import static org.junit.Assert.assertEquals;

import java.util.Optional;
import org.junit.Test;

public class BzlmodCodecsTest {
	@Test
	public void depSpecComesBack() throws Exception {
		InterimModule.DepSpec depSpec = new InterimModule.DepSpec("dep", new Version("1.2"), 3);
		assertEquals(depSpec, roundTrip(depSpec));
	}

	@Test
	public void lockFileEntryWithFactorsComesBack() throws Exception {
		LockFileModuleExtension.WithFactors withFactors = new LockFileModuleExtension.WithFactors(
				new ModuleExtensionEvalFactors("linux", "x86_64"),
				LockFileModuleExtensionTest.entryBuilder()
						.setModuleExtensionMetadata(Optional.of(LockFileModuleExtensionTest.METADATA))
						.build());
		assertEquals(withFactors, roundTrip(withFactors));
	}
}
