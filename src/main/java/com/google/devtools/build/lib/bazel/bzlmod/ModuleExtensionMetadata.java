package com.google.devtools.build.lib.bazel.bzlmod;

import com.google.common.collect.ImmutableSet;

import javax.annotation.Nullable;

/**
 * What a module extension reports of the repos it made: which of them the root module uses
 * directly (null when it does not say), and whether its result is reproducible.
 */
public abstract class ModuleExtensionMetadata {
	@Nullable
	abstract ImmutableSet<String> getExplicitRootModuleDirectDeps();

	@Nullable
	abstract ImmutableSet<String> getExplicitRootModuleDirectDevDeps();

	abstract UseAllRepos getUseAllRepos();

	abstract boolean getReproducible();

	/** Which of the extension's repos the root module uses directly besides those listed. */
	enum UseAllRepos {
		NO,
		REGULAR,
		DEV,
	}
}
