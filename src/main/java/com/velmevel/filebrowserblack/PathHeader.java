/*
 * Draws a one-line breadcrumb of a folder's path and turns touches on it into horizontal drags,
 * flings and segment taps. load builds one Segment per path part, led by a "Home" entry, and
 * measures each with the paint set up in init, so init must come before load for widths to match
 * the drawn text. setBounds and load both reset the scroll range through initScroll and then jump
 * to the far end. handleTouchEvent moves _scrollX directly while dragging and hands off to a
 * Scroller polled by a background Timer after release. Scroll and touch changes ask the listener
 * to redraw, and draw renders from _scrollX and _hitSegment.
 */
package com.velmevel.filebrowserblack;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.Scroller;

import com.velmevel.filebrowserblack.browse.Folder;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

//==========================================================================================
// PathHeader
//==========================================================================================
public class PathHeader 
{
	/**
	 * Callbacks to the owner: onPathChanged gets the index of a tapped segment, where 0 is the
	 * Home entry and i+1 is path part i, and doredraw asks for draw to be run again; doredraw may
	 * arrive from the Timer's thread during a fling.
	 */
	public interface PathListener
	{
		public void onPathChanged(int segment);
		public void doredraw();
	}

	/**
	 * Horizontal offset of the segments in pixels, kept between 0 and _maxScrollX by scrollTo.
	 */
	protected int _scrollX = 0;
	protected int _maxScrollX = 0;
	protected VelocityTracker _velocityTracker = null;
	protected Scroller _scroller = null;
	protected boolean _isScrolling = false;
	protected boolean _verticalStroke = false;
	/**
	 * Pixels a finger must move before a press turns into a drag; initScroller replaces it with 10
	 * points converted to pixels.
	 */
	protected int _scrollDelta = 20;
	protected int _startScrollX = 0;
	/**
	 * Cap passed to computeCurrentVelocity in pixels per second; setBounds sets it to four bound
	 * widths, overriding the value from initScroller.
	 */
	protected float _maxVelocity = 10; 
	protected int _velocity = 0;
	protected int _oldX = 0;
	protected int _oldY = 0;
	protected boolean _isSelected = false;
	protected int _activePointerId = 0;
	
	/**
	 * Non-null only while a fling is being stepped; ACTION_UP counts a release as a tap only when
	 * this is null.
	 */
	private Timer _timer = null;
	
	private Rect _bounds = new Rect();
	
	private Rect _tmpRct = new Rect(); 
	private TextPaint _paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private boolean _bHitted = false;
	private float _textSize = 10;
	private int _startOffset = 0;
	private int _textColor = 0xFF3B3B43;
	private int _activeTextColor = 0xFF3B3B43;
	private PathListener _listener = null;
	
	protected ArrayList<Segment> _segments = new ArrayList<Segment>();
	/**
	 * Index of the segment under the pressed finger, or -1; draw highlights it, and it is cleared
	 * once a drag starts or the touch ends.
	 */
	private int _hitSegment = -1;
	private float _scale = 1;
	private int _itemsWidth = 0;
	
	/**
	 * Reused buffer for the width of a single space, which is added to each segment's width as the
	 * gap after it.
	 */
	private float[] _widthsSpace = new float[1];
	private int _spaceWidth = 0;
	
	/**
	 * Must run before any touch or fling, since startScroll and stopScroll use _scroller directly.
	 * Example with density 2: _scrollDelta = (int)(10*160/72*2) = 44 pixels.
	 */
	protected void initScroller(Context context, float density) 
	{
		_scale = density;
		_scrollDelta = (int)pointToPx(10);
		_maxVelocity = (int)pointToPx(200);
		_scroller = new Scroller(context);
		initScroll();	
	}
	
	protected float pointToPx(float fPoint)
	{
		float fRetVal = fPoint * 160 / 72;
		fRetVal *= _scale;
		
		return fRetVal;
	}
	
	public void clear()
	{
		_segments.clear();
	}
	
