/*
 * Keeps the current set of chosen items and sets each Item's _selected flag to match its
 * membership, with _visible tracking whether the set is shown. canBeSend checks count, type and
 * size limits on the set.
 */
package com.velmevel.filebrowserblack.browse;

import java.util.ArrayList;

public class Selection {

	//============================================================================================
	//	VARIABLES
	//============================================================================================
	protected ArrayList<Item> _items = new ArrayList<Item>();
	/**
	 * True while items are held, except that addAll sets it even for an empty list.
	 */
	protected boolean _visible = false;

	//============================================================================================
	//	PUBLIC
	//============================================================================================
	//--------------------------------------------------------------------------------------------
	public int getItemsCount() { return _items == null ? 0 : _items.size(); }
	//--------------------------------------------------------------------------------------------
	public String getItemPath(int index) {
		String path = null;
		if (index >= 0 && _items != null && index < _items.size()) {
			Item item = _items.get(index);
			if (item != null) { path = item._path; }
		}
		return path;
	}

	public boolean canBeSend() {
		boolean result = false;
		if (_items != null) {
			int count = _items.size();
			// Passes only for at most 10 items, with no folders and none over 200,000,000 bytes;
			// an empty selection passes. Example: 3 files of 50,000,000 bytes give true.
			if (count <= 10) { // MAX 10 FILE
				for (int i = 0; i < count; i++) {
					Item item = _items.get(i);
					if (item != null && (item._type == Item.T_FOLDER || item._size > 200000000)) { // MAX 200 MB
						return result;
					}
				}
				result = true;
			}
		}
		return result;
	}

	//============================================================================================
	//	PROTECTED
	//============================================================================================
	//--------------------------------------------------------------------------------------------
	protected void clear() {
		// Flags are cleared before the list is emptied; otherwise those Items could never be added
		// again, since add refuses selected items.
		try {
			if (_items != null) {
				int len = _items.size();
				for (int i = 0; i < len; i++) {
					Item item = _items.get(i);
					if (item != null) {
						item._selected = false;
					}
				}
				_items.clear();
				_visible = false;
			}
		} catch (Throwable ignored) {}
	}


	//--------------------------------------------------------------------------------------------
	public void add(Item item) {
		// The _selected flag, not the path, blocks duplicates, so a second Item object with the
		// same path is still added.
		if (item != null && !item._selected) {
			_items.add(item);
			item._selected = true;
			_visible = true;
		}
	}

	//--------------------------------------------------------------------------------------------
	public void remove(Item item) {
		if (item != null) {
			try {
				item._selected = false;
				int len = _items.size();
				for (int i = 0; i < len; i++) {
					Item tmp = _items.get(i);
					// The item is found by identity rather than by path; its flag is cleared even
					// when it was not in the list.
					if (tmp  == item) {
						_items.remove(i);
						break;
					}
				}
				if (_items.size() <= 0) { _visible = false; }
			} catch (Throwable t) { t.printStackTrace(); }
		}
	}
	//--------------------------------------------------------------------------------------------
	public void addAll(ArrayList<Item> array) {
		if (array != null) {
			try {
				// The current contents are replaced, their flags cleared. _visible becomes true
				// even for an empty array.
				clear();
				int len = array.size();
				for (int i = 0; i < len; i++) {
					Item item = array.get(i);
					if (item != null) {
						item._selected = true;
						_items.add(item);
					}
				}
				_visible = true;
			} catch (Throwable t) { t.printStackTrace(); }
		}
	}
}
