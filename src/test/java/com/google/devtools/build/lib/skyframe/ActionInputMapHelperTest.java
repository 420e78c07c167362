/*
 * Feeds single artifact values through ActionInputMapHelper.addToMap and checks three results:
 * where each value lands in one shared ActionInputMap, which trees are also passed to a side map,
 * and what file count and byte total the metrics consumer gathers. The fields belong to each test
 * instance, so every test starts empty. Within a test, adds accumulate, and the tree test checks
 * the combined totals after its second add. Separate tests cover plain files, trees with and
 * without an archived form, filesets, runfiles trees, and values the helper rejects.
 */
package com.google.devtools.build.lib.skyframe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.hash.HashCode;
import com.google.devtools.build.lib.actions.ActionInputMap;
import com.google.devtools.build.lib.actions.Artifact;
import com.google.devtools.build.lib.actions.Artifact.SpecialArtifact;
import com.google.devtools.build.lib.actions.Artifact.SpecialArtifact.SpecialArtifactType;
import com.google.devtools.build.lib.actions.FileArtifactValue;
import com.google.devtools.build.lib.actions.FilesetOutputTree;
import com.google.devtools.build.lib.actions.RunfilesArtifactValue;
import com.google.devtools.build.lib.skyframe.TreeArtifactValue.ArchivedRepresentation;
import com.google.devtools.build.lib.vfs.PathFragment;
import com.google.devtools.build.skyframe.SkyValue;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import org.junit.Test;

public class ActionInputMapHelperTest {
	private final ActionInputMap inputMap = new ActionInputMap();
	/**
	 * Receives each tree the helper registers, through the put method reference passed in as its
	 * callback.
	 */
	private final Map<Artifact, TreeArtifactValue> treesTold = new HashMap<>();
	private final MetadataConsumerForMetrics metrics = new MetadataConsumerForMetrics();

	/**
	 * The hash is built from the size alone, so the value depends only on size; tests compare
	 * lookups against a freshly built file(n) with assertEquals rather than assertSame.
	 */
	private static FileArtifactValue file(long size) {
		return new FileArtifactValue(HashCode.fromInt((int) size), size);
	}

	private static SpecialArtifact special(String path, SpecialArtifactType type) {
		return new SpecialArtifact(new PathFragment(path), type);
	}

	private void add(Artifact key, SkyValue value) {
		ActionInputMapHelper.addToMap(inputMap, treesTold::put, key, value, metrics);
	}

	/**
	 * The counts are totals since the test began, not just for the last add.
	 */
	private void assertMetrics(long filesCount, long totalSize) {
		assertEquals(filesCount, metrics.getFilesCount());
		assertEquals(totalSize, metrics.getTotalSize());
	}

	@Test
	public void plainFileLandsUnderItsKey() {
		Artifact source = new Artifact(new PathFragment("pkg/a.cc"));
		FileArtifactValue metadata = file(10);
		add(source, metadata);
		assertSame(metadata, inputMap.getInputMetadata(source));
		assertMetrics(1, 10);
	}

