package com.google.devtools.build.lib.rules.cpp;

import com.google.common.collect.ImmutableSet;

/**
 * The features of a C++ toolchain; here only the configuration of those that are enabled.
 */
final class CcToolchainFeatures {
	private CcToolchainFeatures() {
	}

	/** The names of the features enabled for one compilation. */
	record FeatureConfiguration(ImmutableSet<String> enabledFeatures) {
	}
}
