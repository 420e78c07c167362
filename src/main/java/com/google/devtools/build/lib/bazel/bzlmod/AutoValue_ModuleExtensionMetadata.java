/*
 * Holds an immutable record of module extension metadata: two nullable sets naming the root
 * module's direct deps and direct dev deps, a required UseAllRepos value, and a reproducible flag.
 * Unlike the other value classes here, it has no builder. Its package-visible constructor rejects
 * a null useAllRepos itself and stores the sets as given. equals and hashCode treat null sets
 * null-safely.
 */
package com.google.devtools.build.lib.bazel.bzlmod;

import com.google.common.collect.ImmutableSet;

import javax.annotation.Nullable;

final class AutoValue_ModuleExtensionMetadata extends ModuleExtensionMetadata {

  /**
   * Null and an empty set are different states: equals does not match one with the other, and
   * hashCode gives null 0 but an empty set its own set hash.
   */
  @Nullable
  private final ImmutableSet<String> explicitRootModuleDirectDeps;

  @Nullable
  private final ImmutableSet<String> explicitRootModuleDirectDevDeps;

  private final ModuleExtensionMetadata.UseAllRepos useAllRepos;

  private final boolean reproducible;

  /**
   * Only useAllRepos is checked, and its null check runs after the two sets are assigned. A null
   * value fails construction with an exception naming that property.
   */
  AutoValue_ModuleExtensionMetadata(
      @Nullable ImmutableSet<String> explicitRootModuleDirectDeps,
      @Nullable ImmutableSet<String> explicitRootModuleDirectDevDeps,
      ModuleExtensionMetadata.UseAllRepos useAllRepos,
      boolean reproducible) {
    this.explicitRootModuleDirectDeps = explicitRootModuleDirectDeps;
    this.explicitRootModuleDirectDevDeps = explicitRootModuleDirectDevDeps;
    if (useAllRepos == null) {
      throw new NullPointerException("Null useAllRepos");
    }
    this.useAllRepos = useAllRepos;
    this.reproducible = reproducible;
  }

  @Nullable
  @Override
  ImmutableSet<String> getExplicitRootModuleDirectDeps() {
    return explicitRootModuleDirectDeps;
  }

  @Nullable
  @Override
  ImmutableSet<String> getExplicitRootModuleDirectDevDeps() {
    return explicitRootModuleDirectDevDeps;
  }

  @Override
  ModuleExtensionMetadata.UseAllRepos getUseAllRepos() {
    return useAllRepos;
  }

  @Override
  boolean getReproducible() {
    return reproducible;
  }

  @Override
  public String toString() {
    return "ModuleExtensionMetadata{"
        + "explicitRootModuleDirectDeps=" + explicitRootModuleDirectDeps + ", "
        + "explicitRootModuleDirectDevDeps=" + explicitRootModuleDirectDevDeps + ", "
        + "useAllRepos=" + useAllRepos + ", "
        + "reproducible=" + reproducible
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof ModuleExtensionMetadata) {
      ModuleExtensionMetadata that = (ModuleExtensionMetadata) o;
      // Each set matches only when both sides are null or both sets are equal. The flag is
      // compared with ==.
      return (this.explicitRootModuleDirectDeps == null ? that.getExplicitRootModuleDirectDeps() == null : this.explicitRootModuleDirectDeps.equals(that.getExplicitRootModuleDirectDeps()))
          && (this.explicitRootModuleDirectDevDeps == null ? that.getExplicitRootModuleDirectDevDeps() == null : this.explicitRootModuleDirectDevDeps.equals(that.getExplicitRootModuleDirectDevDeps()))
          && this.useAllRepos.equals(that.getUseAllRepos())
          && this.reproducible == that.getReproducible();
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= (this.explicitRootModuleDirectDeps == null) ? 0 : this.explicitRootModuleDirectDeps.hashCode();
    h$ *= 1000003;
    h$ ^= (this.explicitRootModuleDirectDevDeps == null) ? 0 : this.explicitRootModuleDirectDevDeps.hashCode();
    h$ *= 1000003;
    h$ ^= this.useAllRepos.hashCode();
    h$ *= 1000003;
    // 1231 for true and 1237 for false match Boolean.hashCode, so the flag affects the hash the
    // same way a boxed Boolean would.
    h$ ^= this.reproducible ? 1231 : 1237;
    return h$;
  }

}
