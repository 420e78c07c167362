package com.google.devtools.build.lib.rules.repository;

/**
 * Something that a repo rule or a module extension read while it ran, recorded so that a change to
 * it can be noticed.
 */
public interface RepoRecordedInput {
	/** A file, by its path. */
	record File(String path) implements RepoRecordedInput {
	}

	/** The listing of a directory, by its path. */
	record Dirents(String path) implements RepoRecordedInput {
	}

	/** An environment variable, by its name. */
	record EnvVar(String name) implements RepoRecordedInput {
	}
}
