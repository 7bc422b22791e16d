/*
 * An Android activity that hosts the folder browser and serves it with dialogs, toasts, file
 * sharing and media-scanner requests, and that also runs an optional banner ad and immersive
 * full-screen mode. onCreate sets the layout, hides the system bars, gives the FolderView this
 * activity, loads files, then builds and shows the ad. The lifecycle callbacks pause, resume and
 * destroy the ad and refresh the folder view. resolveFileConflict and onConflictAction share
 * _fileConlictSynch and _conflictAction: a worker thread waits on the lock while the UI thread
 * shows FileConflictDlg, and the dialog's answer is stored and the worker woken. Many methods
 * swallow any Throwable, so a UI failure ends that call quietly.
 */
package com.velmevel.filebrowserblack;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velmevel.filebrowserblack.browse.Clipboard;
import com.velmevel.filebrowserblack.ui.ConfirmDlg;
import com.velmevel.filebrowserblack.ui.FileConflictDlg;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements FileConflictDlgResultListener so the conflict dialog reports its answer back to
 * onConflictAction.
 */
public class FBBlack extends Activity implements View.OnClickListener, FileConflictDlg.FileConflictDlgResultListener {
	private static final String AD_UNIT_STANDARD_BANNER = "ca-app-pub-0000000000000000/0000000000";
	/**
	 * Stays null when createAdd returns early (DeviceManager.Marshall or no network), and
	 * restartAd sets it to null after destroying it, so every use checks for null first.
	 */
	private AdView _adView = null;

	public static float MAX_CIRCLE_BTN_SIZE = 20.0f;
	/**
	 * Held from screenON until screenOff, which releases it once and nulls it, so a second
	 * screenOff does nothing.
	 */
	protected PowerManager.WakeLock _WakeLock = null;

	private boolean _isTablet = false;
	private boolean _autoHideSystemUI = false;
	/**
	 * Armed by the first back press at the top level, disarmed only when the folder view goes
	 * back; while armed, the next back press leaves the activity.
	 */
	private boolean _pressedBack = false;

	/**
	 * Monitor for the conflict handshake; it guards _conflictAction and is the object that
	 * resolveFileConflict waits on and onConflictAction notifies.
	 */
	public Object _fileConlictSynch = new Object();
	/**
	 * Starts at DUPLICATE_SKIP, the same value resolveFileConflict returns for a null name, and
	 * keeps the last answer from then on.
	 */
	public int _conflictAction = Clipboard.DUPLICATE_SKIP;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before createAdd, which reads DeviceManager.Marshall.
		DeviceManager.checkDevice();
		setContentView(R.layout.folderview);

		loadPrefs();

		hideSystemUI();

