/*
 * Draws a vertically scrolling list of named items, each with an int id, inside given bounds on a
 * canvas, and turns touches into a highlight, drag scrolling, flings and selection. A caller runs
 * init for density-based sizes, then setBounds, adds items, calls draw from its own drawing and
 * passes touches to handleTouchEvent. The IRedraw listener is asked to redraw and is told the id
 * of a tapped item. _items holds all items and _visibleItems the ones shown; indexes, scroll
 * limits and hit tests all work on the visible list, and flings are stepped on a Timer thread
 * every 15 ms.
 */
package com.velmevel.filebrowserblack.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.widget.Scroller;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

//Base class to draw menu list.
//
public class Menu
{
	/**
	 * Implemented by whatever hosts the menu: postRedraw is called when the look changes, possibly
	 * from the fling timer thread, and onMenuItemSelected gets the id of a tapped item.
	 */
	public interface IRedraw
	{
		void postRedraw();
		void onMenuItemSelected(int commandId);
	}
	
	protected Rect _bounds = new Rect();
	
	protected RectF _rctF = new RectF();
	protected Rect _tmpRect = new Rect();
	protected Rect _textRect = new Rect();
	protected int _firstVisibleItem = 0;

	/**
	 * Pixels the content is shifted up; scrollTo keeps it within 0.._maxScrollY.
	 */
	protected int _scrollY = 0;
	protected int _maxY = 0;
	protected int _maxScrollY = 0;
	protected int actualHeight = 0;
	protected int _itemHeight = 0;
	protected int _itemPadding = 0;
	protected float _stroke = 1;
	protected Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected TextPaint _tpaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	protected int _oldX = 0;
	protected int _oldY = 0;
	
	protected boolean _isSelected = false;
	protected boolean _isMovedByX = false;
	/**
	 * Obtained on the first touch event and recycled on up or cancel.
	 */
	protected VelocityTracker _velocityTracker = null;
	/**
	 * Weak, so the menu does not keep its listener alive; get() returns null once the listener has
	 * been collected.
	 */
	protected WeakReference<IRedraw> _redraw = null;
	protected boolean _isScrolling = false;
	/**
	 * Vertical travel in pixels that a finger must exceed before a touch becomes a drag; init sets
	 * it to 3 points.
	 */
	protected int _scrollDelta = 20;
	/**
	 * Scroll offset at the start of the current drag; the drag sets _scrollY to this value plus
	 * the finger's travel.
	 */
	protected int _startScrollY = 0;
	protected float _maxVelocity = 10.0f; 
	/**
	 * Last drag velocity in px/s, with the sign flipped so that a positive value flings toward a
	 * larger _scrollY.
	 */
	protected int _velocity = 0;
	protected int _activePointerId = 0;
	
	protected Scroller _scroller = null;
	protected boolean _isTablet = false;
	/**
	 * Non-null from startScroll until stopScroll; handleTouchEvent uses it to tell a tap that
	 * stops a fling from a tap that selects.
	 */
	private Timer _timer = null;
	
	//colors
	//semitransparent black
	private static final int COLOR_BACK = 0xBB000000;
	private static final int COLOR_FRAME = 0xBB000000;
	private static final int COLOR_TEXT = 0xFFEDEDEE;
	private static final int COLOR_SELECTION = 0xFFF3B848;
	
	private ArrayList<MenuItem> _items = new ArrayList<MenuItem>();
	private ArrayList<MenuItem> _visibleItems = new ArrayList<MenuItem>();
	/**
	 * _selectedItem indexes _visibleItems and is changed by setSelection and clearList; _hitItem
	 * is the row highlighted under a resting finger, and -1 means none.
	 */
	private int _selectedItem = -1;
	private int _hitItem =-1;
	
	protected float _scale = 1.0f;

	private int _maxItemHeight = 24;
	
	private float _textHeiht = 10.0f;

	public Menu(IRedraw redrawer)
	{
		// A null redrawer leaves _redraw null, so no redraw is requested, and setSelection throws
		// into its catch without storing the selection.
		_redraw = null;
		if (redrawer != null)
		{
			_redraw = new WeakReference<Menu.IRedraw>(redrawer);
		}		
	}
	
	public int getVisibleItemsCount()
	{
		return _visibleItems.size();
	}

	public void clearList()
	{
		try
		{
			_items.clear();
			_maxScrollY = 0;
			_scrollY = 0;
			_selectedItem = -1;
			_visibleItems.clear();
		}
		catch (Throwable t)	{}
	}
	
