package com.google.devtools.build.lib.bazel.bzlmod;

/**
 * A module's version, as its module file writes it.
 */
record Version(String original) {
}
