package com.google.devtools.build.lib.vfs;

/**
 * A relative or absolute path, as a string of segments separated by '/'.
 */
public record PathFragment(String pathString) {
}
