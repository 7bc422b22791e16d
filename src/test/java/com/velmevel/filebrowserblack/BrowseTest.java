/*
 * Robolectric tests of browsing. They cover listing and opening the card and folders, going up,
 * scrolling by drag, fling and thumb, and the menu's own scroll. They also cover opening files in
 * other apps, sorting, date headings in DCIM, thumbnails and refresh. Each test builds a file tree
 * in the temporary storage before start(), acts through AppTest's touch, key and menu helpers, and
 * checks the listed names, the drawn texts or private view fields. Where a sort by size is
 * checked, file contents are chosen only for their lengths.
 */
package com.velmevel.filebrowserblack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.MimeTypeMap;

import com.velmevel.filebrowserblack.browse.Folder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BrowseTest extends AppTest {

	@Test
	public void startListsTheCardAtHomeAndOpeningItListsItsFiles() throws Exception {
		file("b.txt", "bb");
		file("Docs/a.txt", "a");
		start();
		// At home the only row is the card, and the path header draws "Home".
		assertEquals(Arrays.asList("Internal"), rows());
		assertTrue(drawn().contains("Home"));
		tap("Internal");
		// Folders are listed before files.
		assertEquals(Arrays.asList("Docs", "b.txt"), rows());
	}

	@Test
	public void browseListsFoldersFirstAndGoesUpByRowBackKeyAndPathHeader() throws Exception {
		file("zeta/x.txt", "x");
		file("Alpha/Inner/y.txt", "y");
		file("b.mp3", "music");
		file("a.txt", "text");
		startInCard();
		assertEquals(Arrays.asList("Alpha", "zeta", "a.txt", "b.mp3"), rows());
		// "text" is 4 bytes and shows as 0KB, so sizes below 1 KB round down.
		assertEquals("0KB", item("a.txt")._sizeText);
		assertTrue(item("b.mp3")._iconIndex != item("a.txt")._iconIndex);
		tap("Alpha");
		tap("Inner");
		assertEquals(Arrays.asList("y.txt"), rows());
		// Display row 0 is "..", which goes up one level.
		touch(view.getWidth() / 3, rowY(0), false); // the ".." row
		assertEquals(Arrays.asList("Inner"), rows());
		back();
		assertEquals(Arrays.asList("Alpha", "zeta", "a.txt", "b.mp3"), rows());
		tap("Alpha");
		tap("Inner");
		// Segment 1 of the path header is the card, so this jumps from two levels down straight to
		// the card's root.
		view.onPathChanged(1); // the card's segment of the path header
		settle();
		assertEquals(Arrays.asList("Alpha", "zeta", "a.txt", "b.mp3"), rows());
	}

	@Test
	public void emptyFolderSaysSoAndBackAtHomeWarnsThenLeaves() throws Exception {
		new File(storage, "Empty").mkdir();
		startInCard();
		tap("Empty");
		assertTrue(drawn().contains("Empty folder"));
		back();
		back();
		back();
		// The first two backs climb to home, the third only warns, and the fourth finishes the
		// activity.
		assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void dragAndFlingScrollTheListAndTheThumbDrags() throws Exception {
		// Forty files make the list taller than the screen, so it can scroll.
		for (int i = 10; i < 50; i++)
			file("f" + i + ".txt", "x");
		startInCard();
		// Drags from 400 to 100 in ten 20 ms steps, a 300 px pull upward.
		drag(view.getWidth() / 3, 400, 100, 20);
		int dragged = view._scrollY;
		assertTrue(dragged >= 300);
		// Advancing the paused clock by 5 s lets the fling carry the scroll past where the drag
		// left it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		sleep(100);
		assertTrue(view._scrollY > dragged);
		int top = view.getScrolerTop();
		// Grabs the thumb 5 px below its top at the right edge and drags it slowly, in 200 ms
		// steps, to near the bottom; this must reach the maximum scroll.
		drag(view.getWidth() - 2, top + 5, view.getHeight() - 5, 200);
		assertEquals(view._maxScrollY, view._scrollY);
	}

	@Test
	@Config(qualifiers = "w470dp-h240dp")
	public void theMenuScrollsOnlyOverItsShownItemsAndADragStopsItsFling() throws Exception {
		start();
		Rect button = (Rect) get(view._menuButton, "_rect");
		touch(button.centerX(), button.centerY(), false);
		Rect menu = (Rect) get(view._menu, "_bounds");
		// At home, dragging up 55 px over a menu that needs no scroll must not move it.
		drag(menu.centerX(), menu.top + 60, menu.top + 5, 20);
		assertEquals(0, get(view._menu, "_scrollY")); // About and Refresh fit
		// This second tap on the button closes the menu before the card is opened, and the next
		// tap reopens it with more items.
		touch(button.centerX(), button.centerY(), false);
		tap("Internal");
		touch(button.centerX(), button.centerY(), false);
		drag(menu.centerX(), menu.top + 40, menu.top + 10, 5); // a fling, held by the paused clock
		int held = (Integer) get(view._menu, "_scrollY");
		long down = SystemClock.uptimeMillis();
		// A new down, then a move 20 px upward over 100 ms. The scroll ends at exactly held + 20,
		// so the down stopped the fling and only the drag counts.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, menu.centerX(), menu.top + 60, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, menu.centerX(), menu.top + 40, 0));
		sleep(100);
		assertEquals(held + 20, get(view._menu, "_scrollY"));
	}

	private void drag(int x, int fromY, int toY, int msPerStep) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, fromY, 0));
		// Each move covers a tenth of the distance, with integer maths: from 400 to 100, step 3 is
		// at 400 + (-300) × 3 / 10 = 310.
		for (int step = 1; step <= 10; step++)
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * msPerStep, MotionEvent.ACTION_MOVE, x,
					fromY + (toY - fromY) * step / 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 11 * msPerStep, MotionEvent.ACTION_UP, x, toY, 0));
	}

	@Test
	public void tappingAFileSendsViewWithItsMimeTypeOrSaysNoApp() throws Exception {
		File pdf = file("report.pdf", "%PDF");
		// Registers the pdf type with the shadow MIME map, so the app can find the type for the
		// file.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
		startInCard();
		// With checkActivities on, starting an intent that no activity handles fails and the app
		// shows no_app. With it off, the intent is simply recorded.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap("report.pdf");
		assertEquals(activity.getString(R.string.no_app), ShadowToast.getTextOfLatestToast());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		tap("report.pdf");
		Intent sent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, sent.getAction());
		assertEquals("application/pdf", sent.getType());
		assertEquals(Uri.fromFile(pdf), sent.getData());
	}

	@Test
	public void sortHeaderAndMenuChangeTheOrder() throws Exception {
		// Sizes of 3, 1 and 2 bytes and times of 3 000 000, 1 000 000 and 2 000 000 ms give each
		// sort a different order.
		file("a.txt", "aaa").setLastModified(3000000);
		file("b.txt", "b").setLastModified(1000000);
		file("c.txt", "cc").setLastModified(2000000);
		startInCard();
		Rect header = (Rect) get(get(view, "_itemsHeader"), "_bounds");
		// The left edge of the header gives names Z to A (c, b, a); the right edge gives size
		// ascending (b 1 byte, c 2, a 3).
		touch(header.left + 1, header.centerY(), false);
		assertEquals(Arrays.asList("c.txt", "b.txt", "a.txt"), rows());
		touch(header.right - 1, header.centerY(), false);
		assertEquals(Arrays.asList("b.txt", "c.txt", "a.txt"), rows());
		menu(FolderView.MENU_SORT_BY_DATE);
		// Sorting by date gives newest first: a, c, b.
		assertEquals(Arrays.asList("a.txt", "c.txt", "b.txt"), rows());
		menu(FolderView.MENU_SORT_BY_SIZE);
		assertEquals(Folder.SORT_SIZE_AZ, folder.getSort());
	}

	@Test
	public void dcimSortsNewestFirstWithDateHeadingsAndKeepsAChosenSortOnRefresh() throws Exception {
		file("DCIM/IMG_20240305_101010.jpg", "old").setLastModified(1000000);
		file("DCIM/IMG_20240612_090909.jpg", "newer!").setLastModified(2000000);
		startInCard();
		tap("DCIM");
		assertEquals(Arrays.asList("IMG_20240612_090909.jpg", "IMG_20240305_101010.jpg"), rows());
		String texts = drawn();
		// The drawn texts include the date heading made for the newer photo and the "Date" sort
		// label.
		assertTrue(texts, texts.contains("2024  June 12") && texts.contains("Date"));
		menu(FolderView.MENU_SORT_BY_SIZE);
		menu(FolderView.MENU_REFRESH);
		// Size order puts 3 bytes before 6 bytes, so the refresh kept the chosen sort instead of
		// DCIM's newest-first order.
		assertEquals(Arrays.asList("IMG_20240305_101010.jpg", "IMG_20240612_090909.jpg"), rows());
		assertTrue(drawn().contains("Size"));
		menu(FolderView.MENU_SORT_BY_DATE);
		// In DCIM, choosing sort by date gives newest first.
		assertEquals(Folder.SORT_DATE_ZA, folder.getSort());
	}

	@Test
	public void photosOfOneDateKeepTheirDateHeadingOnEveryFrame() throws Exception {
		file("DCIM/IMG_20240612_080808.jpg", "a");
		file("DCIM/IMG_20240612_090909.jpg", "b");
		startInCard();
		tap("DCIM");
		// The first drawn() paints one frame; the second must still show the heading shared by
		// both photos.
		drawn();
		assertTrue(drawn().contains("2024  June 12"));
	}

	@Test
	public void picturesGetAThumbnail() throws Exception {
		File picture = new File(storage, "photo.png");
		// A real 64×48 PNG is written, so the thumbnail code has a decodable image.
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", picture);
		startInCard();
		// Each draw may request thumbnails; the loop tries up to 100 times with 20 ms between.
		for (int i = 0; i < 100 && folder.getTumbnail(item("photo.png")) == null; i++) {
			drawn();
			sleep(20);
		}
		assertNotNull(folder.getTumbnail(item("photo.png")));
	}

	@Test
	public void onePassMakesTheThumbnailsOfMoreThanThreePictures() throws Exception {
		for (int i = 0; i < 5; i++)
			ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", new File(storage, i + ".png"));
		startInCard();
		drawn();
		// Waits until the thumbnails' _thread field is cleared and the first thumbnail exists. All
		// five must then be present, so one pass handled more than three pictures.
		for (int i = 0; i < 200 && (get(get(folder, "_tumbnails"), "_thread") != null || folder.getTumbnail(item("0.png")) == null); i++)
			sleep(20);
		for (int i = 0; i < 5; i++)
			assertNotNull(i + ".png", folder.getTumbnail(item(i + ".png")));
	}

	@Test
	public void refreshPicksUpChangesMadeOutside() throws Exception {
		file("a.txt", "a");
		startInCard();
		// b.txt is written after the listing, so only the refresh can show it.
		file("b.txt", "b");
		menu(FolderView.MENU_REFRESH);
		assertEquals(Arrays.asList("a.txt", "b.txt"), rows());
	}
}
