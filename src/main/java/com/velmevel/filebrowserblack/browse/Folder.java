/*
 * Keeps the browser's current location as a stack of path segments, lists that folder's children
 * as Item objects on a background thread, and hands them sorted to a UI listener. The first
 * segment is a storage label that the SDCard table resolves to a real path. With no segments the
 * cards themselves are listed. loadFiles, refreshFiles and searchFiles each start a thread whose
 * runnable builds the list and then calls an end method that restores scroll and requests a
 * redraw. Navigation methods push or pop segments, reset sorting and selection, then reload. init
 * must run first, since createItem reads the icon manager and buildPath reads the card table.
 */
package com.velmevel.filebrowserblack.browse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.StatFs;

import com.velmevel.filebrowserblack.FBBlack;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Folder {

	/**
	 * Used both to split a path into segments and to join segments back into a path.
	 */
	public final static String DIR_DIV = "/";

	// loading, sorting, displaying
	public final static int SORT_NAME_AZ = 0;
	public final static int SORT_NAME_ZA = 1;
	public final static int SORT_SIZE_AZ = 2;
	public final static int SORT_SIZE_ZA = 3;
	public final static int SORT_DATE_AZ = 4;
	public final static int SORT_DATE_ZA = 5;
	/**
	 * Set while a search runs. sortItems then picks no comparator, so results keep the order they
	 * were found in.
	 */
	public final static int SORT_NONE = -1;

	/**
	 * Index 0 holds a storage label, not a real directory. The three lists grow and shrink
	 * together.
	 */
	private ArrayList<String> _dirsPath = new ArrayList<String>();
	/**
	 * Each entry is the parent list's scroll position when that segment was opened, restored when
	 * it is popped.
	 */
	private ArrayList<Integer> _dirsScroll = new ArrayList<Integer>();
	/**
	 * Each entry is the folder name opened from the parent, used to highlight it again after going
	 * back; setPath stores null here.
	 */
	private ArrayList<String> _dirsName = new ArrayList<String>();
	private IconManager _icons = null;
	private WeakReference<FBBlack> _activityRef = null;
	private ArrayList<Item> _items = new ArrayList<Item>();
	private FolderListener _listener = null;
	protected TumbnailManager _tumbnails = new TumbnailManager();

	private ListFilesThread _listThread = null;
	private SearchThread _searchThread = null;

	protected boolean _showHidden = true;
	protected boolean _useDateSort = false;
	protected int _sortOrder = SORT_NAME_AZ;
	protected CompAZ _comparatorAZ = new CompAZ();
	protected CompZA _comparatorZA = new CompZA();
	protected CompSizeAZ _comparatorSizeAZ = new CompSizeAZ();
	protected CompSizeZA _comparatorSizeZA = new CompSizeZA();
	protected CompDateAZ _comparatorDateAZ = new CompDateAZ();
	protected CompDateZA _comparatorDateZA = new CompDateZA();
	/**
	 * -1 means leave the scroll where loadFilesPrv reset it; refresh turns a negative value into
	 * 0.
	 */
	private int _scrollToRestore = 0;
	/**
	 * Folder name to highlight once the next listing finishes; null means no highlight.
	 */
	private String _nameToRestore = null;

	protected Selection _selection = new Selection();
	protected boolean _isSearching = false;
	/**
	 * True while searchFilesPrv runs; goBack and goToPathSegment return early while it is set.
	 */
	public boolean _bussy = false;
	protected String _search = null;
	protected int _searchCounter = 0;
	public boolean _isRoot = false;
	/**
	 * Null until loadSDCards runs; getStoragePath and loadCards read its length directly.
	 */
	protected SDCard[] _cards = null;

	protected static class SDCard {
		protected String _path = null;
		protected String _name = null;
		protected double _size = 0;
		protected double _available = 0;

		/**
		 * Sizes are in units of 2^30 bytes. The product is built in the double field, so block
		 * size times count cannot overflow int: 4096-byte blocks times 2,621,440 blocks gives
		 * 10,737,418,240 bytes, stored as 10.0. On failure the fields keep their old values, 0 for
		 * a new card.
		 */
		public void initSize() {
			try {
				StatFs stat = new StatFs(_path);
				_size = stat.getBlockSize();
				_size *= stat.getBlockCount();
				_size /= 1073741824.0f;
				_available = stat.getBlockSize();
				_available *= stat.getAvailableBlocks();
				_available /= 1073741824.0f;
			} catch (Throwable e) {
			    e.printStackTrace();
			}
		}
	}// class SDCard

	/**
	 * Wraps SearchRunnable so searchFiles can hold the running thread.
	 */
	protected class SearchThread extends Thread {
		public SearchThread() {
			super(new SearchRunnable());
		}
	}// class SearchThread

	protected class SearchRunnable implements Runnable {
		/**
		 * Errors are swallowed so endOfSearchFilesThread always runs and clears _bussy.
		 */
		@Override
		public void run() {
			try {
				searchFilesPrv();
			} catch (Throwable e) {
			}
			endOfSearchFilesThread();
		}
	}// class SearchRunnable

	/**
	 * Wraps ListFilesRunnable; the flag chooses between a refresh and a full load.
	 */
	protected class ListFilesThread extends Thread {
		public ListFilesThread(boolean bRefreshOnly) {
			super(new ListFilesRunnable(bRefreshOnly));
		}
	}// class ListFilesThread

	protected class ListFilesRunnable implements Runnable {
		private boolean _bRefresh = false;

		/**
		 * True keeps the shown list until a complete new one replaces it. False resets scroll and
		 * shows partial lists while loading.
		 */
		protected ListFilesRunnable(boolean bRefreshOnly) {
			_bRefresh = bRefreshOnly;
		}

		@Override
		public void run() {
			try {
				if (_bRefresh)
					refreshFilesPrv();
				else
					loadFilesPrv();
			} catch (Throwable e) {
			}
			// Runs even after a failure, so _listThread is cleared and isLoading reports false
			// again.
			endOfListFilesThread(_bRefresh);
		}
	}// class ListFilesRunnable

	/**
	 * All six comparators put folders (T_FOLDER) before files and null items and null names last.
	 * The size and date comparators always order folders by name A-Z whatever the direction. Here
	 * files are ordered newest first.
	 */
	protected static class CompDateZA implements Comparator<Item> {
		@Override
		public int compare(Item lhs, Item rhs) {
			if (lhs == null)
				return 1;
			if (rhs == null)
				return -1;
			if (lhs._type == Item.T_FOLDER) {
				if (rhs._type != Item.T_FOLDER)
					return -1;
				String ln = lhs._name;
				String rn = rhs._name;
				if (ln == null)
					return 1;
				if (rn == null)
					return -1;
				return ln.compareToIgnoreCase(rn);
			} else if (rhs._type == Item.T_FOLDER)
				return 1;
			// Files newest first: a file modified later compares as smaller and moves toward the
			// top.
			if (lhs._date > rhs._date)
				return -1;
			if (lhs._date < rhs._date)
				return 1;
			return 0;
		}
	}// class CompDateZA

	/**
	 * Same ordering rules, but files oldest first.
	 */
	protected static class CompDateAZ implements Comparator<Item> {
		@Override
		public int compare(Item lhs, Item rhs) {
			if (lhs == null)
				return 1;
			if (rhs == null)
				return -1;
			if (lhs._type == Item.T_FOLDER) {
				if (rhs._type != Item.T_FOLDER)
					return -1;
				String ln = lhs._name;
				String rn = rhs._name;
				if (ln == null)
					return 1;
				if (rn == null)
					return -1;
				return ln.compareToIgnoreCase(rn);
			} else if (rhs._type == Item.T_FOLDER)
				return 1;
			if (lhs._date > rhs._date)
				return 1;
			if (lhs._date < rhs._date)
				return -1;
			return 0;
		}
	}// class CompDateAZ

	/**
	 * Among files, the largest comes first.
	 */
	protected static class CompSizeZA implements Comparator<Item> {
		@Override
		public int compare(Item lhs, Item rhs) {
			if (lhs == null)
				return 1;
			if (rhs == null)
				return -1;
			if (lhs._type == Item.T_FOLDER) {
				if (rhs._type != Item.T_FOLDER)
					return -1;
				String ln = lhs._name;
				String rn = rhs._name;
				if (ln == null)
					return 1;
				if (rn == null)
					return -1;
				return ln.compareToIgnoreCase(rn);
			} else if (rhs._type == Item.T_FOLDER)
				return 1;
			if (lhs._size > rhs._size)
				return -1;
			if (lhs._size < rhs._size)
				return 1;
			return 0;
		}
	}// class CompSizeZA

	/**
	 * Among files, the smallest comes first.
	 */
	protected static class CompSizeAZ implements Comparator<Item> {
		@Override
		public int compare(Item lhs, Item rhs) {
			if (lhs == null)
				return 1;
			if (rhs == null)
				return -1;
			if (lhs._type == Item.T_FOLDER) {
				if (rhs._type != Item.T_FOLDER)
					return -1;
				String ln = lhs._name;
				String rn = rhs._name;
				if (ln == null)
					return 1;
				if (rn == null)
					return -1;
				return ln.compareToIgnoreCase(rn);
			} else if (rhs._type == Item.T_FOLDER)
				return 1;
			if (lhs._size > rhs._size)
				return 1;
			if (lhs._size < rhs._size)
				return -1;
			return 0;
		}
	}// class CompSizeAZ

	/**
	 * Unlike the size and date comparators, folders here are also ordered Z-A, since the name step
	 * runs for both kinds.
	 */
	protected static class CompZA implements Comparator<Item> {
		@Override
		public int compare(Item lhs, Item rhs) {
			if (lhs == null)
				return 1;
			if (rhs == null)
				return -1;
			if (lhs._type == Item.T_FOLDER) {
				if (rhs._type != Item.T_FOLDER)
					return -1;
			} else if (rhs._type == Item.T_FOLDER)
				return 1;
			String ln = lhs._name;
			String rn = rhs._name;
			if (ln == null)
				return 1;
			if (rn == null)
				return -1;
			// Swapping the operands reverses the case-insensitive order.
			return rn.compareToIgnoreCase(ln);
		}
	}// class CompZA

	protected static class CompAZ implements Comparator<Item> {
		@Override
		public int compare(Item lhs, Item rhs) {
			if (lhs == null)
				return 1;
			if (rhs == null)
				return -1;
			if (lhs._type == Item.T_FOLDER) {
				if (rhs._type != Item.T_FOLDER)
					return -1;
			} else if (rhs._type == Item.T_FOLDER)
				return 1;
			String ln = lhs._name;
			String rn = rhs._name;
			if (ln == null)
				return 1;
			if (rn == null)
				return -1;
			return ln.compareToIgnoreCase(rn);
		}
	}// class CompAZ

	/**
	 * Callbacks to the UI. The end methods and loaders call them on the worker thread, so an
	 * implementation must handle calls off the UI thread.
	 */
	public static interface FolderListener {
		public void postRedraw();

		public void folderChanged();

		public void initAd();

		public void resetScroll();

		public void restoreScroll(int scroll);

		public void restoreHitItemIndex(int index);

		public void sortChanged(int sort);

		public void notifyMTP(String path);

		/**
		 * rename uses this form to report the new path and the old path together.
		 */
		public void notifyMTP(String[] paths);
	}// interface FolderListener

	public Folder(FolderListener listener) {
		_listener = listener;
	}// constructor

	/**
	 * Every call site tests _listener for null, so callbacks from a thread still running are
	 * skipped after this.
	 */
	public void clearListeners() {
		_listener = null;
		_tumbnails.setListener(null);
	}// clearListeners

	public void setTumbnailListener(TumbnailManager.TumbnailListener listener) {
		_tumbnails.setListener(listener);
	}// setTumbnailListener

	/**
	 * A weak reference, so Folder does not keep the activity alive. The thumbnail manager is only
	 * updated for a non-null activity.
	 */
	public void setActivity(FBBlack activity) {
		_activityRef = null;
		if (activity != null) {
			_activityRef = new WeakReference<FBBlack>(activity);
			_tumbnails.setActivity(activity);
		}
	}// setActivity

	protected FBBlack getActivity() {
		return _activityRef == null ? null : _activityRef.get();
	}// getActivity

	/**
	 * Builds the icons before anything is listed, since createItem and createCardItem read their
	 * indexes.
	 */
	public void init(FBBlack activity) {
		setActivity(activity);
		_icons = new IconManager(activity);
		loadSDCards(activity);
	}// init(FBBlack)

	private void clearPath() {
		_dirsPath.clear();
		_dirsScroll.clear();
		_dirsName.clear();
		_items.clear();
	}// clearPath

	/**
	 * "Internal/Music/Rock" gives segments Internal, Music and Rock, each with scroll 0 and no
	 * name. String.split drops a trailing empty part, so "Internal/DCIM/" gives two segments.
	 */
	public void setPath(String path) {
		clearPath();
		if (path != null) {
			try {
				String[] dirs = path.split(DIR_DIV);
				if (dirs != null) {
					String d;
					for (int i = 0, c = dirs.length; i < c; ++i) {
						d = dirs[i];
						_dirsPath.add(d);
						_dirsScroll.add(0);
						_dirsName.add(null);
					}
				}
			} catch (Throwable e) {
			}
		}
	}// setPath(String)

	public String getPath() {
		return buildPath();
	}// getPath

	/**
	 * Clears pending thumbnail requests for the old list. loadFilesPrv and refreshFilesPrv are
	 * synchronized on this Folder, so a second thread waits for the first to finish before
	 * listing.
	 */
	public synchronized void refreshFiles() {
		try {
			_tumbnails.clearQueue();
			_listThread = new ListFilesThread(true);
			_listThread.start();
		} catch (Throwable e) {
		}
	}// refreshFiles

	public synchronized void loadFiles() {
		try {
			_tumbnails.clearQueue();
			_listThread = new ListFilesThread(false);
			_listThread.start();
		} catch (Throwable e) {
		}
	}// loadFiles

	/**
	 * After a refresh a -1 becomes 0, so the list returns to the top. After a load from openFolder
	 * the -1 skips restoreScroll. Example: going back from Internal/Music pops scroll 240 and name
	 * "Music", then calls restoreScroll(240) and highlights Music in the parent.
	 */
	protected synchronized void endOfListFilesThread(boolean wasRefreshFiles) {
		try {
			_listThread = null;
			if (_listener != null) {
				if (wasRefreshFiles && _scrollToRestore < 0)
					_scrollToRestore = 0;
				if (_scrollToRestore >= 0)
					_listener.restoreScroll(_scrollToRestore);
				if (_nameToRestore != null)
					restoreHitItemByName();
				_listener.postRedraw();
			}
			System.gc();
		} catch (Throwable e) {
		}
	}// endOfListFilesThread

	public synchronized void loadFilesPrv() {
		try {
			// Cleared here; loadCards sets it again when the root is listed.
			_isRoot = false;
			// A new list, since the UI thread may still be reading or sorting the shown one.
			_items = new ArrayList<Item>();
			if (_listener != null)
				_listener.resetScroll();
			// Null when there are no segments or the label matches no card; the card list is shown
			// instead.
			final String path = buildPath();
			if (path == null) {
				loadCards();
			} else {
				if (_listener != null)
					_listener.initAd();
				final File dir = new File(path);
				if (dir != null && dir.exists()) {
					// list() returns null when the folder cannot be read, which leaves the new
					// empty list shown.
					final String[] children = dir.list();
					if (children != null) {
						int counter = 0;
						// The list is built apart from the shown one. After every 101 children a
						// sorted copy is shown, so large folders appear gradually. A final sort
						// runs after the loop.
						ArrayList<Item> newItems = new ArrayList<Item>();
						for (int i = 0, c = children.length; i < c; i++) {
							createItem(path, children[i], newItems);
							++counter;
							if (counter > 100) {
								counter = 0;
								if (_listener != null) {
									ArrayList<Item> shown = new ArrayList<Item>(newItems);
									sortItems(shown);
									_items = shown;
									_listener.postRedraw();
								}
							}
						}// loop
						// The completed list replaces any partial copy shown during the loop.
						sortItems(newItems);
						_items = newItems;
					}// if
				}// if
			}// if
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}// loadFilesPrv

	/**
	 * Unlike loadFilesPrv, scroll is not reset and no partial lists are shown. A missing or
	 * unreadable folder yields an empty list.
	 */
	public synchronized void refreshFilesPrv() {
		try {
			_isRoot = false;
			final String path = buildPath();
			if (path == null) {
				// At the root the current list is emptied and the cards are appended to it.
				_items.clear();
				if (_listener != null)
					_listener.resetScroll();
				loadCards();
			} else {
				ArrayList<Item> newItems = new ArrayList<Item>();
				final File dir = new File(path);
				if (dir == null || !dir.exists()) {
					_items = newItems;
				} else {
					final String[] children = dir.list();
					if (children == null) {
						_items = newItems;
					} else {
						for (int i = 0, c = children.length; i < c; i++) {
							createItem(path, children[i], newItems);
						}// loop
						sortItems(newItems);
						_items = newItems;
						// Gets the new list, so the thumbnail manager can relate it to the items
						// it already holds.
						_tumbnails.updateTumbnailAfterRefresh(_items);
					}// if
				}// if
			}// if
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}// refreshFilesPrv

	/**
	 * Reloads the card table each time, so used and free sizes are current. Card items are
	 * appended to _items.
	 */
	private void loadCards() {
		loadSDCards(getActivity());
		_isRoot = true;
		if (_listener != null)
			_listener.initAd();
		for (int i = 0, c = _cards.length; i < c; i++)
			createCardItem(i);
	}// loadCards

	private void createCardItem(int i) {
		try {
			SDCard card = _cards[i];
			Item item = new Item();
			item._name = card._name;
			item._path = card._path;
			item._type = Item.T_FOLDER;
			item._iconIndex = _icons._folder;
			// Example: size 29.7, free 12.3, used 17.4, shown as "17.4/29.7GB". NumberFormat
			// follows the default locale, so the decimal mark may be a comma. A size of 0 shows
			// "-".
			double gigs = this.getCardSize(i);
			if (gigs > 0) {
				double free = this.getCardAvailableSize(i);
				double used = gigs - free;
				NumberFormat nf = NumberFormat.getInstance();
				nf.setMaximumFractionDigits(1);
				String str = nf.format(used) + "/" + nf.format(gigs);
				item._sizeText = str + "GB";
			} else
				item._sizeText = "-";
			_items.add(item);
		} catch (Throwable e) {
		}
	}// createCardItem

	/**
	 * A null or empty query is ignored. The search runs from the folder currently shown.
	 */
	public void search(String search) {
		if (search != null && search.length() > 0) {
			_search = search;
			_isSearching = true;
			// With _isSearching set this picks name A-Z, though searchFilesPrv switches to
			// SORT_NONE once the search starts.
			resetSortSettings();
			_selection.clear();
			searchFiles();
		}
	}// search(String)

	public synchronized void searchFiles() {
		try {
			_tumbnails.clearQueue();
			_searchThread = new SearchThread();
			_searchThread.start();
			if (_listener != null)
				_listener.postRedraw();
		} catch (Throwable e) {
		}
	}// searchFiles

	/**
	 * Clearing _bussy here allows navigation again.
	 */
	protected synchronized void endOfSearchFilesThread() {
		try {
			_bussy = false;
			_searchThread = null;
			if (_listener != null)
				_listener.postRedraw();
			System.gc();
		} catch (Throwable e) {
		}
	}// endOfSearchFilesThread

	/**
	 * At the root (path null) nothing is searched and the list stays empty. _search is lowered in
	 * place, so it stays lowercase for later runs.
	 */
	public synchronized void searchFilesPrv() {
		try {
			if (_search != null) {
				// With SORT_NONE the sortItems calls below do nothing, so results stay in the
				// order they were found.
				_sortOrder = SORT_NONE;
				if (_listener != null)
					_listener.sortChanged(_sortOrder);
				// names are compared in lower case
				_search = _search.toLowerCase();
				_searchCounter = 0;
				_bussy = true;
				_items.clear();
				if (_listener != null)
					_listener.resetScroll();
				final String path = buildPath();
				if (path != null) {
					final File root = new File(path);
					searchDir(root, root.getPath());
					sortItems(_items);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}// searchFilesPrv

	/**
	 * Walks the tree depth first. A child is listed when its lowercased name contains _search, so
	 * "img" matches "IMG_001.jpg". Every directory is descended into, whether or not its name
	 * matched.
	 */
	private void searchDir(File dir, String path) {
		try {
			String[] children = dir.list();
			if (children != null) {
				String fullPath;
				File f;
				boolean condition;
				String lowerCase;
				final int len = children.length;
				// File.getPath drops the trailing separator that buildPath added, so one is put
				// back before names are joined.
				path += DIR_DIV;
				for (int i = 0; i < len; i++) {
					fullPath = path + children[i];
					f = new File(fullPath);
					lowerCase = children[i].toLowerCase();
					condition = lowerCase.contains(_search);
					if (condition) {
						createItem(path, children[i], _items);
						++_searchCounter;
					}
					if (f.isDirectory()) {
						searchDir(f, fullPath);
					}
					// Checked after each child, including after a subtree returns, so redraws come
					// about every 21 matches across the whole tree.
					if (_searchCounter > 20) {
						_searchCounter = 0;
						if (_listener != null) {
							sortItems(_items);
							_listener.postRedraw();
						}
					}
				}// loop
				sortItems(_items);
			}// if
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}// searchDir

	/**
	 * Returns the full path with a trailing "/", so callers append a child name directly. It
	 * returns null when no segments exist or the first label matches no card.
	 */
	private String buildPath() {
		StringBuilder sbuilder = new StringBuilder();
		int len = _dirsPath.size();
		if (len <= 0)
			return null;
		// Example: a card labelled "Internal" at "/storage/emulated/0" with segments Internal,
		// DCIM and Camera gives "/storage/emulated/0/DCIM/Camera/".
		String str = getStoragePath(_dirsPath.get(0));
		if (str == null)
			return null;
		sbuilder.append(str);
		sbuilder.append(DIR_DIV);
		for (int i = 1; i < len; ++i) {
			str = _dirsPath.get(i);
			sbuilder.append(str);
			sbuilder.append(DIR_DIV);
		}
		return sbuilder.toString();
	}// buildPath

	/**
	 * The label must match exactly, with case. With duplicate labels the first card wins. Returns
	 * null when none matches.
	 */
	protected String getStoragePath(String label) {
		String result = null;
		if (label != null) {
			SDCard card = null;
			for (int i = 0, c = _cards.length; i < c; ++i) {
				card = _cards[i];
				if (card != null && card._name.compareTo(label) == 0)
					return card._path;
			}// loop
		}
		return result;
	}// getStoragePath

	/**
	 * While searching, name A-Z is chosen. Otherwise date mode is on when any segment equals DCIM,
	 * ignoring case. The order changes only when that mode flips, so a sort picked inside DCIM
	 * survives moves within it. Example: opening Internal/DCIM sets newest first; going back
	 * resets a date order to name A-Z.
	 */
	protected void resetSortSettings() {
		if (_isSearching) {
			_sortOrder = SORT_NAME_AZ;
		} else {
			boolean former = _useDateSort;
			_useDateSort = false;
			int len = _dirsPath.size();
			String str = null;
			if (len > 0) {
				for (int i = 0; i < len; ++i) {
					str = _dirsPath.get(i);
					if (str == null)
						continue;
					if (!_useDateSort && str.compareToIgnoreCase("DCIM") == 0) {
						_useDateSort = true;
						break;
					}
				}// loop
				if (_useDateSort != former) {
					if (_useDateSort)
						_sortOrder = SORT_DATE_ZA;
					else if (_sortOrder == SORT_DATE_AZ
							|| _sortOrder == SORT_DATE_ZA)
						_sortOrder = SORT_NAME_AZ;
				}
			} else {
				// At the root no segment can enable date mode, so a date order left from DCIM
				// falls back to name A-Z.
				if (_useDateSort != former) {
					if ((_sortOrder == SORT_DATE_AZ || _sortOrder == SORT_DATE_ZA))
						_sortOrder = SORT_NAME_AZ;
				}
			}
		}// if
	}// resetSortSettings

	/**
	 * path must end with "/", since the name is appended directly. Folders get only name, path,
	 * type and icon; size, date and size text are set only for files.
	 */
	private void createItem(String path, String name, ArrayList<Item> items) {
		if (name == null || path == null)
			return;
		String fullPath = path + name;
		File f = new File(fullPath);
		if (f.isHidden() && !_showHidden)
			return;
		Item item = new Item();
		item._name = name;
		item._path = fullPath;
		item._type = Item.T_FILE;
		if (f.isDirectory()) {
			item._type = Item.T_FOLDER;
			item._iconIndex = _icons._folder;
		} else {
			item._type = Item.T_FILE;
			String ext = null;
			// The extension starts at the last dot and keeps it, so "archive.tar.gz" gives ".gz".
			// Lowercasing lets "PHOTO.JPG" match ".jpg".
			int pos = name.lastIndexOf('.');
			if (pos >= 0) {
				ext = name.substring(pos);
				if (ext != null)
					ext = ext.toLowerCase();
			}
			item._ext = ext;
			recognizeFile(item);
			long size = f.length();
			item._size = size;
			item._date = f.lastModified();
			// Below 300 KB the size is shown in KB, below 300 MB in MB, otherwise in GB. Example:
			// 512,000 bytes is 500 KB, so it becomes 0.49 MB, shown as "0.5MB".
			float kb = size / 1024.0f;
			if (kb < 300) {
				NumberFormat nf = NumberFormat.getInstance();
				nf.setMaximumFractionDigits(1);
				String str = nf.format(kb);
				item._sizeText = str + "KB";
			} else {
				float mb = kb / 1024.0f;
				if (mb < 300) {
					NumberFormat nf = NumberFormat.getInstance();
					nf.setMaximumFractionDigits(1);
					String str = nf.format(mb);
					item._sizeText = str + "MB";
				} else {
					float gb = mb / 1024.0f;
					NumberFormat nf = NumberFormat.getInstance();
					nf.setMaximumFractionDigits(1);
					String str = nf.format(gb);
					item._sizeText = str + "GB";
				}
			}
		}// if
		items.add(item);
	}// createItem

	/**
	 * Matching is exact against the lower-cased extension.
	 */
	private void recognizeFile(Item item) {
		if (item == null)
			return;
		// The default icon. The type stays T_FILE, as createItem set it, when no extension
		// matches.
		item._iconIndex = _icons._file;
		String ext = item._ext;
		if (ext == null)
			return;
		if (ext.compareTo(".jpg") == 0 || ext.compareTo(".jpeg") == 0
				|| ext.compareTo(".png") == 0 || ext.compareTo(".tif") == 0
				|| ext.compareTo(".bmp") == 0 || ext.compareTo(".tiff") == 0
				|| ext.compareTo(".gif") == 0 || ext.compareTo(".webp") == 0) {
			item._type = Item.T_PICTURE;
			item._iconIndex = _icons._image;
		} else if (ext.compareTo(".pdf") == 0) {
			item._type = Item.T_PDF;
			item._iconIndex = _icons._pdf;
		} else if (ext.compareTo(".mp3") == 0 || ext.compareTo(".wav") == 0
				|| ext.compareTo(".xtab") == 0 || ext.compareTo(".mid") == 0
				|| ext.compareTo(".ogg") == 0) {
			item._type = Item.T_MUSIC;
			item._iconIndex = _icons._music;
		} else if (ext.compareTo(".doc") == 0 || ext.compareTo(".docx") == 0) {
			item._type = Item.T_DOC;
			item._iconIndex = _icons._doc;
		} else if (ext.compareTo(".xls") == 0 || ext.compareTo(".xlsx") == 0
				|| ext.compareTo(".csv") == 0) {
			item._type = Item.T_EXCEL;
			item._iconIndex = _icons._excel;
		} else if (ext.compareTo(".avi") == 0 || ext.compareTo(".mpeg") == 0
				|| ext.compareTo(".mp4") == 0 || ext.compareTo(".mpg") == 0) {
			item._type = Item.T_MOVIE;
			item._iconIndex = _icons._video;
		} else if (ext.compareTo(".ppt") == 0 || ext.compareTo(".pptx") == 0) {
			item._type = Item.T_PPT;
			item._iconIndex = _icons._ppt;
		} else if (ext.compareTo(".txt") == 0) {
			item._type = Item.T_TXT;
			item._iconIndex = _icons._txt;
		} else if (ext.compareTo(".zip") == 0) {
			item._type = Item.T_ZIP;
			item._iconIndex = _icons._zip;
		}
	}// recognizeFile

	/**
	 * Any other order, SORT_NONE included, leaves the list unchanged. Collections.sort is stable,
	 * so items that compare equal keep their current order.
	 */
	private void sortItems(ArrayList<Item> items) {
		if (items == null)
			return;
		Comparator<Item> cmp = null;
		switch (_sortOrder) {
		case SORT_NAME_AZ:
			cmp = _comparatorAZ;
			break;
		case SORT_NAME_ZA:
			cmp = _comparatorZA;
			break;
		case SORT_SIZE_AZ:
			cmp = _comparatorSizeAZ;
			break;
		case SORT_SIZE_ZA:
			cmp = _comparatorSizeZA;
			break;
		case SORT_DATE_AZ:
			cmp = _comparatorDateAZ;
			break;
		case SORT_DATE_ZA:
			cmp = _comparatorDateZA;
			break;
		}
		if (cmp != null)
			Collections.sort(items, cmp);
	}// sortItems

	public int getSort() {
		return _sortOrder;
	}// getSort

	public boolean isNameSort() {
		return _sortOrder == SORT_NAME_AZ || _sortOrder == SORT_NAME_ZA;
	}// isNameSort

	/**
	 * True for name and date orders, false for size orders and SORT_NONE.
	 */
	public boolean mayDrawImageDatesSort() {
		return _sortOrder == SORT_NAME_AZ || _sortOrder == SORT_NAME_ZA
				|| _sortOrder == SORT_DATE_AZ || _sortOrder == SORT_DATE_ZA;
	}// mayDrawImageDatesSort

	/**
	 * Sorts the current list in place. No redraw is requested here.
	 */
	public void setSort(int sort) {
		_sortOrder = sort;
		sortItems(_items);
	}// setSort

	public int getItemsCount() {
		return _items == null ? 0 : _items.size();
	}// getItemsCount

	public Item getItem(int index) {
		if (index < 0 || _items == null)
			return null;
		if (index >= _items.size())
			return null;
		return _items.get(index);
	}// getItem

	/**
	 * In search mode it leaves the search and refreshes the folder the search started from, since
	 * searching never changed the segments. Otherwise it pops one segment. Popping the last
	 * segment leads to the card list.
	 */
	public void goBack() {
		if (_bussy)
			return;
		if (_isSearching) {
			_isSearching = false;
			if (_sortOrder == SORT_NONE)
				_sortOrder = SORT_NAME_AZ;
			if (_listener != null)
				_listener.sortChanged(_sortOrder);
			// _isSearching is already false, so this refreshes the folder instead of searching
			// again.
			refresh(0, true);
			return;
		}// if
		if (_dirsPath == null)
			return;
		_scrollToRestore = 0;
		int size = _dirsPath.size();
		if (size > 0) {
			_scrollToRestore = _dirsScroll.get(size - 1);
			_nameToRestore = _dirsName.get(size - 1);
			_dirsPath.remove(size - 1);
			_dirsScroll.remove(size - 1);
			_dirsName.remove(size - 1);
			resetSortSettings();
			_selection.clear();
			if (_listener != null)
				_listener.folderChanged();
			loadFiles();
		}
	}// goBack

	/**
	 * index is the number of segments to keep: 0 returns to the card list, and size - 1 drops only
	 * the last. Example: Internal/Music/Rock with index 1 removes Rock and then Music. Scroll and
	 * name come from Music, the folder opened from Internal.
	 */
	public void goToPathSegment(int index) {
		if (_bussy || _dirsPath == null || index < 0)
			return;
		try {
			_scrollToRestore = 0;
			int size = _dirsPath.size();
			if (size > 0) {
				if (index > size - 1)
					return;
				// keeps the first 'index' segments
				while (size > index) {
					_scrollToRestore = _dirsScroll.get(size - 1);
					_nameToRestore = _dirsName.get(size - 1);
					_dirsPath.remove(size - 1);
					_dirsScroll.remove(size - 1);
					_dirsName.remove(size - 1);
					size = _dirsPath.size();
				}// while
				resetSortSettings();
				_selection.clear();
				if (_listener != null)
					_listener.folderChanged();
				loadFiles();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}// goToPathSegment

	/**
	 * scroll is the parent list's position; it is stored with the new segment so goBack can
	 * restore it.
	 */
	public void openFolder(Item item, int scroll) {
		if (item == null)
			return;
		if (item._type != Item.T_FOLDER)
			return;
		// -1 tells endOfListFilesThread not to restore a scroll after the load.
		_scrollToRestore = -1;
		_nameToRestore = null;
		if (_listener != null)
			_listener.resetScroll();
		if (_isSearching) {
			try {
				String str = item._path;
				// Search results carry absolute paths. The card's path is replaced by its label,
				// which getStoragePath resolves as the first segment.
				for (int i = 0, c = _cards.length; i < c; ++i)
					if (str.startsWith(_cards[i]._path + DIR_DIV)) {
						// Example: card "Internal" at "/storage/emulated/0" turns
						// "/storage/emulated/0/Music/Rock" into "Internal/Music/Rock". The
						// separator in the startsWith test keeps "/storage/emulated/01" from
						// matching.
						str = _cards[i]._name + str.substring(_cards[i]._path.length());
						break;
					}
				setPath(str);
				resetSortSettings();
				_selection.clear();
				_isSearching = false;
				if (_listener != null)
					_listener.folderChanged();
				loadFiles();
			} catch (Throwable e) {
			}
		} else {
			_dirsPath.add(item._name);
			_dirsScroll.add(scroll);
			_dirsName.add(item._name);
			resetSortSettings();
			_selection.clear();
			if (_listener != null)
				_listener.folderChanged();
			loadFiles();
		}
	}// openFolder

	/**
	 * scroll is restored once the reload ends. While searching, the search runs again only when
	 * loadIfSearching is true.
	 */
	public void refresh(int scroll, boolean loadIfSearching) {
		_scrollToRestore = scroll;
		_nameToRestore = null;
		_selection.clear();
		if (_isSearching) {
			if (loadIfSearching)
				searchFiles();
		} else {
			if (_listener != null)
				_listener.folderChanged();
			refreshFiles();
		}
	}// refresh

	public int getPathSegmentsCount() {
		return _dirsPath == null ? 0 : _dirsPath.size();
	}// getPathSegmentsCount

	public String getPathSegment(int index) {
		if (_dirsPath == null || index < 0 || index >= _dirsPath.size())
			return null;
		return _dirsPath.get(index);
	}// getPathSegment

	public Drawable getIcon(int index) {
		return _icons == null ? null : _icons.getIcon(index);
	}// getIcon

	public int getBackIconIndex() {
		return _icons == null ? -1 : _icons._back;
	}// getBackIconIndex

	public int getIconWidth() {
		return _icons == null ? 0 : _icons._iconWidth;
	}// getIconWidth

	public int getIconHeight() {
		return _icons == null ? 0 : _icons._iconHeight;
	}// getIconHeight

	/**
	 * True in search mode even at the root, since going back only leaves the search.
	 */
	public boolean canGoBack() {
		if (_isSearching) // just back to common folder
			return true;
		if (_dirsPath == null)
			return false;
		return (_dirsPath.size() > 0);
	}// canGoBack

	/**
	 * True from the start of a list thread until its end callback clears _listThread.
	 */
	public boolean isLoading() {
		return _listThread != null;
	}// isLoading

	/**
	 * Only folders match, by exact and case-sensitive name; the first match is highlighted.
	 */
	protected void restoreHitItemByName() {
		if (_listener == null || _nameToRestore == null)
			return;
		try {
			Item item = null;
			int c = _items.size();
			int index = -1;
			for (int i = 0; i < c; ++i) {
				item = _items.get(i);
				if (item != null && item._type == Item.T_FOLDER
						&& item._name != null
						&& item._name.compareTo(_nameToRestore) == 0) {
					index = i;
					break;
				}
			}// loop
			if (index >= 0)
				_listener.restoreHitItemIndex(index);
		} catch (Throwable e) {
		}
	}// restoreHitItemByName

	public void loadTumbnails() {
		if (_tumbnails.isQueueFull())
			_tumbnails.start();
	}// loadTumbnails

	public Bitmap getTumbnail(Item item) {
		return _tumbnails.getTumbnail(item);
	}// getTumbnail

	public void markMustLoadTumbnail(Item item) {
		_tumbnails.addToQueue(item, false);
	}// markMustLoadTumbnail(Item)

	public void setTumbnailSize(int width, int height) {
		_tumbnails.setTumbnailSize(width, height);
	}// setTumbnailSize

	public void clearTumbnailsQueue() {
		try {
			_tumbnails.clearQueue();
		} catch (Throwable e) {
		}
	}// clearTumbnailsQueue

	/**
	 * Case-insensitive, so "Photos" counts as listed when "photos" exists. Any exception gives
	 * false.
	 */
	public boolean isNameListed(String name) {
		try {
			if (name != null && _items != null) {
				Item item = null;
				int count = _items.size();
				for (int i = 0; i < count; ++i) {
					item = _items.get(i);
					if (item == null)
						continue;
					if (name.compareToIgnoreCase(item._name) == 0)
						return true;
				}// loop
			}
		} catch (Throwable e) {
		}
		return false;
	}// isNameListed(String)

	/**
	 * Works only inside a resolved, existing folder. An existing name returns without change. The
	 * reload highlights the new folder by name.
	 */
	public void makeNewFolder(String name, int scroll) {
		try {
			if (name == null)
				return;
			String path = buildPath();
			if (path == null)
				return;
			File dir = new File(path);
			if (dir == null || !dir.exists())
				return;
			String newFolderPath = path + name + DIR_DIV;
			File nfp = new File(newFolderPath);
			if (nfp.exists())
				return;
			nfp.mkdir();
			_scrollToRestore = scroll;
			_nameToRestore = name;
			if (_listener != null)
				_listener.resetScroll();
			loadFiles();
		} catch (Throwable e) {
		}
	}// makeNewFolder

	/**
	 * Both names are relative to path. The two paths sent to the listener are filled only when the
	 * target is not a directory.
	 */
	public void rename(String path, String oldName, String newName) {
		try {
			if (path == null || oldName == null || newName == null)
				return;
			File from = new File(path, oldName);
			File to = new File(path, newName);
			from.renameTo(to);
			if (_listener != null) {
				String[] paths = new String[2];
				if (!to.isDirectory()) {
					paths[0] = to.getAbsolutePath();
					paths[1] = from.getAbsolutePath();
				}
				_listener.notifyMTP(paths);
			}
			System.gc();
		} catch (Throwable e) {
		}
	}// rename

	public boolean useDateSort() {
		return _useDateSort;
	}// useDateSort

	/**
	 * Smallest files first, and date mode is turned off.
	 */
	public void sortBySize() {
		_useDateSort = false;
		setSort(SORT_SIZE_AZ);
	}// sortBySize

	/**
	 * Newest files first; date mode is turned on, as for DCIM.
	 */
	public void sortByDate() {
		_useDateSort = true;
		setSort(SORT_DATE_ZA);
	}// sortByDate

	public boolean isSelectionVisible() {
		return _selection._visible;
	}// isSelectionVisible

	public int getSelectedItemsCount() {
		return _selection.getItemsCount();
	}// getSelectedItemsCount

	public String getSelectedItemPath(int index) {
		return _selection == null ? null : _selection.getItemPath(index);
	}// getSelectedItemPath

	public boolean canSendSelection() {
		return _selection.canBeSend();
	}// canSendSelection

	/**
	 * True only for a single selected item of type T_ZIP.
	 */
	public boolean canUnzipSelection() {
		try {
			if (_selection.getItemsCount() == 1) {
				Item item = _selection._items.get(0);
				if (item != null && item._type == Item.T_ZIP)
					return true;
			}
		} catch (Throwable e) {
		}
		return false;
	}// canUnzipSelection

	public void cancelSelection() {
		_selection.clear();
	}// cancelSelection

	public void selectAll() {
		_selection.addAll(_items);
	}// selectAll

	/**
	 * Toggles using the item's _selected flag: a selected item is removed, any other is added.
	 */
	public void selectItem(int index) {
		if (index < 0 || _items == null)
			return;
		int count = _items.size();
		if (index >= count)
			return;
		Item item = _items.get(index);
		if (item._selected)
			_selection.remove(item);
		else
			_selection.add(item);
	}// selectItem

	public Selection getSelection() {
		return _selection;
	}// getSelection

	public String getSelectedItemName() {
		if (_selection._items == null)
			return null;
		Item item = _selection._items.get(0);
		if (item != null)
			return item._name;
		return null;
	}// getSelectedItemName

	/**
	 * Returns the parent folder of the first selected item, ending with "/": "/a/b/c.zip" gives
	 * "/a/b/".
	 */
	public String getSelectedItemPath() {
		if (_selection._items == null)
			return null;
		Item item = _selection._items.get(0);
		if (item == null)
			return null;
		String path = item._path;
		if (path == null)
			return null;
		int pos = path.lastIndexOf(DIR_DIV);
		if (pos < 0)
			return null;
		path = path.substring(0, pos + 1);
		return path;
	}// getSelectedItemPath

	/**
	 * Extracts the single selected zip into the folder currently shown.
	 */
	public void fastUnzip() {
		if (!_selection._visible || _selection.getItemsCount() != 1)
			return;
		Item item = _selection._items.get(0);
		if (item == null || item._type != Item.T_ZIP)
			return;
		String path = getPath();
		if (path == null)
			return;
		unzip(path, item);
	}// fastUnzip

	/**
	 * The target folder is named after the archive without its last extension. pos > 0 keeps a
	 * name such as ".zip" whole. If "photos" exists, "photos_1", then "photos_2" and so on are
	 * tried. Entries are written one by one through a 50,000-byte buffer until read returns no
	 * more data.
	 */
	public void unzip(String path, Item item) {
		try {
			if (path == null || item == null || item._type != Item.T_ZIP)
				return;
			String folderName = item._name;
			int pos = folderName.lastIndexOf('.');
			if (pos > 0)
				folderName = folderName.substring(0, pos);
			String destPath = path + DIR_DIV + folderName;
			File destDir = new File(destPath);
			int dirCounter = 1;
			while (destDir.exists()) {
				destPath = path + DIR_DIV + folderName + "_" + dirCounter;
				destDir = new File(destPath);
				++dirCounter;
			}// while
			boolean ok = destDir.mkdirs();
			if (!ok)
				return;
			FileInputStream fin = new FileInputStream(item._path);
			ZipInputStream zin = new ZipInputStream(fin);
			try {
				ZipEntry ze = zin.getNextEntry();
				while (ze != null) {
					File target = entryFile(destDir, ze.getName());
					// entryFile returns null for entries that would land outside destDir, so they
					// are skipped.
					if (target == null) {
						zin.closeEntry();
					} else if (ze.isDirectory()) {
						target.mkdirs();
					} else {
						FileOutputStream fout = null;
						BufferedOutputStream bufferout = null;
						try {
							// Archives may hold no entries for their folders.
							target.getParentFile().mkdirs();
							fout = new FileOutputStream(target);
							byte[] buffer = new byte[50000];
							bufferout = new BufferedOutputStream(fout);
							int read = 0;
							do {
								read = zin.read(buffer);
								if (read > 0)
									bufferout.write(buffer, 0, read);
							} while (read > 0);
						} catch (Throwable e) {
						}
						zin.closeEntry();
						if (bufferout != null)
							bufferout.close();
						if (fout != null)
							fout.close();
					}// if
					ze = zin.getNextEntry();
				}// loop
			} catch (Throwable e) {
				e.printStackTrace();
			}
			zin.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		System.gc();
	}// unzip

	/**
	 * Canonical paths resolve ".." and links, so an entry such as "../x.txt" yields null. The
	 * separator after base keeps "/d/photos_1" from passing as inside "/d/photos".
	 */
	private static File entryFile(File destDir, String name) throws IOException {
		if (name == null)
			return null;
		File f = new File(destDir, name);
		String base = destDir.getCanonicalPath();
		String target = f.getCanonicalPath();
		if (!target.equals(base) && !target.startsWith(base + File.separator))
			return null;
		return f;
	}// entryFile

	/**
	 * Fills the table from CardReader's parallel labels and paths arrays, reading each card's size
	 * now. If this fails, _cards may be left as it was or only partly filled.
	 */
	protected void loadSDCards(Context context) {
		try {
			CardReader cr = new CardReader();
			cr.findStorageOptions(context);
			_cards = new SDCard[cr.count];
			SDCard card = null;
			for (int i = 0, c = cr.count; i < c; ++i) {
				card = new SDCard();
				card._name = cr.labels[i];
				card._path = cr.paths[i];
				card.initSize();
				_cards[i] = card;
			}// loop
			System.gc();
		} catch (Throwable e) {
		}
	}// loadSDCards

	/**
	 * Out of range returns 0, which createCardItem shows as "-".
	 */
	public double getCardSize(int index) {
		try {
			if (index >= 0 && index < _cards.length)
				return _cards[index]._size;
		} catch (Throwable e) {
		}
		return 0.0f;
	}// getCardSize

	public double getCardAvailableSize(int index) {
		try {
			if (index >= 0 && index < _cards.length)
				return _cards[index]._available;
		} catch (Throwable e) {
		}
		return 0.0f;
	}// getCardAvailableSize

}// class Folder
