/*
 * Converts a LockFileModuleExtension to and from a JSON object with eight named properties,
 * handing each property's value to the Gson adapter for its declared type. Those adapters are
 * fetched from the Gson instance on first use and cached in volatile fields that write and read
 * share. Writing emits every key, using JSON null for a null getter result. Reading accepts keys
 * in any order, ignores nulls and unknown keys, and assembles the result through
 * LockFileModuleExtension.builder().
 */
package com.google.devtools.build.lib.bazel.bzlmod;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;
import com.google.devtools.build.lib.cmdline.RepositoryName;
import com.google.devtools.build.lib.rules.repository.RepoRecordedInput;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Optional;

final class LockFileModuleExtension_GsonTypeAdapter extends TypeAdapter<LockFileModuleExtension> {
	/**
	 * Shared by both digest properties, since both are byte arrays.
	 */
	private volatile TypeAdapter<byte[]> byteArrayAdapter;
	/**
	 * Each cache starts null and is filled on first use. Concurrent first use may call getAdapter
	 * more than once, each call storing an adapter for the same type.
	 */
	private volatile TypeAdapter<ImmutableMap<RepoRecordedInput.File, String>> fileStringMapAdapter;
	private volatile TypeAdapter<ImmutableMap<RepoRecordedInput.Dirents, String>> direntsStringMapAdapter;
	private volatile TypeAdapter<ImmutableMap<RepoRecordedInput.EnvVar, Optional<String>>> envVarOptionalStringMapAdapter;
	private volatile TypeAdapter<ImmutableMap<String, RepoSpec>> stringRepoSpecMapAdapter;
	private volatile TypeAdapter<Optional<ModuleExtensionMetadata>> moduleExtensionMetadataOptionalAdapter;
	private volatile TypeAdapter<ImmutableTable<RepositoryName, String, RepositoryName>> repositoryNameTableAdapter;
	/**
	 * Source of every property adapter, so the output format of each property follows the adapters
	 * registered on this Gson instance.
	 */
	private final Gson gson;

	/**
	 * No adapters are looked up here, so building this adapter does not depend on adapters for the
	 * property types.
	 */
	LockFileModuleExtension_GsonTypeAdapter(Gson gson) {
		this.gson = gson;
	}

