package com.google.devtools.build.lib.bazel.bzlmod;

/**
 * Names one module at one version.
 */
record ModuleKey(String name, Version version) {
}
