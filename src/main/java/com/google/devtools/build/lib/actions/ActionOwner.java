package com.google.devtools.build.lib.actions;

/**
 * The target that owns an action, by its label.
 */
public record ActionOwner(String label) {
}
