package com.google.devtools.build.lib.actions;

import com.google.common.hash.HashCode;
import com.google.devtools.build.skyframe.SkyValue;

/**
 * The metadata of a file: the digest of its contents and its size in bytes.
 */
public record FileArtifactValue(HashCode digest, long size) implements SkyValue {
}
