/*
 * A plain data record for one file-system entry, its kind given by one of the T_ constants.
 */
package com.velmevel.filebrowserblack.browse;

public class Item {

	public static final int T_NONE = -1;
	public static final int T_FOLDER = 0;
	public static final int T_FILE = 1;
	public static final int T_PICTURE = 2;
	public static final int T_MUSIC = 3;
	public static final int T_DOC = 4;
	public static final int T_PDF = 5;
	public static final int T_EXCEL = 6;
	public static final int T_PPT = 7;
	public static final int T_MOVIE = 8;
	public static final int T_TXT = 9;
	public static final int T_ZIP = 10;

	public String _name = null;
	public String _path = null;
	public int _type = T_NONE;
	public int _iconIndex = -1;
	public long _size = 0;
	public long _date = 0;
	public String _sizeText = null;
	public String _ext = null;
	public int _tumbnailIndex = -1;
	public boolean _selected = false;
	public String _imgDate = null;

	/**
	 * Compares paths exactly and case-sensitively; false when either path is null, so two items
	 * without a path are never equal.
	 */
	public boolean isEqualTo(Item right) {
		return right != null && _path != null && right._path != null && _path.compareTo(right
			._path) == 0;
	}

}
