/*
 * Copies the metadata for one input artifact, and everything it expands to, into an
 * ActionInputMap. addToMap dispatches on the runtime type of the SkyValue computed for the key: a
 * tree value, an action execution result, or a plain file value. Each stored metadata object is
 * also passed to consumerForMetrics. Trees, whether top-level, the parent of a child artifact, or
 * nested in runfiles, go through one helper. That helper reports the tree to the caller's
 * consumer, records it, and adds its archived file when one exists. Any other value, including
 * null, raises IllegalStateException.
 */
package com.google.devtools.build.lib.skyframe;

import com.google.devtools.build.lib.actions.ActionInputMap;
import com.google.devtools.build.lib.actions.Artifact;
import com.google.devtools.build.lib.actions.Artifact.SpecialArtifact;
import com.google.devtools.build.lib.actions.FileArtifactValue;
import com.google.devtools.build.lib.actions.FilesetOutputTree;
import com.google.devtools.build.lib.actions.RunfilesArtifactValue;
import com.google.devtools.build.lib.skyframe.TreeArtifactValue.ArchivedRepresentation;
import com.google.devtools.build.skyframe.SkyValue;

import java.util.function.BiConsumer;

final class ActionInputMapHelper {
    private ActionInputMapHelper() {
    }

    /**
     * For an ActionExecutionValue, the value describes the outputs of the action that generated
     * key, so each branch picks out the part that belongs to key.
     */
    static void addToMap(
            ActionInputMap inputMap,
            BiConsumer<Artifact, TreeArtifactValue> treeArtifactConsumer,
            Artifact key,
            SkyValue value,
            MetadataConsumerForMetrics consumerForMetrics) {
        switch (value) {
            case TreeArtifactValue treeArtifactValue -> {
                expandTreeArtifactAndPopulateArtifactData(key, treeArtifactValue, treeArtifactConsumer, inputMap);
                consumerForMetrics.accumulate(treeArtifactValue);
            }
            case ActionExecutionValue actionExecutionValue -> {
                // A child of a tree artifact expands its whole parent tree, which holds the child.
                if (key.isChildOfDeclaredDirectory()) {
                    // getParent gives the declared directory holding the child; that directory's
                    // tree value is taken from the same action result and expanded in place of the
                    // child.
                    SpecialArtifact treeArtifact = key.getParent();
                    TreeArtifactValue treeArtifactValue = actionExecutionValue.getTreeArtifactValue(treeArtifact);
                    expandTreeArtifactAndPopulateArtifactData(
                            treeArtifact, treeArtifactValue, treeArtifactConsumer, inputMap);
                    consumerForMetrics.accumulate(treeArtifactValue);
                } else if (key.isFileset()) {
                    // A fileset gets two entries: its own file metadata via put, and its contents,
                    // the FilesetOutputTree stored as the action's rich data, via putFileset.
                    FileArtifactValue metadata = actionExecutionValue.getExistingFileArtifactValue(key);
                    inputMap.put(key, metadata);
                    FilesetOutputTree filesetOutput = (FilesetOutputTree) actionExecutionValue.getRichArtifactData();
                    inputMap.putFileset(key, filesetOutput);
                    consumerForMetrics.accumulate(filesetOutput);
                } else if (key.isRunfilesTree()) {
                    // Unwrap the runfiles tree
                    RunfilesArtifactValue runfilesArtifactValue = (RunfilesArtifactValue) actionExecutionValue.getRichArtifactData();

                    // Add the individual files into the input map
                    runfilesArtifactValue.forEachFile((artifact, metadata) -> {
                        // Each runfiles file becomes an ordinary input entry under its own
                        // artifact.
                        inputMap.put(artifact, metadata);
                        consumerForMetrics.accumulate(metadata);
                    });

                    // Add any directories in the runfiles tree into the input map
                    runfilesArtifactValue.forEachTree((treeArtifact, metadata) -> {
                        // Nested trees take the same path as top-level ones, so
                        // treeArtifactConsumer also sees trees found inside runfiles.
                        expandTreeArtifactAndPopulateArtifactData(
                                treeArtifact, metadata, treeArtifactConsumer, inputMap);
                        consumerForMetrics.accumulate(metadata);
                    });

                    // Add any filesets in the runfiles tree into the input map
                    runfilesArtifactValue.forEachFileset((fileset, filesetOutputTree) -> {
                        // Nested filesets are recorded only by their contents; unlike a top-level
                        // fileset, no file metadata is put for them here.
                        inputMap.putFileset(fileset, filesetOutputTree);
                        consumerForMetrics.accumulate(filesetOutputTree);
                    });

                    // Save the runfiles map into the input map.
                    inputMap.putRunfilesMetadata(key, runfilesArtifactValue);
                } else {
                    // Plain output file: stores the metadata the action recorded for key.
                    FileArtifactValue metadata = actionExecutionValue.getExistingFileArtifactValue(key);
                    inputMap.put(key, metadata);
                    consumerForMetrics.accumulate(metadata);
                }
            }
            case FileArtifactValue fileArtifactValue -> {
                inputMap.put(key, fileArtifactValue);
                consumerForMetrics.accumulate(fileArtifactValue);
            }
            // A pattern switch on a null value throws NullPointerException unless it has a case
            // null. Grouping null with default gives null the same IllegalStateException and
            // message as an unknown type.
            case null, default -> throw new IllegalStateException("Unexpected value " + value);
        }
    }

    private static void expandTreeArtifactAndPopulateArtifactData(
            Artifact treeArtifact,
            TreeArtifactValue value,
            BiConsumer<Artifact, TreeArtifactValue> treeArtifactConsumer,
            ActionInputMap inputMap) {
        // The consumer receives the artifact that names the tree, which for a child artifact is
        // the parent directory, not the child.
        treeArtifactConsumer.accept(treeArtifact, value);
        inputMap.putTreeArtifact(treeArtifact, value);
        // A tree with no archived form needs only the tree entry made above.
        if (value.getArchivedRepresentation().isEmpty()) {
            return;
        }

        // Also add the archived form of the tree, if it has one.
        ArchivedRepresentation archivedRepresentation = value.getArchivedRepresentation().get();
        // The archive is added as a plain file input under its own artifact, so it can be looked
        // up separately from the tree it represents.
        inputMap.put(
                archivedRepresentation.archivedTreeFileArtifact(),
                archivedRepresentation.archivedFileValue());
    }
}
