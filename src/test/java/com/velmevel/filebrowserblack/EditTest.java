/*
 * Robolectric tests of the edit actions on the card's root folder: selection, new folder, rename,
 * delete, send, unzip and search. Each test builds files in the temporary storage and acts through
 * the selection header, the main menu, or the name and confirm dialogs. It then checks the
 * listing, the files on disk, toasts, started intents or paths handed to the media scanner.
 * DUPLICATE is the toast expected when a name already exists in the folder.
 */
package com.velmevel.filebrowserblack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.velmevel.filebrowserblack.ui.ConfirmDlg;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

public class EditTest extends AppTest {
	private static final String DUPLICATE = "Item with such name already exists";

	@Test
	public void longPressSelectsTapsToggleAndTheHeaderOrBackCancels() throws Exception {
		file("a.txt", "a");
		file("b.txt", "b");
		file("c.txt", "c");
		startInCard();
		longPress("a.txt");
		// A long press selects the pressed item; later taps toggle items.
		assertTrue(item("a.txt")._selected);
		tap("b.txt");
		// Tapping a.txt again deselects it, leaving only b.txt.
		tap("a.txt");
		assertEquals(1, folder.getSelectedItemsCount());
		assertTrue(item("b.txt")._selected);
		view.onSelectMenuItemClick(SelectHeader.SMENU_SELECT_ALL);
		assertEquals(3, folder.getSelectedItemsCount());
		Rect header = (Rect) get(get(view, "_selectHeader"), "_bounds");
		touch(header.left + 5, header.centerY(), false); // X
		assertFalse(folder.isSelectionVisible());
		longPress("c.txt");
		// Back cancels the selection without leaving the folder.
		back();
		assertFalse(folder.isSelectionVisible());
		assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt"), rows());
	}

