package com.google.devtools.build.lib.bazel.bzlmod;

/**
 * The host's operating system and architecture, on which a module extension's evaluation may
 * depend.
 */
public record ModuleExtensionEvalFactors(String os, String arch) {
}
