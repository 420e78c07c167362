package com.google.devtools.build.lib.skyframe;

import com.google.common.collect.ImmutableMap;
import com.google.devtools.build.lib.actions.Artifact;
import com.google.devtools.build.lib.actions.FileArtifactValue;
import com.google.devtools.build.skyframe.SkyValue;

import javax.annotation.Nullable;

/**
 * What an action produced: the metadata of its output files and tree artifacts, and the data that
 * a fileset or runfiles tree output carries besides (its {@code FilesetOutputTree} or
 * {@code RunfilesArtifactValue}).
 */
public final class ActionExecutionValue implements SkyValue {
	private final ImmutableMap<Artifact, FileArtifactValue> artifactData;
	private final ImmutableMap<Artifact, TreeArtifactValue> treeArtifactData;
	@Nullable
	private final Object richArtifactData;

	public ActionExecutionValue(
			ImmutableMap<Artifact, FileArtifactValue> artifactData,
			ImmutableMap<Artifact, TreeArtifactValue> treeArtifactData,
			@Nullable Object richArtifactData) {
		this.artifactData = artifactData;
		this.treeArtifactData = treeArtifactData;
		this.richArtifactData = richArtifactData;
	}

	public FileArtifactValue getExistingFileArtifactValue(Artifact artifact) {
		return artifactData.get(artifact);
	}

	public TreeArtifactValue getTreeArtifactValue(Artifact treeArtifact) {
		return treeArtifactData.get(treeArtifact);
	}

	@Nullable
	public Object getRichArtifactData() {
		return richArtifactData;
	}
}
