package com.google.devtools.build.lib.bazel.bzlmod;

/**
 * A module's use of a module extension: the .bzl file that defines the extension, and its name
 * there.
 */
record ModuleExtensionUsage(String extensionBzlFile, String extensionName) {
}
