/*
 * Checks browsing rules on items built in memory: the six sort orders, the limits for sending a
 * selection, select-all replacement, name validation, answers to copy conflicts, moves across
 * volumes, and discovery of storage cards. Only the copy and move checks touch disk; they write
 * real temp files, call copyPrv or movePrv directly and read the results right after. The card
 * check supplies its own external files dirs through a ContextWrapper and sets their mount states
 * with Robolectric's environment shadow.
 */
package com.velmevel.filebrowserblack.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velmevel.filebrowserblack.FolderView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import android.content.ContextWrapper;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * The "/sd/" path is only a label; checks that need real files overwrite _path afterwards.
	 */
	private static Item item(String name, int type, long size, long date) {
		Item item = new Item();
		item._name = name;
		item._path = "/sd/" + name;
		item._type = type;
		item._size = size;
		item._date = date;
		return item;
	}

	private static List<String> sorted(Comparator<Item> order) {
		// Files: b.txt (size 1, date 30), A.txt (3, 10), c.txt (2, 20). Folders: Zed, then alpha,
		// each with size and date 0.
		List<Item> items = new ArrayList<Item>(Arrays.asList(item("b.txt", Item.T_TXT, 1, 30), item("Zed", Item.T_FOLDER, 0, 0),
				item("A.txt", Item.T_TXT, 3, 10), item("alpha", Item.T_FOLDER, 0, 0), item("c.txt", Item.T_TXT, 2, 20)));
		Collections.sort(items, order);
		List<String> names = new ArrayList<String>();
		for (Item item : items)
			names.add(item._name);
		return names;
	}

	@Test
	public void everyOrderPutsFoldersFirstAndSortsFilesByItsKey() {
		assertEquals(Arrays.asList("alpha", "Zed", "A.txt", "b.txt", "c.txt"), sorted(new Folder.CompAZ()));
		assertEquals(Arrays.asList("Zed", "alpha", "c.txt", "b.txt", "A.txt"), sorted(new Folder.CompZA()));
		// In the size and date orders the folders still come out alpha before Zed, although Zed is
		// listed first and the sort is stable. So those orders rank folders by name, not by their
		// equal keys.
		assertEquals(Arrays.asList("alpha", "Zed", "b.txt", "c.txt", "A.txt"), sorted(new Folder.CompSizeAZ()));
		assertEquals(Arrays.asList("alpha", "Zed", "A.txt", "c.txt", "b.txt"), sorted(new Folder.CompSizeZA()));
		assertEquals(Arrays.asList("alpha", "Zed", "A.txt", "c.txt", "b.txt"), sorted(new Folder.CompDateAZ()));
		assertEquals(Arrays.asList("alpha", "Zed", "b.txt", "c.txt", "A.txt"), sorted(new Folder.CompDateZA()));
	}

	@Test
	public void sendTakesUpToTenFilesOfAtMost200MB() {
		Selection selection = new Selection();
		// Ten files of exactly 200000000 bytes each sit right on both limits and still pass.
		for (int i = 0; i < 10; i++)
			selection.add(item(i + ".txt", Item.T_TXT, 200000000, 0));
		assertTrue(selection.canBeSend());
		Item eleventh = item("11.txt", Item.T_TXT, 1, 0);
		selection.add(eleventh);
		assertFalse(selection.canBeSend());
		selection.remove(eleventh);
		Item big = item("big.bin", Item.T_FILE, 200000001, 0);
		// One file is removed first so the count stays at ten and only the size can cause the
		// failure.
		selection.remove(selection._items.get(0));
		selection.add(big);
		assertFalse(selection.canBeSend());
		selection.remove(big);
		// With big gone there are nine files plus this folder, so the failure comes from the
		// folder type and not from the count.
		selection.add(item("Folder", Item.T_FOLDER, 0, 0));
		assertFalse(selection.canBeSend());
	}

	@Test
	public void selectAllReplacesTheSelectionAndUnflagsWhatItDrops() {
		Selection selection = new Selection();
		Item dropped = item("a.txt", Item.T_TXT, 1, 0);
		selection.add(dropped);
		selection.addAll(new ArrayList<Item>(Arrays.asList(item("b.txt", Item.T_TXT, 1, 0))));
		assertFalse(dropped._selected);
		// A count of 2 shows that addAll removed the first item from the list, not just its flag.
		selection.add(dropped);
		assertEquals(2, selection.getItemsCount());
	}

	@Test
	public void namesMayNotBeEmptyTooLongOrHoldWildcardsOrControlCharacters() {
		FolderView view = new FolderView(RuntimeEnvironment.getApplication());
		assertTrue(view.isNameValid("ok name.txt", 0));
		// Exactly 255 characters passes; 256 fails in the loop below.
		assertTrue(view.isNameValid(new String(new char[255]).replace('\0', 'a'), 0));
		for (String bad : new String[] { null, "", new String(new char[256]).replace('\0', 'a'), "a*", "a?", "a\nb", "a\tb" })
			assertFalse(bad, view.isNameValid(bad, 0));
	}

	/** Copies a.txt and b.txt onto existing copies, answering each question from the list. */
	private static List<String> copyOverExisting(int... answers) throws Exception {
		File dir = Files.createTempDirectory("clip").toFile();
		new File(dir, "src").mkdir();
		new File(dir, "dst").mkdir();
		final List<String> asked = new ArrayList<String>();
		// The counter is a one-element array so the anonymous listener can advance it.
		final int[] next = { 0 };
		Clipboard clip = new Clipboard();
		for (String name : new String[] { "a.txt", "b.txt" }) {
			Files.write(new File(dir, "src/" + name).toPath(), "new".getBytes(StandardCharsets.UTF_8));
			Files.write(new File(dir, "dst/" + name).toPath(), "old".getBytes(StandardCharsets.UTF_8));
			Item item = item(name, Item.T_TXT, 3, 0);
			item._path = dir + "/src/" + name;
			clip._items.add(item);
		}
		clip._dstPath = dir + "/dst/";
		clip.setListener(new Clipboard.ClipListener() {
			public void onCopyStarted() {
			}

			public void onCopyEnd() {
			}

			public void onMoveStarted() {
			}

			public void onMoveEnd() {
			}

			public void notifyMTP(String[] paths) {
			}

			// Records each name it is asked about and returns the next answer. Asking more often
			// than there are answers throws, so the answer count caps the number of questions.
			public int getActionForDuplicateFile(String fileName) {
				asked.add(fileName);
				return answers[next[0]++];
			}
		});
		clip.copyPrv();
		// After the questions, the list ends with each destination file's content.
		for (String name : new String[] { "a.txt", "b.txt" })
			asked.add(new String(Files.readAllBytes(new File(dir, "dst/" + name).toPath()), StandardCharsets.UTF_8));
		return asked;
	}

	@Test
	public void conflictAnswersSkipOverwriteAndStopAskingForAll() throws Exception {
		// Skipping a.txt leaves "old"; overwriting b.txt writes "new".
		assertEquals(Arrays.asList("a.txt", "b.txt", "old", "new"), copyOverExisting(Clipboard.DUPLICATE_SKIP, Clipboard.DUPLICATE_OVERWRITE));
		// A "don't ask" answer for a.txt also applies to b.txt, so only one question is asked.
		assertEquals(Arrays.asList("a.txt", "new", "new"), copyOverExisting(Clipboard.DUPLICATE_OVERWRITE_DONT_ASK));
		assertEquals(Arrays.asList("a.txt", "old", "old"), copyOverExisting(Clipboard.DUPLICATE_SKIP_DONT_ASK));
		// Unknown answer codes are still asked once per file, and both files are left untouched.
		assertEquals(Arrays.asList("a.txt", "b.txt", "old", "old"), copyOverExisting(99, 98));
	}

	@Test
	public void aMoveToAnotherVolumeCopiesTheFileAndRemovesTheSource() throws Exception {
		// On Linux, /dev/shm is a memory file system, usually a different volume from the default
		// temp directory.
		File source = Files.createTempFile(Paths.get("/dev/shm"), "moved", ".txt").toFile();
		Files.write(source.toPath(), "m".getBytes(StandardCharsets.UTF_8));
		File dst = Files.createTempDirectory("volume").toFile();
		Clipboard clip = new Clipboard();
		Item item = item(source.getName(), Item.T_TXT, 1, 0);
		item._path = source.getPath();
		clip._items.add(item);
		clip._dstPath = dst + "/";
		clip.movePrv();
		assertEquals("m", new String(Files.readAllBytes(new File(dst, source.getName()).toPath()), StandardCharsets.UTF_8));
		assertFalse(source.exists());
	}

	@Test
	public void cardsArePrimaryStorageThenEachMountedVolumeRootUnderAUniqueLabel() throws Exception {
		File primary = Files.createTempDirectory("primary").toFile();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(primary.toPath());
		File base = Files.createTempDirectory("storage").toFile();
		// The primary dir, two volume roots that share the folder name 1A2B, and one volume that
		// is later marked removed.
		final File[] dirs = { new File(primary, "Android/data/app/files"), new File(base, "a/1A2B/Android/data/app/files"),
				new File(base, "b/1A2B/Android/data/app/files"), new File(base, "gone/Android/data/app/files") };
		for (int i = 1; i < 3; i++)
			ShadowEnvironment.setExternalStorageState(dirs[i], Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageState(dirs[3], Environment.MEDIA_REMOVED);
		CardReader cards = new CardReader();
		cards.findStorageOptions(new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public File[] getExternalFilesDirs(String type) {
				return dirs;
			}
		});
		// The primary storage is labeled Internal and each volume root takes its folder name; the
		// repeated name gets " 2". The removed volume is left out.
		assertEquals(Arrays.asList("Internal", "1A2B", "1A2B 2"), Arrays.asList(cards.labels));
		// Each path is the storage directory or the volume root, without the
		// "Android/data/app/files" part.
		assertEquals(Arrays.asList(primary.getPath(), base + "/a/1A2B", base + "/b/1A2B"), Arrays.asList(cards.paths));
	}
}
