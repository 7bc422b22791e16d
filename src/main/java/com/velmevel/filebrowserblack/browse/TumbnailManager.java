/*
 * Builds small preview bitmaps for picture and movie items on a background thread and caches up to
 * 150 of them for the list to draw. The UI thread calls addToQueue or start; a worker then walks
 * the queue, makes each bitmap, and merges results into the cache three at a time. The cache is
 * keyed by the index each Item stores in _tumbnailIndex, and getTumbnail checks that index against
 * the stored item's identity. When a pass ends the queue is cleared, the worker slot is freed and
 * the listener is asked to redraw.
 */
package com.velmevel.filebrowserblack.browse;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.velmevel.filebrowserblack.FBBlack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class TumbnailManager {
	
	/**
	 * Called once at the end of each worker pass, on the worker thread.
	 */
	public static interface TumbnailListener {
		void redraw();
	}

	/**
	 * getTumbnail uses _item to check that an index still belongs to the asking item.
	 */
	static class TumbInfo {
		protected Item _item = null;
		protected Bitmap _tumb = null;
	}
	
	/**
	 * When a merge would exceed this, the oldest entries are dropped.
	 */
	protected static final int MAX_TUMBNAILS = 150;
	
	//tumbnails array
	protected ArrayList<TumbInfo> _tumbs = new ArrayList<TumbInfo>();
	
	//queue
	protected ArrayList<Item> _queue = new ArrayList<Item>();
	
	/**
	 * The worker merges after every three bitmaps, so new thumbnails appear in groups.
	 */
	protected static final int NEW_TUMBS_SIZE = 3;
	//new tumbnails array
	protected Bitmap[] _newTumbs = new Bitmap[NEW_TUMBS_SIZE];
	/**
	 * Filled in step with _newTumbs; _newTumbsSize counts used slots, from 0 to 3.
	 */
	protected Item[] _newTumbsItems = new Item[NEW_TUMBS_SIZE];
	protected int _newTumbsSize = 0;
	
	//tumbnail size
	protected int _tumbnailWidth = 10;
	/**
	 * Used only until setTumbnailSize sets the real size.
	 */
	protected int _tumbnailHeight = 10;
	
	//listener
	protected TumbnailListener _listener = null;
	
	/**
	 * Non-null while a worker pass runs; a new worker is started only when this is null.
	 */
	private TumbnailsThread _thread = null;
	/**
	 * Reused for every decode, so inSampleSize is set before each decodeFile call.
	 */
	private BitmapFactory.Options _opts = new BitmapFactory.Options();
	
	//activity
	private WeakReference<FBBlack> _activityRef = null;
	
	/**
	 * A weak reference, so the manager does not keep the activity alive; passing null clears it.
	 */
	public void setActivity(final FBBlack activity) {
		_activityRef = null;
		if (activity != null) {
			_activityRef = new WeakReference<FBBlack>(activity);
		}
	}
	
	protected FBBlack getActivity() {
		// Null once the activity is collected; image thumbnails are then decoded without the
		// stored-thumbnail lookup.
		return (_activityRef == null) ? null : _activityRef.get();
	}

	protected void setListener(final TumbnailListener listener) {
		_listener = listener;
	}

	/**
	 * Duplicates are checked by identity, and only while the queue holds 100 or fewer items. Past
	 * that the whole queue is dropped before adding. A worker is started here only once more than
	 * 10 items are waiting. The queue is locked while it is changed or read, since the UI thread
	 * fills it while the worker reads it.
	 */
	public void addToQueue(final Item item, final boolean startTumbThread) {
		if (item != null) {
			synchronized (_queue) {
				final int n = _queue.size();
				if (n <= 100) {
					//avoid duplicates
					for (int i = 0; i < n; i++) {
						final Item itemQ = _queue.get(i);
						if (itemQ == item) {
							return;
						}
					}
				} else {
					clearQueue();
				}
				_queue.add(item);
			}
			
			if (startTumbThread && _thread == null) {
				if (_queue.size() > 10) {
					createTumbs();
				}
			}
		}
	}

	public void clearQueue() {
		synchronized (_queue) {
			if (_queue.size() > 0) {
				_queue.clear();
			}
		}
	}

	/**
	 * Affects only thumbnails made after the call; cached ones keep their size.
	 */
	public void setTumbnailSize(final int tumbnailWidth, final int tumbnailHeight) {
		_tumbnailWidth = tumbnailWidth;
		_tumbnailHeight = tumbnailHeight;
	}
	
	/**
	 * Types other than picture and movie give null, which is still cached, so getTumbnail returns
	 * null for them.
	 */
	protected Bitmap createTumbnail(final FBBlack activity, final Item item) {
		//returns tumbnail
		Bitmap bmp = null;
		if (item != null) {
			if (item._type == Item.T_PICTURE) {
				bmp = createImageTumbnail(activity, item._path, item);
			} else if (item._type == Item.T_MOVIE) {
				bmp = createVideoTumbnail(item._path);
			}
		}
		return (bmp);
	}
	
	protected Bitmap createImageTumbnail(final FBBlack activity, final String path, final Item item) {
		Bitmap bmp = null;
		if (path != null) {
			String pathToLoad = path;
			boolean gotTumb = false;

			//scale image
			int scale = 1;
			// Larger files get a larger sample size, so fewer pixels are decoded: 600,000 bytes
			// gives 20, 10,000 bytes gives 1 (full size).
			if (item._size > 1000000) {
				scale = 30;
			} else if (item._size > 500000) {
				scale = 20;
			} else if (item._size > 22000) {
				scale = 5;
			}
			
			//check thumbnail for better performance
			if (activity != null) {
				// A stored thumbnail is already small, so it is decoded at full scale.
				final String tumbPath = activity.getThumbnailPath(path);
				if (tumbPath != null) {
					gotTumb = true;
					pathToLoad = tumbPath;
					scale = 1;
				}
			}
			
			//decode
            _opts.inJustDecodeBounds = false;
	        _opts.inSampleSize = scale;
        	if (gotTumb) {
        		//thumbnail might be not available to us - try normal load
	        	try {
	        		// Failures here are ignored so the original file can be tried next.
	        		bmp = BitmapFactory.decodeFile(pathToLoad, _opts);
	        	} catch (Throwable tr) {}
        		if (bmp == null) {
        			//failed with thumbnail - try real image
        			if (item._size > 1000000) {
        				scale = 30;
        			} else if (item._size > 500000) {
        				scale = 20;
        			} else if (item._size > 22000) {
        				scale = 5;
        			}
        	        _opts.inSampleSize = scale;
        	        pathToLoad = path;
        	        // Not wrapped in try, so a throw here ends the whole pass through
        	        // createTumbsPrv's catch.
        	        bmp = BitmapFactory.decodeFile(pathToLoad, _opts);
        		}
        	} else {
        		//load real image
        		bmp = BitmapFactory.decodeFile(pathToLoad, _opts);
        	}
	        
	        //scale
	        if (bmp != null) {
		        final Bitmap bmp0 = bmp;
		        // The full decode is recycled once the sized thumbnail has been cut from it.
		        bmp = ThumbnailUtils.extractThumbnail(bmp0, _tumbnailWidth, _tumbnailHeight);
		        bmp0.recycle();
	        }
		}
		return (bmp);
	}

	protected Bitmap createVideoTumbnail(final String path) {
		Bitmap bmp = null;
		if (path != null) {
			// Takes a small frame from the video, then sizes it like images.
			final Bitmap bmpe = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
			if (bmpe != null) {
				bmp = ThumbnailUtils.extractThumbnail(bmpe, _tumbnailWidth, _tumbnailHeight);
				bmpe.recycle();
			}
		}
		return (bmp);
	}
	
	/**
	 * Unlike addToQueue, starts a worker for any non-empty queue.
	 */
	public void start() {
		if (_thread == null && _queue.size() > 0) {
			createTumbs();
		}
	}

	/**
	 * Holds the manager's lock, which a worker keeps for its whole pass, so this waits until a
	 * running pass has finished.
	 */
	protected synchronized void createTumbs() {
		//creates tumbnails
		try {
			if (_queue.size() > 0) {
				_thread = new TumbnailsThread();
				_thread.start();
			}
		} catch (Throwable ex) {
		}
	}
	
	/**
	 * Runs on the worker; the size is read on each loop, so items added during the pass are still
	 * handled.
	 */
	protected void createTumbsPrv() {
		try {
			resetNewTumbs();
			
			final FBBlack activity = getActivity();
			//process queue
			for (int i = 0; i < _queue.size(); i++) {
				final Item item;
				synchronized (_queue) {
					// The queue may have been cleared since the loop test, so the index is checked
					// again under the lock.
					item = i < _queue.size() ? _queue.get(i) : null;
				}
				if (item != null) {
					//load image
					final Bitmap bmp = createTumbnail(activity, item);
					
					//add to tumbnails
					addToNewTumbs(item, bmp);
					
					try {
						TumbnailsThread.sleep(5);
					} catch (Throwable ex) {}
					
					// Merge once the three slots are full, before addToNewTumbs would go past the
					// array.
					if (_newTumbsSize >= _newTumbs.length) {
						mergeNewTumbnails();
						resetNewTumbs();
					}
				}
			}
			
			//merge the rest
			mergeNewTumbnails();
			
		} catch (Throwable ex) {
		}
	}

	/**
	 * Example: 149 cached plus 3 new gives 152, so 2 are deleted; entries 2 to 148 get indexes 0
	 * to 146 and the new ones 147 to 149. A new list is assigned in one step when trimming, so
	 * getTumbnail sees either the old list or the whole new one.
	 */
	protected void mergeNewTumbnails() {
		//merge with old tumbnails
		if (_newTumbsSize > 0) {
			final int currSize = _tumbs.size();
			int deleteCount = 0;
			int resultSize = currSize + _newTumbsSize;
			if (resultSize > MAX_TUMBNAILS) {
				deleteCount = resultSize - MAX_TUMBNAILS;
				resultSize -= deleteCount;
			}
			if (deleteCount > 0) {
				//clean tumbnails
				final ArrayList<TumbInfo> newTumbs = new ArrayList<TumbInfo>(resultSize);
				int i;
				for (i = 0; i < deleteCount; i++) {
					final TumbInfo tumbOld = _tumbs.get(i);
					if (tumbOld != null && tumbOld._item != null) {
						// -1 makes getTumbnail report no thumbnail for dropped items.
						tumbOld._item._tumbnailIndex = -1;
					}
				}
				//add existing tumbs
				int ix = 0;
				for (i = deleteCount; i < currSize; i++) {
					final TumbInfo tumbOld = _tumbs.get(i);
					if (tumbOld != null && tumbOld._item != null) {
						newTumbs.add(tumbOld);
						tumbOld._item._tumbnailIndex = ix;
						ix++;
					}
				}
				//add new tumbs
				for (i = 0; i < _newTumbsSize; i++) {
					final TumbInfo tumb = new TumbInfo();
					tumb._item = _newTumbsItems[i];
					tumb._tumb = _newTumbs[i];
					if (tumb._item != null) {
						newTumbs.add(tumb);
						tumb._item._tumbnailIndex = ix;
						ix++;
					}
				}
				_tumbs = newTumbs;
			} else {
				//add new tumbs
				int ix = currSize;
				for (int i = 0; i < _newTumbsSize; i++) {
					final TumbInfo tumb = new TumbInfo();
					tumb._item = _newTumbsItems[i];
					tumb._tumb = _newTumbs[i];
					if (tumb._item != null) {
						_tumbs.add(tumb);
						tumb._item._tumbnailIndex = ix;
						ix++;
					}
				}
			}
		}
	}
	
	public Bitmap getTumbnail(final Item item) {
		if (item != null) {
			// One read of the list, which the worker may replace meanwhile.
			final ArrayList<TumbInfo> tumbs = _tumbs;
			final int i = item._tumbnailIndex;
			final int size = tumbs.size();
			// A stale index from a trimmed list fails the range or identity check and gives null.
			if (i >= 0 && i < size) {
				final TumbInfo tumb = tumbs.get(i);
				if (tumb != null && tumb._item == item) {
					return (tumb._tumb);
				}
			}
		}
		return (null);
	}
	
	/**
	 * After a refresh the list holds new Item objects; each one found equal to a cached item takes
	 * over its index, and the cache entry is pointed at the new object so getTumbnail's identity
	 * check passes.
	 */
	protected void updateTumbnailAfterRefresh(final ArrayList<Item> rootList) {
		//see if we have old tumbnails for the refreshed items
		try {
			if (rootList != null && _tumbs != null) {
				final int m = _tumbs.size();
				if (m > 0) {
					final int n = rootList.size();
					for (int i = 0; i < n; i++) {
						final Item item = rootList.get(i);
						if (item != null) {
							//compare with old tumbnails
							for (int j = 0; j < m; j++) {
								final TumbInfo tumb = _tumbs.get(j);
								if (tumb != null) {
									if (item.isEqualTo(tumb._item)) {
										//copy tumb index
										item._tumbnailIndex = tumb._item._tumbnailIndex;
										//update item ref in tumb
										tumb._item = item;
									}
								}
							}
						}
					}
				}
			}
		} catch (Throwable ex) {
		}
	}
	
	/**
	 * Runs on the worker thread; items still queued here are dropped.
	 */
	protected void endOfCreateTumbs() {
		try {
			clearQueue();
			_thread = null;
			if (_listener != null) {
				_listener.redraw();
			}
			System.gc();
		} catch (Throwable ex) {
		}
	}
	
	/**
	 * Callers must merge and reset before the count reaches 3.
	 */
	protected void addToNewTumbs(final Item item, final Bitmap bmp) {
		_newTumbs[_newTumbsSize] = bmp;
		_newTumbsItems[_newTumbsSize] = item;
		_newTumbsSize++;
	}
	
	/**
	 * Resets the count and drops the slot references to items and bitmaps.
	 */
	protected void resetNewTumbs() {
		final int size = _newTumbs.length;
		_newTumbsSize = 0;
		for (int i = 0; i < size; i++) {
			_newTumbs[i] = null;
			_newTumbsItems[i] = null;
		}
	}

	public boolean isQueueFull() {
		return (_queue != null && _queue.size() >= 0);
	}

	protected class TumbnailsThread extends Thread {
		public TumbnailsThread() {
			super(new CreateTumbnailsRunnable());
		}
	}
	
	protected class CreateTumbnailsRunnable implements Runnable {
		public CreateTumbnailsRunnable() {
		}
		@Override
		public void run() {
			// The lock is held for the whole pass, and endOfCreateTumbs runs even when
			// createTumbsPrv throws.
			synchronized (TumbnailManager.this) {
				try {
					createTumbsPrv();
				} catch (Throwable ex) {}
				endOfCreateTumbs();
			}
		}
	}

}
