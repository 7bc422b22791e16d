/*
 * Runs the app's main activity against a real folder that is presented as mounted external
 * storage. It waits until that folder's listing has loaded, prints each row's name and size text,
 * and saves a PNG of the whole drawn window. main hands the folder path and picture path to the
 * one test method through system properties, so they must be set before JUnit starts it.
 */
package com.velmevel.filebrowserblack;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.velmevel.filebrowserblack.browse.Folder;
import com.velmevel.filebrowserblack.browse.Item;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here, on a folder that stands for the device's shared
 * storage: mvn -q test-compile exec:exec -Dstart.dir=FOLDER -Dstart.png=FILE.png
 * It prints the rows that the list shows and writes a picture of the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		System.setProperty("start.dir", args[0]);
		System.setProperty("start.png", args[1]);
		// Native graphics mode makes drawing produce real pixels in the saved picture; like the
		// other properties it must be set before the runner starts.
		System.setProperty("robolectric.graphicsMode", "NATIVE");
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		// The exit status is 0 only when the test passed.
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File storage = new File(System.getProperty("start.dir")).getAbsoluteFile();
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		// Space is reported in 4096-byte blocks, so a 100 GiB folder gives 26214400 blocks; the
		// int casts only hold volumes below 8 TiB.
		ShadowStatFs.registerStats(storage, (int) (storage.getTotalSpace() / 4096), (int) (storage.getFreeSpace() / 4096),
				(int) (storage.getUsableSpace() / 4096));
		FBBlack activity = Robolectric.buildActivity(FBBlack.class).setup().get();
		Folder folder = activity.folderView().folder();
		// Each pass gives the background load time, then runs the tasks it has posted to the main
		// looper. The do-while drains the looper at least once even if loading is already done.
		do {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		} while (folder.isLoading());
		System.out.println("Home");
		for (int i = 0; i < folder.getItemsCount(); i++) {
			Item item = folder.getItem(i);
			System.out.println("  " + item._name + "  " + item._sizeText);
		}
		// The decor view covers the whole window and gets its size from the layout done by
		// setup(); a zero width or height would make createBitmap throw.
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(System.getProperty("start.png"))) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + System.getProperty("start.png"));
	}
}
