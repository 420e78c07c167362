package com.google.devtools.build.lib.server;

import java.time.Duration;

/**
 * A task that the server may run while it is idle.
 */
public interface IdleTask {
	/**
	 * Run the action.
	 */
	void run();

	/**
	 * Returns the {@link Duration} to wait before the task is run; zero by default.
	 */
	default Duration delay() {
		// Zero means the task may run as soon as the server idles.
		return Duration.ZERO;
	}
}
