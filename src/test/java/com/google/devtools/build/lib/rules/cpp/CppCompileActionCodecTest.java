/*
 * Builds one C++ compile action in two forms and passes each to roundTrip. With flag true every
 * nullable argument is set; with flag false those arguments are null and each boolean argument is
 * flipped. Between them the two cases cover both values of every boolean argument and both null
 * and non-null for each nullable one.
 */
package com.google.devtools.build.lib.rules.cpp;

import static com.google.devtools.build.lib.skyframe.serialization.RoundTrip.roundTrip;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.devtools.build.lib.actions.ActionOwner;
import com.google.devtools.build.lib.actions.Artifact;
import com.google.devtools.build.lib.analysis.config.BuildConfigurationValue;
import com.google.devtools.build.lib.collect.nestedset.NestedSet;
import com.google.devtools.build.lib.vfs.PathFragment;
import org.junit.Test;

public class CppCompileActionCodecTest {
	private static Artifact artifact(String path) {
		return new Artifact(new PathFragment(path));
	}

	/** An action with every value set and the flags {@code flag}, or the nullable values left null and the flags flipped. */
	private static CppCompileAction action(boolean flag) {
		// The same instance is passed as two constructor arguments, so both positions refer to one
		// object.
		NestedSet<Artifact> headers = new NestedSet<>(ImmutableList.of(artifact("a.h"), artifact("b.h")));
		// Arguments are positional: three nullable Artifact or PathFragment slots depend on flag,
		// and the five booleans alternate flag and !flag.
		return new CppCompileAction(
				new ActionOwner("//pkg:lib"),
				headers,
				ImmutableSet.of(artifact("out/a.o"), artifact("out/a.d")),
				flag ? artifact("out/a.gcno") : null,
				artifact("pkg/a.cc"),
				new BuildConfigurationValue("k8-fastbuild"),
				headers,
				new NestedSet<>(ImmutableList.of()),
				new NestedSet<>(ImmutableList.of(artifact("c.h"))),
				flag ? artifact("grep-includes") : null,
				flag,
				!flag,
				flag,
				!flag,
				flag,
				new CcCompilationContext(ImmutableList.of(new PathFragment("include")), ImmutableList.of("NDEBUG")),
				ImmutableList.of(artifact("builtin.h")),
				ImmutableList.of(),
				new CompileCommandLine(ImmutableList.of("gcc", "-c", "pkg/a.cc")),
				ImmutableMap.of("no-remote", "", "requires-network", "1"),
				"c++-compile",
				new CcToolchainFeatures.FeatureConfiguration(ImmutableSet.of("pic")),
				ImmutableList.of(new PathFragment("/usr/include")),
				flag ? new PathFragment("out/a.params") : null);
	}

	@Test
	public void actionWithEveryValueSetSerializesAgainToTheSameBytes() throws Exception {
		// There is no assertion here: the test passes when roundTrip returns without throwing.
		roundTrip(action(true));
	}

	@Test
	public void nullValuesAndFlippedFlagsSerializeAgainToTheSameBytes() throws Exception {
		// Covers the other side of each nullable value and each boolean argument.
		roundTrip(action(false));
	}
}