	public MenuItem getVisibleItem(int index)
	{
		if (index < 0)
			return null;
		
		MenuItem item = null;
		
		try
		{
			int len = _visibleItems.size();
			// Indexes out of range on either side give null instead of throwing.
			if (index >= len)
				return null;
			
			item = _visibleItems.get(index);
		}
		catch (Throwable t)	{}
		
		return item;
	}
	
	public void addItem(String name, int id)
	{
		if (name == null)
			return;
		try
		{
			MenuItem item = new MenuItem();
			item._name = name;
			item._id = id;
			item._visible = true;
			
			_items.add(item);
			_visibleItems.add(item);
			// The scroll limit is recomputed for each added item; before setBounds the bounds are
			// empty, so setBounds computes it again.
			initScroll();
		}
		catch (Throwable t)	{}
	}
	
	private void initScroll()
	{
		// Content height minus viewport height, plus a fifth of the viewport as extra travel when
		// the content overflows. For 10 items of 75 px in a 500 px viewport: 750 - 500 = 250, plus
		// 100 gives 350. If the items fit, the limit is 0.
		_maxScrollY = _visibleItems.size() * _itemHeight;
		_maxScrollY -= _bounds.height();
		if (_maxScrollY < 0)
			_maxScrollY = 0;
		else
			_maxScrollY += _bounds.height() / 5;
	}
	
	public void init(Context context)
	{
		// pointToPx depends on the density scale, so it is read before any size is computed.
		_scale = context.getResources().getDisplayMetrics().density;
		
		_scrollDelta = (int)pointToPx(3);
		_maxVelocity = (int)pointToPx(1000);
		
		// Item height is 17 points clamped to 10..23 points; at scale 2 that is 75 px, within
		// 44..102 px.
		_itemHeight = (int)pointToPx(17);
		_maxItemHeight = (int)pointToPx(23);
		if (_itemHeight > _maxItemHeight)
			_itemHeight = _maxItemHeight; 
		
		int minItemH = (int)pointToPx(10);
		if (_itemHeight < minItemH)
			_itemHeight = minItemH;
		
		_scroller = new Scroller(context);
		
		_tpaint.setColor(COLOR_TEXT);
	}
	
	protected float pointToPx(float point)
	{
		final float pointsPerInch = 72;
		
		final float pixelsPerInch = 160;
		// Treats a point as 1/72 inch on a 160 px per inch baseline and then multiplies by
		// density: 17 points at scale 2 gives 160 * 17 / 72 * 2, about 75.6 px.
		float result = pixelsPerInch * point / pointsPerInch;
		result *= _scale; 
		
		return result;
	}

	public void draw(Canvas canvas)
	{
		try
		{
			// Saving and restoring around the clip keeps it from affecting the caller's later
			// drawing.
			int oldFlags = canvas.save();
			canvas.clipRect(_bounds);
	
			drawBack(canvas);
	
			drawFace(canvas);
	
			canvas.restoreToCount(oldFlags);
		}
		catch (Throwable t)	{}
	}

	protected void loadActualBoundsInTmpRect()
	{
		//calculate actual height
		_tmpRect.left = _bounds.left;
		_tmpRect.right = _bounds.right;
		_tmpRect.top = _bounds.top;
		_tmpRect.bottom = _bounds.bottom;

		int count = getVisibleItemsCount();
		// Shrinks the rect to the rows' total height when they don't fill the bounds, so the
		// background, frame and touch tests cover only the drawn rows.
		int actualHeight = count * _itemHeight;
		
		if (_tmpRect.height() > actualHeight)
			_tmpRect.bottom = _tmpRect.top + actualHeight;
	}
	
	protected void drawBack(Canvas canvas)
	{
		try
		{
		_tpaint.setColor(COLOR_BACK);
		_tpaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		loadActualBoundsInTmpRect();

		//draw back
		final float rad = _itemHeight / 4;
		_rctF.set(_tmpRect);
		canvas.drawRoundRect(_rctF, rad, rad, _tpaint);
		}
		catch (Throwable t)	{}
	}

