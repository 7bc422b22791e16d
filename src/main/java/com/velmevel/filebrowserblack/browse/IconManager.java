/*
 * Loads twelve icon drawables from the app resources into an array and exposes each one's array
 * index through a public field. Callers keep the index and fetch the drawable with getIcon. The
 * icon size fields come from the folder drawable.
 */
package com.velmevel.filebrowserblack.browse;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.velmevel.filebrowserblack.R;

public class IconManager {

	//============================================================================================
	//	VARIABLES
	//============================================================================================
	public int _iconWidth = 0;
	public int _iconHeight = 0;

	/**
	 * Positions are fixed by createIcons: 0 is folder, 1 file, 2 back, and so on up to 11 for ppt.
	 */
	private Drawable[] _icons = null;

	/**
	 * Each index stays -1 until its drawable is loaded; if loading throws partway, the later ones
	 * stay -1 and getIcon returns null for them.
	 */
	public int _folder = -1;
	public int _file = -1;
	public int _music = -1;
	public int _back = -1;
	public int _image = -1;
	public int _video = -1;
	public int _zip = -1;
	public int _excel = -1;
	public int _txt = -1;
	public int _doc = -1;
	public int _pdf = -1;
	public int _ppt = -1;

	//============================================================================================
	//	PUBLIC
	//============================================================================================
	public IconManager(Activity activity) {
		createIcons(activity);
	}

	//============================================================================================
	//	PRIVATE
	//============================================================================================
	//--------------------------------------------------------------------------------------------
	private void createIcons(Activity activity) {
		clearIcons();
		if (activity != null) {
			try {
				// Twelve slots, one for each index 0 to 11 assigned below.
				_icons = new Drawable[12];

				Resources resources = activity.getResources();
				Drawable image = resources.getDrawable(R.drawable.folder);
				if (image != null) {

					// The folder drawable's width and height become the size reported for all
					// icons; if it is null, both stay 0.
					_iconWidth = image.getIntrinsicWidth();
					_iconHeight = image.getIntrinsicHeight();
				}
				_icons[0] = image; _folder = 0;

				image = resources.getDrawable(R.drawable.file);
				_icons[1] = image; _file = 1;

				image = resources.getDrawable(R.drawable.back); _icons[2] = image; _back = 2;

				image = resources.getDrawable(R.drawable.music); _icons[3] = image; _music = 3;

				image = resources.getDrawable(R.drawable.image); _icons[4] = image; _image = 4;

				image = resources.getDrawable(R.drawable.video); _icons[5] = image; _video = 5;

				image = resources.getDrawable(R.drawable.zip); _icons[6] = image; _zip = 6;

				image = resources.getDrawable(R.drawable.excel); _icons[7] = image; _excel = 7;

				image = resources.getDrawable(R.drawable.txt); _icons[8] = image; _txt = 8;

				image = resources.getDrawable(R.drawable.pdf); _icons[9] = image; _pdf = 9;

				image = resources.getDrawable(R.drawable.doc); _icons[10] = image; _doc = 10;

				image = resources.getDrawable(R.drawable.ppt); _icons[11] = image; _ppt = 11;

			} catch (Throwable t) { t.printStackTrace(); }
		}
	}

	//--------------------------------------------------------------------------------------------
	private void clearIcons() {
		if (_icons != null) {
			_icons = null;
		}
	}

	//--------------------------------------------------------------------------------------------
	public Drawable getIcon(int iconIndex) {
		// A -1 index, as left by a failed load, or any out-of-range value gives null rather than
		// an exception.
		return (_icons != null && iconIndex >= 0 && iconIndex < _icons.length) ?
			_icons[iconIndex] : null;
	}
}
