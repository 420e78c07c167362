/*
 * Holds one immutable lock-file record for a module extension: two digests kept as byte arrays,
 * maps of recorded file, directory-entry and environment-variable inputs, the repo specs it
 * produced, optional extension metadata, and a table of recorded repository mappings. Instances
 * come only from the nested Builder, because the constructor is private. Each builder setter
 * rejects null at once, and build() fails with a list of every required property left unset. Only
 * the metadata property has a default, an empty Optional. equals and hashCode compare the two
 * digests by array content, not by array identity, so equal bytes held in different arrays count
 * as equal and hash alike.
 */
package com.google.devtools.build.lib.bazel.bzlmod;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;
import com.google.devtools.build.lib.cmdline.RepositoryName;
import com.google.devtools.build.lib.rules.repository.RepoRecordedInput;

import java.util.Arrays;
import java.util.Optional;

final class AutoValue_LockFileModuleExtension extends LockFileModuleExtension {

  /**
   * Kept as passed, with no copy. equals and hashCode read the array's contents, so the bytes must
   * stay unchanged while the instance sits in a hash-based collection.
   */
  private final byte[] bzlTransitiveDigest;

  private final byte[] usagesDigest;

  private final ImmutableMap<RepoRecordedInput.File, String> recordedFileInputs;

  private final ImmutableMap<RepoRecordedInput.Dirents, String> recordedDirentsInputs;

  private final ImmutableMap<RepoRecordedInput.EnvVar, Optional<String>> envVariables;

  private final ImmutableMap<String, RepoSpec> generatedRepoSpecs;

  private final Optional<ModuleExtensionMetadata> moduleExtensionMetadata;

  private final ImmutableTable<RepositoryName, String, RepositoryName> recordedRepoMappingEntries;

  /**
   * Does no null checks of its own. Non-null values come from Builder.build(), which checks every
   * property except moduleExtensionMetadata. That property starts as Optional.empty() and its
   * setter refuses null.
   */
  private AutoValue_LockFileModuleExtension(
      byte[] bzlTransitiveDigest,
      byte[] usagesDigest,
      ImmutableMap<RepoRecordedInput.File, String> recordedFileInputs,
      ImmutableMap<RepoRecordedInput.Dirents, String> recordedDirentsInputs,
      ImmutableMap<RepoRecordedInput.EnvVar, Optional<String>> envVariables,
      ImmutableMap<String, RepoSpec> generatedRepoSpecs,
      Optional<ModuleExtensionMetadata> moduleExtensionMetadata,
      ImmutableTable<RepositoryName, String, RepositoryName> recordedRepoMappingEntries) {
    this.bzlTransitiveDigest = bzlTransitiveDigest;
    this.usagesDigest = usagesDigest;
    this.recordedFileInputs = recordedFileInputs;
    this.recordedDirentsInputs = recordedDirentsInputs;
    this.envVariables = envVariables;
    this.generatedRepoSpecs = generatedRepoSpecs;
    this.moduleExtensionMetadata = moduleExtensionMetadata;
    this.recordedRepoMappingEntries = recordedRepoMappingEntries;
  }

  @Override
  public byte[] getBzlTransitiveDigest() {
    // Returns the stored array itself, not a copy, so writes through it change this value's
    // equality and hash.
    return bzlTransitiveDigest;
  }

  @Override
  public byte[] getUsagesDigest() {
    return usagesDigest;
  }

  @Override
  public ImmutableMap<RepoRecordedInput.File, String> getRecordedFileInputs() {
    return recordedFileInputs;
  }

  @Override
  public ImmutableMap<RepoRecordedInput.Dirents, String> getRecordedDirentsInputs() {
    return recordedDirentsInputs;
  }

  @Override
  public ImmutableMap<RepoRecordedInput.EnvVar, Optional<String>> getEnvVariables() {
    return envVariables;
  }

  @Override
  public ImmutableMap<String, RepoSpec> getGeneratedRepoSpecs() {
    return generatedRepoSpecs;
  }

  @Override
  public Optional<ModuleExtensionMetadata> getModuleExtensionMetadata() {
    return moduleExtensionMetadata;
  }

  @Override
  public ImmutableTable<RepositoryName, String, RepositoryName> getRecordedRepoMappingEntries() {
    return recordedRepoMappingEntries;
  }

