package com.google.devtools.build.lib.actions;

import com.google.devtools.build.lib.skyframe.TreeArtifactValue;

import java.util.HashMap;
import java.util.Map;
import javax.annotation.Nullable;

/**
 * The inputs of an action with their metadata. Files, tree artifacts, filesets and runfiles trees
 * are each kept apart, so one key may stand in more than one of them.
 */
public final class ActionInputMap {
	private final Map<Artifact, FileArtifactValue> files = new HashMap<>();
	private final Map<Artifact, TreeArtifactValue> trees = new HashMap<>();
	private final Map<Artifact, FilesetOutputTree> filesets = new HashMap<>();
	private final Map<Artifact, RunfilesArtifactValue> runfilesTrees = new HashMap<>();

	public void put(Artifact input, FileArtifactValue metadata) {
		files.put(input, metadata);
	}

	public void putTreeArtifact(Artifact tree, TreeArtifactValue value) {
		trees.put(tree, value);
	}

	public void putFileset(Artifact fileset, FilesetOutputTree filesetOutput) {
		filesets.put(fileset, filesetOutput);
	}

	public void putRunfilesMetadata(Artifact runfilesTree, RunfilesArtifactValue value) {
		runfilesTrees.put(runfilesTree, value);
	}

	@Nullable
	public FileArtifactValue getInputMetadata(Artifact input) {
		return files.get(input);
	}

	@Nullable
	public TreeArtifactValue getTreeMetadata(Artifact tree) {
		return trees.get(tree);
	}

	@Nullable
	public FilesetOutputTree getFileset(Artifact fileset) {
		return filesets.get(fileset);
	}

	@Nullable
	public RunfilesArtifactValue getRunfilesMetadata(Artifact runfilesTree) {
		return runfilesTrees.get(runfilesTree);
	}
}
