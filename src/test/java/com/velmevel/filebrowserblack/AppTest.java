/*
 * Base class for the app's Robolectric tests. Before each test it makes a temporary folder and
 * reports it to the emulated Environment as the mounted primary storage, which the app lists under
 * the label Internal. start() builds the activity and keeps it, its FolderView and its Folder. The
 * input helpers send touches and keys to the real view, then settle() runs the main looper until
 * background browse threads end, so assertions see finished state. Rows are found by name in the
 * folder's items and turned into screen points with the view's layout fields. get() reads private
 * fields by reflection.
 */
package com.velmevel.filebrowserblack;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;

import com.velmevel.filebrowserblack.browse.Clipboard;
import com.velmevel.filebrowserblack.browse.Folder;
import com.velmevel.filebrowserblack.browse.Item;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Starts FBBlack on a mounted temporary storage and drives it as a user does. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * A new temporary folder for each test; file() and read() resolve their paths against it.
	 */
	protected File storage;
	protected ActivityController<FBBlack> controller;
	protected FBBlack activity;
	protected FolderView view;
	protected Folder folder;

	@Before
	public void mount() throws IOException {
		storage = Files.createTempDirectory("card").toFile();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
	}

	protected void start() {
		// setup() takes the activity through create, start and resume, and makes it visible.
		controller = Robolectric.buildActivity(FBBlack.class).setup();
		activity = controller.get();
		view = activity.folderView();
		folder = view.folder();
		// The first listing runs on background threads, so start waits for it.
		settle();
	}

	/** Starts the app and opens the storage card. */
	protected void startInCard() {
		start();
		tap("Internal");
	}

	protected File file(String path, String text) throws IOException {
		File f = new File(storage, path);
		// Missing parent folders are made, so a path like "Docs/a.txt" works in one call.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return f;
	}

	protected String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(storage, path).toPath()), StandardCharsets.UTF_8);
	}

	/** Lets the background work and the main looper run until both are quiet. */
	protected void settle() {
		int quiet = 0;
		// Stops after three quiet idle-and-check rounds in a row, or after 500 rounds (about 5 s
		// of sleeps). Requiring three quiet rounds means work handed from one thread to the next
		// is not missed between checks.
		for (int i = 0; i < 500 && quiet < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = working() ? 0 : quiet + 1;
			sleep(10);
		}
		// A final idle runs whatever the last threads posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** True while a delete, copy, move, list or search thread runs; not every one of them sets a flag. */
	private static boolean working() {
		// getAllStackTraces covers every live thread. Because the check is on the thread's class
		// name, only threads whose classes lie in the browse package are counted.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			String name = thread.getClass().getName();
			// Threads whose class ends in $TumbnailsThread are ignored, so thumbnail work never
			// keeps settle waiting.
			if (thread.isAlive() && name.startsWith("com.velmevel.filebrowserblack.browse.") && !name.endsWith("$TumbnailsThread"))
				return true;
		}
		return false;
	}

	protected static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Interruption becomes an unchecked exception, so the helpers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	protected Clipboard clip() {
		return (Clipboard) get(view, "_clip");
	}

	protected List<String> rows() {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < folder.getItemsCount(); i++)
			names.add(folder.getItem(i)._name);
		return names;
	}

	protected Item item(String name) {
		return folder.getItem(rows().indexOf(name));
	}

	/** The middle of a list row; display row 0 is "..". */
	protected int rowY(int displayIndex) {
		// Example: with the header at 100, item height 60, space 4 and no scroll, display row 2 is
		// centred at 100 + 2 × 64 + 30 = 258.
		return view._viewHeaderY + displayIndex * (view._itemHeight + view._space) + view._itemHeight / 2 - view._scrollY;
	}

	protected void tap(String name) {
		// The +1 skips the ".." row at display row 0. x at a third of the width stays away from
		// the right edge, where BrowseTest grabs the scroll thumb.
		touch(view.getWidth() / 3, rowY(rows().indexOf(name) + 1), false);
	}

	/** Holds the touch until the 850 ms long-press timer has fired and the UI thread has taken it. */
	protected void longPress(String name) {
		touch(view.getWidth() / 3, rowY(rows().indexOf(name) + 1), true);
	}

	protected void touch(int x, int y, boolean hold) {
		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Waits up to 100 rounds of 50 ms (5 s). Each round sleeps real time and then idles the
		// main looper, so the posted long-press callback can run and set _longPressDetected.
		for (int i = 0; hold && i < 100 && !(Boolean) get(view, "_longPressDetected"); i++) {
			sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The up carries an event time 50 ms after the down, however long the real hold was.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/** Taps the menu button, then the menu's item with this command id. */
	protected void menu(int command) {
		Rect button = (Rect) get(view._menuButton, "_rect");
		touch(button.centerX(), button.centerY(), false);
		Rect bounds = (Rect) get(view._menu, "_bounds");
		int height = (Integer) get(view._menu, "_itemHeight");
		// Only visible items are searched. The i-th visible item is centred at bounds.top + i ×
		// height + height / 2, so with a height of 50 the third item is 125 below the top.
		for (int i = 0; i < view._menu.getVisibleItemsCount(); i++) {
			Object item = view._menu.getVisibleItem(i);
			if ((Integer) get(item, "_id") == command) {
				touch(bounds.centerX(), bounds.top + i * height + height / 2, false);
				return;
			}
		}
		throw new AssertionError("menu item " + command + " is not offered");
	}

	protected Dialog dialog() {
		// Returns the most recently shown dialog, even after it has been closed.
		return ShadowDialog.getLatestDialog();
	}

	/** Types into the name dialog and presses OK. */
	protected void enterName(String name) {
		((EditText) dialog().findViewById(R.id.editname)).setText(name);
		click(R.id.okBtn);
	}

	protected void click(int buttonId) {
		dialog().findViewById(buttonId).performClick();
		settle();
	}

	protected void back() {
		// Sends both down and up, as a real key press does.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** Draws the view and returns the texts drawn, one a line. */
	protected String drawn() {
		// Robolectric's canvas records drawText calls instead of pixels, so the result is the text
		// that view.draw asked to paint.
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++)
			texts.append(shadowOf(canvas).getDrawnTextEvent(i).text).append('\n');
		return texts.toString();
	}

	protected static Object get(Object owner, String name) {
		// getDeclaredField sees only a class's own fields, so the loop walks up the superclasses
		// to find inherited ones.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("no field " + name);
	}
}