	@Test
	public void treesLandWithTheirArchivedFormAndChildrenBringInTheirTree() {
		SpecialArtifact archivedTree = special("out/archived", SpecialArtifactType.TREE);
		Artifact archive = new Artifact(new PathFragment("out/archived.zip"));
		TreeArtifactValue archivedValue = new TreeArtifactValue(
				ImmutableMap.of(new Artifact(new PathFragment("out/archived/x"), archivedTree), file(1)),
				Optional.of(new ArchivedRepresentation(archive, file(7))));
		add(archivedTree, archivedValue);
		assertSame(archivedValue, inputMap.getTreeMetadata(archivedTree));
		// The archive gets the archived form's metadata as a plain input, and the tree itself gets
		// none. The metrics show one file of 1 byte, so the child is counted and the archive's 7
		// bytes are not.
		assertEquals(file(7), inputMap.getInputMetadata(archive));
		assertNull(inputMap.getInputMetadata(archivedTree));
		assertMetrics(1, 1);

		SpecialArtifact tree = special("out/tree", SpecialArtifactType.TREE);
		Artifact child = new Artifact(new PathFragment("out/tree/a"), tree);
		TreeArtifactValue treeValue = new TreeArtifactValue(ImmutableMap.of(child, file(2)), Optional.empty());
		// The action that made the tree holds the child only inside the tree: it is counted once.
		add(child, new ActionExecutionValue(ImmutableMap.of(), ImmutableMap.of(tree, treeValue), null));
		assertSame(treeValue, inputMap.getTreeMetadata(tree));
		assertNull(inputMap.getInputMetadata(child));
		// Both trees reach the callback: the first was passed in directly, and the second was
		// found inside the action value.
		assertEquals(ImmutableMap.of(archivedTree, archivedValue, tree, treeValue), treesTold);
		// The totals add up across both adds: 2 files and 1 + 2 = 3 bytes.
		assertMetrics(2, 3);
	}

	@Test
	public void filesetLandsAsAFileAndAsAFileset() {
		SpecialArtifact fileset = special("out/fileset", SpecialArtifactType.FILESET);
		FilesetOutputTree output = new FilesetOutputTree(ImmutableList.of(new FilesetOutputTree.Symlink(
				new PathFragment("link"), new PathFragment("/target"), file(4))));
		add(fileset, new ActionExecutionValue(ImmutableMap.of(fileset, file(3)), ImmutableMap.of(), output));
		// The fileset's own metadata is kept as a file input, and its output tree is kept
		// separately under the same key.
		assertEquals(file(3), inputMap.getInputMetadata(fileset));
		assertSame(output, inputMap.getFileset(fileset));
		// One file of 4 bytes matches the single symlink's metadata, not the fileset's own 3
		// bytes.
		assertMetrics(1, 4);
	}

	@Test
	public void runfilesTreeBringsInItsFilesTreesAndFilesets() {
		Artifact runfile = new Artifact(new PathFragment("out/tool"));
		SpecialArtifact tree = special("out/data", SpecialArtifactType.TREE);
		TreeArtifactValue treeValue = new TreeArtifactValue(
				ImmutableMap.of(new Artifact(new PathFragment("out/data/d"), tree), file(5)), Optional.empty());
		SpecialArtifact fileset = special("out/fileset", SpecialArtifactType.FILESET);
		FilesetOutputTree filesetOutput = new FilesetOutputTree(ImmutableList.of());
		RunfilesArtifactValue runfiles = new RunfilesArtifactValue(
				ImmutableMap.of(runfile, file(6)), ImmutableMap.of(tree, treeValue), ImmutableMap.of(fileset, filesetOutput));
		SpecialArtifact runfilesTree = special("out/tool.runfiles", SpecialArtifactType.RUNFILES);

		add(runfilesTree, new ActionExecutionValue(ImmutableMap.of(), ImmutableMap.of(), runfiles));

		assertEquals(file(6), inputMap.getInputMetadata(runfile));
		assertSame(treeValue, inputMap.getTreeMetadata(tree));
		assertSame(filesetOutput, inputMap.getFileset(fileset));
		assertSame(runfiles, inputMap.getRunfilesMetadata(runfilesTree));
		// The runfiles tree is kept only as runfiles metadata, not as a plain input.
		assertNull(inputMap.getInputMetadata(runfilesTree));
		// Two files make 6 + 5 = 11 bytes: the plain runfile and the tree's one child. The empty
		// fileset adds nothing.
		assertMetrics(2, 11);
	}

	@Test
	public void nullOrOtherValuesFail() {
		Artifact source = new Artifact(new PathFragment("pkg/a.cc"));
		// A null value and a value of a type the helper does not handle must both throw
		// IllegalStateException.
		assertThrows(IllegalStateException.class, () -> add(source, null));
		assertThrows(IllegalStateException.class, () -> add(source, new SkyValue() {}));
	}
}