	protected void drawFrame(Canvas canvas)
	{
		try
		{
		// _tpaint is shared with the text drawing, so its stroke width is put back afterwards.
		float sw = _tpaint.getStrokeWidth();
		_tpaint.setStrokeWidth(_stroke);
		
		_tpaint.setColor(COLOR_FRAME);
		_tpaint.setStyle(Paint.Style.STROKE);

		loadActualBoundsInTmpRect();
		
		//draw border
		canvas.drawRect(_tmpRect, _tpaint);

		_tpaint.setStrokeWidth(sw);
		}
		catch (Throwable t)	{}
	}
		
	protected void drawFace(Canvas canvas)
	{
		//draw items from the first visible one
		int y = 0;
		int len = _visibleItems.size(); 
		_tpaint.setTypeface(Typeface.MONOSPACE);
		int height =_bounds.height();
		// y is each row's top in content space; rows ending above _scrollY are skipped, and the
		// loop stops once y passes the viewport bottom. With _scrollY 150 and 75 px rows, row 1
		// (75..150) is still drawn at -75, because its bottom equals the offset, and row 2 lands
		// at 0.
		for (int i = 0; i < len; ++i)
		{
			if (y + _itemHeight >= _scrollY)
				drawItem(canvas, i, y - _scrollY);
			y += _itemHeight;
			if (y > _scrollY + height)
				break;
		}
	}
	
	protected void getSelectedItemBounds(Rect rct)
	{
		if (rct == null)
			return;
		
		// Row top in screen space: with bounds.top 100, selection 3, 75 px rows and _scrollY 150,
		// the top is 100 + 225 - 150 = 175.
		int y = _selectedItem * _itemHeight;
		
		rct.left = _bounds.left;
		rct.right = _bounds.right;
		rct.top = _bounds.top + y - _scrollY;
		rct.bottom = rct.top + _itemHeight;
	}
			
	protected void drawItem(Canvas canvas, int index, int y)
	{
		try
		{
		_tmpRect.left = _bounds.left;
		_tmpRect.right = _bounds.right;
		_tmpRect.top = _bounds.top + y;
		_tmpRect.bottom = _tmpRect.top + _itemHeight;
		
		// Only the highlighted row gets a filled rounded back drawn under its text.
		if (index == _hitItem)
		{
			_paint.setColor(COLOR_SELECTION);
			_paint.setStyle(Paint.Style.FILL_AND_STROKE);
			
			//draw back
			final float rad = _itemHeight / 4;
			_rctF.set(_tmpRect);
			canvas.drawRoundRect(_rctF, rad, rad, _paint);
			
		}
		
		_tpaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		MenuItem item = _visibleItems.get(index);
		String text = item._name;
		
		//set text color
		int padding = _itemHeight / 2;
		_tpaint.setColor(COLOR_TEXT);

		_tpaint.getTextBounds(text, 0, text.length(), _textRect);
		// Text starts half an item height in from the left edge.
		int xT = _tmpRect.left + padding;
		// Places the baseline as though the measured text height were centred in the row: with 75
		// px rows and 35 px tall text, it sits 75 - 20 = 55 px below the row top.
		int yT = _tmpRect.top + _itemHeight - (_itemHeight - _textRect.height()) / 2;

		canvas.drawText(text, xT, yT, _tpaint);
		}
		catch (Throwable t)	{}
	}
	
	public void setBounds(Rect bounds)
	{
		_bounds.set(bounds);
		
		if (_isTablet && _maxItemHeight > _itemHeight)
			_itemHeight = _maxItemHeight;
		
		// Text size is 14/30 of the row height in integer math, so 75 px rows give 35 px text. The
		// stroke below is a fortieth of the row height, halved on tablets and at least 1 px.
		_tpaint.setTextSize(_itemHeight * 14 / 30);
		
		if (_isTablet)
			_itemPadding = _itemHeight / 18;
		else
			_itemPadding = _itemHeight / 15;
		
		_stroke = _itemHeight / 40f;
		if (_isTablet)
			_stroke /= 2;
		if (_stroke < 1)
			_stroke = 1;
	
		initScroll();
	}
	
	public void scrollTo(int y)
	{
		int oldY = _scrollY;
		// Clamps to 0.._maxScrollY and asks for a redraw only when the offset actually changed.
		_scrollY = y;
		
		if (_scrollY < 0)
			_scrollY = 0;
		if (_scrollY > _maxScrollY)
			_scrollY = _maxScrollY;
		
		if (oldY != _scrollY)
		{
			if (_redraw != null)
				_redraw.get().postRedraw();
		}
	}
	
