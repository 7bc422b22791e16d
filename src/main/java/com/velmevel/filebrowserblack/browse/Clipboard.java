/*
 * Holds a list of chosen items, de-duplicated by path, and copies or moves them into a destination
 * folder on a new background thread. Callers add items with addSelection, set the source folder
 * with setSrcPath, then call copy or move. The thread runs copyPrv or movePrv, which walks the
 * items, recursing into folders through copyDir or moveDir, down to copyFile or moveFile for each
 * file. A clash with an existing file is put to the listener, and a "don't ask" answer stands for
 * the rest of the run through the shared _ask and _duplicateAction fields. At the end the listener
 * gets the touched paths and an end callback.
 */
package com.velmevel.filebrowserblack.browse;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class Clipboard {

	/**
	 * All of these are called on the worker thread, with the Clipboard lock held except for
	 * onCopyStarted and onMoveStarted.
	 */
	public interface ClipListener {
		void onCopyStarted();
		void onCopyEnd();
		void onMoveStarted();
		void onMoveEnd();
		void notifyMTP(String[] paths);
		/**
		 * Must return one of the DUPLICATE_ constants; any other value skips that one file.
		 */
		int getActionForDuplicateFile(String fileName);
	}

	/**
	 * _action only records this choice; copy and move do not read it.
	 */
	public static final int COPY = 0;
	public static final int MOVE = 1;

	protected static final int BUFFER_SIZE = 100000;

	protected ArrayList<Item> _items = new ArrayList<Item>();
	protected boolean _isFull = false;
	protected ClipListener _listener = null;

	protected int _action = COPY;
	protected String _dstPath = null;
	protected String _srcPath = null;

	private CopyThread _copyThread = null;
	private MoveThread _moveThread = null;

	/**
	 * While true, each clash is put to the listener. A "don't ask" answer or a missing listener
	 * clears it, and _duplicateAction then decides every later clash of the run.
	 */
	protected boolean _ask = true;
	/**
	 * copyPrv and movePrv reset this to skip, together with _ask, so answers never carry over
	 * between runs.
	 */
	protected int _duplicateAction = DUPLICATE_SKIP;

	public static final int DUPLICATE_SKIP = 10;
	public static final int DUPLICATE_OVERWRITE = 11;
	public static final int DUPLICATE_SKIP_DONT_ASK = 12;
	public static final int DUPLICATE_OVERWRITE_DONT_ASK = 13;

	/**
	 * Shown to the listener on a clash: the bare name for a chosen file, or the path below the
	 * chosen folder for a file inside one, such as "Photos/Trip/a.jpg".
	 */
	public String _currentFile = null;

	/** Set when a file of the run could not be written; copyPrv and movePrv clear it. */
	public boolean _failed = false;

	//============================================================================================
	//	PUBLIC
	//============================================================================================
	public Clipboard() {

	}

	//--------------------------------------------------------------------------------------------
	public void setListener(ClipListener listener) {
		_listener = listener;
	}
	public void setActionToCopy() {
		_action = COPY;
	}
	public void setActionToMove() {
		_action = MOVE;
	}
	public int getAction() {
		return _action;
	}

	/**
	 * _isEmpty turns false once a non-empty selection is added, even if all its items were
	 * duplicates, and only clear resets it. _working is true from the start of a run until just
	 * before its end callback.
	 */
	public boolean _isEmpty = true;
	public boolean _working = false;

	//--------------------------------------------------------------------------------------------
	public void clear() {
		_items.clear();
		_isEmpty = true;
	}

	//--------------------------------------------------------------------------------------------
	public void setSrcPath(String path) {
		_srcPath = path;
	}

	//--------------------------------------------------------------------------------------------
	public void addSelection(Selection selection) {
		if (selection != null && selection._items != null) {
			int len = selection._items.size();
			for(int i=0; i<len; i++) {
				Item item = selection._items.get(i);
				addItem(item);
			}
			if (len > 0) { _isEmpty = false; }
		}
	}

	//--------------------------------------------------------------------------------------------
	private void addItem(Item item) {
		if (item != null) {
			int len = _items.size();
			String path = item._path;
			if (path != null) {
				// Duplicates are found by exact, case-sensitive path match against the whole list;
				// items without a path are dropped.
				for (int i = 0; i < len; i++) {
					Item it = _items.get(i);
					if (it._path != null && path.compareTo(it._path) == 0) {
						return;
					}
				}
				_items.add(item);
			}
		}
	}

	//--------------------------------------------------------------------------------------------
	public synchronized void copy(String destination) {
		// A worker starts only if a source was set, the destination is non-null and the two differ
		// ignoring case, so "/sdcard/Docs/" against "/sdcard/docs/" starts nothing. A call made
		// during a run waits, since copyPrv holds the same lock.
		try {
			if (_srcPath != null) {
				_dstPath = destination;
				if (_dstPath != null && _srcPath.compareToIgnoreCase(_dstPath) != 0) {
					_copyThread = new CopyThread();
					_copyThread.start();
				}
			}
		} catch (Throwable ignored) {
		}
	}

	//--------------------------------------------------------------------------------------------
	public synchronized void move(String destination) {
		try {
			if (_srcPath != null) {
				_dstPath = destination;
				if (_dstPath != null && _srcPath.compareToIgnoreCase(_dstPath) != 0) {
					_moveThread = new MoveThread();
					_moveThread.start();
				}
			}
		} catch (Throwable ignored) {
		}
	}

	//============================================================================================
	//	PROTECTED
	//============================================================================================
	protected synchronized void endOfCopyThread() {
		try {
			// Paths are sent, the thread is cleared and onCopyEnd fires under one lock, so no new
			// copy or move can start in between.
			notifyMTPOnCopy();
			_copyThread = null;
			if (_listener != null) { _listener.onCopyEnd(); }
			System.gc();
		} catch (Throwable ignored) {
		}
	}

	//--------------------------------------------------------------------------------------------
	protected synchronized void endOfMoveThread() {
		try {
			notifyMTPOnMove();
			_moveThread = null;
			if (_listener != null) { _listener.onMoveEnd(); }
			System.gc();
		} catch (Throwable ignored) {
		}
	}

	//--------------------------------------------------------------------------------------------
	public synchronized void copyPrv() {
		try {
			if (_items != null) {
				// These are reset per run, so a "don't ask" answer or a failure flag only covers
				// the run that produced it.
				_ask = true;
				_duplicateAction = DUPLICATE_SKIP;
				_failed = false;
				int len = _items.size();
				for(int i=0; i<len; i++) {
					Item item = _items.get(i);
					copyItem(item);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	//--------------------------------------------------------------------------------------------
	public synchronized void movePrv() {
		// Same per-run reset and locking as copyPrv.
		try {
			if (_items != null) {
				_ask = true;
				_duplicateAction = DUPLICATE_SKIP;
				_failed = false;
				int len = _items.size();
				for(int i=0; i<len; i++) {
					Item item = _items.get(i);
					moveItem(item);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	//--------------------------------------------------------------------------------------------
	protected void copyItem(Item item) {
		if (item != null) {
			if (item._type == Item.T_FOLDER) {
				copyItemFolder(item);
			} else {
				// _dstPath is joined directly to the name, so it must end with a separator:
				// "/sdcard/Music/" and "a.mp3" give "/sdcard/Music/a.mp3".
				File fileSrc = new File(item._path);
				String dstFilePath = _dstPath + item._name;
				File fileDst = new File(dstFilePath);
				_currentFile = item._name;
				copyFile(fileSrc,fileDst,dstFilePath);
			}
		}
	}

	//--------------------------------------------------------------------------------------------
	protected void moveItem(Item item) {
		if (item != null) {
			if (item._type == Item.T_FOLDER) {
				moveItemFolder(item);
			} else {
				File fileSrc = new File(item._path);
				String dstFilePath = _dstPath + item._name;
				File fileDst = new File(dstFilePath);
				_currentFile = item._name;
				moveFile(fileSrc,fileDst,dstFilePath);
			}
		}
	}

	//--------------------------------------------------------------------------------------------
	/** Returns true only when the target was written. */
	protected boolean copyFile(File fileSrc, File fileDst, String dstPath) {


		try {
			// createNewFile returns false when an entry of that name already exists, which is how
			// a clash is detected.
			if (!fileDst.createNewFile()) { // Already exist
				if (_ask) {
					// With no listener the questions stop and _duplicateAction keeps its value,
					// which stays skip for the whole run when no listener was set, so every clash
					// is skipped.
					if (_listener == null) {
						_ask = false;
					} else {
						_duplicateAction = _listener.getActionForDuplicateFile(_currentFile);
						// SKIP and OVERWRITE cover this file only. The DONT_ASK forms are reduced
						// to them and end the questions, so OVERWRITE_DONT_ASK overwrites this
						// clash and every later one without asking.
						switch (_duplicateAction) {
							case DUPLICATE_SKIP:
								break;
							case DUPLICATE_OVERWRITE:
								break;
							case DUPLICATE_SKIP_DONT_ASK:
								_duplicateAction = DUPLICATE_SKIP;
								_ask = false;
								break;
							case DUPLICATE_OVERWRITE_DONT_ASK:
								_duplicateAction = DUPLICATE_OVERWRITE;
								_ask = false;
								break;
							default:
								_duplicateAction = DUPLICATE_SKIP;
								break;
						}
					}
				}
				if (_duplicateAction == DUPLICATE_SKIP) {
					return false;
				}
				// To overwrite, the target is deleted and recreated. If it cannot be recreated,
				// the file is left out and the run reports the failure.
				fileDst.delete();
				if (!fileDst.createNewFile()) {
					_failed = true;
					return false;
				}
			}
			// The source is opened first, so a source that cannot be read leaves no open target.
			FileInputStream fread = new FileInputStream(fileSrc);
			FileOutputStream fwrite = new FileOutputStream(fileDst);
			FileChannel inputChannel = null;
			FileChannel outputChannel = null;
			try {
				inputChannel = fread.getChannel();
				outputChannel = fwrite.getChannel();
				// Copies the source's current size from position 0 in one call; the finally block
				// closes both channels, which also closes their streams.
				outputChannel.transferFrom(inputChannel, 0, inputChannel.size());
			} finally {
				inputChannel.close();
				outputChannel.close();
			}
			return true;
		} catch (Throwable t) {
			// A target left empty or partly written is removed, and the run reports the failure.
			fileDst.delete();
			_failed = true;
		}
		return false;
	}

	//--------------------------------------------------------------------------------------------
	protected void moveFile(File fileSrc, File fileDst, String dstPath) {
		try {
			boolean justCopy = false;
			// An existing target goes to conflict handling, since a rename would replace it
			// silently. Otherwise a plain rename is tried, and the copy fallback runs if it fails.
			if (fileDst.exists() || !fileSrc.renameTo(fileDst)) {
				// Checked again because the outer test passes in two cases: the target existed, or
				// the rename failed with no target present.
				if (fileDst.exists()) {
					if (_ask) {
						if (_listener == null) {
							_ask = false;
						} else {
							_duplicateAction = _listener.getActionForDuplicateFile(_currentFile);
							switch (_duplicateAction) {
								case DUPLICATE_SKIP:
									break;
								case DUPLICATE_OVERWRITE:
									break;
								case DUPLICATE_SKIP_DONT_ASK:
									_duplicateAction = DUPLICATE_SKIP;
									_ask = false;
									break;
								case DUPLICATE_OVERWRITE_DONT_ASK:
									_duplicateAction = DUPLICATE_OVERWRITE;
									_ask = false;
									break;
								default:
									_duplicateAction = DUPLICATE_SKIP;
									break;
							}
						}
					}
					if (_duplicateAction == DUPLICATE_SKIP) {
						return;
					}
					// An overwrite deletes the target and renames; if that rename fails as well,
					// the copy fallback below takes over.
					fileDst.delete();
					boolean result = fileSrc.renameTo(fileDst);
					if (!result) {
						justCopy = true;
					}
				} else {
					justCopy = true;
				}
				// copyFile writes the destination only, so the source is removed once it is written.
				if (justCopy && copyFile(fileSrc, fileDst, dstPath)) {
					fileSrc.delete();
				}
			}
		} catch (Throwable ignored) {
		}
	}

	//--------------------------------------------------------------------------------------------
	protected void moveFolder(File folderSrc, File folderDst) {

		try {
			// When called from moveDir the destination already exists, so no folder is made here.
			if (!folderDst.exists()) {
				folderDst.mkdir();
			}
			// File.delete removes only an empty folder, so a source folder still holding skipped
			// or failed members stays in place.
			folderSrc.delete();
		} catch (Throwable ignored) {
		}
	}

	//--------------------------------------------------------------------------------------------
	protected void copyItemFolder(Item item) {
		// A string prefix test on the folder's path with its separator. It refuses to copy a folder
		// into itself or into one of its subfolders, but not into a sibling such as "Data2".
		if (!_dstPath.startsWith(item._path + "/")) {
			File dirSrc = new File(item._path);
			String dstDirPath = _dstPath + item._name;
			String pathSoFar = item._name + "/";
			File dirDst = new File(dstDirPath);
			copyDir(dirSrc, dirDst, item._path, dstDirPath, pathSoFar);
		}
	}

	//--------------------------------------------------------------------------------------------
	protected void moveItemFolder(Item item) {
		if (!_dstPath.startsWith(item._path + "/")) {
			File dirSrc = new File(item._path);
			String dstDirPath = _dstPath + item._name;
			String pathSoFar = item._name + "/";
			File dirDst = new File(dstDirPath);

			moveDir(dirSrc, dirDst, item._path, dstDirPath, pathSoFar);
		}
	}

	//--------------------------------------------------------------------------------------------
	protected void copyDir(File dirSrc, File dirDst, String srcPath, String dstPath, String pathSoFar) {
		try {
			String dstPrefix = dstPath + "/";
			String srcPrefix = srcPath + "/";

			// The mkdir result is ignored, so an existing destination folder is merged into and
			// each clashing file goes through copyFile's conflict handling.
			dirDst.mkdir();
			String[] files = dirSrc.list();
			if (files != null) {
				int len = files.length;
				for (int i = 0; i < len; i++) {
					String fileName = files[i];

					String fileDstPath = dstPrefix + fileName;
					String fileSrcPath = srcPrefix + fileName;

					{
						File fileDst = new File(fileDstPath);
						File fileSrc = new File(fileSrcPath);
						if (fileSrc.isDirectory()) {
							// Subfolders recurse depth first, the relative name growing one
							// segment per level, for example from "Photos/" to "Photos/Trip/".
							copyDir(fileSrc, fileDst, fileSrcPath, fileDstPath, pathSoFar + fileName + "/");
						} else {
							_currentFile = pathSoFar + fileName;
							// The result is ignored here; failures reach the caller only through
							// _failed.
							copyFile(fileSrc, fileDst, fileDstPath);
						}
					}
				}
			}
		} catch (Throwable ignored) {
		}
	}

	//--------------------------------------------------------------------------------------------
	protected void moveDir(File dirSrc, File dirDst, String srcPath, String dstPath, String pathSoFar) {
		try {
			String dstPrefix = dstPath + "/";
			String srcPrefix = srcPath + "/";

			// As in copyDir, an existing destination folder is merged into, its conflicts asked.
			boolean result = dirDst.mkdir() || dirDst.isDirectory();
			if (result) {
				// A source folder that cannot be listed is left as it is.
				String[] files = dirSrc.list();
				if (files != null) {
					int len = files.length;
					for (int i = 0; i < len; i++) {
						String fileName = files[i];

						String fileDstPath = dstPrefix + fileName;
						String fileSrcPath = srcPrefix + fileName;

						{
							File fileDst = new File(fileDstPath);
							File fileSrc = new File(fileSrcPath);
							if (fileSrc.isDirectory()) {
								moveDir(fileSrc, fileDst, fileSrcPath, fileDstPath, pathSoFar + fileName + "/");
							} else {
								_currentFile = pathSoFar + fileName;
								moveFile(fileSrc, fileDst, fileDstPath);
							}
						}
					}
					// Runs after every member was tried, so the source folder is removed last.
					moveFolder(dirSrc, dirDst);
				}
			}
		} catch (Throwable ignored) {
		}
	}

	//--------------------------------------------------------------------------------------------
	public int getItemsCount() {
		return _items == null ? 0 : _items.size();
	}

	//============================================================================================
	//	THREADS
	//============================================================================================
	protected class CopyThread extends Thread {
		/**
		 * Each thread gets a fresh runnable, which as an inner class works on this Clipboard's
		 * fields.
		 */
		public CopyThread() {
			super(new CopyRunnable());
		}
	}

	//--------------------------------------------------------------------------------------------
	protected class MoveThread extends Thread {
		public MoveThread() {
			super(new MoveRunnable());
		}
	}

	//============================================================================================
	//	RUNNABLES
	//============================================================================================
	protected class CopyRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// The end step runs even if the start callback throws, because that throw is
				// swallowed here.
				_working = true;
				if (_listener != null) {
					_listener.onCopyStarted();
				}
				copyPrv();
			} catch (Throwable ignored) {
			}
			_working = false;
			endOfCopyThread();
		}
	}

	//--------------------------------------------------------------------------------------------
	protected class MoveRunnable implements Runnable {
		@Override
		public void run() {
			try {
				_working = true;
				if (_listener != null) {
					_listener.onMoveStarted();
				}
				movePrv();
			} catch (Throwable ignored) {
			}
			_working = false;
			endOfMoveThread();
		}
	}

	//--------------------------------------------------------------------------------------------
	protected void notifyMTPOnCopy() {
		// Lists only directly chosen files, at their destination paths, including ones that were
		// skipped or failed; members of chosen folders are not listed.
		if (_listener != null) {
			try {
				int len = _items.size();
				if (len > 0) {
					int fileCount = 0;
					for (int i = 0; i < len; i++) {
						Item item = _items.get(i);
						if (item != null && item._type != Item.T_FOLDER) { fileCount++; }
					}
					String[] paths = new String[fileCount];
					int index = 0;
					for (int i = 0; i < len; i++) {
						Item item = _items.get(i);
						if (item != null && item._type != Item.T_FOLDER) {
							paths[index++] = _dstPath + item._name;
						}
					}
					_listener.notifyMTP(paths);
				}
			} catch (Throwable ignored) {
			}
		}
	}

	//--------------------------------------------------------------------------------------------
	protected void notifyMTPOnMove() {
		if (_listener != null) {
			try {
				int len = _items.size();
				if (len > 0) {
					int fileCount = 0;
					for (int i = 0; i < len; i++) {
						Item item = _items.get(i);
						if (item != null && item._type != Item.T_FOLDER) { fileCount++; }
					}
					// Each file gives two paths, its new and old one, and each folder gives one,
					// its old path: 2 files and 1 folder give 3 + 2 = 5 slots.
					String[] paths = new String[len + fileCount];
					int index = 0;
					for (int i = 0; i < len; i++) {
						Item item = _items.get(i);
						if (item != null) {
							if (item._type != Item.T_FOLDER) {
								paths[index++] = _dstPath + item._name;
								paths[index++] = item._path;
							}
							else {
								paths[index++] = item._path;
							}
						}
					}
					_listener.notifyMTP(paths);
				}
			} catch (Throwable ignored) {
			}
		}
	}
}
