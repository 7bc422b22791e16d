/*
 * Draws a horizontal selection bar on a Canvas and turns taps on it into menu ids. The bar holds
 * five items: back icon, select-all text, a spacer, and copy and delete icons. init measures and
 * loads the items, and setBounds stretches the spacer so the copy and delete icons sit against the
 * right edge. draw and hit both walk the items left to right, adding widths in the same way, so
 * drawn and hit positions match. handleTouchEvent records the pressed item on down and clears it
 * on movement, then reports a click to the listener on release.
 */
package com.velmevel.filebrowserblack;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.MotionEvent;

public class SelectHeader {
	
	//Menu Item Id
	public static final int SMENU_NONE = -1;
	public static final int SMENU_BACK = 201;
	public static final int SMENU_SELECT_ALL = 202;
	public static final int SMENU_COPY = 203;
	public static final int SMENU_DELETE = 204;

	/**
	 * Pixels a press may drift on either axis before it stops counting as a tap.
	 */
	protected int _scrollDelta = 20; 
	protected int _oldX = 0;
	protected int _oldY = 0; 
	protected boolean _isSelected = false;

	private Rect _bounds = new Rect();
	private Rect _tmpRct = new Rect();
	private TextPaint _paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private boolean _bHitted = false;
	private float _textSize = 10;
	private int _offset = 0;
	private int _textColor = 0xFF3B3B43;
	private int _activeTextColor = 0xFF3B3B43;
	private SelectMenuListener _listener = null;
	private float _scale = 1.0f;
	private int _hitItem = SMENU_NONE;
	private SelectMenuItem[] _items = new SelectMenuItem[5];
	private SelectMenuItem _midSpace = null;
	private int _rightOffset = 0;
	private int _imageWidth = 0;
	private int _imageHeight = 0;

	// Convert point to pixel
	protected float pointToPx(float point) {
		// At scale 1, 9 points gives 9 * 160 / 72 = 20 pixels.
		float result = point * 160.0f / 72.0f;
		result = result * _scale;
		return result;
	}