	@Test
	public void newFolderIsMadeAndHighlightedAndBadOrListedNamesAreRefused() throws Exception {
		new File(storage, "Docs").mkdir();
		startInCard();
		menu(FolderView.MENU_NEW_FOLDER);
		assertEquals("NewFolder", ((EditText) dialog().findViewById(R.id.editname)).getText().toString());
		// A name containing '*' is refused, and so is an empty name.
		enterName("a*b");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid or empty name"));
		enterName("");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Invalid or empty name"));
		// "docs" differs from the existing "Docs" only in case and is still refused; the dialog
		// stays open.
		enterName("docs");
		assertEquals(DUPLICATE, ShadowToast.getTextOfLatestToast());
		assertTrue(dialog().isShowing());
		enterName("Pics");
		assertFalse(dialog().isShowing());
		assertTrue(new File(storage, "Pics").isDirectory());
		assertEquals(Arrays.asList("Docs", "Pics"), rows());
		// 2 matches Pics' display row, counting the ".." row as 0 as rowY does.
		assertEquals(2, get(view, "_hitItem"));
		assertEquals(activity.getString(R.string.folderready), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void renameRenamesOneItemAndRefusesAnExistingName() throws Exception {
		file("a.txt", "a");
		file("b.txt", "b");
		startInCard();
		longPress("a.txt");
		menu(FolderView.MENU_RENAME);
		assertEquals("a.txt", ((EditText) dialog().findViewById(R.id.editname)).getText().toString());
		// Renaming to the existing b.txt is refused. c.txt is accepted and keeps a.txt's content.
		enterName("b.txt");
		assertEquals(DUPLICATE, ShadowToast.getTextOfLatestToast());
		enterName("c.txt");
		assertEquals(Arrays.asList("b.txt", "c.txt"), rows());
		assertEquals("a", read("c.txt"));
	}

	@Test
	public void deleteAsksAndDeletesFilesAndWholeFoldersOrKeepsThemOnCancel() throws Exception {
		File a = file("a.txt", "a");
		file("F/x/y.txt", "y");
		file("keep.txt", "k");
		startInCard();
		longPress("a.txt");
		tap("F");
		view.onSelectMenuItemClick(SelectHeader.SMENU_DELETE);
		assertTrue(dialog() instanceof ConfirmDlg);
		assertEquals(activity.getString(R.string.confirm_delete), ((TextView) dialog().findViewById(R.id.info_text1)).getText().toString());
		// Cancel keeps both the selected file and the folder.
		click(R.id.cancelBtn);
		assertEquals(Arrays.asList("F", "a.txt", "keep.txt"), rows());
		view.onSelectMenuItemClick(SelectHeader.SMENU_DELETE);
		click(R.id.okBtn);
		// OK deletes a.txt and F together with its nested x/y.txt.
		assertEquals(Arrays.asList("keep.txt"), rows());
		assertFalse(new File(storage, "F").exists());
		assertEquals(activity.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(a.getPath()));
	}

	@Test
	public void deletingAFolderDeletesALinkInItButNotWhatTheLinkNames() throws Exception {
		File elsewhere = Files.createTempDirectory("elsewhere").toFile();
		File kept = new File(elsewhere, "kept.txt");
		Files.write(kept.toPath(), "k".getBytes());
		new File(storage, "F").mkdir();
		// F holds a symbolic link to a folder outside the storage that contains kept.txt.
		Files.createSymbolicLink(new File(storage, "F/link").toPath(), elsewhere.toPath());
		startInCard();
		longPress("F");
		view.onSelectMenuItemClick(SelectHeader.SMENU_DELETE);
		click(R.id.okBtn);
		assertFalse(new File(storage, "F").exists());
		assertTrue(kept.exists());
	}

	@Test
	public void sendOffersTheSelectedFilesToAChooser() throws Exception {
		File a = file("a.txt", "a");
		File b = file("b.txt", "b");
		startInCard();
		longPress("a.txt");
		menu(FolderView.MENU_SEND);
		// For one file, the started activity wraps an ACTION_SEND whose EXTRA_STREAM is that
		// file's Uri.
		Intent one = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, one.getAction());
		assertEquals(Uri.fromFile(a), one.getParcelableExtra(Intent.EXTRA_STREAM));
		// a.txt is still selected, so tapping b.txt makes two selected files.
		tap("b.txt");
		menu(FolderView.MENU_SEND);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent several = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, several.getAction());
		ArrayList<Uri> uris = several.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// Several files go out as ACTION_SEND_MULTIPLE, with their Uris in list order.
		assertEquals(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b)), uris);
	}

	@Test
	public void unzipExtractsIntoANewFolderAndSkipsEntriesOutsideIt() throws Exception {
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(storage, "arch.zip")))) {
			// The third entry's name climbs out of the extraction folder.
			for (String name : new String[] { "a.txt", "inner/c.txt", "../evil.txt" }) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write(name.getBytes());
				zip.closeEntry();
			}
		}
		startInCard();
		longPress("arch.zip");
		menu(FolderView.MENU_UNZIP);
		// The archive is extracted into a new folder named without the .zip.
		assertEquals("a.txt", read("arch/a.txt"));
		assertEquals("inner/c.txt", read("arch/inner/c.txt"));
		// The climbing entry is written neither beside the storage folder nor into its root.
		assertFalse(new File(storage.getParentFile(), "evil.txt").exists());
		assertFalse(new File(storage, "evil.txt").exists());
		longPress("arch.zip");
		menu(FolderView.MENU_UNZIP);
		// Because arch already exists, the second unzip makes arch_1; folders are listed before
		// the archive.
		assertEquals(Arrays.asList("arch", "arch_1", "arch.zip"), rows());
	}

	@Test
	public void searchListsMatchesBelowAndAFoundFolderOpensItself() throws Exception {
		file("Docs/Sub/notes.txt", "n");
		new File(storage, "Photos").mkdir();
		startInCard();
		menu(FolderView.MENU_SEARCH);
		enterName("Docs");
		// Only names that match are listed, so Photos is left out.
		assertEquals(Arrays.asList("Docs"), rows());
		back();
		assertEquals(Arrays.asList("Docs", "Photos"), rows());
		menu(FolderView.MENU_SEARCH);
		enterName("SUB");
		// "SUB" finds the folder Sub below Docs regardless of case, and the progress text quotes
		// the query.
		assertEquals("Searching: \"SUB\"", get(get(view, "_progress"), "_workingText"));
		assertEquals(Arrays.asList("Sub"), rows());
		tap("Sub");
		assertEquals(Arrays.asList("notes.txt"), rows());
		PathHeader header = (PathHeader) get(view, "_pathHeader");
		// The header lays out the found folder's path after home and the card: Docs at segment 2,
		// Sub at segment 3.
		assertEquals("Docs /", header._segments.get(2)._name);
		assertEquals("Sub", header._segments.get(3)._name);
		back();
		// Back from the opened folder returns to the search results, not to Docs.
		assertEquals(Arrays.asList("Sub"), rows());
	}

	@Test
	public void aRenameHandsTheChangedPathsToTheMediaScanner() throws Exception {
		File a = file("a.txt", "a");
		startInCard();
		longPress("a.txt");
		menu(FolderView.MENU_RENAME);
		enterName("b.txt");
		// The rename hands both the old and the new path to the media scanner.
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(a.getPath()));
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(storage, "b.txt").getPath()));
	}
}
