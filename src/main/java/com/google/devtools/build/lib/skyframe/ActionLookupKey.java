package com.google.devtools.build.lib.skyframe;

/**
 * Names the target whose actions are looked up, by its label.
 */
public record ActionLookupKey(String label) {
}
