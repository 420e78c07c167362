package com.google.devtools.build.lib.bazel.bzlmod;

import com.google.common.collect.ImmutableMap;

/**
 * The repo rule call that makes a repo: the .bzl file that defines the rule, the rule's name, and
 * the attributes it is called with.
 */
public record RepoSpec(String bzlFile, String ruleClassName, ImmutableMap<String, String> attributes) {
}