  /**
   * Arrays.toString prints the digests by content. For example, a two-byte digest {1, -2} prints
   * as [1, -2] instead of the array's type and identity hash.
   */
  @Override
  public String toString() {
    return "LockFileModuleExtension{"
        + "bzlTransitiveDigest=" + Arrays.toString(bzlTransitiveDigest) + ", "
        + "usagesDigest=" + Arrays.toString(usagesDigest) + ", "
        + "recordedFileInputs=" + recordedFileInputs + ", "
        + "recordedDirentsInputs=" + recordedDirentsInputs + ", "
        + "envVariables=" + envVariables + ", "
        + "generatedRepoSpecs=" + generatedRepoSpecs + ", "
        + "moduleExtensionMetadata=" + moduleExtensionMetadata + ", "
        + "recordedRepoMappingEntries=" + recordedRepoMappingEntries
        + "}";
  }

  /**
   * Accepts any LockFileModuleExtension, not only this class, and reads the other object's
   * properties through its getters. For the two digests it reads the field directly when the other
   * object is this class, and otherwise calls the getter. The arrays are compared by content
   * either way.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof LockFileModuleExtension) {
      LockFileModuleExtension that = (LockFileModuleExtension) o;
      return Arrays.equals(this.bzlTransitiveDigest, (that instanceof AutoValue_LockFileModuleExtension) ? ((AutoValue_LockFileModuleExtension) that).bzlTransitiveDigest : that.getBzlTransitiveDigest())
          && Arrays.equals(this.usagesDigest, (that instanceof AutoValue_LockFileModuleExtension) ? ((AutoValue_LockFileModuleExtension) that).usagesDigest : that.getUsagesDigest())
          && this.recordedFileInputs.equals(that.getRecordedFileInputs())
          && this.recordedDirentsInputs.equals(that.getRecordedDirentsInputs())
          && this.envVariables.equals(that.getEnvVariables())
          && this.generatedRepoSpecs.equals(that.getGeneratedRepoSpecs())
          && this.moduleExtensionMetadata.equals(that.getModuleExtensionMetadata())
          && this.recordedRepoMappingEntries.equals(that.getRecordedRepoMappingEntries());
    }
    return false;
  }

  /**
   * Starts at 1 and, for each property in declaration order, multiplies by 1000003 and then XORs
   * in that property's hash. Overflow wraps silently. With two properties hashing to a and b, the
   * result is ((1 * 1000003) ^ a) * 1000003 ^ b, so reordering the steps changes every hash.
   * Arrays.hashCode keeps the digest hashes consistent with the content-based Arrays.equals above.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= Arrays.hashCode(this.bzlTransitiveDigest);
    h$ *= 1000003;
    h$ ^= Arrays.hashCode(this.usagesDigest);
    h$ *= 1000003;
    h$ ^= this.recordedFileInputs.hashCode();
    h$ *= 1000003;
    h$ ^= this.recordedDirentsInputs.hashCode();
    h$ *= 1000003;
    h$ ^= this.envVariables.hashCode();
    h$ *= 1000003;
    h$ ^= this.generatedRepoSpecs.hashCode();
    h$ *= 1000003;
    h$ ^= this.moduleExtensionMetadata.hashCode();
    h$ *= 1000003;
    h$ ^= this.recordedRepoMappingEntries.hashCode();
    return h$;
  }

  /**
   * Holds each property until build(). Every required property starts null and is caught by the
   * check in build() if never set.
   */
  static final class Builder extends LockFileModuleExtension.Builder {
    private byte[] bzlTransitiveDigest;
    private byte[] usagesDigest;
    private ImmutableMap<RepoRecordedInput.File, String> recordedFileInputs;
    private ImmutableMap<RepoRecordedInput.Dirents, String> recordedDirentsInputs;
    private ImmutableMap<RepoRecordedInput.EnvVar, Optional<String>> envVariables;
    private ImmutableMap<String, RepoSpec> generatedRepoSpecs;
    /**
     * The only property with a default, which is why build() does not report it as missing.
     */
    private Optional<ModuleExtensionMetadata> moduleExtensionMetadata = Optional.empty();
    private ImmutableTable<RepositoryName, String, RepositoryName> recordedRepoMappingEntries;
    Builder() {
    }
    /**
     * Rejects null immediately with a message naming the property, rather than deferring to
     * build(). Returns this so calls can be chained.
     */
    @Override
    public LockFileModuleExtension.Builder setBzlTransitiveDigest(byte[] bzlTransitiveDigest) {
      if (bzlTransitiveDigest == null) {
        throw new NullPointerException("Null bzlTransitiveDigest");
      }
      this.bzlTransitiveDigest = bzlTransitiveDigest;
      return this;
    }
    @Override
    public LockFileModuleExtension.Builder setUsagesDigest(byte[] usagesDigest) {
      if (usagesDigest == null) {
        throw new NullPointerException("Null usagesDigest");
      }
      this.usagesDigest = usagesDigest;
      return this;
    }
    @Override
    public LockFileModuleExtension.Builder setRecordedFileInputs(ImmutableMap<RepoRecordedInput.File, String> recordedFileInputs) {
      if (recordedFileInputs == null) {
        throw new NullPointerException("Null recordedFileInputs");
      }
      this.recordedFileInputs = recordedFileInputs;
      return this;
    }
    @Override
    public LockFileModuleExtension.Builder setRecordedDirentsInputs(ImmutableMap<RepoRecordedInput.Dirents, String> recordedDirentsInputs) {
      if (recordedDirentsInputs == null) {
        throw new NullPointerException("Null recordedDirentsInputs");
      }
      this.recordedDirentsInputs = recordedDirentsInputs;
      return this;
    }
    @Override
    public LockFileModuleExtension.Builder setEnvVariables(ImmutableMap<RepoRecordedInput.EnvVar, Optional<String>> envVariables) {
      if (envVariables == null) {
        throw new NullPointerException("Null envVariables");
      }
      this.envVariables = envVariables;
      return this;
    }
    @Override
    public LockFileModuleExtension.Builder setGeneratedRepoSpecs(ImmutableMap<String, RepoSpec> generatedRepoSpecs) {
      if (generatedRepoSpecs == null) {
        throw new NullPointerException("Null generatedRepoSpecs");
      }
      this.generatedRepoSpecs = generatedRepoSpecs;
      return this;
    }
    /**
     * Passing Optional.empty() is the way to state that no metadata exists. Null is refused like
     * every other property.
     */
    @Override
    public LockFileModuleExtension.Builder setModuleExtensionMetadata(Optional<ModuleExtensionMetadata> moduleExtensionMetadata) {
      if (moduleExtensionMetadata == null) {
        throw new NullPointerException("Null moduleExtensionMetadata");
      }
      this.moduleExtensionMetadata = moduleExtensionMetadata;
      return this;
    }
    @Override
    public LockFileModuleExtension.Builder setRecordedRepoMappingEntries(ImmutableTable<RepositoryName, String, RepositoryName> recordedRepoMappingEntries) {
      if (recordedRepoMappingEntries == null) {
        throw new NullPointerException("Null recordedRepoMappingEntries");
      }
      this.recordedRepoMappingEntries = recordedRepoMappingEntries;
      return this;
    }
    /**
     * Checks all required properties together, so one failure reports every gap. Each name is
     * appended with a leading space. For example, if only usagesDigest and envVariables are unset,
     * the message is "Missing required properties: usagesDigest envVariables".
     */
    @Override
    public LockFileModuleExtension build() {
      if (this.bzlTransitiveDigest == null
          || this.usagesDigest == null
          || this.recordedFileInputs == null
          || this.recordedDirentsInputs == null
          || this.envVariables == null
          || this.generatedRepoSpecs == null
          || this.recordedRepoMappingEntries == null) {
        StringBuilder missing = new StringBuilder();
        if (this.bzlTransitiveDigest == null) {
          missing.append(" bzlTransitiveDigest");
        }
        if (this.usagesDigest == null) {
          missing.append(" usagesDigest");
        }
        if (this.recordedFileInputs == null) {
          missing.append(" recordedFileInputs");
        }
        if (this.recordedDirentsInputs == null) {
          missing.append(" recordedDirentsInputs");
        }
        if (this.envVariables == null) {
          missing.append(" envVariables");
        }
        if (this.generatedRepoSpecs == null) {
          missing.append(" generatedRepoSpecs");
        }
        if (this.recordedRepoMappingEntries == null) {
          missing.append(" recordedRepoMappingEntries");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Passes the builder's references straight through, so the maps and table are shared with
      // the built value, not copied.
      return new AutoValue_LockFileModuleExtension(
          this.bzlTransitiveDigest,
          this.usagesDigest,
          this.recordedFileInputs,
          this.recordedDirentsInputs,
          this.envVariables,
          this.generatedRepoSpecs,
          this.moduleExtensionMetadata,
          this.recordedRepoMappingEntries);
    }
  }

}
