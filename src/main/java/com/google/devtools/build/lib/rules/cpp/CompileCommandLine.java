package com.google.devtools.build.lib.rules.cpp;

import com.google.common.collect.ImmutableList;

/**
 * The compiler's command line: the compiler, then its arguments.
 */
record CompileCommandLine(ImmutableList<String> arguments) {
}