	@Override
	public void write(JsonWriter jsonWriter, LockFileModuleExtension object) throws IOException {
		// A null object becomes JSON null, which read turns back into null.
		if (object == null) {
			jsonWriter.nullValue();
			return;
		}
		jsonWriter.beginObject();
		jsonWriter.name("bzlTransitiveDigest");
		// A null property is written as an explicit null rather than omitted; read skips it, so it
		// reaches the builder as absent either way.
		if (object.getBzlTransitiveDigest() == null) {
			jsonWriter.nullValue();
		} else {
			// The volatile field is read once into a local, and the local is used afterwards; this
			// keeps the adapter in use from changing if another thread stores one in between.
			TypeAdapter<byte[]> byteArrayAdapter = this.byteArrayAdapter;
			if (byteArrayAdapter == null) {
				this.byteArrayAdapter = byteArrayAdapter = gson.getAdapter(byte[].class);
			}
			byteArrayAdapter.write(jsonWriter, object.getBzlTransitiveDigest());
		}
		jsonWriter.name("usagesDigest");
		if (object.getUsagesDigest() == null) {
			jsonWriter.nullValue();
		} else {
			TypeAdapter<byte[]> byteArrayAdapter = this.byteArrayAdapter;
			if (byteArrayAdapter == null) {
				this.byteArrayAdapter = byteArrayAdapter = gson.getAdapter(byte[].class);
			}
			byteArrayAdapter.write(jsonWriter, object.getUsagesDigest());
		}
		jsonWriter.name("recordedFileInputs");
		if (object.getRecordedFileInputs() == null) {
			jsonWriter.nullValue();
		} else {
			TypeAdapter<ImmutableMap<RepoRecordedInput.File, String>> fileStringMapAdapter = this.fileStringMapAdapter;
			if (fileStringMapAdapter == null) {
				// TypeToken.getParameterized builds the full generic type so Gson chooses a map
				// adapter that knows the key and value types; getParameterized returns a wildcard
				// token, hence the cast.
				this.fileStringMapAdapter = fileStringMapAdapter = (TypeAdapter<ImmutableMap<RepoRecordedInput.File, String>>) gson.getAdapter(TypeToken.getParameterized(ImmutableMap.class, RepoRecordedInput.File.class, String.class));
			}
			fileStringMapAdapter.write(jsonWriter, object.getRecordedFileInputs());
		}
		jsonWriter.name("recordedDirentsInputs");
		if (object.getRecordedDirentsInputs() == null) {
			jsonWriter.nullValue();
		} else {
			TypeAdapter<ImmutableMap<RepoRecordedInput.Dirents, String>> direntsStringMapAdapter = this.direntsStringMapAdapter;
			if (direntsStringMapAdapter == null) {
				this.direntsStringMapAdapter = direntsStringMapAdapter = (TypeAdapter<ImmutableMap<RepoRecordedInput.Dirents, String>>) gson.getAdapter(TypeToken.getParameterized(ImmutableMap.class, RepoRecordedInput.Dirents.class, String.class));
			}
			direntsStringMapAdapter.write(jsonWriter, object.getRecordedDirentsInputs());
		}
		jsonWriter.name("envVariables");
		if (object.getEnvVariables() == null) {
			jsonWriter.nullValue();
		} else {
			TypeAdapter<ImmutableMap<RepoRecordedInput.EnvVar, Optional<String>>> envVarOptionalStringMapAdapter = this.envVarOptionalStringMapAdapter;
			if (envVarOptionalStringMapAdapter == null) {
				// The value type is itself generic, so Optional<String> is built first and its
				// Type is passed as the map's second argument.
				this.envVarOptionalStringMapAdapter = envVarOptionalStringMapAdapter = (TypeAdapter<ImmutableMap<RepoRecordedInput.EnvVar, Optional<String>>>) gson.getAdapter(TypeToken.getParameterized(ImmutableMap.class, RepoRecordedInput.EnvVar.class, TypeToken.getParameterized(Optional.class, String.class).getType()));
			}
			envVarOptionalStringMapAdapter.write(jsonWriter, object.getEnvVariables());
		}
		jsonWriter.name("generatedRepoSpecs");
		if (object.getGeneratedRepoSpecs() == null) {
			jsonWriter.nullValue();
		} else {
			TypeAdapter<ImmutableMap<String, RepoSpec>> stringRepoSpecMapAdapter = this.stringRepoSpecMapAdapter;
			if (stringRepoSpecMapAdapter == null) {
				this.stringRepoSpecMapAdapter = stringRepoSpecMapAdapter = (TypeAdapter<ImmutableMap<String, RepoSpec>>) gson.getAdapter(TypeToken.getParameterized(ImmutableMap.class, String.class, RepoSpec.class));
			}
			stringRepoSpecMapAdapter.write(jsonWriter, object.getGeneratedRepoSpecs());
		}
		jsonWriter.name("moduleExtensionMetadata");
		if (object.getModuleExtensionMetadata() == null) {
			jsonWriter.nullValue();
		} else {
			TypeAdapter<Optional<ModuleExtensionMetadata>> moduleExtensionMetadataOptionalAdapter = this.moduleExtensionMetadataOptionalAdapter;
			if (moduleExtensionMetadataOptionalAdapter == null) {
				this.moduleExtensionMetadataOptionalAdapter = moduleExtensionMetadataOptionalAdapter = (TypeAdapter<Optional<ModuleExtensionMetadata>>) gson.getAdapter(TypeToken.getParameterized(Optional.class, ModuleExtensionMetadata.class));
			}
			moduleExtensionMetadataOptionalAdapter.write(jsonWriter, object.getModuleExtensionMetadata());
		}
		jsonWriter.name("recordedRepoMappingEntries");
		if (object.getRecordedRepoMappingEntries() == null) {
			jsonWriter.nullValue();
		} else {
			TypeAdapter<ImmutableTable<RepositoryName, String, RepositoryName>> repositoryNameTableAdapter = this.repositoryNameTableAdapter;
			if (repositoryNameTableAdapter == null) {
				// The three type arguments are the table's row, column and value types, in that
				// order.
				this.repositoryNameTableAdapter = repositoryNameTableAdapter = (TypeAdapter<ImmutableTable<RepositoryName, String, RepositoryName>>) gson.getAdapter(TypeToken.getParameterized(ImmutableTable.class, RepositoryName.class, String.class, RepositoryName.class));
			}
			repositoryNameTableAdapter.write(jsonWriter, object.getRecordedRepoMappingEntries());
		}
		jsonWriter.endObject();
	}

