/*
 * Checks that an IdleTask given as a lambda reports a zero delay, while one that overrides delay()
 * gets its own five-second value back.
 */
package com.google.devtools.build.lib.server;

import static org.junit.Assert.assertEquals;

import java.time.Duration;
import org.junit.Test;

public class IdleTaskTest {
	@Test
	public void delayIsZeroUnlessTheTaskSaysOtherwise() {
		IdleTask immediate = () -> {};
		IdleTask delayed = new IdleTask() {
			@Override
			public void run() {
			}

			@Override
			public Duration delay() {
				return Duration.ofSeconds(5);
			}
		};
		assertEquals(Duration.ZERO, immediate.delay());
		assertEquals(Duration.ofSeconds(5), delayed.delay());
	}
}
