/*
 * Drives SerializationContext and DeserializationContext through RoundTrip. It covers null and an
 * empty Optional, a nested map of collections, artifacts and a byte array, and two failures:
 * writing a type with no codec, and reading an unknown class name.
 */
package com.google.devtools.build.lib.skyframe.serialization;

import static com.google.devtools.build.lib.skyframe.serialization.RoundTrip.roundTrip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableTable;
import com.google.devtools.build.lib.actions.Artifact;
import com.google.devtools.build.lib.actions.Artifact.SpecialArtifact;
import com.google.devtools.build.lib.actions.Artifact.SpecialArtifact.SpecialArtifactType;
import com.google.devtools.build.lib.vfs.PathFragment;
import com.google.protobuf.CodedOutputStream;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Optional;
import org.junit.Test;

public class SerializationContextTest {
	@Test
	public void nullIsAValue() throws Exception {
		// Null must come back as null rather than throw, and an empty Optional must come back as
		// an equal empty Optional.
		assertNull(roundTrip(null));
		assertEquals(Optional.empty(), roundTrip(Optional.empty()));
	}

	@Test
	public void nestedValuesWithNoCodecOfTheirOwnComeBack() throws Exception {
		// The parent is a FILESET-typed special artifact, and the checks after the round trip show
		// that this type survives it.
		SpecialArtifact tree = new SpecialArtifact(new PathFragment("out/tree"), SpecialArtifactType.FILESET);
		Artifact child = new Artifact(new PathFragment("out/tree/a"), tree);
		// The byte array makes whole-map equality useless, because arrays compare by identity. So
		// the test checks chosen parts, and RoundTrip's byte comparison covers the rest.
		ImmutableMap<String, Object> value = ImmutableMap.of(
				"list", ImmutableList.of(child, "text"),
				"set", ImmutableSet.of(Optional.of(new PathFragment("p"))),
				"table", ImmutableTable.of("row", "column", SpecialArtifactType.TREE),
				"bytes", new byte[] {1, -2});

		ImmutableMap<String, Object> restored = roundTrip(value);

		Artifact restoredChild = (Artifact) ((ImmutableList<?>) restored.get("list")).get(0);
		assertEquals(child, restoredChild);
		// Only the special type tells these two answers apart, so a parent decoded as the wrong
		// kind fails here.
		assertTrue(restoredChild.getParent().isFileset());
		assertFalse(restoredChild.getParent().isRunfilesTree());
		assertEquals(value.get("table"), restored.get("table"));
	}

	@Test
	public void classesWithNoCodecFail() throws Exception {
		// A fresh registry, the same kind RoundTrip uses, has no codec for a mutable ArrayList.
		SerializationContext context = new SerializationContext(new ObjectCodecRegistry());
		CodedOutputStream codedOut = CodedOutputStream.newInstance(new ByteArrayOutputStream());
		assertThrows(SerializationException.class, () -> context.serialize(new ArrayList<>(), codedOut));

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		CodedOutputStream unknown = CodedOutputStream.newInstance(bytes);
		// A stream holding only the name string of a class that does not exist must make reading
		// throw rather than return null.
		unknown.writeStringNoTag("com.google.devtools.build.NoSuchClass");
		unknown.flush();
		assertThrows(SerializationException.class, () -> RoundTrip.deserialize(bytes.toByteArray()));
	}
}