	@Override
	public LockFileModuleExtension read(JsonReader jsonReader) throws IOException {
		// Peeking first lets a top-level JSON null yield null instead of failing in beginObject.
		if (jsonReader.peek() == JsonToken.NULL) {
			jsonReader.nextNull();
			return null;
		}
		jsonReader.beginObject();
		// A property that is absent from the JSON, or given as null, is never passed to the
		// builder.
		LockFileModuleExtension.Builder builder = LockFileModuleExtension.builder();
		while (jsonReader.hasNext()) {
			String name = jsonReader.nextName();
			// nextNull consumes the null value after its key, so the setters never receive null.
			if (jsonReader.peek() == JsonToken.NULL) {
				jsonReader.nextNull();
				continue;
			}
			switch (name) {
				case "bzlTransitiveDigest":
					TypeAdapter<byte[]> byteArrayAdapter = this.byteArrayAdapter;
					if (byteArrayAdapter == null) {
						this.byteArrayAdapter = byteArrayAdapter = gson.getAdapter(byte[].class);
					}
					builder.setBzlTransitiveDigest(byteArrayAdapter.read(jsonReader));
					break;
				case "usagesDigest":
					// Switch cases share one scope, so this local needs a different name; it still
					// reads and fills the same cached field as the other digest.
					TypeAdapter<byte[]> byteArrayAdapter1 = this.byteArrayAdapter;
					if (byteArrayAdapter1 == null) {
						this.byteArrayAdapter = byteArrayAdapter1 = gson.getAdapter(byte[].class);
					}
					builder.setUsagesDigest(byteArrayAdapter1.read(jsonReader));
					break;
				case "recordedFileInputs":
					TypeAdapter<ImmutableMap<RepoRecordedInput.File, String>> fileStringMapAdapter = this.fileStringMapAdapter;
					if (fileStringMapAdapter == null) {
						this.fileStringMapAdapter = fileStringMapAdapter = (TypeAdapter<ImmutableMap<RepoRecordedInput.File, String>>) gson.getAdapter(TypeToken.getParameterized(ImmutableMap.class, RepoRecordedInput.File.class, String.class));
					}
					builder.setRecordedFileInputs(fileStringMapAdapter.read(jsonReader));
					break;
				case "recordedDirentsInputs":
					TypeAdapter<ImmutableMap<RepoRecordedInput.Dirents, String>> direntsStringMapAdapter = this.direntsStringMapAdapter;
					if (direntsStringMapAdapter == null) {
						this.direntsStringMapAdapter = direntsStringMapAdapter = (TypeAdapter<ImmutableMap<RepoRecordedInput.Dirents, String>>) gson.getAdapter(TypeToken.getParameterized(ImmutableMap.class, RepoRecordedInput.Dirents.class, String.class));
					}
					builder.setRecordedDirentsInputs(direntsStringMapAdapter.read(jsonReader));
					break;
				case "envVariables":
					TypeAdapter<ImmutableMap<RepoRecordedInput.EnvVar, Optional<String>>> envVarOptionalStringMapAdapter = this.envVarOptionalStringMapAdapter;
					if (envVarOptionalStringMapAdapter == null) {
						this.envVarOptionalStringMapAdapter = envVarOptionalStringMapAdapter = (TypeAdapter<ImmutableMap<RepoRecordedInput.EnvVar, Optional<String>>>) gson.getAdapter(TypeToken.getParameterized(ImmutableMap.class, RepoRecordedInput.EnvVar.class, TypeToken.getParameterized(Optional.class, String.class).getType()));
					}
					builder.setEnvVariables(envVarOptionalStringMapAdapter.read(jsonReader));
					break;
				case "generatedRepoSpecs":
					TypeAdapter<ImmutableMap<String, RepoSpec>> stringRepoSpecMapAdapter = this.stringRepoSpecMapAdapter;
					if (stringRepoSpecMapAdapter == null) {
						this.stringRepoSpecMapAdapter = stringRepoSpecMapAdapter = (TypeAdapter<ImmutableMap<String, RepoSpec>>) gson.getAdapter(TypeToken.getParameterized(ImmutableMap.class, String.class, RepoSpec.class));
					}
					builder.setGeneratedRepoSpecs(stringRepoSpecMapAdapter.read(jsonReader));
					break;
				case "moduleExtensionMetadata":
					TypeAdapter<Optional<ModuleExtensionMetadata>> moduleExtensionMetadataOptionalAdapter = this.moduleExtensionMetadataOptionalAdapter;
					if (moduleExtensionMetadataOptionalAdapter == null) {
						this.moduleExtensionMetadataOptionalAdapter = moduleExtensionMetadataOptionalAdapter = (TypeAdapter<Optional<ModuleExtensionMetadata>>) gson.getAdapter(TypeToken.getParameterized(Optional.class, ModuleExtensionMetadata.class));
					}
					builder.setModuleExtensionMetadata(moduleExtensionMetadataOptionalAdapter.read(jsonReader));
					break;
				case "recordedRepoMappingEntries":
					TypeAdapter<ImmutableTable<RepositoryName, String, RepositoryName>> repositoryNameTableAdapter = this.repositoryNameTableAdapter;
					if (repositoryNameTableAdapter == null) {
						this.repositoryNameTableAdapter = repositoryNameTableAdapter = (TypeAdapter<ImmutableTable<RepositoryName, String, RepositoryName>>) gson.getAdapter(TypeToken.getParameterized(ImmutableTable.class, RepositoryName.class, String.class, RepositoryName.class));
					}
					builder.setRecordedRepoMappingEntries(repositoryNameTableAdapter.read(jsonReader));
					break;
				default:
					// skipValue consumes the whole value, including any nested arrays or objects,
					// so an unknown key is ignored instead of failing the read.
					jsonReader.skipValue();
					break;
			}
		}
		// Reached only after hasNext reports no more members; it consumes the closing brace before
		// the builder is finished.
		jsonReader.endObject();
		return builder.build();
	}

	@Override
	public String toString() {
		// Names the adapted type, producing "TypeAdapter(LockFileModuleExtension)".
		return new StringBuilder().append("TypeAdapter(").append("LockFileModuleExtension").append(")").toString();
	}
}
