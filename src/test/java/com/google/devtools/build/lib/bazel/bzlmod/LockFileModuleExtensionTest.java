/*
 * Tests the lock-file entry's JSON form through GSON and shares entry fixtures with
 * BzlmodCodecsTest. One test writes a full entry and reads it back. Another edits the written tree
 * to check what reading tolerates and what it rejects. A third shows that metadata with a null set
 * and metadata with an empty set stay distinct through JSON.
 */
package com.google.devtools.build.lib.bazel.bzlmod;

import static com.google.devtools.build.lib.bazel.bzlmod.LockFileGson.GSON;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableTable;
import com.google.devtools.build.lib.bazel.bzlmod.ModuleExtensionMetadata.UseAllRepos;
import com.google.devtools.build.lib.cmdline.RepositoryName;
import com.google.devtools.build.lib.rules.repository.RepoRecordedInput;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import java.util.Optional;
import org.junit.Test;

public class LockFileModuleExtensionTest {
	/**
	 * The second set is left null here, so both codec and JSON tests cover a null member.
	 */
	static final ModuleExtensionMetadata METADATA =
			new AutoValue_ModuleExtensionMetadata(ImmutableSet.of("repo"), null, UseAllRepos.DEV, true);

	/** Every field but the metadata. */
	static LockFileModuleExtension.Builder entryBuilder() {
		// Covers an env var with an Optional value and one with an empty Optional, a repo spec
		// with attributes and one with none, and a two-row repo mapping table.
		return LockFileModuleExtension.builder()
				.setBzlTransitiveDigest(new byte[] {1, 2, 3})
				.setUsagesDigest(new byte[] {-4})
				.setRecordedFileInputs(ImmutableMap.of(new RepoRecordedInput.File("ext/BUILD"), "digest"))
				.setRecordedDirentsInputs(ImmutableMap.of(new RepoRecordedInput.Dirents("ext"), "listing"))
				.setEnvVariables(ImmutableMap.of(
						new RepoRecordedInput.EnvVar("SET"), Optional.of("value"),
						new RepoRecordedInput.EnvVar("UNSET"), Optional.empty()))
				.setGeneratedRepoSpecs(ImmutableMap.of(
						"a", new RepoSpec("//:repo.bzl", "http_archive", ImmutableMap.of("url", "https://a")),
						"b", new RepoSpec("//:repo.bzl", "local_repository", ImmutableMap.of())))
				.setRecordedRepoMappingEntries(ImmutableTable.<RepositoryName, String, RepositoryName>builder()
						.put(new RepositoryName("ext"), "a", new RepositoryName("ext+a"))
						.put(new RepositoryName(""), "b", new RepositoryName("ext+b"))
						.build());
	}

	private static LockFileModuleExtension read(String json) {
		return GSON.fromJson(json, LockFileModuleExtension.class);
	}

	@Test
	public void entryWithEveryFieldComesBackFromJson() {
		LockFileModuleExtension entry = entryBuilder().setModuleExtensionMetadata(Optional.of(METADATA)).build();
		assertEquals(entry, read(GSON.toJson(entry, LockFileModuleExtension.class)));
	}

	@Test
	public void readingSkipsUnknownKeysAndNullMembersAndNamesMissingFields() {
		LockFileModuleExtension entry = entryBuilder().setModuleExtensionMetadata(Optional.of(METADATA)).build();
		JsonObject json = GSON.toJsonTree(entry, LockFileModuleExtension.class).getAsJsonObject();
		// An unknown key is added; equality with the plain entry below shows that reading ignores
		// it.
		json.add("addedLater", new JsonPrimitive("ignored"));
		// Writing an explicit null for the metadata reads back as an entry with no metadata, hence
		// the comparison with entryBuilder().build().
		json.add("moduleExtensionMetadata", JsonNull.INSTANCE);
		assertEquals(entryBuilder().build(), read(json.toString()));

		// Only two of the required keys are present; GSON wraps the failure, so the message
		// checked is the cause's.
		JsonSyntaxException missing = assertThrows(JsonSyntaxException.class,
				() -> read("{\"bzlTransitiveDigest\": [1], \"recordedFileInputs\": {}}"));
		// The missing properties are listed in field order, separated by single spaces.
		assertEquals("Missing required properties: usagesDigest recordedDirentsInputs envVariables"
				+ " generatedRepoSpecs recordedRepoMappingEntries", missing.getCause().getMessage());
	}

	@Test
	public void metadataWithANullSetIsNotMetadataWithAnEmptyOne() {
		ModuleExtensionMetadata withNull = new AutoValue_ModuleExtensionMetadata(null, ImmutableSet.of(), UseAllRepos.NO, false);
		ModuleExtensionMetadata withEmpty = new AutoValue_ModuleExtensionMetadata(ImmutableSet.of(), ImmutableSet.of(), UseAllRepos.NO, false);
		// A null set and an empty set must stay different values, and each must survive its own
		// JSON round trip.
		assertNotEquals(withNull, withEmpty);
		for (ModuleExtensionMetadata metadata : ImmutableSet.of(withNull, withEmpty)) {
			assertEquals(metadata, GSON.fromJson(GSON.toJson(metadata, ModuleExtensionMetadata.class), ModuleExtensionMetadata.class));
		}
	}
}
