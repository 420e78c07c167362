package com.google.devtools.build.lib.bazel.bzlmod;

/**
 * A module as its module file declares it, before its dependencies are resolved.
 */
abstract class InterimModule extends ModuleBase {
	/**
	 * A dependency as declared: the module's name and version, and the highest compatibility level
	 * that is accepted.
	 */
	record DepSpec(String name, Version version, int maxCompatibilityLevel) {
	}
}
