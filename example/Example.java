/*
 * Drives four library features from the command line, using defaults when arguments are missing.
 * It serializes and restores an environment-variable key through the codec registry, and
 * round-trips a lockfile module extension entry through LockFileGson's JSON. It then parses a
 * text-format strategy policy into a dynamic message built from its descriptor, and runs an idle
 * task after sleeping for its delay. The steps share only the three argument strings, and any step
 * that throws ends main.
 */
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableTable;
import com.google.devtools.build.lib.bazel.bzlmod.LockFileGson;
import com.google.devtools.build.lib.bazel.bzlmod.LockFileModuleExtension;
import com.google.devtools.build.lib.bazel.bzlmod.RepoSpec;
import com.google.devtools.build.lib.cmdline.RepositoryName;
import com.google.devtools.build.lib.rules.repository.RepoRecordedInput;
import com.google.devtools.build.lib.runtime.proto.StrategyPolicyOuterClass;
import com.google.devtools.build.lib.server.IdleTask;
import com.google.devtools.build.lib.skyframe.ActionEnvironmentFunction;
import com.google.devtools.build.lib.skyframe.serialization.DeserializationContext;
import com.google.devtools.build.lib.skyframe.serialization.ObjectCodecRegistry;
import com.google.devtools.build.lib.skyframe.serialization.SerializationContext;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.TextFormat;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Optional;

/**
 * Uses the library as a caller would. Arguments: an environment variable's name, a repo name and a
 * strategy for Javac actions.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		// With no arguments the defaults give variable PATH, repo rules_foo and strategy worker; a
		// second argument without a third still uses worker.
		String variable = args.length > 0 ? args[0] : "PATH";
		String repo = args.length > 1 ? args[1] : "rules_foo";
		String strategy = args.length > 2 ? args[2] : "worker";

		// (a) Serialize a key and restore it.
		ObjectCodecRegistry registry = new ObjectCodecRegistry();
		ActionEnvironmentFunction.Key key = ActionEnvironmentFunction.Key.key(variable);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		CodedOutputStream codedOut = CodedOutputStream.newInstance(bytes);
		new SerializationContext(registry).serialize(key, codedOut);
		// CodedOutputStream buffers its writes, so without this flush the byte array read below
		// could be short or empty and deserialization would fail.
		codedOut.flush();
		Object restored = new DeserializationContext(registry).deserialize(CodedInputStream.newInstance(bytes.toByteArray()));
		// The == compares identity, so it is true only if deserialization hands back the very
		// object that Key.key interned, not merely an equal one.
		System.out.println("key: " + restored + " from " + bytes.size() + " bytes, the interned instance: " + (restored == key));

		// (b) Write a lockfile extension entry as JSON and read it back.
		LockFileModuleExtension entry = LockFileModuleExtension.builder()
				.setBzlTransitiveDigest(new byte[] {1, 2})
				.setUsagesDigest(new byte[] {3})
				.setRecordedFileInputs(ImmutableMap.of())
				.setRecordedDirentsInputs(ImmutableMap.of())
				.setEnvVariables(ImmutableMap.of(new RepoRecordedInput.EnvVar(variable), Optional.ofNullable(System.getenv(variable))))
				.setGeneratedRepoSpecs(ImmutableMap.of(repo, new RepoSpec("//:repo.bzl", "http_archive", ImmutableMap.of("url", "https://example.com/" + repo))))
				.setRecordedRepoMappingEntries(ImmutableTable.of(new RepositoryName(repo), repo, new RepositoryName(repo + "+")))
				.build();
		// Passing the class makes Gson pick the adapter for LockFileModuleExtension; if the
		// variable is unset, its empty Optional is written as null and read back as empty.
		String json = LockFileGson.GSON.toJson(entry, LockFileModuleExtension.class);
		LockFileModuleExtension readBack = LockFileGson.GSON.fromJson(json, LockFileModuleExtension.class);
		System.out.println("lockfile entry: " + json);
		System.out.println("read back, equal: " + entry.equals(readBack) + ", repos: " + readBack.getGeneratedRepoSpecs().keySet());

		// (c) Parse a strategy policy in text form against its descriptor.
		Descriptor policyType = StrategyPolicyOuterClass.getDescriptor().findMessageTypeByName("StrategyPolicy");
		DynamicMessage.Builder policy = DynamicMessage.newBuilder(policyType);
		// The strategy is spliced between single quotes, so a strategy containing a quote breaks
		// the text and merge throws a parse exception.
		TextFormat.merge("mnemonic_policy { strategy_allowlist { mnemonic: 'Javac' strategy: '" + strategy + "' } }", policy);
		// Collapsing every whitespace run to one space prints the multi-line text form on a single
		// line.
		System.out.println("policy: " + policy.build().toString().replaceAll("\\s+", " "));

		// (d) Play the server: run an idle task after its delay.
		IdleTask task = new IdleTask() {
			@Override
			public void run() {
				System.out.println("idle task ran");
			}

			@Override
			public Duration delay() {
				return Duration.ofMillis(200);
			}
		};
		long start = System.nanoTime();
		// The sleep lasts at least the 200 ms delay, so the elapsed time printed below is normally
		// 200 or a little more, and delay() prints as PT0.2S.
		Thread.sleep(task.delay().toMillis());
		task.run();
		System.out.println("after " + Duration.ofNanos(System.nanoTime() - start).toMillis() + " ms, delay " + task.delay());
	}
}
