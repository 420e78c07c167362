/*
 * Holds a runfiles tree's contents as three maps, for files, trees and filesets, each keyed by
 * artifact with its metadata, and lets callers visit each map separately through a callback.
 */
package com.google.devtools.build.lib.actions;

import com.google.common.collect.ImmutableMap;
import com.google.devtools.build.lib.actions.Artifact.SpecialArtifact;
import com.google.devtools.build.lib.skyframe.TreeArtifactValue;

import java.util.function.BiConsumer;

/**
 * The contents of a runfiles tree: its files, tree artifacts and filesets, each with its metadata.
 */
public record RunfilesArtifactValue(
		ImmutableMap<Artifact, FileArtifactValue> files,
		ImmutableMap<SpecialArtifact, TreeArtifactValue> trees,
		ImmutableMap<SpecialArtifact, FilesetOutputTree> filesets) {
	/**
	 * Visits entries in the map's iteration order, which for ImmutableMap is insertion order.
	 */
	public void forEachFile(BiConsumer<Artifact, FileArtifactValue> consumer) {
		files.forEach(consumer);
	}

	public void forEachTree(BiConsumer<SpecialArtifact, TreeArtifactValue> consumer) {
		trees.forEach(consumer);
	}

	public void forEachFileset(BiConsumer<SpecialArtifact, FilesetOutputTree> consumer) {
		filesets.forEach(consumer);
	}
}
