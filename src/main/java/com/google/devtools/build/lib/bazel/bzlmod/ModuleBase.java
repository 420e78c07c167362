package com.google.devtools.build.lib.bazel.bzlmod;

import com.google.common.collect.ImmutableList;

/**
 * Common information for {@link Module} and {@link InterimModule}.
 */
abstract class ModuleBase {
	/* General fields for module */
	public abstract String getName();

	public abstract Version getVersion();

	public abstract ModuleKey getKey();

	public abstract String getRepoName();

	/**
	 * Both lists are Guava ImmutableLists, so callers may keep or share them without copying.
	 */
	public abstract ImmutableList<String> getExecutionPlatformsToRegister();

	public abstract ImmutableList<String> getToolchainsToRegister();

	/* Information used for module extensions */
	public abstract ImmutableList<ModuleExtensionUsage> getExtensionUsages();

}