	private void onSecondaryPointerUp(MotionEvent e)
	{
		 // When the tracked finger lifts, tracking passes to index 1 if it was index 0 and to
		 // index 0 otherwise. The origin and start scroll restart from where the list is now so it
		 // does not jump, and old velocity samples are dropped.
		 final int pointerIndex = e.getActionIndex();
		 final int pointerId = e.getPointerId(pointerIndex);

		 if (pointerId == _activePointerId)
		 {
			 // This was our active pointer going up. Choose a new
			 // active pointer and adjust accordingly.
			 final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			 _oldX = (int)e.getX(newPointerIndex);
			 _oldY = (int)e.getY(newPointerIndex);
			 _activePointerId = e.getPointerId(newPointerIndex);
			 _startScrollY = _scrollY;
			 if (_velocityTracker != null)
				 _velocityTracker.clear();
		 }
	}

	public boolean handleTouchEvent(MotionEvent ev)
	{
		// The tracker is obtained lazily and fed every event, including touches outside the menu.
		if (_velocityTracker == null)
			_velocityTracker = VelocityTracker.obtain();
		
		_velocityTracker.addMovement(ev);

		final int actionMode = ev.getActionMasked();

		final int x = (int)ev.getX();
		int y = (int)ev.getY();
		
		switch (actionMode)
		{
		case MotionEvent.ACTION_DOWN:
		{
			_isScrolling = false;
			_isSelected = false;
			_isMovedByX = false;
			_hitItem = -1;

			loadActualBoundsInTmpRect();
			// Only a touch on the drawn rows starts a gesture; _isSelected records that this menu
			// took the touch.
			if (_tmpRect.contains(x, y))
			{
				_isSelected = true;
				_oldX = x;
				_oldY = y; 
				final int index = MotionEventCompat.getActionIndex(ev);
				_activePointerId = ev.getPointerId(index);
				
				_startScrollY = _scrollY;
				
				// Highlights the row under the finger at once, before it is known whether this is
				// a tap or a drag.
				hitItemOnDown(_oldX, _oldY);
				
				if (_redraw != null)
					_redraw.get().postRedraw();
			}
		}
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
		{
			// Extra fingers are taken up only during an active drag.
			if (!this._isSelected)
				return false;

			if (!_isScrolling)
				return false;

			final int indexP = ev.getActionIndex();
			_oldX = (int)ev.getX(indexP);
			_oldY = (int)ev.getY(indexP);
			_activePointerId = ev.getPointerId(indexP);
			// The drag goes on from where the list is, measured from the new finger.
			_startScrollY = _scrollY;
		}
		break;

		case MotionEvent.ACTION_POINTER_UP:
			{
			if (!this._isSelected)
				return false;

			if (!_isScrolling) 
				return false;

			onSecondaryPointerUp(ev);
			}
			break;

		case MotionEvent.ACTION_MOVE:
		{
			if (!this._isSelected)
				return false;

			// The tracked finger, which a second finger may have taken over from the first.
			y = (int)ev.getY(ev.findPointerIndex(_activePointerId));
			int deltaY = y - _oldY; 
			if (deltaY < 0)
				deltaY = -deltaY;
			// Vertical travel beyond the slop turns the touch into a drag and drops the highlight;
			// at scale 2 the slop is (int)13.3 = 13 px.
			if (deltaY > _scrollDelta)
			{
				if (!_isScrolling)
				{
					// A fling still running from before the touch stops once the drag starts, and
					// the drag goes on from where the fling left the list.
					stopScroll();
					_startScrollY = _scrollY;
				}
				_isScrolling = true;
				_hitItem = -1;
				if (_redraw != null)
					_redraw.get().postRedraw();
			}

			if (_isScrolling)
			{
				// Velocity in px/s, capped by _maxVelocity, is kept for the fling on release. It
				// is negated because a finger moving up has negative velocity but should raise
				// _scrollY.
				_velocityTracker.computeCurrentVelocity(1000, _maxVelocity);
				_velocity = (int) VelocityTrackerCompat.getYVelocity(_velocityTracker, _activePointerId);
				_velocity = -_velocity;
				// Moving the finger 40 px up from the origin sets the offset to the start plus 40,
				// so the content follows the finger.
				scrollTo(_startScrollY + _oldY - y);
			}
			else
			{
				int deltaX = x - _oldX; 
				if (deltaX < 0)
					deltaX = -deltaX;
				// While not dragging, a sideways move of one row height marks the touch so that
				// release does not select.
				if (deltaX >= _itemHeight)
					_isMovedByX = true;					
			}
		}
			break;

		case MotionEvent.ACTION_UP:
		{
			if (!this._isSelected)
			{
				_hitItem = -1;
				if (_redraw != null)
					_redraw.get().postRedraw();
				return false;
			}

			boolean bHit = false;
			if (_isScrolling)
			{
				// Settles the drag at the release point and then flings from there with the last
				// velocity.
				scrollTo(_startScrollY + _oldY - y);
				startScroll();
			}
			else
			{
				// A tap while the fling timer runs only stops the fling; a tap selects only with
				// no fling running and no sideways move.
				if (_timer == null)
				{
					if (!_isMovedByX)
						bHit = true;
				}
				stopScroll();
			}

			_isScrolling = false;
			if (_velocityTracker != null)
			{
				_velocityTracker.recycle(); 
				_velocityTracker = null;				
			}
			// Selects the row under where the touch began, not where it ended.
			if (bHit)
				hit(_oldX, _oldY);
			
			_isMovedByX = false;
			if (_redraw != null)
				_redraw.get().postRedraw();
		}
		// Up and cancel report true when this menu had taken the touch.
		return true;
	   
		case MotionEvent.ACTION_CANCEL:
		{
			_hitItem = -1;
			if (_redraw != null)
				_redraw.get().postRedraw();
			
			if (!this._isSelected)
				return false;
			
			_isSelected = false;
			_isScrolling = false;
			_isMovedByX = false;
			if (_velocityTracker != null)
			{	 			
				_velocityTracker.recycle(); 
				_velocityTracker = null;				
			}
		}
			return true;
		}
		
		// Other actions report whether this menu holds the touch.
		return _isSelected;
	}	
	    
