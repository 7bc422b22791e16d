/*
 * Robolectric tests of copy and move through the clipboard. Each test selects items, starts a copy
 * or move, opens the target folder and pastes through the footer callback. It then answers the
 * conflict dialog for names that already exist in the target. The dialog is raised while the
 * background copy runs, so conflict() polls for it instead of relying on settle(). The tests check
 * file contents on disk, toasts, the clipboard state and paths handed to the media scanner.
 */
package com.velmevel.filebrowserblack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.velmevel.filebrowserblack.browse.Clipboard;
import com.velmevel.filebrowserblack.ui.FileConflictDlg;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

public class ClipTest extends AppTest {

	/** Waits for the conflict dialog and returns the name it shows. */
	private String conflict() {
		// Polls up to 500 rounds of 10 ms, idling the main looper each time, until the latest
		// dialog is a FileConflictDlg that is showing.
		for (int i = 0; i < 500 && !(dialog() instanceof FileConflictDlg && dialog().isShowing()); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			sleep(10);
		}
		return ((TextView) dialog().findViewById(R.id.info_text2)).getText().toString();
	}

	/** Selects the items, takes Menu > Move, opens the folder and taps Move here. */
	private void moveTo(String folder, String... names) {
		// The long press starts a selection with the first name, and the taps add the others.
		longPress(names[0]);
		for (int i = 1; i < names.length; i++)
			tap(names[i]);
		menu(FolderView.MENU_MOVE);
		assertTrue(drawn().contains("Move here"));
		tap(folder);
		// Pastes by calling the footer's callback on the view directly.
		view.onClipMenuItemClick(ClipFooter.FMENU_MOVE);
	}

	/** Answers the conflict dialog without settling, since the copy then asks again. */
	private void answer(int buttonId) {
		dialog().findViewById(buttonId).performClick();
	}

	@Test
	public void copyHereCopiesIntoASiblingAndAppliesTheConflictAnswers() throws Exception {
		// Data2/Data already holds n.txt and the deep y.txt, so two conflicts arise at different
		// depths.
		file("Data/n.txt", "new");
		file("Data/Sub/Deeper/y.txt", "new");
		file("Data2/Data/n.txt", "old");
		file("Data2/Data/Sub/Deeper/y.txt", "old");
		startInCard();
		longPress("Data");
		view.onSelectMenuItemClick(SelectHeader.SMENU_COPY);
		String footer = drawn();
		assertTrue(footer, footer.contains("1 item") && footer.contains("Copy here"));
		tap("Data2");
		view.onClipMenuItemClick(ClipFooter.FMENU_COPY);
		// The order of the two questions is not fixed, so both names are recorded and sorted
		// before comparing.
		String[] asked = { conflict(), null };
		// While the dialog is up, the progress text shows the writing label, two spaces, then the
		// conflicting path.
		assertTrue(drawn().contains(activity.getString(R.string.writing) + "  " + asked[0]));
		// y.txt is overwritten and n.txt skipped, whichever is asked first.
		answer(asked[0].endsWith("y.txt") ? R.id.overwrite : R.id.skip);
		asked[1] = conflict();
		click(asked[1].endsWith("y.txt") ? R.id.overwrite : R.id.skip);
		Arrays.sort(asked);
		// The names are shown relative to the copied folder's parent, for example "Data/n.txt".
		assertEquals(Arrays.asList("Data/Sub/Deeper/y.txt", "Data/n.txt"), Arrays.asList(asked));
		assertEquals("new", read("Data2/Data/Sub/Deeper/y.txt"));
		assertEquals("old", read("Data2/Data/n.txt"));
		// The copy leaves the source file untouched.
		assertEquals("new", read("Data/n.txt"));
		assertEquals(activity.getString(R.string.copied), ShadowToast.getTextOfLatestToast());
		assertTrue(clip()._isEmpty);
		// After the copy finishes, the clipboard is empty and the animation timer has been
		// cleared.
		assertNull(get(view, "_timerAnime"));
	}

	@Test
	public void theFootersCancelEmptiesTheClipboard() throws Exception {
		file("a.txt", "a");
		file("b.txt", "b");
		startInCard();
		longPress("a.txt");
		tap("b.txt");
		view.onSelectMenuItemClick(SelectHeader.SMENU_COPY);
		assertTrue(drawn().contains("2 items"));
		view.onClipMenuItemClick(ClipFooter.FMENU_CANCEL);
		assertTrue(clip()._isEmpty);
		assertFalse(drawn().contains("Copy here"));
	}

	@Test
	public void aFileThatCannotBeReadLeavesNoEmptyCopyAndIsReportedNotCopied() throws Exception {
		File gone = file("gone.txt", "g");
		new File(storage, "Dest").mkdir();
		startInCard();
		longPress("gone.txt");
		view.onSelectMenuItemClick(SelectHeader.SMENU_COPY);
		// The source is deleted after it is put on the clipboard but before the paste, so the copy
		// cannot read it.
		gone.delete();
		tap("Dest");
		view.onClipMenuItemClick(ClipFooter.FMENU_COPY);
		settle();
		assertFalse(new File(storage, "Dest/gone.txt").exists());
		assertEquals(activity.getString(R.string.notcopied), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void moveHereMovesFilesAndMergesFoldersAskingOnConflicts() throws Exception {
		file("m1.txt", "m1");
		file("m2.txt", "new");
		file("Pics/p.txt", "p");
		file("Dest/m2.txt", "old");
		file("Dest/Pics/q.txt", "q");
		startInCard();
		// Three items move into Dest, which already holds m2.txt and a Pics folder.
		moveTo("Dest", "m1.txt", "m2.txt", "Pics");
		// Only m2.txt conflicts; Pics merges without a question, and p.txt joins q.txt.
		assertEquals("m2.txt", conflict());
		click(R.id.skip);
		assertEquals("m1", read("Dest/m1.txt"));
		assertEquals("old", read("Dest/m2.txt"));
		assertEquals("p", read("Dest/Pics/p.txt"));
		assertEquals(activity.getString(R.string.moved), ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(storage, "Dest/m1.txt").getPath()));
		back();
		// Back at the card, only Dest and the skipped m2.txt remain.
		assertEquals(Arrays.asList("Dest", "m2.txt"), rows());
	}

	@Test
	public void conflictAnswersForAllStopTheAsking() throws Exception {
		file("a.txt", "new");
		file("b.txt", "new");
		file("Dest/a.txt", "old");
		file("Dest/b.txt", "old");
		startInCard();
		moveTo("Dest", "a.txt", "b.txt");
		assertEquals("a.txt", conflict());
		// Overwrite-all also overwrites b.txt without a second dialog, and the choice is stored on
		// the activity.
		click(R.id.overwriteall);
		assertEquals("new", read("Dest/a.txt"));
		assertEquals("new", read("Dest/b.txt"));
		assertEquals(Clipboard.DUPLICATE_OVERWRITE_DONT_ASK, activity._conflictAction);
	}
}
