package com.google.devtools.build.lib.skyframe;

import com.google.common.collect.Interner;
import com.google.common.collect.Interners;
import com.google.devtools.build.skyframe.AbstractSkyKey;

/**
 * The result of finding conflicts among the actions of one target; here only its key.
 */
public final class ActionLookupConflictFindingValue {
	private ActionLookupConflictFindingValue() {
	}

	/** The key of the target whose actions are checked: its action lookup key. */
	public static final class Key extends AbstractSkyKey<ActionLookupKey> {
		private static final Interner<Key> interner = Interners.newWeakInterner();

		private Key(ActionLookupKey arg) {
			super(arg);
		}

		public static Key key(ActionLookupKey actionLookupKey) {
			return intern(new Key(actionLookupKey));
		}

		static Key intern(Key key) {
			return interner.intern(key);
		}
	}
}