	/**
	 * The index refers to the visible list, so after items are shown or hidden it names whatever
	 * row now sits at that position; an index out of range gives -1.
	 */
	public int getSelectedItemId()
	{
		if (_selectedItem < 0)
			return -1;
		if (_selectedItem >= _visibleItems.size())
			return -1;
		MenuItem item = _visibleItems.get(_selectedItem);
		if (item != null)
			return item._id;
		return -1;
	}
	
	public String getSelectedItemName()
	{
		if (_selectedItem < 0)
			return null;
		if (_selectedItem >= _visibleItems.size())
			return null;
		MenuItem item = _visibleItems.get(_selectedItem);
		if (item != null)
			return item._name;
		return null;
	}
	
	public void clearVisibleSelection()
	{
		_hitItem = -1;
		if (_redraw != null)
			_redraw.get().postRedraw();
	}
	
	private void startTimer()
	{
		stopTimer();
	
		// A daemon timer fires at once and then every 15 ms; each tick runs onTimerScroll on the
		// timer's thread, not the UI thread.
		_timer = new Timer(true);
		TimeScrollWorker task = new TimeScrollWorker();
		_timer.schedule(task, 0l, 15L);
	}
		
	private void stopTimer()
	{
		if (_timer != null)
		{
			// purge drops the cancelled task, and the null marks that no fling is running.
			_timer.cancel();
			_timer.purge();
			_timer = null;
		}
	}
	
	class TimeScrollWorker extends TimerTask 
	{
		@Override
		public void run()
		{
			onTimerScroll();
		}
	}
	
	/**
	 * Synchronized with stopScroll and onTimerScroll on this menu, so a tick never steps the
	 * Scroller while it is being restarted or stopped.
	 */
	protected synchronized void startScroll()
	{
		// The fling starts at the current offset with _velocity and is bounded to 0.._maxScrollY
		// vertically, with x held at 0.
		_scroller.fling(0, _scrollY, 0, _velocity, 0, 0, 0, _maxScrollY);
		startTimer();
	}
	
	protected synchronized void stopScroll()
	{
		stopTimer();
		if (!_scroller.isFinished())
		{
			_scroller.forceFinished(true);
		}
	}
	
	protected synchronized void onTimerScroll()
	{
		// Each tick moves to the Scroller's current y; once it reports it has finished, both the
		// timer and the Scroller are stopped.
		if (_scroller.isFinished())
			stopScroll();
		else
		{
			boolean more = _scroller.computeScrollOffset();
			int y = _scroller.getCurrY();
			scrollTo(y);
			if (!more)
				stopScroll(); 
		}
	}
	
