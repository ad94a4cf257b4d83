/*
 * Exercises ReplaceSerialHelper on the two artefact kinds it handles: zipped map folders, whose
 * .tgmap files carry dreamId attributes, and gzipped consumption reports in CSV form. Every input
 * is built from strings by the zip and gzip helpers, and outputs are read back with unzip or a
 * GZIPInputStream, so assertions compare plain text. The shared ENTRIES fixture mixes a root map
 * file, a nested one, a text file, an id of another device type and an id of no valid form, so one
 * fixture covers what is read or rewritten and what is left alone. Zip inputs are written into the
 * TemporaryFolder rule, which deletes them after each test.
 */
package com.evreto.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evreto.commons.types.ArtefactType;
import com.evreto.commons.types.DeviceType;
import com.evreto.commons.types.ID;
import com.evreto.server.core.data.Artefact;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReplaceSerialHelperTest {

	private static final Artefact MAP = new Artefact(ArtefactType.MAP, "zip");
	private static final Artefact REPORT = new Artefact(ArtefactType.CONSUMPTION_REPORT, "gzip");

	/**
	 * ImmutableMap keeps insertion order, so the zip entries are written in this order.
	 */
	private static final Map<String, String> ENTRIES = ImmutableMap.of(
			"a.tgmap", "<valve dreamId=\"DREAM:1234:11:2\" x=\"11234\"/><dev dreamId=\"DREAM:1234:1:1234\"/>",
			"plots/b.tgmap", "<p dreamId=\"SAPIR:77:32:1\" name=\"n\" dreamId=\"bad\"/><v dreamId=\"DREAM:1234:11:1\"/>",
			"notes.txt", "dreamId=\"DREAM:1234:11:3\"");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsTheDreamIdsOfTheMapFilesInsideTheFolder() throws IOException {
		ID dream = new ID(DeviceType.DREAM, 1234);
		// Only the two .tgmap files count: notes.txt's 11:3 is absent and the "bad" id is dropped.
		// DREAM:1234:1:1234 is expected to read as the device id itself rather than as an object
		// of it.
		assertEquals(Sets.newHashSet(new ID(dream, 11, 2), dream, new ID(new ID(DeviceType.SAPIR, 77), 32, 1), new ID(dream, 11, 1)),
				ReplaceSerialHelper.getObjectIds(zip(ENTRIES), MAP));
		// The artefact's compression must match the input; a zip read as gzip yields an empty set
		// rather than an exception.
		assertTrue(ReplaceSerialHelper.getObjectIds(zip(ENTRIES), new Artefact(ArtefactType.MAP, "gzip")).isEmpty());
	}

	@Test
	public void readingTheIdsLeavesNoTempFolder() throws IOException {
		// Pointing java.io.tmpdir at an empty folder lets the test count whatever the call leaves
		// behind; restoring it in finally keeps the change from reaching later tests even when the
		// call throws.
		String tmpdir = System.getProperty("java.io.tmpdir");
		File tmp = folder.newFolder("tmp");
		System.setProperty("java.io.tmpdir", tmp.getPath());
		try {
			ReplaceSerialHelper.getObjectIds(zip(ENTRIES), MAP);
		} finally {
			System.setProperty("java.io.tmpdir", tmpdir);
		}
		assertEquals(0, tmp.list().length);
	}

	@Test
	public void rewritesTheSerialInTheMapFilesOnly() throws IOException {
		Map<String, String> rewritten = unzip(ReplaceSerialHelper.replaceSerial(zip(ENTRIES), MAP, 1234, 4321));

		// Only dreamId values change: x="11234" contains 1234 but stays as it is. For object 1 the
		// index equals the serial and is rewritten as well, giving 1:4321.
		assertEquals("<valve dreamId=\"DREAM:4321:11:2\" x=\"11234\"/><dev dreamId=\"DREAM:4321:1:4321\"/>", rewritten.get("a.tgmap"));
		// an object whose index is the serial keeps its index
		assertEquals("<v dreamId=\"DREAM:4321:11:77\"/>", unzip(ReplaceSerialHelper.replaceSerial(zip(ImmutableMap.of("c.tgmap", "<v dreamId=\"DREAM:77:11:77\"/>")), MAP, 77, 4321)).get("c.tgmap"));
		// The SAPIR id has another serial and the "bad" id has none, so in this nested file only
		// the second element changes.
		assertEquals("<p dreamId=\"SAPIR:77:32:1\" name=\"n\" dreamId=\"bad\"/><v dreamId=\"DREAM:4321:11:1\"/>", rewritten.get("plots/b.tgmap"));
		assertEquals(ENTRIES.get("notes.txt"), rewritten.get("notes.txt"));
		assertEquals(3, rewritten.size());
		// When no map file names the old serial, the result is null rather than an unchanged copy.
		assertNull(ReplaceSerialHelper.replaceSerial(zip(ENTRIES), MAP, 5555, 4321));
	}

	@Test
	public void rewritesTheSerialInAGzipReport() throws IOException {
		String report = "device,1234\nvalve,1234:11:2,12.5,11234,1234.5\n";

		InputStream out = ReplaceSerialHelper.replaceSerial(gzip(report), REPORT, 1234, 4321);

		// Only whole serial fields and serial prefixes change: 1234 becomes 4321 and 1234:11:2
		// becomes 4321:11:2, while 12.5, 11234 and 1234.5 stay untouched.
		assertEquals("device,4321\nvalve,4321:11:2,12.5,11234,1234.5\n", IOUtils.toString(new GZIPInputStream(out), StandardCharsets.UTF_8));
		assertNull(ReplaceSerialHelper.replaceSerial(gzip(report), REPORT, 5555, 4321));
	}

	@Test
	public void givesNullForOtherArtefactsAndClosesTheInput() throws IOException {
		// A one-element array lets the anonymous stream record the close, since a captured local
		// must be effectively final.
		final boolean[] closed = { false };
		InputStream in = new ByteArrayInputStream(gzipBytes("device,1234")) {
			@Override
			public void close() {
				closed[0] = true;
			}
		};

		// An artefact type with no rewrite gives null, yet the stream it was handed must still be
		// closed.
		assertNull(ReplaceSerialHelper.replaceSerial(in, new Artefact(ArtefactType.UNKNOWN, "gzip"), 1234, 4321));
		assertTrue(closed[0]);
	}

	@Test
	public void unzipsNestedEntriesAndNothingOutsideTheFolder() throws IOException {
		File into = folder.newFolder("unpacked");

		// The second entry climbs out of the target through "..", so nothing may appear beside the
		// target folder.
		ReplaceSerialHelper.unzip(into, zip(ImmutableMap.of("plots/b.tgmap", "b", "../unpacked2/c.tgmap", "c")));

		assertTrue(new File(into, "plots/b.tgmap").isFile());
		assertFalse(new File(folder.getRoot(), "unpacked2").exists());
	}

	/** Writes the entries to a zip file in the temp folder and opens it. */
	private InputStream zip(Map<String, String> entries) throws IOException {
		// The caller owns the returned FileInputStream; the file stays in the temporary folder
		// until the rule removes it.
		File file = folder.newFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
			for (Map.Entry<String, String> entry : entries.entrySet()) {
				out.putNextEntry(new ZipEntry(entry.getKey()));
				out.write(entry.getValue().getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		return new FileInputStream(file);
	}

	private static Map<String, String> unzip(InputStream in) throws IOException {
		Map<String, String> entries = new HashMap<>();
		try (ZipInputStream zis = new ZipInputStream(in)) {
			for (ZipEntry entry; (entry = zis.getNextEntry()) != null;) {
				// IOUtils.toString stops at the end of the current entry, so each value is exactly
				// one entry's text.
				entries.put(entry.getName(), IOUtils.toString(zis, StandardCharsets.UTF_8));
			}
		}
		return entries;
	}

	private static InputStream gzip(String text) throws IOException {
		return new ByteArrayInputStream(gzipBytes(text));
	}

	private static byte[] gzipBytes(String text) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Closing the GZIP stream writes its trailer, which has to happen before toByteArray or
		// the data would be cut short.
		try (GZIPOutputStream out = new GZIPOutputStream(bytes)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}
}