	/**
	 * Rebuilds segments from the folder; a null folder leaves the header empty and skips the
	 * scroll reset. Names longer than 20 characters keep 17 and gain "...", so a 25-character part
	 * shows as 20 characters. Every path part but the last gets " /", and Home gets it when there
	 * is any part, so separators are drawn as part of the text.
	 */
	public void load(Folder folder)
	{
		this.clear();
		
		if(folder != null){
			int count = folder.getPathSegmentsCount();
			Segment segment = null;
			
			segment = new Segment();
			segment._name = "Home";
			if(count > 0){
				segment._name += " /";
			}
			
			_segments.add(segment);
			for(int i=0; i<count; i++){
				String path = folder.getPathSegment(i); 
				if(path == null){
					path = "";
				}
				else if(path.length() > 20){
					path = path.substring(0, 17);
					path += "...";
				}
				
				segment = new Segment();
				if(i < count-1){
					segment._name = path + " /";
				}
				else{
					segment._name = path;
				}
				
				_segments.add(segment);
			}
			// Each width is the text's bound width plus one space; their sum sets the scroll range
			// in initScroll, which therefore runs after this loop.
			_itemsWidth = 0;
			count = _segments.size();
			for(int i=0; i<count; i++){
				segment = _segments.get(i);
				if(segment != null){
					_paint.getTextBounds(segment._name, 0, segment._name.length(), _tmpRct);
					segment._width = _tmpRct.width() + _spaceWidth;
					_itemsWidth += segment._width;
				}
			}
			// Order matters: initScroll resets _scrollX to 0 and recomputes the limit from the new
			// widths, then makeLastSegmentVisible scrolls fully right.
			this.initScroll();
			this.makeLastSegmentVisible();
		}
	}
	
