/*
 * Round-trips three kinds of Skyframe key through RoundTrip and requires the exact same instance
 * back, so each key's codec must yield the interned key rather than a new copy.
 */
package com.google.devtools.build.lib.skyframe;

import static com.google.devtools.build.lib.skyframe.serialization.RoundTrip.roundTrip;
import static org.junit.Assert.assertSame;

import com.google.devtools.build.lib.skyframe.ActionTemplateExpansionValue.ActionTemplateExpansionKey;
import org.junit.Test;

public class KeyCodecsTest {
	private static final ActionLookupKey LOOKUP_KEY = new ActionLookupKey("//pkg:target");

	@Test
	public void environmentVariableKeyComesBackInterned() throws Exception {
		ActionEnvironmentFunction.Key key = ActionEnvironmentFunction.Key.key("PATH");
		assertSame(key, roundTrip(key));
	}

	@Test
	public void conflictFindingKeyComesBackInterned() throws Exception {
		ActionLookupConflictFindingValue.Key key = ActionLookupConflictFindingValue.Key.key(LOOKUP_KEY);
		assertSame(key, roundTrip(key));
	}

	@Test
	public void templateExpansionKeyComesBackInternedWithANegativeIndex() throws Exception {
		// The index here is negative, so its encoding must carry the sign through.
		ActionTemplateExpansionKey key = ActionTemplateExpansionKey.key(LOOKUP_KEY, -3);
		assertSame(key, roundTrip(key));
	}
}
