/*
 * Robolectric tests of the activity frame around the folder list: the about dialog, the ad banner,
 * the popup page and rebuilding on rotation. Each test uses AppTest's helpers to start the
 * activity on a temporary mounted storage, drive it by touch, menu and key events, and read the
 * dialogs and views it shows. Changed global emulated state, such as the device manufacturer or
 * the active network, stays in force for later start() calls in the same test. That lets one test
 * check several conditions in turn.
 */
package com.velmevel.filebrowserblack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class AppFrameTest extends AppTest {

	/**
	 * Checks that the latest dialog is the showing about dialog, that its first text names the app
	 * and that its second text carries at least one link span. It then dismisses the dialog, so
	 * the next check sees a fresh one.
	 */
	private void assertAboutShows() {
		assertTrue(dialog() instanceof AboutDlg && dialog().isShowing());
		TextView first = (TextView) dialog().findViewById(R.id.info_text1);
		TextView second = (TextView) dialog().findViewById(R.id.info_text2);
		assertTrue(first.getText().toString().contains("File Browser Black"));
		assertTrue(second.getUrls().length > 0);
		dialog().dismiss();
	}

	@Test
	public void aboutOpensFromTheMenuAndTheOptionsMenuWithLiveLinks() {
		start();
		menu(FolderView.MENU_ABOUT);
		assertAboutShows();
		// The PopupMenu serves only as a source of an empty Menu that onCreateOptionsMenu can
		// fill.
		Menu options = new PopupMenu(activity, view).getMenu();
		activity.onCreateOptionsMenu(options);
		activity.onOptionsItemSelected(options.findItem(R.id.menu_about));
		assertAboutShows();
	}

	@Test
	public void theBannerShowsAtHomeOnlyAndNotOnAZoundDeviceOrOffline() throws Exception {
		file("a.txt", "a");
		start();
		LinearLayout banner = activity.admobParentView();
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertTrue(banner.getChildAt(0) instanceof AdView);
		// Opening the storage hides the banner, and going back home shows it again.
		tap("Internal");
		assertEquals(View.GONE, banner.getVisibility());
		back();
		assertEquals(View.VISIBLE, banner.getVisibility());

		// Build.MANUFACTURER is a static field, so it is set by reflection. The following start()
		// builds a new activity that sees the changed value, and the value is reset before the
		// next case.
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Zound Industries");
		start();
		assertEquals(0, activity.admobParentView().getChildCount());
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "robolectric");
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline: no ad view is added and the
		// container is gone.
		shadowOf(network).setActiveNetworkInfo(null);
		start();
		assertEquals(0, activity.admobParentView().getChildCount());
		assertEquals(View.GONE, activity.admobParentView().getVisibility());
	}

	@Test
	public void popupOpensItsPageInItsWebView() {
		start();
		PopupDlg popup = new PopupDlg(activity);
		popup.show();
		// The shadow records the last URL passed to the WebView, so the check needs no network.
		assertEquals("https://apps.example/newapps/popup.html", shadowOf(popup.webView()).getLastLoadedUrl());
	}

	@Test
	public void rotationRebuildsOneBannerAndRefreshesTheList() throws Exception {
		startInCard();
		file("late.txt", "l");
		// The three changes alternate landscape, portrait, landscape. Each one recreates the
		// activity, and settle lets the new listing finish.
		for (int i = 0; i < 3; i++) {
			Configuration rotated = new Configuration(activity.getResources().getConfiguration());
			rotated.orientation = i % 2 == 0 ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
			controller.configurationChange(rotated);
			settle();
		}
		// late.txt was written after startup, so seeing it shows that the list is reloaded on
		// rotation.
		assertEquals(Arrays.asList("late.txt"), rows());
		back();
		// After three rebuilds the container holds exactly one ad view, not one per rebuild.
		assertEquals(1, activity.admobParentView().getChildCount());
		assertEquals(View.VISIBLE, activity.admobParentView().getVisibility());
		ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(network).setActiveNetworkInfo(null);
		// A configuration change while offline hides the banner that an earlier rebuild had shown.
		controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
		settle();
		assertEquals(View.GONE, activity.admobParentView().getVisibility());
	}
}
