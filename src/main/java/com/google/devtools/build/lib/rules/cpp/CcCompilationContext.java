package com.google.devtools.build.lib.rules.cpp;

import com.google.common.collect.ImmutableList;
import com.google.devtools.build.lib.vfs.PathFragment;

/**
 * What a C++ compilation gets from the target and its deps: the include directories and the
 * preprocessor defines.
 */
record CcCompilationContext(ImmutableList<PathFragment> includeDirs, ImmutableList<String> defines) {
}
