/*
 * Holds the inputs, settings and command line of one C++ compile as final fields. The constructor
 * passes the owner and raw outputs to AbstractAction and stores every other argument unchanged,
 * with no copying or checks.
 */
package com.google.devtools.build.lib.rules.cpp;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.devtools.build.lib.actions.AbstractAction;
import com.google.devtools.build.lib.actions.ActionOwner;
import com.google.devtools.build.lib.actions.Artifact;
import com.google.devtools.build.lib.analysis.config.BuildConfigurationValue;
import com.google.devtools.build.lib.collect.nestedset.NestedSet;
import com.google.devtools.build.lib.vfs.PathFragment;

import javax.annotation.Nullable;

/**
 * Compiles one C++ source file. {@link CppCompileAction_AutoCodec} writes and reads its fields.
 */
final class CppCompileAction extends AbstractAction {
	private final NestedSet<Artifact> mandatoryInputs;
	/**
	 * gcnoFile, grepIncludes and paramFilePath are the only fields marked nullable, though the
	 * constructor checks none of the fields for null.
	 */
	@Nullable
	private final Artifact gcnoFile;
	private final Artifact sourceFile;
	private final BuildConfigurationValue configuration;
	/**
	 * These are three NestedSet<Artifact> fields in a row, and swapping them at a call site still
	 * compiles, so their order must be kept by hand.
	 */
	private final NestedSet<Artifact> mandatorySpawnInputs;
	private final NestedSet<Artifact> allowedDerivedInputs;
	private final NestedSet<Artifact> additionalPrunableHeaders;
	@Nullable
	private final Artifact grepIncludes;
	/**
	 * These five booleans appear in the same order as the constructor's parameters, and a swapped
	 * pair compiles silently.
	 */
	private final boolean shareable;
	private final boolean shouldScanIncludes;
	private final boolean usePic;
	private final boolean useHeaderModules;
	private final boolean needsIncludeValidation;
	private final CcCompilationContext ccCompilationContext;
	/**
	 * These two ImmutableList<Artifact> fields sit in a row and are open to the same silent swap.
	 */
	private final ImmutableList<Artifact> builtinIncludeFiles;
	private final ImmutableList<Artifact> additionalIncludeScanningRoots;
	private final CompileCommandLine compileCommandLine;
	private final ImmutableMap<String, String> executionInfo;
	private final String actionName;
	private final CcToolchainFeatures.FeatureConfiguration featureConfiguration;
	private final ImmutableList<PathFragment> builtInIncludeDirectories;
	@Nullable
	private final PathFragment paramFilePath;

	/**
	 * Parameters follow the field order, except that owner comes first and rawOutputs third, and
	 * neither is stored here. Code that calls this positionally must match that order exactly,
	 * because many neighbouring parameters share a type.
	 */
	CppCompileAction(
			ActionOwner owner,
			NestedSet<Artifact> mandatoryInputs,
			Object rawOutputs,
			@Nullable Artifact gcnoFile,
			Artifact sourceFile,
			BuildConfigurationValue configuration,
			NestedSet<Artifact> mandatorySpawnInputs,
			NestedSet<Artifact> allowedDerivedInputs,
			NestedSet<Artifact> additionalPrunableHeaders,
			@Nullable Artifact grepIncludes,
			boolean shareable,
			boolean shouldScanIncludes,
			boolean usePic,
			boolean useHeaderModules,
			boolean needsIncludeValidation,
			CcCompilationContext ccCompilationContext,
			ImmutableList<Artifact> builtinIncludeFiles,
			ImmutableList<Artifact> additionalIncludeScanningRoots,
			CompileCommandLine compileCommandLine,
			ImmutableMap<String, String> executionInfo,
			String actionName,
			CcToolchainFeatures.FeatureConfiguration featureConfiguration,
			ImmutableList<PathFragment> builtInIncludeDirectories,
			@Nullable PathFragment paramFilePath) {
		// The base class keeps owner and rawOutputs, and Java requires this call before any field
		// here is assigned.
		super(owner, rawOutputs);
		// Each argument is stored by reference, not copied.
		this.mandatoryInputs = mandatoryInputs;
		this.gcnoFile = gcnoFile;
		this.sourceFile = sourceFile;
		this.configuration = configuration;
		this.mandatorySpawnInputs = mandatorySpawnInputs;
		this.allowedDerivedInputs = allowedDerivedInputs;
		this.additionalPrunableHeaders = additionalPrunableHeaders;
		this.grepIncludes = grepIncludes;
		this.shareable = shareable;
		this.shouldScanIncludes = shouldScanIncludes;
		this.usePic = usePic;
		this.useHeaderModules = useHeaderModules;
		this.needsIncludeValidation = needsIncludeValidation;
		this.ccCompilationContext = ccCompilationContext;
		this.builtinIncludeFiles = builtinIncludeFiles;
		this.additionalIncludeScanningRoots = additionalIncludeScanningRoots;
		this.compileCommandLine = compileCommandLine;
		this.executionInfo = executionInfo;
		this.actionName = actionName;
		this.featureConfiguration = featureConfiguration;
		this.builtInIncludeDirectories = builtInIncludeDirectories;
		this.paramFilePath = paramFilePath;
	}
}
