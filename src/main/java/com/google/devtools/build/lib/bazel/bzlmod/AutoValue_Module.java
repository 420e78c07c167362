/*
 * Holds one immutable module entry: its name, version and key, a repo name, lists of execution
 * platforms and toolchains to register, its extension usages, a map of named dependencies, and an
 * optional repo spec. Values come only from the nested Builder. The Builder takes extension usages
 * and deps either as finished collections or accumulated through Guava collection builders, and
 * defaults both to empty when neither path is used. repoSpec is the only property that may be
 * null, and equals and hashCode handle that case explicitly.
 */
package com.google.devtools.build.lib.bazel.bzlmod;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import javax.annotation.Nullable;

final class AutoValue_Module extends Module {

  private final String name;

  private final Version version;

  private final ModuleKey key;

  private final String repoName;

  private final ImmutableList<String> executionPlatformsToRegister;

  private final ImmutableList<String> toolchainsToRegister;

  private final ImmutableList<ModuleExtensionUsage> extensionUsages;

  private final ImmutableMap<String, ModuleKey> deps;

  /**
   * The one nullable property. setRepoSpec stores null without complaint, equals treats two nulls
   * as equal, and hashCode counts null as 0.
   */
  @Nullable
  private final RepoSpec repoSpec;

  /**
   * Does no checks of its own. Builder.build() ensures every property except repoSpec is non-null
   * before calling it.
   */
  private AutoValue_Module(
      String name,
      Version version,
      ModuleKey key,
      String repoName,
      ImmutableList<String> executionPlatformsToRegister,
      ImmutableList<String> toolchainsToRegister,
      ImmutableList<ModuleExtensionUsage> extensionUsages,
      ImmutableMap<String, ModuleKey> deps,
      @Nullable RepoSpec repoSpec) {
    this.name = name;
    this.version = version;
    this.key = key;
    this.repoName = repoName;
    this.executionPlatformsToRegister = executionPlatformsToRegister;
    this.toolchainsToRegister = toolchainsToRegister;
    this.extensionUsages = extensionUsages;
    this.deps = deps;
    this.repoSpec = repoSpec;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public Version getVersion() {
    return version;
  }

  @Override
  public ModuleKey getKey() {
    return key;
  }

  @Override
  public String getRepoName() {
    return repoName;
  }

  @Override
  public ImmutableList<String> getExecutionPlatformsToRegister() {
    return executionPlatformsToRegister;
  }

  @Override
  public ImmutableList<String> getToolchainsToRegister() {
    return toolchainsToRegister;
  }

  @Override
  public ImmutableList<ModuleExtensionUsage> getExtensionUsages() {
    return extensionUsages;
  }

  @Override
  public ImmutableMap<String, ModuleKey> getDeps() {
    return deps;
  }

  @Nullable
  @Override
  public RepoSpec getRepoSpec() {
    return repoSpec;
  }

  @Override
  public String toString() {
    return "Module{"
        + "name=" + name + ", "
        + "version=" + version + ", "
        + "key=" + key + ", "
        + "repoName=" + repoName + ", "
        + "executionPlatformsToRegister=" + executionPlatformsToRegister + ", "
        + "toolchainsToRegister=" + toolchainsToRegister + ", "
        + "extensionUsages=" + extensionUsages + ", "
        + "deps=" + deps + ", "
        + "repoSpec=" + repoSpec
        + "}";
  }

  /**
   * Works against any Module, reading the other side through its getters. repoSpec is compared
   * null-safely: null matches only null.
   */
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof Module) {
      Module that = (Module) o;
      return this.name.equals(that.getName())
          && this.version.equals(that.getVersion())
          && this.key.equals(that.getKey())
          && this.repoName.equals(that.getRepoName())
          && this.executionPlatformsToRegister.equals(that.getExecutionPlatformsToRegister())
          && this.toolchainsToRegister.equals(that.getToolchainsToRegister())
          && this.extensionUsages.equals(that.getExtensionUsages())
          && this.deps.equals(that.getDeps())
          && (this.repoSpec == null ? that.getRepoSpec() == null : this.repoSpec.equals(that.getRepoSpec()));
    }
    return false;
  }

  /**
   * Uses the same multiply-by-1000003-then-XOR chain in declaration order. A null repoSpec XORs in
   * 0, which leaves the multiplied value unchanged.
   */
  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.name.hashCode();
    h$ *= 1000003;
    h$ ^= this.version.hashCode();
    h$ *= 1000003;
    h$ ^= this.key.hashCode();
    h$ *= 1000003;
    h$ ^= this.repoName.hashCode();
    h$ *= 1000003;
    h$ ^= this.executionPlatformsToRegister.hashCode();
    h$ *= 1000003;
    h$ ^= this.toolchainsToRegister.hashCode();
    h$ *= 1000003;
    h$ ^= this.extensionUsages.hashCode();
    h$ *= 1000003;
    h$ ^= this.deps.hashCode();
    h$ *= 1000003;
    h$ ^= (this.repoSpec == null) ? 0 : this.repoSpec.hashCode();
    return h$;
  }

  static final class Builder extends Module.Builder {
    private String name;
    private Version version;
    private ModuleKey key;
    private String repoName;
    private ImmutableList<String> executionPlatformsToRegister;
    private ImmutableList<String> toolchainsToRegister;
    /**
     * For extension usages, and likewise for deps below, at most one of the accumulating builder
     * and the finished collection holds the contents at any time. Calling the builder accessor
     * moves an already set collection into the builder and clears the field.
     */
    private ImmutableList.Builder<ModuleExtensionUsage> extensionUsagesBuilder$;
    private ImmutableList<ModuleExtensionUsage> extensionUsages;
    private ImmutableMap.Builder<String, ModuleKey> depsBuilder$;
    private ImmutableMap<String, ModuleKey> deps;
    private RepoSpec repoSpec;
    Builder() {
    }
    @Override
    public Module.Builder setName(String name) {
      if (name == null) {
        throw new NullPointerException("Null name");
      }
      this.name = name;
      return this;
    }
    @Override
    public Module.Builder setVersion(Version version) {
      if (version == null) {
        throw new NullPointerException("Null version");
      }
      this.version = version;
      return this;
    }
    @Override
    public Module.Builder setKey(ModuleKey key) {
      if (key == null) {
        throw new NullPointerException("Null key");
      }
      this.key = key;
      return this;
    }
    @Override
    public Module.Builder setRepoName(String repoName) {
      if (repoName == null) {
        throw new NullPointerException("Null repoName");
      }
      this.repoName = repoName;
      return this;
    }
    @Override
    public Module.Builder setExecutionPlatformsToRegister(ImmutableList<String> executionPlatformsToRegister) {
      if (executionPlatformsToRegister == null) {
        throw new NullPointerException("Null executionPlatformsToRegister");
      }
      this.executionPlatformsToRegister = executionPlatformsToRegister;
      return this;
    }
    @Override
    public Module.Builder setToolchainsToRegister(ImmutableList<String> toolchainsToRegister) {
      if (toolchainsToRegister == null) {
        throw new NullPointerException("Null toolchainsToRegister");
      }
      this.toolchainsToRegister = toolchainsToRegister;
      return this;
    }
    @Override
    public Module.Builder setExtensionUsages(ImmutableList<ModuleExtensionUsage> extensionUsages) {
      if (extensionUsages == null) {
        throw new NullPointerException("Null extensionUsages");
      }
      // Refused once the accumulating builder exists, because build() takes the builder's contents
      // and would otherwise drop this list without a sign.
      if (extensionUsagesBuilder$ != null) {
        throw new IllegalStateException("Cannot set extensionUsages after calling extensionUsagesBuilder()");
      }
      this.extensionUsages = extensionUsages;
      return this;
    }
    /**
     * Creates the builder on first call and returns the same one afterwards. The first call seeds
     * it with any list already set and then clears that list. For example, setExtensionUsages([a])
     * followed by extensionUsagesBuilder().add(b) builds as [a, b].
     */
    @Override
     ImmutableList.Builder<ModuleExtensionUsage> extensionUsagesBuilder() {
      if (extensionUsagesBuilder$ == null) {
        if (extensionUsages == null) {
          extensionUsagesBuilder$ = ImmutableList.builder();
        } else {
          extensionUsagesBuilder$ = ImmutableList.builder();
          extensionUsagesBuilder$.addAll(extensionUsages);
          extensionUsages = null;
        }
      }
      return extensionUsagesBuilder$;
    }
    @Override
    public Module.Builder setDeps(ImmutableMap<String, ModuleKey> deps) {
      if (deps == null) {
        throw new NullPointerException("Null deps");
      }
      if (depsBuilder$ != null) {
        throw new IllegalStateException("Cannot set deps after calling depsBuilder()");
      }
      this.deps = deps;
      return this;
    }
    /**
     * Follows the same pattern as extensionUsagesBuilder(). The first call copies any map already
     * set into a new map builder and clears the field, so later put calls extend those entries.
     */
    @Override
     ImmutableMap.Builder<String, ModuleKey> depsBuilder() {
      if (depsBuilder$ == null) {
        if (deps == null) {
          depsBuilder$ = ImmutableMap.builder();
        } else {
          depsBuilder$ = ImmutableMap.builder();
          depsBuilder$.putAll(deps);
          deps = null;
        }
      }
      return depsBuilder$;
    }
    /**
     * Does no null check, so null is allowed and clears any earlier spec.
     */
    @Override
    public Module.Builder setRepoSpec(RepoSpec repoSpec) {
      this.repoSpec = repoSpec;
      return this;
    }
    @Override
    public Module build() {
      // The accumulating builder takes priority over a directly set list. With neither, the list
      // becomes empty, so extensionUsages is never reported missing.
      if (extensionUsagesBuilder$ != null) {
        this.extensionUsages = extensionUsagesBuilder$.build();
      } else if (this.extensionUsages == null) {
        this.extensionUsages = ImmutableList.of();
      }
      if (depsBuilder$ != null) {
        // buildOrThrow throws IllegalArgumentException if one key was put twice. For example, this
        // happens if setDeps({x: k1}) is followed by depsBuilder().put("x", k2).
        this.deps = depsBuilder$.buildOrThrow();
      } else if (this.deps == null) {
        this.deps = ImmutableMap.of();
      }
      // Runs after the two collection defaults above, so only the six properties listed here can
      // be reported missing. They are listed in declaration order, each with a leading space.
      if (this.name == null
          || this.version == null
          || this.key == null
          || this.repoName == null
          || this.executionPlatformsToRegister == null
          || this.toolchainsToRegister == null) {
        StringBuilder missing = new StringBuilder();
        if (this.name == null) {
          missing.append(" name");
        }
        if (this.version == null) {
          missing.append(" version");
        }
        if (this.key == null) {
          missing.append(" key");
        }
        if (this.repoName == null) {
          missing.append(" repoName");
        }
        if (this.executionPlatformsToRegister == null) {
          missing.append(" executionPlatformsToRegister");
        }
        if (this.toolchainsToRegister == null) {
          missing.append(" toolchainsToRegister");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_Module(
          this.name,
          this.version,
          this.key,
          this.repoName,
          this.executionPlatformsToRegister,
          this.toolchainsToRegister,
          this.extensionUsages,
          this.deps,
          this.repoSpec);
    }
  }

}
