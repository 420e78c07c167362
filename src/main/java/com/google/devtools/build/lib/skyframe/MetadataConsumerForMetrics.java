package com.google.devtools.build.lib.skyframe;

import com.google.devtools.build.lib.actions.FileArtifactValue;
import com.google.devtools.build.lib.actions.FilesetOutputTree;

/**
 * Counts the input files it is given, those in trees and filesets one by one, and adds up their
 * sizes.
 */
public final class MetadataConsumerForMetrics {
	private long filesCount;
	private long totalSize;

	public void accumulate(FileArtifactValue metadata) {
		filesCount++;
		totalSize += metadata.size();
	}

	public void accumulate(TreeArtifactValue treeArtifactValue) {
		for (FileArtifactValue child : treeArtifactValue.getChildren().values()) {
			accumulate(child);
		}
	}

	public void accumulate(FilesetOutputTree filesetOutput) {
		for (FilesetOutputTree.Symlink symlink : filesetOutput.symlinks()) {
			accumulate(symlink.metadata());
		}
	}

	public long getFilesCount() {
		return filesCount;
	}

	public long getTotalSize() {
		return totalSize;
	}
}