	/**
	 * The fields must be set before loadItems, because it measures text with _paint and adds
	 * _offset to every item width. A failure is printed and swallowed, which can leave some item
	 * slots null.
	 */
	public void init(Context context, int offset, int rightOffset, float textSize, int textColor, int activeColor) {
		try {
			_rightOffset = rightOffset;
			_offset = offset;
			_textSize = textSize;
			_textColor = textColor;
			_activeTextColor = activeColor;
			_paint.setTextSize(_textSize);
			_paint.setTypeface(Typeface.MONOSPACE);
			loadItems(context);
		} 
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public void setListener(SelectMenuListener listener) {
		_listener = listener;
	}

	public void setBounds(Rect rct) {
		_bounds.set(rct);

		// The spacer width depends on the bar width, so it must be recomputed whenever the bounds
		// change.
		setItemsBounds();
	} 

	public void draw(Canvas canvas) {
		int x = 0;
		int y = 0;
		int h = 0;
		int len, i;
		SelectMenuItem item;

		// Draw rect
		_paint.setColor(0xFFDDDDDD);
		_tmpRct.set(_bounds);
		canvas.drawRect(_tmpRct, _paint);

		_paint.setColor(0xFF949086);
		canvas.drawLine(_bounds.left, _bounds.bottom, _bounds.right, _bounds.bottom, _paint);

		// No save or restore is done here, so this clip stays on the canvas after draw returns.
		canvas.clipRect(_tmpRct, Region.Op.INTERSECT);

		// Draw items
		x = _bounds.left;
		y = _bounds.top;
		h = _bounds.height();

		_paint.setColor(_textColor);

		len = _items.length;
		for (i = 0; i < len; ++i) {
			item = _items[i];
			if (item == null)
				continue;
			if (item._isSpace == false) {
				// _tmpRct still has the bar's top and bottom, so this fills the full-height column
				// of the pressed item.
				if (item._id == _hitItem) {
					_tmpRct.left = x;
					_tmpRct.right = x + item._width;
					_paint.setColor(0xFF949086);
					canvas.drawRect(_tmpRct, _paint);
				}
				if (item._drawable != null) {
					try {
						// Every icon is centred using the close icon's size, which loadItems
						// stores in _imageWidth and _imageHeight.
						int dx = x + (item._width - _imageWidth) / 2;
						int dy = y + (h - _imageHeight) / 2;
						item._drawable.setBounds(dx, dy, dx + _imageWidth, dy + _imageHeight);
						item._drawable.draw(canvas);
					} 
					catch (Throwable e) {

					}
				}
				else if (item._text != null) {
					_paint.setColor(_textColor);
					int xx = x + (_offset / 2);
					// The baseline sits (h - textSize) / 2 above the bottom: with h = 40 and size
					// 20, yy = y + 30.
					int yy = y + (h - (int)((h - _textSize) / 2));
					canvas.drawText(item._text, xx, yy, _paint);
				}
			}
			// The x position advances for spacers too, so an item's position depends on its order
			// in the array.
			x += item._width;
		}
	}

	/**
	 * Scans the running widths and returns the id of the first item whose right edge is past x. A
	 * spacer, a point past the last item, or a point outside the bar gives SMENU_NONE. The bar's
	 * edges count as inside.
	 */
	protected int hit(int x, int y) {
		int hx = 0;
		int i = 0;
		int len = 0;
		SelectMenuItem item;

		if (x < _bounds.left || x > _bounds.right)
			return (SMENU_NONE);
		if (y < _bounds.top || y > _bounds.bottom)
			return (SMENU_NONE);

		hx = _bounds.left;
		len = _items.length;
		for (i = 0; i < len; ++i) {
			item = _items[i];
			if (item == null)
				continue;
			hx += item._width;
			if (x < hx) {
				if (item._isSpace) {
					return (SMENU_NONE);
				}
				else {
					return (item._id);
				}
			}
		}

		return (SMENU_NONE);
	}

	/**
	 * Returns true while a press that began inside the bar is active, so the caller consumes those
	 * events. A press that began outside is ignored.
	 */
	public boolean handleTouchEvent(MotionEvent event) {
		boolean ret = false;
		int x = -1;
		int y = -1;
		int xx, yy;
		int hitItem;
		int action;

		try {
			action = event.getActionMasked();
			x = (int)event.getX();
			y = (int)event.getY();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				_isSelected = false;
				_hitItem = SMENU_NONE;
				if (_bounds.contains(x, y)) {
					_isSelected = true;
					_oldX = x;
					_oldY = y;
					_hitItem = hit(_oldX, _oldY);

					if (_listener != null) {
						_listener.doredraw();
					}				
				}
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_OUTSIDE:
			case MotionEvent.ACTION_POINTER_UP:
				break;

			case MotionEvent.ACTION_UP:
				if (_isSelected) {
					// This skips SMENU_NONE (-1), so a press on the spacer, or one cleared by
					// movement, never clicks.
					if (_hitItem >= 0) {
						if (_bounds.contains(x, y)) {
							// This is recomputed from the press point, not the release point. The
							// release only has to fall somewhere inside the bar.
							hitItem = hit(_oldX, _oldY);
							if (_hitItem == hitItem && _listener != null) {
								_listener.onSelectMenuItemClick(_hitItem);
							}
						}
					}
					_hitItem = SMENU_NONE;
					if (_listener != null) {
						_listener.doredraw();
					}				
					ret = true;
				}
				break;

			case MotionEvent.ACTION_BUTTON_PRESS:
			case MotionEvent.ACTION_BUTTON_RELEASE:
				break;

			case MotionEvent.ACTION_CANCEL:
				if (_isSelected) {
					_isSelected = false;
					_hitItem = SMENU_NONE;
					if (_listener != null) {
						_listener.doredraw();
					}				
					ret = true;
				}
				break;

			// Drifting past _scrollDelta cancels the click but keeps _isSelected, so the rest of
			// the gesture is still consumed. No redraw is requested, so the highlight stays until
			// release.
			case MotionEvent.ACTION_MOVE:
				if (_isSelected) {
					xx = x - _oldX;
					if (xx < 0)
						xx = -xx;
					if (xx > _scrollDelta) {
						_hitItem = SMENU_NONE;
						break;
					}
					yy = y - _oldY;
					if (yy < 0)
						yy = -yy;
					if (yy > _scrollDelta) {
						_hitItem = SMENU_NONE;
						break;
					}
				}
				break;

			case MotionEvent.ACTION_HOVER_ENTER:
			case MotionEvent.ACTION_HOVER_EXIT:
			case MotionEvent.ACTION_HOVER_MOVE:
				break;

			case MotionEvent.ACTION_SCROLL:
				break;
			}
			if (_isSelected) {
				ret = true;
			}
		} 
		catch (Throwable e) {
			// If handling throws, the event is reported as consumed.
			ret = true;
		}
		return (ret);
	}

