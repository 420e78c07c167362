/*
 * Keeps one canonical key per action template. key() builds a candidate from the owning target's
 * key and the index, and the weak interner returns an equal instance it already holds, if there is
 * one. Equality and hashing both use the two fields, which is what the interner matches on.
 */
package com.google.devtools.build.lib.skyframe;

import com.google.common.base.Preconditions;
import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

import java.util.Objects;

/**
 * The actions that one action template expands to; here only its key.
 */
public final class ActionTemplateExpansionValue {
	private ActionTemplateExpansionValue() {
	}

	/** The key of one action template: the target that owns it and the template's index there. */
	public static final class ActionTemplateExpansionKey {
		private static final Interner<ActionTemplateExpansionKey> interner = Interners.newWeakInterner();

		private final ActionLookupKey actionLookupKey;
		private final int actionIndex;

		private ActionTemplateExpansionKey(ActionLookupKey actionLookupKey, int actionIndex) {
			// Null is rejected here because equals calls a method on this field.
			this.actionLookupKey = Preconditions.checkNotNull(actionLookupKey);
			this.actionIndex = actionIndex;
		}

		public static ActionTemplateExpansionKey key(ActionLookupKey actionLookupKey, int actionIndex) {
			// Calling key(k, 0) twice returns the same object while it stays referenced, and
			// key(k, 1) is a different key.
			return intern(new ActionTemplateExpansionKey(actionLookupKey, actionIndex));
		}

		static ActionTemplateExpansionKey intern(ActionTemplateExpansionKey key) {
			return interner.intern(key);
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof ActionTemplateExpansionKey that
					&& actionLookupKey.equals(that.actionLookupKey)
					&& actionIndex == that.actionIndex;
		}

		@Override
		public int hashCode() {
			return Objects.hash(actionLookupKey, actionIndex);
		}

		@Override
		public String toString() {
			return "ActionTemplateExpansionKey(" + actionLookupKey + ", " + actionIndex + ")";
		}
	}
}