	/**
	 * Sets the size and monospace face used for both measuring and drawing; the space width is
	 * rounded to the nearest pixel, so 6.4 becomes 6. An exception is printed and leaves the
	 * assignments made before it in place.
	 */
	public void init(int startOffset, float textSize, int textColor, int activeTextColor, String fontName, String fontStyle)
	{
		try{
			_startOffset = startOffset;
			_textSize = textSize;
			_textColor = textColor;
			_activeTextColor = activeTextColor;
			_paint.setTextSize(_textSize);
			_paint.setTypeface(Typeface.MONOSPACE);
			_spaceWidth = (int)(this.getSpaceWidth() + 0.5f);
		}
		catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	public void setListener(PathListener listener)
	{
		_listener = listener;
	}
	
	/**
	 * Copies the rect's values, so later changes to the caller's Rect have no effect here.
	 */
	public void setBounds(Rect boundsRect)
	{
		_bounds.set(boundsRect);	
		
		int width = _bounds.width();
		
		_maxVelocity = 4 * width;  
		this.initScroll();
		this.makeLastSegmentVisible();	
	}	
	
	private float getSpaceWidth() 
	{
		_paint.getTextWidths(" ", _widthsSpace);
		return _widthsSpace[0];
	}
	
	/**
	 * deltaY slides the header up by that many pixels while the bounds stay fixed, and the text
	 * fades as it slides.
	 */
	public void draw(Canvas canvas, int deltaY)
	{
		_paint.setColor(0xFFDDDDDD);
		_tmpRct.set(_bounds);
		_tmpRct.top -= deltaY;
		_tmpRct.bottom -= deltaY;
		canvas.drawRect(_tmpRct, _paint);

		_paint.setColor(0xFF949086);
		canvas.drawLine(_bounds.left, _bounds.bottom - deltaY, _bounds.right, _bounds.bottom - deltaY, _paint);
		
		// The clip is not restored here, so it stays in effect on the canvas after draw returns.
		canvas.clipRect(_tmpRct, Region.Op.INTERSECT);
		int x = _bounds.left + _startOffset - _scrollX;
		// Baseline is top plus text size plus half the height left after the slide: with height
		// 40, deltaY 0 and size 20, y = top + 20 + 10.
		int y = (int) (_bounds.top + _textSize + (float)(_bounds.height()-deltaY-_textSize) / 2.0f);

		int height = _bounds.height();
		// Fade mask: the visible share of the height scaled to 0..255 is moved into the alpha
		// byte, with the colour bytes all ones. With height 40 and deltaY 10, 30*255/40 = 191,
		// giving 0xBFFFFFFF, so ANDing keeps the text colour and caps its alpha. The bounds need a
		// nonzero height, since it is the divisor.
		int alpha = (height- deltaY) * 255 / height; 
		alpha = (alpha << 24) & 0xFF000000;
		alpha = 0xFFFFFFFF & (0x00FFFFFF | alpha);

		int textColor = _textColor & alpha;
		
		_paint.setColor(textColor);
		
		int count = _segments.size();
		Segment seg = null;
		for(int i=0; i<count; i++){
			seg = _segments.get(i);
			if(seg != null){
				// Segments that end left of the bounds are skipped, but x still advances by their
				// width so later segments land in the right place.
				if(x + seg._width > _bounds.left){
					if(i == _hitSegment){
						// The highlight box starts one space left of the text; for every segment
						// except the last the trailing gap is trimmed, so the box is shifted left
						// by one space.
						_tmpRct.left = x - _spaceWidth; 
						_tmpRct.right = x + seg._width; 
						if(i > 0 && i < count-1){
							_tmpRct.right -= _spaceWidth; 
						}
						else if(i == 0 && count > 1){
							_tmpRct.right -= _spaceWidth; 
						}
						_paint.setColor(0xFF949086);
						canvas.drawRect(_tmpRct, _paint);

						_paint.setColor(textColor);
						canvas.drawText(seg._name, x, y, _paint);
						_paint.setColor(textColor);
					}
					else if(i > 0 && i == count-1){
						_paint.setColor(alpha & ~0x00EE9857);
						canvas.drawText(seg._name, x, y, _paint);
						_paint.setColor(textColor);
					}
					else{
						canvas.drawText(seg._name, x, y, _paint);
					}
				}
				x += seg._width;
			}
		}
	}

	/**
	 * Returns the segment index under a point in view coordinates, or -1 outside the bounds,
	 * inside the leading offset, or past the last segment. Example: bounds.left 0, _scrollX 50,
	 * _startOffset 10, widths 60 and 80: x = 30 becomes 80, which is past 70 so not segment 0, but
	 * below 150 so it returns 1.
	 */
	protected int hit(int x, int y)
	{
		if(x < _bounds.left){
			return -1;
		}
		if(x > _bounds.right){
			return -1;
		}
		if(y < _bounds.top){
			return -1;
		}
		if(y > _bounds.bottom){
			return -1;
		}
		
		// Converts to content coordinates, from the bounds' left edge as draw does, so the walk
		// over cumulative widths matches what is drawn.
		x += _scrollX - _bounds.left;
		
		if(x < _startOffset){
			return -1;
		}
		
		int hx = _startOffset;

		int count = _segments.size();
		Segment seg = null;
		for(int i=0; i<count; i++){
			seg = _segments.get(i);
			if(seg != null){
				hx += seg._width;
				if(x < hx){
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Called after initScroll has set _scrollX to 0; it stays there when the segments fit the
	 * bounds.
	 */
	protected void makeLastSegmentVisible()
	{
		if(_maxScrollX > 0){
			_scrollX = _maxScrollX;
		}
	}
	
	/**
	 * Returns whether this header owns the gesture: true from a down inside the bounds until up or
	 * cancel, false otherwise. deltaY is added to y so touches match the slid-up drawing. An
	 * exception is swallowed and the value reached so far is returned.
	 */
	public boolean handleTouchEvent(MotionEvent event, int deltaY)
	{
		boolean bRetVal = true;
		
		try{
			// One tracker spans a gesture; up and cancel recycle it so the next press starts
			// fresh.
			if(_velocityTracker == null){ 
				_velocityTracker = VelocityTracker.obtain();
			}
			_velocityTracker.addMovement(event);

			int actionMode = event.getActionMasked();
			int xPoint = (int)(event.getX());
			int yPoint = (int)(event.getY()) + deltaY;
			int pointerIndex;
			int pointerId;
			switch(actionMode)
			{
			case MotionEvent.ACTION_DOWN:
				{
					_verticalStroke = false;
					_isScrolling = false;
					_isSelected = false;
					_hitSegment = -1;
					if(_bounds.contains(xPoint, yPoint)){
						// A press stops any running fling and records the start point and scroll,
						// which move and up measure from.
						this.stopScroll();
						_isSelected = true;
						_oldX = xPoint;
						_oldY = yPoint;
						pointerIndex = MotionEventCompat.getActionIndex(event);
						_activePointerId = event.getPointerId(pointerIndex);	
						_startScrollX = _scrollX;
						_hitSegment = this.hit(_oldX, _oldY);
						if(_listener != null){
							_listener.doredraw();
						}
					}
				}
				break;
				
			case MotionEvent.ACTION_UP:
				if(_isSelected)
				{
					boolean bHit = false;
					if(_isScrolling)
					{
						// Applies the final drag position, then starts a fling from it using the
						// velocity last computed in ACTION_MOVE.
						this.scrollTo(_startScrollX + _oldX - xPoint);
						this.startScroll();
					}
					else
					{
						if(_timer == null){
							bHit = true;
						}
						this.stopScroll();
					}
					_isScrolling = false;
					_verticalStroke = false;
					if(_velocityTracker != null){
						_velocityTracker.recycle();
						_velocityTracker = null;
					}
					if(bHit){
						if(_bounds.contains(xPoint, yPoint)){
							// Uses the press point, so the tap selects a segment only if that
							// point still hits the segment highlighted at the press.
							int hitSegment = this.hit(_oldX, _oldY);
							if(_hitSegment == hitSegment){
								if(_listener != null){
									_listener.onPathChanged(_hitSegment);
								}
							}
						}
					}
					_hitSegment = -1;
					if(_listener != null){
						_listener.doredraw();
					}
					return true;
				}
				else
				{
					bRetVal = false;
				}
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				if(_isSelected)
				{
					if(_isScrolling)
					{
						// A new finger takes over only mid-drag, restarting the drag baseline from
						// its position so the content does not jump.
						pointerIndex = event.getActionIndex();
						pointerId = event.getPointerId(pointerIndex);
						_oldX = (int)(event.getX(pointerIndex));
						_oldY = (int)(event.getY(pointerIndex));
						_activePointerId = pointerId;
						_startScrollX = _scrollX;
					}
					else
					{
						bRetVal = false;
					}
				}
				else
				{
					bRetVal = false;
				}
				break;

			case MotionEvent.ACTION_POINTER_UP:
				if(!_isSelected || !_isScrolling)
				{
					bRetVal = false;
				}
				else if(event.getPointerId(event.getActionIndex()) == _activePointerId)
				{
					// The drag goes on with the other of the first two fingers, from where it is.
					pointerIndex = (event.getActionIndex() == 0 ? 1 : 0);
					_oldX = (int)(event.getX(pointerIndex));
					_activePointerId = event.getPointerId(pointerIndex);
					_startScrollX = _scrollX;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				if(_isSelected)
				{
					// The tracked finger, which a second finger may have taken over from the first.
					xPoint = (int)(event.getX(event.findPointerIndex(_activePointerId)));
					// Crossing _scrollDelta horizontally switches to dragging for the rest of the
					// gesture; a larger vertical move only sets _verticalStroke.
					int delta = xPoint - _oldX;
					if(delta < 0){
						delta = -delta;
					}	
					if(delta > _scrollDelta){
						_isScrolling = true;
					}
					else
					{
						int deltaYMove = yPoint - _oldY;
						if(deltaYMove < 0){
						   deltaYMove = -deltaYMove;
						}
						if(deltaYMove > _scrollDelta){
							if(deltaYMove > delta){
								_verticalStroke = true; 
							}
						}
					}
					if(_isScrolling){
						_hitSegment = -1;
						// Velocity is negated because the content moves opposite the finger. The
						// offset is the start plus how far the finger moved left: start 100, press
						// x 200, now 150 gives 150, then scrollTo clamps it.
						_velocityTracker.computeCurrentVelocity(1000, _maxVelocity); 
						_velocity = (int)(VelocityTrackerCompat.getXVelocity(_velocityTracker, _activePointerId));
						_velocity = -_velocity;
						this.scrollTo(_startScrollX + _oldX - xPoint);
					}
				}
				else
				{
					bRetVal = false;
				}
				break;

			case MotionEvent.ACTION_CANCEL:
				if(_isSelected)
				{
					_isSelected = false;
					_isScrolling = false;
					_verticalStroke = false;
					if(_velocityTracker != null){
						_velocityTracker.recycle();
						_velocityTracker = null;
					}
					_hitSegment = -1;
					if(_listener != null){
						_listener.doredraw();
					}
					return true;
				}
				else
				{
					bRetVal = false;
				}
				break;

			default:
				break;
			}
			
			// Events that fall through report true only while the gesture is owned.
			if(bRetVal){
				bRetVal = _isSelected;
			}

		}
		catch(Throwable t){
		}
		
		return bRetVal;
	}


	public int getBottom()
	{
		return _bounds == null ? -1 : _bounds.bottom;
	}
	
	/**
	 * The limit is total text width plus the offset on each side minus the view width, floored at
	 * 0: widths 500, offset 10 and view 300 give 220.
	 */
	protected void initScroll()
	{
		_scrollX = 0;
		_maxScrollX = 0;
		_maxScrollX = _itemsWidth + _startOffset + _startOffset;
		_maxScrollX -= _bounds.width();
		if(_maxScrollX < 0){
			_maxScrollX = 0;
		}
		if(_maxScrollX > 0){
			if(_scrollX > _maxScrollX){
				_scrollX = _maxScrollX;
			}
		}
	}

	/**
	 * Any old timer is cancelled first, so one runs at a time; the daemon timer calls
	 * onTimerScroll every 15 ms off the UI thread.
	 */
	private void startTimer()
	{
		this.stopTimer();
		_timer = new Timer(true);
		ScrollWorker task = new ScrollWorker();
		_timer.schedule(task, 0, 15);
	}

	private void stopTimer()
	{
		if(_timer != null){
			_timer.cancel();
			_timer.purge();
			_timer = null;
		}		
	}
	
	/**
	 * Flings from the current offset within 0.._maxScrollX; synchronized with onTimerScroll so the
	 * timer thread and touch code do not step the Scroller at once.
	 */
	protected synchronized void startScroll()
	{ 
		_scroller.fling(_scrollX, 0, _velocity, 0, 0, _maxScrollX, 0, 0);
		this.startTimer();
	}
	
	protected synchronized void stopScroll()
	{
		this.stopTimer();			
		if(!_scroller.isFinished()){
			_scroller.forceFinished(true);
		}
	}

	class ScrollWorker extends TimerTask
	{
		@Override
		public void run()
		{
			try{
				onTimerScroll();
			}
			catch(Throwable t){
			}
		}
	}
	
	/**
	 * Each tick moves to the Scroller's current position and stops the timer once the fling
	 * reports no more movement.
	 */
	protected synchronized void onTimerScroll()
	{
		if(_scroller.isFinished()){
			this.stopScroll();
		}
		else{
			boolean morePixels = _scroller.computeScrollOffset();
			int newX = _scroller.getCurrX();
			this.scrollTo(newX);
			if(!morePixels){
				this.stopScroll();
			}
		}
	}

	/**
	 * Clamps to 0.._maxScrollX and requests a redraw only when the clamped value changed, so
	 * dragging past an end does not redraw.
	 */
	public void scrollTo(int x)
	{
		int oldX = _scrollX;
		_scrollX = x;
		if(_scrollX < 0){
			_scrollX = 0;
		}
		if(_scrollX > _maxScrollX){
			_scrollX = _maxScrollX;
		}
		if(oldX != _scrollX){
			if(_listener != null){
				_listener.doredraw();
			}
		}
	}

	public int getHeight() 
	{
		return _bounds == null ? 0 : _bounds.height();
	}
	
	static class Segment
	{
		protected String _name = "";
		protected int _width;	
	}
}