	public int getBottom() {
		if (_bounds == null)
			return -1;
		return _bounds.bottom;
	}

	public int getHeight() {
		if (_bounds == null)
			return 0;
		return _bounds.height();
	}

	private void loadItems(final Context context) {
		SelectMenuItem item;
		Resources rs;
		try {
			rs = context.getResources();
			if (rs == null)
				return;
			// Load items
			item = new SelectMenuItem();
			item._drawable = rs.getDrawable(R.drawable.close);
			item._text = rs.getString(R.string.smenu_back);
			item._isSpace = false;
			// An icon item's width is the icon width plus the _offset padding. The back icon's
			// size becomes the shared drawing size for all icons.
			item._width = item._drawable.getIntrinsicWidth() + _offset;
			_imageWidth = item._drawable.getIntrinsicWidth();
			_imageHeight = item._drawable.getIntrinsicHeight();
			item._id = SMENU_BACK;
			_items[0] = item;

			item = new SelectMenuItem();
			item._drawable = null;
			item._text = rs.getString(R.string.smenu_select_all);
			item._isSpace = false;
			_paint.setTextSize(_textSize);
			_paint.setTypeface(Typeface.MONOSPACE);
			_paint.getTextBounds(item._text, 0, item._text.length(), _tmpRct);
			// draw starts the text at x + _offset / 2, splitting the padding evenly on both sides
			// of the measured text.
			item._width = _tmpRct.width() + _offset;
			item._id = SMENU_SELECT_ALL;
			_items[1] = item;

			item = new SelectMenuItem();
			item._drawable = null;
			item._text = "";
			item._isSpace = true;
			item._width = 0;
			item._id = SMENU_NONE;
			_items[2] = item;
			// The spacer is kept as a reference so setItemsBounds can resize it later.
			_midSpace = item;

			item = new SelectMenuItem();
			item._drawable = rs.getDrawable(R.drawable.copy);
			item._text = rs.getString(R.string.smenu_copy);
			item._isSpace = false;
			item._width = item._drawable.getIntrinsicWidth() + _offset;
			item._id = SMENU_COPY;
			_items[3] = item;

			item = new SelectMenuItem();
			item._drawable = rs.getDrawable(R.drawable.delete);
			item._text = rs.getString(R.string.smenu_delete);
			item._isSpace = false;
			item._width = item._drawable.getIntrinsicWidth() + _offset;
			item._id = SMENU_DELETE;
			_items[4] = item;

			setItemsBounds();
		} 
		catch (Throwable t) {
			t.printStackTrace();
		}
	}

	// The middle spacer takes the width left over by the other items
	private void setItemsBounds() {
		// With a bar width of 480, other items totalling 300 and _rightOffset 20, the spacer gets
		// 160. If the result is negative it is set to 0, and the items then run past the bar and
		// are clipped.
		int len =0, i = 0;
		int itemswidth=0;
		int space = 0;
		SelectMenuItem item;

		try {
			if (_midSpace != null) {
				len = _items.length;
				for (i = 0; i < len; ++i) {
					item = _items[i];
					if (item == null || item == _midSpace)
						continue;
					itemswidth += item._width;
				}
				space = _bounds.width() - itemswidth;
				space = space - _rightOffset;
				if (space < 0)
					space = 0;
				_midSpace._width = space;
			}
		} 
		catch (Throwable t) {
		}
	}

	/**
	 * One slot in the bar. Space items draw nothing and never report a hit.
	 */
	static class SelectMenuItem {
		public int _id;
		public String _text;
		public Drawable _drawable;
		public int _width;
		public boolean _isSpace;

		public SelectMenuItem() {
			_id = -1;
			_text = null;
			_drawable = null;
			_width = 0;
			_isSpace = false;
		}
	}

	/**
	 * The listener is asked to redraw when press state changes, and it receives one of the SMENU_
	 * ids on a click.
	 */
	public interface SelectMenuListener {
		public void onSelectMenuItemClick(int id);
		public void doredraw();
	}
}
