package com.google.devtools.build.lib.actions;

import com.google.common.collect.ImmutableList;
import com.google.devtools.build.lib.vfs.PathFragment;

/**
 * The output of a fileset: its symlinks.
 */
public record FilesetOutputTree(ImmutableList<Symlink> symlinks) {
	/** A symlink by its name in the fileset, with the path it points to and that file's metadata. */
	public record Symlink(PathFragment name, PathFragment target, FileArtifactValue metadata) {
	}
}
