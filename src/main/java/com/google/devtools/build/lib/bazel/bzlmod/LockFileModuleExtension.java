package com.google.devtools.build.lib.bazel.bzlmod;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;
import com.google.devtools.build.lib.cmdline.RepositoryName;
import com.google.devtools.build.lib.rules.repository.RepoRecordedInput;
import com.ryanharter.auto.value.gson.GenerateTypeAdapter;

import java.util.Optional;

/**
 * A module extension's entry in the lockfile: the digests of what it was evaluated from, the inputs
 * it read, the repos it made and the repo mappings it used. Only the metadata may be left unset.
 */
@GenerateTypeAdapter
public abstract class LockFileModuleExtension {
	public abstract byte[] getBzlTransitiveDigest();

	public abstract byte[] getUsagesDigest();

	public abstract ImmutableMap<RepoRecordedInput.File, String> getRecordedFileInputs();

	public abstract ImmutableMap<RepoRecordedInput.Dirents, String> getRecordedDirentsInputs();

	/** An unset variable maps to an empty value. */
	public abstract ImmutableMap<RepoRecordedInput.EnvVar, Optional<String>> getEnvVariables();

	public abstract ImmutableMap<String, RepoSpec> getGeneratedRepoSpecs();

	public abstract Optional<ModuleExtensionMetadata> getModuleExtensionMetadata();

	public abstract ImmutableTable<RepositoryName, String, RepositoryName> getRecordedRepoMappingEntries();

	public static Builder builder() {
		return new AutoValue_LockFileModuleExtension.Builder();
	}

	/** Builds a {@link LockFileModuleExtension}. */
	public abstract static class Builder {
		public abstract Builder setBzlTransitiveDigest(byte[] value);

		public abstract Builder setUsagesDigest(byte[] value);

		public abstract Builder setRecordedFileInputs(ImmutableMap<RepoRecordedInput.File, String> value);

		public abstract Builder setRecordedDirentsInputs(ImmutableMap<RepoRecordedInput.Dirents, String> value);

		public abstract Builder setEnvVariables(ImmutableMap<RepoRecordedInput.EnvVar, Optional<String>> value);

		public abstract Builder setGeneratedRepoSpecs(ImmutableMap<String, RepoSpec> value);

		public abstract Builder setModuleExtensionMetadata(Optional<ModuleExtensionMetadata> value);

		public abstract Builder setRecordedRepoMappingEntries(ImmutableTable<RepositoryName, String, RepositoryName> value);

		public abstract LockFileModuleExtension build();
	}

	/** An entry with the factors its evaluation depended on. */
	public record WithFactors(ModuleExtensionEvalFactors extensionFactors, LockFileModuleExtension moduleExtension) {
	}
}
