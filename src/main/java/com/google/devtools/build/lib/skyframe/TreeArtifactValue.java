package com.google.devtools.build.lib.skyframe;

import com.google.common.collect.ImmutableMap;
import com.google.devtools.build.lib.actions.Artifact;
import com.google.devtools.build.lib.actions.FileArtifactValue;
import com.google.devtools.build.skyframe.SkyValue;

import java.util.Optional;

/**
 * The metadata of a tree artifact: that of each file in it, and the tree archived into one file,
 * when it has that form.
 */
public final class TreeArtifactValue implements SkyValue {
	/** The file that holds the archived tree, and its metadata. */
	public record ArchivedRepresentation(Artifact archivedTreeFileArtifact, FileArtifactValue archivedFileValue) {
	}

	private final ImmutableMap<Artifact, FileArtifactValue> children;
	private final Optional<ArchivedRepresentation> archivedRepresentation;

	public TreeArtifactValue(
			ImmutableMap<Artifact, FileArtifactValue> children,
			Optional<ArchivedRepresentation> archivedRepresentation) {
		this.children = children;
		this.archivedRepresentation = archivedRepresentation;
	}

	public ImmutableMap<Artifact, FileArtifactValue> getChildren() {
		return children;
	}

	public Optional<ArchivedRepresentation> getArchivedRepresentation() {
		return archivedRepresentation;
	}
}
