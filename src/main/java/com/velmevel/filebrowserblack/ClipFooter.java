/*
 * Draws a one-row footer bar for a pending clipboard action and turns taps on it into action ids.
 * init or reloadItems builds three items from the clipboard, measuring each label with a monospace
 * paint: a cancel label, a middle space that shows the clipboard item count, and a copy-here or
 * move-here label. setBounds then stretches the middle space to fill the width left over. draw
 * lays the items out left to right from those widths, hit and handleTouchEvent use the same widths
 * to map a tap back to an id for ClipMenuListener, and drawWorking paints a moving progress block
 * with a message instead.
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

import com.velmevel.filebrowserblack.browse.Clipboard;

public class ClipFooter 
{
	/**
	 * Pixel distance a finger may travel from the down point on either axis before the pending
	 * item tap is dropped.
	 */
	protected int 	_scrollDelta  = 20;
	protected int _oldX = 0,_oldY = 0;
	protected boolean _isSelected = false;
	
	/**
	 * Callers get the id of a tapped action, and doredraw whenever the pressed highlight changes
	 * so they can repaint.
	 */
	public static interface ClipMenuListener
	{
		void onClipMenuItemClick(int resId);
		void doredraw();
	}
	
	public static final int FMENU_NONE 			= -1;
	public static final int FMENU_CANCEL 		= 301;
	public static final int FMENU_COPY 			= 303;
	public static final int FMENU_MOVE 			= 304;

	
	/**
	 * One slot in the bar; _width is its pixel width, the label width plus _offset for text items,
	 * or the leftover width for the space item.
	 */
	static class FooterMenuItem
	{
		public int _id					= FMENU_NONE;
		public String 		_text 		= null;
		public Drawable		_drawable 	= null;
		public int			_width 		= 0;
		public boolean		_isSpace = false;
	}
	
	private Rect _bounds 					= new Rect();
	private Rect _tmpRct					= new Rect();
	private TextPaint _paint				= new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private boolean _bHitted				= false;
	private float _textSize					= 10;
	private int _offset 					= 0;
	private int	_textColor					= 0xFF3B3B43;
	private int _activeTextColor			= 0xFF3B3B43;
	private ClipMenuListener _listener		= null;
	private float _scale					= 1.0f;
	
	/**
	 * Id of the item pressed on the last down event, FMENU_NONE when nothing is pressed; draw
	 * highlights it and handleTouchEvent fires it on up.
	 */
	private int _hitItem					= FMENU_NONE;
	
	/**
	 * Three fixed slots: cancel, middle space, then copy or move; null slots are skipped when
	 * drawing and hit-testing.
	 */
	private FooterMenuItem[] _items			= new FooterMenuItem[3];
	private FooterMenuItem   _midSpace		= null;
	private int _rightOffset				= 0;
	private int _imageWidth					= 0;
	private int _imageHeight				= 0;
	private int _itemsNum					= 0;
	private String _itemText				= "";
	private String _itemsText				= "";
	private String _workingText				= "";
	/**
	 * Frame counter for drawWorking, advanced by one per call.
	 */
	private int _animeStep					= 0;
	
	public ClipFooter()
	{
		
	}
	
	/**
	 * Converts points to pixels at 160 per 72, then applies _scale; for example 9 points gives 20
	 * pixels at scale 1.
	 */
	protected float pointToPx(float point)
	{
		final float result = (160 * point) / 72;
		return result * _scale;
	}
	
	/**
	 * offset is the horizontal padding added to each label's width, half of it drawn left of the
	 * text; rightOffset is kept free at the right end. If resources are null no items are built.
	 */
	public void init(Context context,Clipboard clip,int offset,int rightOffset,float textSize,int textColor,int activeColor)
	{
		try
		{
			_rightOffset 		= rightOffset;
			_offset 			= offset;
			_textSize 			= textSize;
			_textColor 			= textColor;
			_activeTextColor 	= activeColor;
			_paint.setTextSize(_textSize);
			_paint.setTypeface(Typeface.MONOSPACE);
			
			final Resources rs = context.getResources();
			if (rs != null)
			{
				_itemText 	= rs.getString(R.string.item);
				_itemsText 	= rs.getString(R.string.items);
				_workingText 	= rs.getString(R.string.writing);
				
				this.loadItems(context, clip);
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	public void reloadItems(Context context,Clipboard clip)
	{
		try
		{
			this.loadItems(context, clip);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	public void setListener(ClipMenuListener listener)
	{
		_listener = listener;
	}
	
	/**
	 * The middle space width depends on the bounds, so it is recomputed here on every resize.
	 */
	public void setBounds(Rect rct)
	{
		_bounds.set(rct);
		
		this.setItemsBounds();
	}
	
	/**
	 * Fills the bar background and clips the canvas to it; the clip stays on the canvas after this
	 * returns.
	 */
	public void draw(Canvas canvas)
	{
		_paint.setColor(0xFF3B3B43);
		_tmpRct.set(_bounds);
		canvas.drawRect(_tmpRct, _paint);
		canvas.clipRect(_tmpRct,Region.Op.INTERSECT);
		
		int cx = _bounds.left;
		int cy = _bounds.top;
		
		_paint.setColor(_textColor);
		final int bh = _bounds.height();
		
		final int count = _items.length;
		FooterMenuItem item = null;
		
		for (int i=0;i<count;i++)
		{
			item = _items[i];
			
			if (item != null)
			{
				if (item._isSpace == false)
				{
					// The count text's measure may have left other bounds in _tmpRct, so the bar's
					// top and bottom are set again.
					if (item._id == _hitItem)
					{
						_tmpRct.set(cx, _bounds.top, cx + item._width, _bounds.bottom);
						_paint.setColor(0xFF5E5E5E);
						canvas.drawRect(_tmpRct, _paint);
					}
					
					if (item._drawable != null)
					{
						try
						{
							// Icons are centered in their slot, using one shared _imageWidth and
							// _imageHeight for all items.
							final int x2 = cx + ((item._width - _imageWidth) / 2);
							final int y3 = cy + (bh - _imageHeight) / 2;
							item._drawable.setBounds(x2,y3,x2 + _imageWidth,y3 + _imageHeight);
							item._drawable.draw(canvas);
						}
						catch(Throwable t)
						{
							
						}
					}
					else if (item._text != null)
					{
						_paint.setColor(0xFFDDDDDD);
						// Places the baseline so the text sits vertically centered: with a 40 px
						// bar and text size 20, h2 is 10 and the baseline lands 30 px below the
						// top.
						final int h2 = (int)((bh - _textSize) / 2);
						canvas.drawText(item._text, cx + (_offset / 2), cy + bh - h2, _paint);
					}
				}
				else
				{
					// the middle space shows the number of clipboard items
					if (_itemsNum > 0)
					{
						// For example 3 items gives "3 " followed by the plural string, 1 item the
						// singular one.
						String str = _itemsNum + " ";
						if (_itemsNum > 1)
							str += _itemsText;
						else
							str += _itemText;
						
						_paint.getTextBounds(str,0,str.length(),_tmpRct);
						// Centered in the middle space; if the text is wider than the space, px
						// lands left of the slot.
						int px = cx + ((item._width - _tmpRct.width()) / 2);
						final int h2 = (int)((bh - _textSize) / 2);
						canvas.drawText(str, px, cy + bh - h2, _paint);
					}
				}
				
				cx += item._width;
			}
		}
		
		
	}
	
	public void drawWorking(Canvas canvas,String filename)
	{
		_paint.setColor(0xFF3B3B43);
		_tmpRct.set(_bounds);
		canvas.drawRect(_tmpRct, _paint);
		canvas.clipRect(_tmpRct,Region.Op.INTERSECT);
		
		// The progress block is an eighteenth of the bar wide and moves a twenty-fifth of it per
		// call, at least 2 px. For a 500 px bar the block is 27 px and the step 20; once x reaches
		// 480 the counter resets, so the block cycles through 25 positions.
		final int w = _bounds.width() / 18;
		int x = _bounds.left;
		
		// moving progress bar, restarts once it reaches the right edge
		int step = _bounds.width() / 25;
		if (step < 2)
			step = 2;
		x += _animeStep * step;
		_animeStep++;
		
		if (x + step >= _bounds.right)
			_animeStep = 0;
		
		_tmpRct.top 		= _bounds.top;
		_tmpRct.bottom 		= _bounds.bottom;
		_tmpRct.left		= x;
		_tmpRct.right 		= x + w;
		_paint.setColor(0x99949086);
		canvas.drawRect(_tmpRct, _paint);
		
		int cx = _bounds.left;
		int cy = _bounds.top;
		
		_paint.setColor(_textColor);
		final int bh = _bounds.height();
		
		// The message is drawn from the left padding whatever its length; text past the bar is cut
		// off by the clip.
		String str = _workingText + "  " + filename;
		
		_paint.setColor(0xFFDDDDDD);
		final int h2 = (int)((bh - _textSize) / 2);
		canvas.drawText(str, cx + (_offset / 2), cy + bh - h2, _paint);
		
		
	}
	
	
	
	/**
	 * Walks the items adding each width to a running right edge and stops at the first one the x
	 * falls before; a space item gives -1. For widths 60, 320, 80 from left 0, x=100 lands in the
	 * space and gives -1, x=400 gives the right-hand item. y only has to lie within the bar.
	 */
	protected int hit(int x,int y)
	{
		int id = -1;
		
		if (x >= _bounds.left && x <= _bounds.right
			&& y >= _bounds.top && y <= _bounds.bottom)
		{
			int cx = _bounds.left;
			FooterMenuItem item = null;
			int count = _items.length;
			for (int i=0;i<count;i++)
			{
				item = _items[i];
				if (item != null)
				{
					cx += item._width;
					if (x < cx)
					{
						if (item._isSpace == false)
							id = item._id;
						break;
					}
				}
			}
			
		}
		
		return id;
	}
	
	
	/**
	 * Treats a down, optional moves and an up as a tap: down inside the bar marks it selected and
	 * records the pressed item, movement past _scrollDelta on either axis drops the item, and up
	 * inside the bar reports it. Returns false when no down was taken inside the bar, true
	 * otherwise, including when an exception is swallowed.
	 */
	public boolean handleTouchEvent(MotionEvent ev)
	{
		try
		{
			final int action 	= ev.getActionMasked();
			final int x 		= (int)ev.getX();
			final int y 		= (int)ev.getY();

			
			switch (action) 
			{
				case MotionEvent.ACTION_DOWN:
	                _isSelected = false;
	                _hitItem = FMENU_NONE;
	                
	                if (_bounds.contains(x, y))
	                {
	                	_isSelected 	= true;
	                	_oldX 			= x;
	                	_oldY 			= y;
	                
	                	
	                	_hitItem = hit(_oldX,_oldY);
	                	
	                	if (_listener != null)
	                		_listener.doredraw();
	                }
					  
					 break;
				
				case MotionEvent.ACTION_MOVE:
					if (_isSelected)
					{
						// X is tested first and breaks out early, so dy is only checked while
						// horizontal movement stays within the limit.
						int dx = x - _oldX;
						
						if (dx < 0) 
							dx = -dx;
						
						if (dx > _scrollDelta)
						{
				  			_hitItem = FMENU_NONE;
				  			break;
						}
							
						int dy = y - _oldY;
						if (dy < 0) 
							dy = -dy;
						
						if (dy > _scrollDelta)
							_hitItem = FMENU_NONE;
						
					}
					else
						return false;
					break;
				
				case MotionEvent.ACTION_UP:
					if (_isSelected)
					{
						
						if (_hitItem >= 0)
						{
							if (_bounds.contains(x, y))
							{
								
								// Re-hits the down point rather than the up point, so the click
								// fires only if the item under the down position still has the
								// pressed id; the up point only has to lie anywhere in the bar.
								int id = hit(_oldX,_oldY);
					            
					    		
					    		if (_hitItem == id)
					    		{
					    			if (_listener != null)
					    				_listener.onClipMenuItemClick(_hitItem);
					    		}
					    		
					        }
							
						}
						
						// The pressed item is cleared after every up so the highlight disappears
						// on the next redraw; _isSelected stays true until the next down or
						// cancel.
						_hitItem = FMENU_NONE;
						
						if (_listener != null)
		            		_listener.doredraw();
						
						
					}
					else
						return false;
		            
		            break;
		           
				case MotionEvent.ACTION_CANCEL:
		            
		            if (_isSelected)
		            {
		            	_isSelected 	= false;
		            	_hitItem = FMENU_NONE;
		            	if (_listener != null)
		            		_listener.doredraw();
		            	return true;
		            }
		            else
		            	return false;
			}
			
			if (!_isSelected)
				return false;
		}
		catch(Throwable t)
		{
			
		}
		return true;
	}
	
	public int getBottom()
	{
		return _bounds == null ? -1 : _bounds.bottom;
	}

	public int getHeight() 
	{
		return _bounds == null ? 0 : _bounds.height();
	}
	
	/**
	 * Rebuilds all three items from scratch, replacing earlier ones, and reads the clipboard count
	 * once; the count shown by draw changes only when this runs again.
	 */
	private void loadItems(Context context,Clipboard clip)
	{
		try
		{
			final Resources rs = context.getResources();
			if (rs != null)
			{
				_itemsNum = clip.getItemsCount();
				
				_paint.setTextSize(_textSize);
				_paint.setTypeface(Typeface.MONOSPACE);
				FooterMenuItem item = null;
				
				item = new FooterMenuItem();
				item._text = rs.getString(R.string.cancel);
				item._isSpace = false;
				_paint.getTextBounds(item._text, 0, item._text.length(), _tmpRct);
				// Each label width is its measured text width plus _offset, so draw's cx +
				// offset/2 leaves equal padding on both sides of the text.
				item._width = _tmpRct.width() + _offset;
				item._id = FMENU_CANCEL;
				_items[0] = item;
				
				item = new FooterMenuItem();
				item._drawable = null;
				item._text = "";
				item._isSpace = true;
				item._width = 0;
				item._id = FMENU_NONE;
				_items[1] = item;
				_midSpace = item;
				
				// A move shows Move here. Any other action shows Copy here.
				if (clip.getAction() == Clipboard.MOVE)
				{
					item = new FooterMenuItem();
					item._text = rs.getString(R.string.movehere);
					item._isSpace = false;
					_paint.getTextBounds(item._text, 0, item._text.length(), _tmpRct);
					item._width = _tmpRct.width() + _offset;
					item._id = FMENU_MOVE;
					_items[2] = item;
				}
				else
				{
					item = new FooterMenuItem();
					item._text = rs.getString(R.string.copyhere);
					item._isSpace = false;
					_paint.getTextBounds(item._text, 0, item._text.length(), _tmpRct);
					item._width = _tmpRct.width() + _offset;
					item._id = FMENU_COPY;
					_items[2] = item;
				}
				
				this.setItemsBounds();
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}
	
	/**
	 * Subtracts rightOffset as well and floors the result at zero: a 480 px bar with 60 and 80 px
	 * labels and rightOffset 20 gives a 320 px space. Does nothing before loadItems has created
	 * the space.
	 */
	private void setItemsBounds()
	{
		try
		{
			if (_midSpace != null)
			{
				// the middle space takes whatever width the other items leave
				int itemswidth 		= 0;
				final int count 	= _items.length;
				FooterMenuItem item = null;
				
				for (int i=0;i<count;i++)
				{
					item = _items[i];
					
					if (item != null && item != _midSpace)
						itemswidth += item._width;
				}
				int dw = _bounds.width() - itemswidth;
				
				
				dw -= _rightOffset;
				
				if (dw < 0)
					dw = 0;
				_midSpace._width = dw;
			}
		}
		catch(Throwable t)
		{
			
		}
	}
}
