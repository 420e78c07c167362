package com.google.devtools.build.skyframe;

/**
 * A value that an evaluation step computes, such as an action's result or a file's metadata.
 */
public interface SkyValue {
}
