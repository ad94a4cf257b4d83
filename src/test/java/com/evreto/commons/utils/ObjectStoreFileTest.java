/*
 * Round-trips objects through an ObjectStoreFile. put appends, and get returns the next stored
 * object, or null at the end or on an empty file. newReader restarts reading from the first
 * object.
 */
package com.evreto.commons.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ObjectStoreFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsBackWhatWasPutInOrderAndEachStateOfAChangedObject() throws Exception {
		File file = folder.newFile("store.bin");
		ObjectStoreFile<ArrayList<String>> store = new ObjectStoreFile<>(file);
		assertNull(store.get());

		ArrayList<String> list = new ArrayList<>(Arrays.asList("a"));
		store.put(list);
		list.add("b");
		// The same list, changed, is stored again as a separate state, so both ["a"] and ["a",
		// "b"] read back.
		store.put(list);
		store.newReader();

		assertEquals(Arrays.asList("a"), store.get());
		assertEquals(Arrays.asList("a", "b"), store.get());
		assertNull(store.get());
		store.newReader();
		assertEquals(Arrays.asList("a"), store.get());
		store.close();
	}

	@Test
	public void startsTheFileAnewOnTheFirstPutAfterClose() throws Exception {
		File file = folder.newFile("store.bin");
		ObjectStoreFile<String> store = new ObjectStoreFile<>(file);
		store.put("old");
		store.close();

		// The first put after close starts the file anew, so "old" is gone.
		store.put("new");
		store.newReader();

		assertEquals("new", store.get());
		assertNull(store.get());
		store.close();
	}
}