	protected void hit(int xHit, int yHit)
	{
		if (!_bounds.contains(xHit, yHit))
			return;
	
		// Converts the touch to a content y and takes the first row whose bottom reaches it. With
		// bounds.top 100, _scrollY 150, yHit 180 and 75 px rows, the content y is 230 and rows end
		// at 75, 150, 225 and 300, so row 3 is chosen. A point exactly on a boundary goes to the
		// upper row, and a point below the last row selects nothing.
		int i = yHit + _scrollY - _bounds.top;
		int y = 0;
		int len = _visibleItems.size(); 
		
		int height =_bounds.height();
		for (int i1 = 0; i1 < len; ++i1)
		{			
			if (y + _itemHeight >= i)
			{
				setSelection(i1);
				break;
			}
			y += _itemHeight;
			if (y > _scrollY + height)
				break;
		}
	}

	protected void hitItemOnDown(int xHit, int yHit)
	{
		// Same search as hit, but it only sets the highlight and never calls the listener.
		_hitItem = -1;
		
		if (!_bounds.contains(xHit, yHit))
			return;
	
		int i = yHit + _scrollY - _bounds.top;
		int y = 0;
		int len = _visibleItems.size(); 
		
		int height =_bounds.height();
		for (int i1 = 0; i1 < len; ++i1)
		{			
			if (y + _itemHeight >= i)
			{
				_hitItem = i1;
				break;
			}
			y += _itemHeight;
			if (y > _scrollY + height)
				break;
		}
	}
	
	public void setSelection(int sel)
	{
		try
		{
			// The selection is stored only while the listener is reachable. An id is reported, and
			// the highlight cleared, only for an index within the visible list.
			IRedraw redraw = _redraw.get();

			if (redraw != null)
			{
				_selectedItem = sel;
				redraw.postRedraw();
				
				MenuItem item = getVisibleItem(_selectedItem);
				if (item != null)
				{
					_hitItem = -1;
					redraw.onMenuItemSelected(item._id);
				}
			}
		}
		catch (Throwable t)	{}
	}
	
	public void makeSelectionVisible()
	{
		try
		{
			// Scrolls the least needed to bring the selected row fully into view: a row at
			// 600..675 in a 500 px viewport at offset 0 moves _scrollY to 175. The offset is set
			// directly rather than through scrollTo, so no redraw is requested here.
			int y = 0;
			int len = _visibleItems.size(); 
			int height = _bounds.height();
			for (int i = 0; i < len; ++i)
			{			
				if (_selectedItem == i)
				{
					if (y < _scrollY)
						_scrollY = y;
					else if (y + _itemHeight > _scrollY + height)
						_scrollY = y + _itemHeight - height; 
					break;
				}
				y += _itemHeight;
			}
		}
		catch (Throwable t)	{}
	}
	
	private void clearItems()
	{
		if (_items != null)
			_items.clear();
		_hitItem = -1;
		if (_visibleItems != null)
			_visibleItems.clear();
	}
	
	/**
	 * Tests against the drawn rows only, the same area that starts a touch gesture.
	 */
	public boolean isPointInside(int x, int y)
	{
		if (_bounds != null)
		{
			loadActualBoundsInTmpRect();
			return _tmpRect.contains(x, y);
		}
		
		return false;
	}
		
	public void reloadVisibleItems()
	{
		try
		{
			// Rebuilds the visible list in insertion order from items flagged visible and
			// recomputes the scroll limit; _scrollY and _selectedItem are left as they are.
			int len = _items.size();
			_visibleItems.clear();
			for (int i = 0; i < len; i++)
			{
				MenuItem item = _items.get(i);
				if (item == null)
					continue;
				if (item._visible)
					_visibleItems.add(item);
			}
			initScroll();
		}
		catch (Throwable t) {t.printStackTrace();}
	}
	
	public void makeItemVisible(int id, boolean bVisible)
	{
		try
		{
			// Every item with this id is changed, so duplicate ids toggle together.
			int len = _items.size();
			for (int i = 0; i < len; i++)
			{
				MenuItem item = _items.get(i);
				if (item == null)
					continue;
				if (item._id == id)
					item._visible = bVisible;
			}
			reloadVisibleItems();
		}
		catch (Throwable t) {t.printStackTrace();}
	}
	
	/**
	 * Per-item data; _visible decides whether the next reloadVisibleItems puts the item in
	 * _visibleItems.
	 */
	protected class MenuItem
	{
		protected String _name = "";
		protected int _id = 0;
		protected boolean _visible = true;
	}

}
