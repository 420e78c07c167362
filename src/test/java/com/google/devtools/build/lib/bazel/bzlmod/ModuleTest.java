/*
 * Tests Module.Builder. withRequiredProperties sets every property that build requires, so each
 * test changes only what it checks. It covers filling deps and usages through their sub-builders,
 * the defaults when they are left alone, and the errors build and setDeps throw.
 */
package com.google.devtools.build.lib.bazel.bzlmod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import org.junit.Test;

public class ModuleTest {
	private static final ModuleKey DEP = new ModuleKey("dep", new Version("1.0"));
	private static final ModuleExtensionUsage USAGE = new ModuleExtensionUsage("//:ext.bzl", "ext");

	private static Module.Builder withRequiredProperties() {
		return Module.builder()
				.setName("root")
				.setVersion(new Version("2.0"))
				.setKey(new ModuleKey("root", new Version("2.0")))
				.setRepoName("root")
				.setExecutionPlatformsToRegister(ImmutableList.of("//:platform"))
				.setToolchainsToRegister(ImmutableList.of());
	}

	@Test
	public void builderHoldsDepsAndUsagesAndDefaultsThemToEmpty() {
		Module.Builder builder = withRequiredProperties();
		// Entries go into the sub-builder, and build copies them into the module.
		builder.depsBuilder().put("dep", DEP);
		builder.extensionUsagesBuilder().add(USAGE);
		Module module = builder.build();
		assertEquals(ImmutableMap.of("dep", DEP), module.getDeps());
		assertEquals(ImmutableList.of(USAGE), module.getExtensionUsages());

		// Left untouched, deps and extension usages come back empty rather than null, while the
		// repo spec stays null.
		Module bare = withRequiredProperties().build();
		assertTrue(bare.getDeps().isEmpty());
		assertTrue(bare.getExtensionUsages().isEmpty());
		assertNull(bare.getRepoSpec());
	}

	@Test
	public void builderErrors() {
		// Only name and repoName are set; the message names the four missing required properties,
		// separated by spaces.
		IllegalStateException missing = assertThrows(IllegalStateException.class,
				() -> Module.builder().setName("root").setRepoName("root").build());
		assertEquals("Missing required properties: version key executionPlatformsToRegister toolchainsToRegister",
				missing.getMessage());

		Module.Builder duplicate = withRequiredProperties();
		// Two entries under the key "dep" make build throw IllegalArgumentException, even though
		// their values differ.
		duplicate.depsBuilder().put("dep", DEP).put("dep", new ModuleKey("other", new Version("1.0")));
		assertThrows(IllegalArgumentException.class, duplicate::build);

		Module.Builder late = withRequiredProperties();
		// Once depsBuilder has been called, setDeps is refused with the message checked below.
		late.depsBuilder();
		IllegalStateException setAfterBuilder = assertThrows(IllegalStateException.class,
				() -> late.setDeps(ImmutableMap.of()));
		assertEquals("Cannot set deps after calling depsBuilder()", setAfterBuilder.getMessage());
	}
}
