/*
 * Deletes chosen files and folders: a lone file directly on the caller's thread, anything else on
 * a new worker thread. deleteSelection chooses the path. For the worker path it hands the
 * selection's items to a new Delete, whose thread runs deletePrv over them and then
 * endOfDeleteThread, which reports to the listener. Folders are emptied depth first before being
 * removed, and symbolic links are deleted as entries without being followed. Failure of any item
 * is recorded in the per-instance _failed flag.
 */
package com.velmevel.filebrowserblack.browse;

import java.io.File;
import java.util.ArrayList;

public class Delete {


	/**
	 * On the worker path every callback is made from the worker thread; on the single-file path,
	 * from the caller of deleteSelection.
	 */
	public interface DeleteListener {
		void onDeleteFinish();

		void onDeleteError();

		void notifyMTP(String[] paths);
	}

	protected ArrayList<Item> _items = new ArrayList<Item>();
	protected DeleteListener _listener = null;
	/**
	 * Set when any item's delete returns false; deleteSelection creates a fresh Delete per call,
	 * so there it starts false.
	 */
	protected boolean _failed = false;

	private DeleteThread _deleteThread = null;

	//============================================================================================
	//	PUBLIC
	//============================================================================================
	protected Delete() {
	}

	//--------------------------------------------------------------------------------------------
	protected void setListener(DeleteListener listener) {
		_listener = listener;
	}

	//--------------------------------------------------------------------------------------------
	protected void setItems(Selection selection) {
		// Replaces any earlier items and drops null ones; the same Item objects are kept.
		_items.clear();
		if (selection != null && selection._items != null) {
			int len = selection._items.size();
			for (int i = 0; i < len; i++) {
				Item item = selection._items.get(i);
				if (item != null) {
					_items.add(item);
				}
			}
		}
	}

	//--------------------------------------------------------------------------------------------
	protected synchronized void start() {
		try {
			_deleteThread = new DeleteThread();
			_deleteThread.start();
		} catch (Throwable ignored) {
		}
	}

	//============================================================================================
	//	PROTECTED
	//============================================================================================
	protected synchronized void endOfDeleteThread() {
		try {
			_deleteThread = null;
			// onDeleteFinish fires for every run, followed by onDeleteError when any item failed;
			// the notifyMTP paths then cover every item, deleted or not.
			if (_listener != null) {
				_listener.onDeleteFinish();
				if (_failed) {
					_listener.onDeleteError();
				}
			}
			notifyMTPOnDelete(_listener, _items);
			System.gc();
		} catch (Throwable ignored) {
		}
	}

