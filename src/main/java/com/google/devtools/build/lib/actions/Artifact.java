package com.google.devtools.build.lib.actions;

import com.google.devtools.build.lib.vfs.PathFragment;

import javax.annotation.Nullable;

/**
 * A file that actions read or write, named by its exec path; artifacts with the same path are
 * equal. A file inside a tree artifact has that tree as its parent.
 */
public class Artifact {
	private final PathFragment execPath;
	@Nullable
	private final SpecialArtifact parent;

	public Artifact(PathFragment execPath) {
		this(execPath, null);
	}

	/** Makes a file inside the tree artifact {@code parent}, or a plain file if it is null. */
	public Artifact(PathFragment execPath, @Nullable SpecialArtifact parent) {
		this.execPath = execPath;
		this.parent = parent;
	}

	public boolean isChildOfDeclaredDirectory() {
		return parent != null;
	}

	@Nullable
	public SpecialArtifact getParent() {
		return parent;
	}

	public boolean isFileset() {
		return false;
	}

	public boolean isRunfilesTree() {
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Artifact that && execPath.equals(that.execPath);
	}

	@Override
	public int hashCode() {
		return execPath.hashCode();
	}

	@Override
	public String toString() {
		return execPath.pathString();
	}

	/** A tree artifact, a fileset or a runfiles tree. */
	public static final class SpecialArtifact extends Artifact {
		/** The kinds of special artifact. */
		public enum SpecialArtifactType {
			TREE,
			FILESET,
			RUNFILES,
		}

		private final SpecialArtifactType type;

		public SpecialArtifact(PathFragment execPath, SpecialArtifactType type) {
			super(execPath);
			this.type = type;
		}

		@Override
		public boolean isFileset() {
			return type == SpecialArtifactType.FILESET;
		}

		@Override
		public boolean isRunfilesTree() {
			return type == SpecialArtifactType.RUNFILES;
		}
	}
}
