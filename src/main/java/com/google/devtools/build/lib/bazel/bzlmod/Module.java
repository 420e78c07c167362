package com.google.devtools.build.lib.bazel.bzlmod;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nullable;

/**
 * A module whose dependencies are resolved: each dep's repo name maps to the module it names.
 */
abstract class Module extends ModuleBase {
	public abstract ImmutableMap<String, ModuleKey> getDeps();

	/** Returns how the module's repo is made, or null if it needs none. */
	@Nullable
	public abstract RepoSpec getRepoSpec();

	public static Builder builder() {
		return new AutoValue_Module.Builder();
	}

	/** Builds a {@link Module}; extension usages and deps default to empty. */
	abstract static class Builder {
		public abstract Builder setName(String value);

		public abstract Builder setVersion(Version value);

		public abstract Builder setKey(ModuleKey value);

		public abstract Builder setRepoName(String value);

		public abstract Builder setExecutionPlatformsToRegister(ImmutableList<String> value);

		public abstract Builder setToolchainsToRegister(ImmutableList<String> value);

		public abstract Builder setExtensionUsages(ImmutableList<ModuleExtensionUsage> value);

		abstract ImmutableList.Builder<ModuleExtensionUsage> extensionUsagesBuilder();

		public abstract Builder setDeps(ImmutableMap<String, ModuleKey> value);

		abstract ImmutableMap.Builder<String, ModuleKey> depsBuilder();

		public abstract Builder setRepoSpec(@Nullable RepoSpec value);

		public abstract Module build();
	}
}