	//--------------------------------------------------------------------------------------------
	public synchronized void deletePrv() {
		try {
			if (_items != null) {
				int len = _items.size();
				for (int i = 0; i < len; i++) {
					Item item = _items.get(i);
					if (!deleteItem(item)) {
						_failed = true;
					}
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	//--------------------------------------------------------------------------------------------
	public static void deleteSelection(Selection selection, DeleteListener listener) {
		if (selection != null) {
			try {
				// A lone file is deleted at once on the calling thread, with the notifyMTP paths
				// sent before onDeleteFinish; a lone folder or several items go to a worker.
				if (selection._items.size() == 1) {
					Item item = selection._items.get(0);
					if (item._type != Item.T_FOLDER) {
						// With a null listener the delete still happens, but neither branch
						// reports it.
						if (deleteFile(item) && listener != null) {
							notifyMTPOnDelete(listener, selection._items);
							listener.onDeleteFinish();
						} else if (listener != null) {
							listener.onDeleteError();
						}
						return;
					}
				}
				Delete del = new Delete();
				del.setListener(listener);
				del.setItems(selection);
				del.start();
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	//--------------------------------------------------------------------------------------------
	protected static boolean deleteItem(Item item) {
		boolean result = false;
		if (item != null) {
			// Any throw during the delete counts as a failure.
			try {
				if (item._type == Item.T_FOLDER) {
					result = deleteFolder(item);
				} else {
					result = deleteFile(item);
				}
			} catch (Throwable ignored) {
			}
		}
		return result;
	}

	//--------------------------------------------------------------------------------------------
	protected static boolean deleteFile(Item item) {
		boolean result = false;
		if (item != null && item._type != Item.T_FOLDER) {
			String path = item._path;
			if (path != null) {
				File file = new File(path);
				result = file.delete();
			}
		}
		return result;
	}

	//--------------------------------------------------------------------------------------------
	protected static boolean deleteFolder(Item item) {
		boolean result = false;
		if (item != null && item._type == Item.T_FOLDER) {
			String path = item._path;
			if (path != null) {
				path += "/";
				File dir = new File(path);
				// A folder that no longer exists yields false, so deletePrv marks the run as
				// failed.
				if (dir.exists()) {
					String[] files = isLink(dir) ? null : dir.list();
					// list() returns null when the path is not a readable directory. In that case,
					// and for a link, which is not followed, a direct delete is tried.
					if (files == null) {
						result = dir.delete();
					}
					else {
						// Member results are ignored; the final dir.delete fails if anything was
						// left, since File.delete removes only empty folders, so the result covers
						// the whole tree.
						int len = files.length;
						for (int i = 0; i < len; i++) {
							String filePath = path + files[i];
							File file = new File(filePath);
							if (file.isDirectory()) {
								deleteDirAndMembers(file, filePath);
							}
							else {
								file.delete();
							}
						}
						result = dir.delete();
					}
				}
			}
		}
		return result;
	}

	//--------------------------------------------------------------------------------------------
	protected static boolean deleteDirAndMembers(File dir, String path) {
		boolean result = false;
		String dirPrefix = path + "/";
		// The same walk as deleteFolder, one level down; a link is removed itself, never its
		// target's contents.
		String[] files = isLink(dir) ? null : dir.list();
		if (files == null) {
			result = dir.delete();
		}
		else {
			int len = files.length;
			for (int i = 0; i < len; i++) {
				String filePath = dirPrefix + files[i];
				File file = new File(filePath);
				if (file.isDirectory()) {
					deleteDirAndMembers(file, filePath);
				} else {
					file.delete();
				}
			}
			result = dir.delete();
		}
		return result;
	}

	//--------------------------------------------------------------------------------------------
	/** A symbolic link names its target, which lies outside the selection. */
	protected static boolean isLink(File file) {
		try {
			// The parent is resolved first, so only the last path element can differ: for a link,
			// the canonical form points at the target while the absolute form keeps the link's own
			// name. A path with no parent throws, which is caught and treated as not a link.
			File inParent = new File(file.getParentFile().getCanonicalFile(), file.getName());
			return !inParent.getCanonicalFile().equals(inParent.getAbsoluteFile());
		} catch (Throwable ignored) {
			return false;
		}
	}

	//--------------------------------------------------------------------------------------------
	protected static void notifyMTPOnDelete(DeleteListener listener, ArrayList<Item> items) {
		if (listener != null && items != null) {
			try {
				int len = items.size();
				if (len > 0) {
					// One slot per item in list order; a null item leaves a null slot.
					String[] paths = new String[len];
					for (int i = 0; i < len; i++) {
						Item item = items.get(i);
						if (item != null) {
							paths[i] = item._path;
						}
					}
					listener.notifyMTP(paths);
				}
			} catch (Throwable ignored) {
			}
		}
	}

	//============================================================================================
	//	THREADS
	//============================================================================================
	protected class DeleteThread extends Thread {
		public DeleteThread() {
			super(new DeleteRunnable());
		}
	}

	//============================================================================================
	//	RUNNABLES
	//============================================================================================
	protected class DeleteRunnable implements Runnable {
		@Override
		public void run() {
			try {
				// endOfDeleteThread runs even if deletePrv throws.
				deletePrv();
			} catch (Throwable ignored) {
			}
			endOfDeleteThread();
		}
	}
}