		FolderView fl = folderView();
		fl.setActivity(this);
		fl.init(this);
		fl.loadFiles(null);
		_isTablet = isTablet();
		// createAdd only adds the AdView to the banner layout and starts loading; showAd then
		// makes the layout visible, and only when an AdView exists.
		createAdd();
		showAd();
	}

	private void screenON() {
		PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// FULL_WAKE_LOCK keeps the screen on; it is acquired without a timeout, so it stays held
		// until screenOff, which onDestroy calls.
		_WakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "ScreenTuner");
		_WakeLock.acquire();
	}

	private void screenOff() {
		if (_WakeLock != null) {
			_WakeLock.release();
			_WakeLock = null;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// The ad is resumed only when its layout is visible, so a hidden ad stays paused; errors
		// are swallowed so super.onResume is always reached.
		try {
			// Resume the AdView.
			if (admobParentView().getVisibility() == View.VISIBLE) {
				if (_adView != null) {
					_adView.resume();
				}
			}

			refresh(false);

		} catch (Throwable t) {
		}
		super.onResume();
	}

	protected void refresh(boolean pushAlwaysEnabled) {
		try {
			FolderView fl = folderView();
			// findViewById returns null when the layout has no such id, hence the check.
			if (fl != null) {
				fl.refresh(pushAlwaysEnabled);
			}
		} catch (Throwable t) {
		}
	}

	@Override
	protected void onPause() {
		try {
			// Pause the AdView.
			if (_adView != null) {
				_adView.pause();
			}
		} catch (Throwable t1) {
		}
		super.onPause();
	}

	public boolean isTablet() {
		boolean result = false;
		try {
			DisplayMetrics dm = getResources().getDisplayMetrics();

			// Physical sizes in inches. For example, 1080x1920 at 440 dpi gives 2.45 by 4.36
			// inches, a diagonal of about 5.0, so the screen is not a tablet.
			float widthInches = dm.widthPixels / dm.xdpi;
			float heightInches = dm.heightPixels / dm.ydpi;

			double wi = Math.pow(widthInches, 2);
			double hi = Math.pow(heightInches, 2);

			// screen diagonal of at least 6 inches counts as a tablet
			result = (Math.sqrt(wi + hi) >= 6.0);
		} catch (Throwable t) {
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		// A failure in one step skips the steps after it, but super.onDestroy still runs.
		try {
			screenOff();
			FolderView folder = folderView();
			folder.clear();

			if (_adView != null) {
				_adView.destroy();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		super.onDestroy();
	}

	protected void restartAd() {
		// The ad's visibility is recorded before teardown, so a hidden ad stays hidden after it is
		// rebuilt. Called on the UI thread, where runOnUiThread runs hideAd's work at once, so the
		// hide finishes before the old view is removed.
		boolean v = false;
		try {
			v = (admobParentView().getVisibility() == View.VISIBLE);
			hideAd();
			if (_adView != null) {
				admobParentView().removeView(_adView);
				_adView.destroy();
				// createAdd makes no new one offline, and the destroyed one must not be shown again.
				_adView = null;
			}
			createAdd();
			if (v) {
				showAd();
			}
		} catch (Throwable t) {
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);
			// The ad is rebuilt first, then the folder view is refreshed for the new
			// configuration.
			if (newConfig != null) {
				restartAd();
				refresh(false);
			}
		} catch (Throwable t1) {
		}
	}

	public FolderView folderView() {
		// May return null; onDestroy and sendFiles use the result without checking it.
		return (FolderView) findViewById(R.id.folderview);
	}

	public void showSound() {
	}

	private void gotoVelmeVel() {
		try {
			Uri uri = Uri.parse("http://app-maker.example/");
			// An ActivityNotFoundException, when nothing can open the page, is swallowed.
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (Throwable t) {
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_about:
			showAbout();
			break;
		default:
			break;
		}
		// Returns true for every item, so unknown items are also reported as handled.
		return true;
	}

	public void showAbout() {
		try {
			AboutDlg dlg = new AboutDlg(this);
			dlg.setTitle(R.string.abouttitle);
			dlg.show();
		} catch (Throwable t) {
		}
	}

	public void showNameDlg(int contextId, final String title, final String hint, NameDlg.OnNameListener submitListener) {
		try {
			// title and hint go to NameDlg; the dialog window's own title is always the app name.
			NameDlg dlg = new NameDlg(this, submitListener, contextId, title, hint);
			dlg.setTitle(R.string.app_name);
			dlg.show();
		} catch (Throwable t) {
		}
	}

	private void loadPrefs() {
	}

	private void savePrefs() {
	}

	@Override
	public void onClick(View v) {
	}

	public LinearLayout admobParentView() {
		// The visibility of this layout records whether the ad is shown, and onResume and
		// restartAd read it.
		return (LinearLayout) findViewById(R.id.banner_adview);
	}

	// Create and display an AdView
	protected void createAdd() {
		try {
			// On either early return, _adView keeps its current value, which is null at start-up
			// and after restartAd.
			if (DeviceManager.Marshall) {
				return;
			}

			if (!hasConnection()) {
				return;
			}

			_adView = new AdView(this);
			_adView.setAdUnitId(AD_UNIT_STANDARD_BANNER);
			_adView.setAdSize(AdSize.SMART_BANNER);
			_adView.setAdListener(new MyAdListener());

			// Find the LinearLayout where the AdView will be added
			LinearLayout adViewLayout = admobParentView();
			// Add the AdView to that layout
			adViewLayout.addView(_adView);

			// Initiate a generic request to load it with an ad
			AdRequest adRequest = new AdRequest.Builder().build();
			_adView.loadAd(adRequest);

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	// Generic listener class that catches any event generated by the ad
	protected static class MyAdListener extends AdListener {

		/**
		 * Every callback is empty, so a failed load is ignored and the banner area keeps whatever
		 * visibility showAd or hideAd set.
		 */
		public MyAdListener() {
		}

		@Override
		public void onAdLoaded() {
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
		}

		@Override
		public void onAdOpened() {
		}

		@Override
		public void onAdClosed() {
		}

		@Override
		public void onAdLeftApplication() {
		}
	}

	protected boolean hasConnection() {
		boolean res = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			// Only checks that an active network is reported; isConnected is not consulted. Any
			// exception counts as no connection.
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			res = (netInfo != null);
		} catch (Throwable t) {
			res = false;
		}
		return res;
	}

	private void hideSystemUI() {
		try {
			_autoHideSystemUI = false;
			// The navigation bar is not hidden here. Non-sticky IMMERSIVE clears these flags when
			// the user swipes the bars in, and onWindowFocusChanged reapplies them.
			final int val = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
					| View.SYSTEM_UI_FLAG_IMMERSIVE);
			mainView().setSystemUiVisibility(val);

		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void showAd() {
		try {
			// Posted to the UI thread so that any thread may call it.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showAdPrv();
				}
			});
		} catch (Throwable t) {
		}

	}

	public void hideAd() {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideAdPrv();
				}
			});
		} catch (Throwable t) {
		}
	}

	protected void hideAdPrv() {
		try {
			// The ad is paused before its layout is hidden; the layout is hidden even when no
			// AdView exists.
			if (_adView != null) {
				_adView.pause();
			}
			admobParentView().setVisibility(View.GONE);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	protected void showAdPrv() {
		try {
			// Without an AdView the layout keeps its current visibility.
			if (_adView != null) {
				admobParentView().setVisibility(View.VISIBLE);
				_adView.resume();
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private void showSystemUI() {
		try {
			// Only layout flags are set, so the bars show while the content stays laid out behind
			// them.
			final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
			mainView().setSystemUiVisibility(flags);
		} catch (Throwable t2) {
			t2.printStackTrace();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplies full screen whenever the window regains focus, for example after a dialog
		// closes.
		if (hasFocus) {
			hideSystemUI();
		}
	}

	private void startSystemUITimer() {
		try {
			// Cancels any pending timer first, so at most one delayed hide is pending. The timer
			// runs as a daemon and fires once after 2500 ms, and the task posts the hide to the UI
			// thread because the timer thread can't touch views.
			stopSystemUITimer();
			_timer = new Timer(true);
			TimeDelayHideUI task = new TimeDelayHideUI();
			_timer.schedule(task, 2500);
		} catch (Throwable t) {
		}
	}

	private void stopSystemUITimer() {
		if (_timer != null) {
			try {
				_timer.cancel();
				// A cancelled Timer can't schedule again, so it is dropped and startSystemUITimer
				// makes a fresh one.
				_timer.purge();
				_timer = null;
			} catch (Throwable t) {
			}
		}
	}

	protected void hideSystemUIonUI() {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideSystemUI();
				}
			});
		} catch (Throwable t) {
		}
	}

	Timer _timer = null;

	class TimeDelayHideUI extends TimerTask {
		@Override
		public void run() {
			try {
				hideSystemUIonUI();
			} catch (Throwable t) {
			}
		}
	}

	public View mainView() {
		return findViewById(R.id.mainview);
	}

	// back button
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		try {
			// Back key order: FolderView's handleBackKey goes first, then a level up when
			// canGoBack, else a two-press exit. At the top level the first press shows a toast and
			// returns true, and the second goes to the default handling, which leaves the
			// activity.
			if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					FolderView fl = folderView();
					if (fl == null) {
						return super.onKeyDown(keyCode, keyEvent);
					}
					if (fl.handleBackKey()) {
						return true;
					}
					if (fl.canGoBack()) {
						_pressedBack = false;
						fl.goBack();
					} else if (!_pressedBack) {
						msg("Press again to exit");
						_pressedBack = true;
					} else {
						return super.onKeyDown(keyCode, keyEvent);
					}

					return true;
				}

				return super.onKeyDown(keyCode, keyEvent);
			}
		} catch (Throwable t) {
			return super.onKeyDown(keyCode, keyEvent);
		}

		return super.onKeyDown(keyCode, keyEvent);
	}

	// system messages and dlgs
	public void msg(String message) {
		try {
			// Unlike msgShort, this builds the toast on the calling thread; from a thread without
			// a Looper, Toast throws and the message is lost.
			Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
			toast.show();
		} catch (Throwable t) {
		}
	}

	public void msg(int stringResource) {
		try {
			// An unknown resource id throws NotFoundException, which is swallowed.
			String message = getResources().getString(stringResource);
			Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
			toast.show();
		} catch (Throwable t) {
		}
	}

	public void msgShort(final int stringResource) {
		// Runs on the UI thread, so the copy and move threads can show their end message too.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					String message = getResources().getString(stringResource);
					Toast toast = Toast.makeText(FBBlack.this, message, Toast.LENGTH_SHORT);
					toast.show();
				} catch (Throwable t) {
				}
			}
		});
	}

	public String getThumbnailPath(String filePath) {
		// Finds the MediaStore image row whose DATA equals the path, takes its _ID, then queries
		// that image's mini thumbnail and returns its DATA path. Returns null when the cursor is
		// null, no image matches, no thumbnail row exists, or anything throws.
		String result = null;
		try {
			ContentResolver cr = getContentResolver();
			String[] projection = new String[] { MediaStore.Images.ImageColumns._ID };
			final Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.ImageColumns.DATA + " = ? ", new String[] { filePath }, null);
			if (cur == null) {
				return result;
			}
			int property_id = cur.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
			// With no matching image, moveToFirst fails and getLong throws. The catch then returns
			// null, the cursor closed first.
			long imageid;
			try {
				cur.moveToFirst();
				imageid = cur.getLong(property_id);
			} finally {
				cur.close();
			}
			// getting thumbnail path
			final Cursor thumbCursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(cr, imageid, MediaStore.Images.Thumbnails.MINI_KIND, null);

			if (thumbCursor != null) {
				try {
					if (thumbCursor.getCount() > 0) {
						thumbCursor.moveToFirst();
						result = thumbCursor.getString(thumbCursor.getColumnIndexOrThrow(MediaStore.Images.Thumbnails.DATA));
					}
				} finally {
					thumbCursor.close();
				}
			}
		} catch (Throwable t) {
		}
		return result;
	}

	protected void confirmAction(int contextId, ConfirmDlg.ConfirmDlgResultListener listener, int messageRes) {
		// No dialog is shown when the listener is null or the message resource can't be read;
		// contextId is passed to ConfirmDlg.
		if (listener != null) {
			try {

				Resources rs = getResources();
				if (rs == null) {
					return;
				}
				String mess = rs.getString(messageRes);
				if (mess == null) {
					return;
				}
				ConfirmDlg dlg = new ConfirmDlg(this, listener, contextId, mess);
				dlg.show();
			} catch (Throwable t) {
			}
		}
	}

	protected void showFileConflictDlg(String fileName) {
		try {
			// This activity is both the Context and the result listener, so the answer reaches
			// onConflictAction. It must run on the UI thread; FileConflictDlgShower posts it
			// there.
			FileConflictDlg dlg = new FileConflictDlg(this, this, fileName);
			dlg.show();
		} catch (Throwable t) {
		}
	}

	@Override
	public void onConflictAction(int action) {
		// Can only take the lock after resolveFileConflict's wait has released it. An answer that
		// arrives after the 60-second wait has ended is still stored, and it becomes the result of
		// the next call that times out.
		synchronized (_fileConlictSynch) {
			try {
				_conflictAction = action;
				_fileConlictSynch.notifyAll();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	/**
	 * Blocks the calling thread for up to 60 seconds until onConflictAction runs on the UI thread.
	 * If this is called on the UI thread, the dialog can't be answered while it waits, so it
	 * always times out. A null name returns DUPLICATE_SKIP without showing a dialog.
	 */
	public int resolveFileConflict(String fileName) {
		int result;
		if (fileName == null) {
			result = Clipboard.DUPLICATE_SKIP;
		} else {
			synchronized (_fileConlictSynch) {
				try {
					// The dialog is posted while the lock is held, and wait releases the lock, so
					// the notify can't come before this thread is waiting. On a timeout or an
					// interrupt, the previous _conflictAction is returned.
					runOnUiThread(new FileConflictDlgShower(fileName));
					_fileConlictSynch.wait(60000);
				} catch (Throwable t) {
				}
				result = _conflictAction;
			}
		}
		return result;
	}

	protected class FileConflictDlgShower implements Runnable {
		/**
		 * A null name becomes an empty string.
		 */
		private String _file = "";

		public FileConflictDlgShower(String fileName) {
			if (fileName != null) {
				_file = fileName;
			}
		}

		@Override
		public void run() {
			try {
				showFileConflictDlg(_file);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	public void sendFiles() {
		try {
			FolderView fl = folderView();
			// With more than one item selected, an ACTION_SEND_MULTIPLE carries a list of file
			// URIs, skipping null or failing paths: 3 selected with one null path gives 2 URIs.
			// With 0 or 1 selected, ACTION_SEND carries the first path's URI, which stays null
			// when that path can't be read.
			int n = fl.getSelectedItemsCount();
			String path = null;
			Uri uri = null;
			String action = Intent.ACTION_SEND;
			ArrayList<Uri> uris = null;
			if (n > 1) {
				action = Intent.ACTION_SEND_MULTIPLE;
				uris = new ArrayList<Uri>();
				for (int i = 0; i < n; ++i) {
					try {
						path = fl.getSelectedItemPath(i);
						if (path != null) {
							File file = new File(path);
							uri = Uri.fromFile(file);
							uris.add(uri);
						}
					} catch (Throwable t) {
					}
				}
			} else {
				try {
					path = fl.getSelectedItemPath(0);
					if (path != null) {
						File file = new File(path);
						uri = Uri.fromFile(file);
					}
				} catch (Throwable t) {
				}
			}

			final String subject = "Files";
			final String message = "   Files are attached.";

			final Intent emailIntent = new Intent(action);
			emailIntent.setType("vnd.android.cursor.dir/email");
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
			if (n > 1) {
				emailIntent.putExtra(Intent.EXTRA_STREAM, uris);
			} else {
				emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
			}
			startActivity(Intent.createChooser(emailIntent, "Send email"));
			System.gc();
		} catch (Throwable t) {
		}
	}

	public void notifyMTP(String file) {
		try {
			if (file != null) {
				String[] rescans = new String[1];
				rescans[0] = file;
				// Asks the media scanner to index the path so MediaStore sees the file; no
				// callback is given, so the result is not awaited.
				MediaScannerConnection.scanFile(this, rescans, null, null);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void notifyMTP(String[] files) {
		try {
			// A null or empty array is ignored.
			if (files != null && files.length > 0) {
				MediaScannerConnection.scanFile(this, files, null, null);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
