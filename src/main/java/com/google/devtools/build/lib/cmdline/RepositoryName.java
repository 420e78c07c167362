package com.google.devtools.build.lib.cmdline;

/**
 * The name of an external repository.
 */
public record RepositoryName(String name) {
}
