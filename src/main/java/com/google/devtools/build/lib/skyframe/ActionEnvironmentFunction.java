package com.google.devtools.build.lib.skyframe;

import com.google.common.collect.Interner;
import com.google.common.collect.Interners;
import com.google.devtools.build.skyframe.AbstractSkyKey;

/**
 * Looks up the environment variables that actions use; here only its key.
 */
public final class ActionEnvironmentFunction {
	private ActionEnvironmentFunction() {
	}

	/** The key of one environment variable: its name. */
	public static final class Key extends AbstractSkyKey<String> {
		private static final Interner<Key> interner = Interners.newWeakInterner();

		private Key(String arg) {
			super(arg);
		}

		public static Key key(String variable) {
			return intern(new Key(variable));
		}

		static Key intern(Key key) {
			return interner.intern(key);
		}
	}
}
