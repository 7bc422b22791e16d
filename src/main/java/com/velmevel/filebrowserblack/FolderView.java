/*
 * Draws a scrollable file list on one canvas and turns touches into browsing, selection and
 * clipboard actions. A Folder object owns the listing, thumbnails and selection, and calls back
 * through listener methods such as postRedraw, restoreScroll, folderChanged and resetScroll;
 * onDraw then repaints from that state. List index 0 is the ".." back row, so list index i maps to
 * folder item i-1 in drawing, hit testing, opening and selecting. Touches pass down a chain of
 * buttons, menu, headers, footer and scrollbar before they reach the list. Four daemon timers
 * drive fling steps, long press, scrollbar hiding and copy animation; they repaint through
 * postInvalidate, and the long-press timer posts its work to the UI thread.
 */
package com.velmevel.filebrowserblack;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Scroller;

import com.velmevel.filebrowserblack.browse.Clipboard;
import com.velmevel.filebrowserblack.browse.Delete;
import com.velmevel.filebrowserblack.browse.Folder;
import com.velmevel.filebrowserblack.browse.Item;
import com.velmevel.filebrowserblack.browse.TumbnailManager;
import com.velmevel.filebrowserblack.ui.ConfirmDlg;
import com.velmevel.filebrowserblack.ui.Menu;
import com.velmevel.filebrowserblack.ui.MenuCircleBtn;
import com.velmevel.filebrowserblack.ui.PushBtn;
import com.velmevel.filebrowserblack.ui.PushCircleBtn;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FolderView extends View implements 
											PushBtn.ButtonListener, 
											Folder.FolderListener,
											ItemsHeader.SortListener,
											PathHeader.PathListener,
											TumbnailManager.TumbnailListener,
											Menu.IRedraw,
											NameDlg.OnNameListener,
											SelectHeader.SelectMenuListener,
											ConfirmDlg.ConfirmDlgResultListener,
											Delete.DeleteListener,
											Clipboard.ClipListener,
											ClipFooter.ClipMenuListener
											{
	/**
	 * Command ids that loadMenu gives to Menu.addItem, prepareMenu shows or hides, and
	 * onMenuItemSelected dispatches on; they must stay distinct from one another.
	 */
	public static final int MENU_NEW_FOLDER = 101;
	public static final int MENU_ABOUT = 102;
	public static final int MENU_SORT_BY_SIZE = 103;
	public static final int MENU_SORT_BY_DATE = 104;
	public static final int MENU_REFRESH = 105;
	public static final int MENU_MOVE = 106;
	public static final int MENU_RENAME = 107;
	public static final int MENU_SEND = 108;
	public static final int MENU_UNZIP = 109;
	public static final int MENU_SEARCH = 110;
	
	/**
	 * Action codes passed to the name and confirm dialogs and handed back to onNameReady,
	 * isNameDuplicate and actionConfirmed, which tell the requests apart by them.
	 */
	public static final int ACTION_NEW_FOLDER = 7001;
	public static final int ACTION_DELETE = 7002;
	public static final int ACTION_RENAME = 7003;
	public static final int ACTION_SEARCH = 7004;

	/**
	 * Button ids; MENU_BTN is the id onClick matches for the menu button.
	 */
	public static final int BTN_NONE   = -1;
	public static final int BACK_BTN = 1;
	public static final int MENU_BTN = 2;
	private static RectF _oval = new RectF();
	
	/**
	 * Held weakly so the view does not keep the activity alive; activity() returns null before
	 * setActivity or once the activity is gone.
	 */
	protected WeakReference<FBBlack> _activity = null;
	protected Rect _drawRect = new Rect();
	protected Paint _paint = new Paint();
	protected Paint _paintImg = new Paint();
	protected Paint _tpaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	protected Paint _tpaintD = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	protected TextPaint _tPaintInfo = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	protected Rect _tmpRect = new Rect();
	protected Rect _textRect = new Rect();
	protected RectF _tmpRectF = new RectF();
	protected int _marginX = 2;
	protected int _marginY = 2;
	/**
	 * Combined height of the path header band and the sort header, set in setBackBtnBounds; in
	 * content coordinates the first list row starts this far below the top.
	 */
	protected int _viewHeaderY = 0;
	protected int _itemHeight = 30;
	protected int _itemWidth = 10;
	protected int _itemStart = 1;
	protected int _itemEnd = 1;
	protected int _space = 10;
	protected float _textSize = 12;
	protected float _scale = 1.0f;
	/**
	 * _scrollY is the content offset in pixels; scrollTo, initScroll and restoreScroll keep it
	 * within 0.._maxScrollY.
	 */
	protected int _scrollY = 0, _maxScrollY = 0;
	protected VelocityTracker _velocityTracker = null;
	protected Scroller _scroller = null;
	protected boolean _isScrolling = false;
	/**
	 * Finger travel in pixels beyond which a touch becomes a scroll instead of a tap; init sets it
	 * to 10 points.
	 */
	protected int _scrollDelta = 20;
	/**
	 * Scroll offset when the tracked finger went down; finger moves are applied relative to it.
	 */
	protected int _startScrollY = 0;
	/**
	 * Cap in pixels per second for the measured fling velocity; initScroll raises it for larger
	 * folders.
	 */
	protected float _maxVelocity = 10;
	protected int _velocity = 0;
	/**
	 * Touch-down position of the tracked pointer, the anchor for scrolling and for the hit on
	 * release.
	 */
	protected int _oldX = 0, _oldY = 0;
	/**
	 * True while a gesture that began inside the view is running.
	 */
	protected boolean _isSelected = false;
	/**
	 * Pointer whose movement drives scrolling; it changes when a second finger lands mid-scroll or
	 * the tracked finger lifts.
	 */
	protected int _activePointerId = 0;
	private long _startTime = 0;
	private int _startScroll = 0;
	/**
	 * Fling timer; non-null while fling steps are being run.
	 */
	private Timer _timer = null;
	/**
	 * Long-press timer, started on touch down outside selection mode.
	 */
	private Timer _timerHit = null;
	/**
	 * Hides the scrollbar some time after the finger lifts.
	 */
	private Timer _timerHideScroll = null;
	/**
	 * Repaints every 80 ms while a copy or move runs.
	 */
	private Timer _timerAnime = null;
	
	// metrics
	protected boolean _twoItemsPerRow = false;
	/**
	 * Minimum width of one column in the two-column layout; in pixels once init has run.
	 */
	protected int _minColumnWidth = 300;
	protected int _textHeight = 0;
	/**
	 * Time of the previous call to hit, taken from the elapsed-realtime clock.
	 */
	protected long _lastHitTime = 0;
	protected PushCircleBtn _backButton = null;
	protected MenuCircleBtn _menuButton = new MenuCircleBtn(MENU_BTN);
	protected Menu _menu = new Menu(this);
	protected boolean _menuVisible = false;
	protected boolean _hideSystemUIOnTouch = false;
	private int _editedButton = BTN_NONE;
	private ItemsHeader _itemsHeader = new ItemsHeader();
	private PathHeader _pathHeader = new PathHeader(); 	
	private SelectHeader _selectHeader = new SelectHeader();
	private ClipFooter _clipFooter = new ClipFooter();
	private Progress _progress = new Progress();
	private int _selectedMetricsTakt = -1;
	private boolean _drawMetricsSelection = false;
	private Path _path = new Path();
	private int _screenHeight = 100; // per metrics
	
	// colors
	protected int _backColor = 0xFFEDEDEE;
	protected int _textColor = 0xFF1167A8;
	protected int _itemIndexColor = 0xFF1167A8;
	protected int _lineColor = 0xFF5E5E5E;
	protected int _valuesColor = 0xFF210900;
	protected int _infoColor = 0xFF3B3B43;
	protected int _btn_textColor = 0xFF210900;
	protected int _selectColor = 0xAAF3B848;
	protected int _hitColor = 0x88949086;
	
	/**
	 * Upper bound in pixels for the circle buttons, converted in init from
	 * FBBlack.MAX_CIRCLE_BTN_SIZE in points.
	 */
	private int _maxCircleBtnSize = 24;	
	
	private Folder _folder = null;
	/**
	 * List index under the finger, drawn highlighted: 0 is the back row, n is folder item n-1, -1
	 * means none.
	 */
	private int _hitItem = -1;
	/**
	 * Fallback index that ACTION_UP uses when _hitItem has been cleared; reset together with it.
	 */
	private int _possibleHitItem = -1;
	/**
	 * Width kept free left of each name for the icon; init makes it equal to the item height, so
	 * icons sit in a square.
	 */
	private int _iconOffset = 20;
	private int _iconMargin = 2;
	/**
	 * Width of the right-hand size column; init sets it equal to _iconOffset.
	 */
	private int _sizeSpace = 20;
	private int _iconWidth = 0;
	private int _iconHeight = 0;
	//
	private int _scrollBtnHeight = 20;
	/**
	 * Drawn width of the scrollbar thumb; _scrollerHitWidth below is the wider touch zone measured
	 * from the right edge.
	 */
	private int _scrollerWidth = 20;
	private int _scrollerHitWidth = 20;
	private boolean _scrollerVisible = false;
	private boolean _scrollBtnHit = false;
	/**
	 * Distance from the thumb top to where the finger grabbed it, so dragging keeps the thumb
	 * under the same point of the finger.
	 */
	private int _scrollBtnHitOffset = 0;
	//
	private Calendar _calendar = null;
	/**
	 * Calendar and locale serve only to build localized month names for date headings.
	 */
	private Locale _locale = null;
	/**
	 * Date of the last heading drawn in the current frame; a picture or movie row gets a new
	 * heading only when its date differs.
	 */
	private String _prevDate = null;
	//
	private boolean _longPressDetected = false;
	
	private Clipboard _clip = new Clipboard();
	/**
	 * Directory and name of the item being renamed, stored before the dialog opens because rename
	 * cancels the selection at that point.
	 */
	private String _renamePath = null;
	private String _renameFile = null;
	/**
	 * Last search text taken from the name dialog.
	 */
	private String _searchText = null;
	
	// Constructors ////////////////////////////////////////////////////////////////////////////////////////////////
	public FolderView(Context context) {
		// All three constructors switch the view to a software layer and then run the same init.
		super(context);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		init(context);
	}

	public FolderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		init(context);
	}

	public FolderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		init(context);
	}
	/**	hide system UI after receing OnTouch in this View! */
	public void hideSystemUIOnThouch(boolean bHide){_hideSystemUIOnTouch = bHide;}
	
	/** ************************************************************************* Draw
	*/
	@Override protected void onDraw(Canvas canvas) {
		// Paint order sets the stacking: background, headers, rows, clip footer, then the header
		// that replaces the path header, the scrollbar, the buttons and finally the open menu on
		// top. Any exception ends the frame silently with whatever was drawn so far.
		try {
			this.getDrawingRect(_drawRect);
			drawBackground(canvas);
			drawHeader(canvas);
			drawFolder(canvas);
			// The clip footer shows only when the clipboard holds items and the current folder is
			// not the root; onTouchEvent routes touches to it under the same test.
			if(_clip._isEmpty == false && _folder != null && _folder._isRoot == false){
				drawClipFooter(canvas);
			}
			// buttons and menu
			if(_folder != null && _folder._bussy){
				drawProgress(canvas);
				_menuButton.setScrolled(false);
				_menuButton.draw(canvas);
				if(_scrollerVisible){
					drawScroller(canvas);
				}
			}else if(_folder != null && _folder.isSelectionVisible()){
				drawSelectHeader(canvas);
				_menuButton.setScrolled(false);
				_menuButton.draw(canvas);
				if(_scrollerVisible){
					drawScroller(canvas);
				}
			}else{
				if(_scrollerVisible){
					// The menu button switches to its scrolled style once the list has moved more
					// than a fifth of an item height, e.g. past 17 px with 85 px items.
					if(_scrollY > _itemHeight / 5){
						_menuButton.setScrolled(true);
						_menuButton.draw(canvas);
					}else{
						_menuButton.setScrolled(false);
						_menuButton.draw(canvas);
					}
					drawScroller(canvas);
				}else{
					if(_scrollY > _itemHeight / 5){
						_menuButton.setScrolled(true);
					}else{
						_menuButton.setScrolled(false);
					}
					_menuButton.draw(canvas);
				}
			}
			if(_backButton != null){
				_backButton.draw(canvas);
			}
			if(_menuVisible){
				_menu.draw(canvas);
			}
		}catch(Throwable e){
		}
	}

	/**	estimate scrollbar top
	*/
	protected int getScrolerTop() {
		// With nothing to scroll the thumb sits at the top, which also avoids dividing by zero
		// below.
		if(_maxScrollY <= 0){
			return _drawRect.top;
		}
		// Maps the scroll fraction onto the track, which is the view height minus the thumb: view
		// 1000 px, thumb 116 px, _scrollY 500 of 1000 gives 884 * 500 / 1000 = 442 px below the
		// top. Multiplying before dividing keeps integer precision.
		return _drawRect.top + (_drawRect.height() - _scrollBtnHeight) * _scrollY / _maxScrollY; 
	}
	//
	protected void drawScroller(Canvas canvas) {
		// Corner radius is a third of the thumb width; the thumb's left edge is 1.2 widths in from
		// the right edge of the view.
		float r = _scrollerWidth / 3;
		_tmpRectF.top = getScrolerTop();
		_tmpRectF.bottom = _tmpRectF.top + _scrollBtnHeight;
		_tmpRectF.left = _drawRect.right - (int)(_scrollerWidth * 1.2f);
		_tmpRectF.right = _tmpRectF.left + _scrollerWidth;
		int color = 0xFF5E5E5E;
		// Masking the alpha byte draws the thumb translucent over the rows.
		color = color & 0xAAFFFFFF;
		_paint.setColor(color);
		canvas.drawRoundRect(_tmpRectF, r, r, _paint);
	}
	//
	/** ********************************** Draw background
	 */
	protected void drawBackground(Canvas canvas) {
		_paint.setStyle(Paint.Style.FILL_AND_STROKE);
		_paint.setColor(_backColor);
		//
        canvas.drawRect(_drawRect, _paint);
	}
	//
	/** ******************************** Draw folder
	 */
	protected void drawFolder(Canvas canvas) {
		if(_folder == null){
			return;
		}
		//
		_tpaint.setTextSize(_textSize);
		// Paints are set up every frame: names in monospace at _textSize, headings at 90% in a
		// dimmer colour, info text at 75%.
		_tpaint.setTypeface(Typeface.MONOSPACE);
		_tpaint.setColor(_textColor);
		//
		_tpaintD.setTextSize(_textSize * 0.9f);
		_tpaintD.setColor(0xAA3B3B43);
		//
		_tPaintInfo.setTextSize(_textSize * 0.75f);
		_tPaintInfo.setColor(_itemIndexColor);
		//
		_tpaint.getTextBounds("0", 0, 1, _textRect);
		// A digit's height is the reference text height; icon sizes come from the folder so rows
		// match its icon set.
		_textHeight = _textRect.height();
		_iconHeight = _folder.getIconHeight();
		_iconWidth = _folder.getIconWidth();
		//
		int y = _viewHeaderY;
		int i = 0;
		// Each frame starts without a heading drawn, so the top row shows its date.
		_prevDate = null;
		// One extra slot for the back row at list index 0.
		int count = _folder.getItemsCount();
		count++;
		int viewHeight = _drawRect.height();
		while(i < count){
			// A row is drawn only if it, including the gap below it, overlaps the window from
			// _scrollY to _scrollY plus the view height; y is in content coordinates and is
			// shifted by _scrollY for drawing.
			if(y + _itemHeight + _space > _scrollY && y < _scrollY + viewHeight){
				drawRow(canvas, y - _scrollY, i);
			}
			// In two-column layout one row holds list indices i and i+1, so i advances by two.
			if(_twoItemsPerRow == true){
				i = i + 2;
			}else{
				i++;
			}
			y = y + _itemHeight + _space;
			// Rows below the window are never visited, so the cost of a frame depends on the
			// screen height rather than on the folder size.
			if(y > _scrollY + viewHeight){
				break;
			}
		}
		//
		if(1 == count){
			// A count of 1 means only the back row exists, i.e. the folder has no items.
			drawEmptyFolder(canvas);
		}else{
			// Requests the thumbnails that drawItem marked during this pass.
			_folder.loadTumbnails();
		}
	}
	
	protected void drawSelection(Canvas canvas, int y, int startTakt) {
	}
	
	//
	protected void drawRow(Canvas canvas, int y, int itemIndex ) {
		// Draws one row left to right; in two-column mode the second slot starts _itemWidth
		// further right. Slots for which getItem returns null, such as one past the last item,
		// stay empty.
		int x = _marginX + _drawRect.left;
		int itemsToDraw = 1;
		if(_twoItemsPerRow == true){
			itemsToDraw = 2;
		}
		for(int i = 0; i < itemsToDraw; i++){
			if(itemIndex == 0){
				drawBackItem(canvas, x, y );
			}else{
				Item item = _folder.getItem(itemIndex - 1);	
				if(item != null){
					drawItem(canvas, item, x, y, itemIndex);
				}
			}
			itemIndex++;
			x = x + _itemWidth;
		}
	}
	//
	private void drawBackItem(Canvas canvas, int x, int y) {
		// The back row gets the hit highlight while the finger is on it.
		if(_hitItem == 0){
			_paint.setColor(_hitColor);
			_paint.setStyle(Paint.Style.FILL_AND_STROKE);
			_tmpRect.top = y;
			_tmpRect.bottom = y + _itemHeight;
			_tmpRect.left = x;
			_tmpRect.right = x + _itemWidth;
			canvas.drawRect(_tmpRect, _paint);
		}
		String name = "..";
		int tx = x + _iconOffset + _iconMargin;
		int spaceLeft = _itemWidth - (_iconOffset + _iconMargin);
		_tpaint.getTextBounds(name, 0, name.length(), _textRect);
		int ty = y + _itemHeight - (_itemHeight - _textRect.height()) / 2;
		// Shrinks the text size by 10% per step until the label fits beside the icon, then
		// restores _textSize so later rows start at full size; e.g. 300 px of text against 250 px
		// of space fits after two steps, at about 270 and then about 243 px.
		boolean sizechanged = false;
		//
		if(_textRect.width() > spaceLeft){
			sizechanged = true;
			float textSize = _tpaint.getTextSize();
			textSize = (float)(textSize * 0.9);
			_tpaint.setTextSize(textSize);
			_tpaint.getTextBounds(name, 0, name.length(), _textRect);
			while(_textRect.width() > spaceLeft){
				textSize = (float)(textSize * 0.9);
				_tpaint.setTextSize(textSize);
				_tpaint.getTextBounds(name, 0, name.length(), _textRect);
			}
		}
		canvas.drawText(name, tx, ty, _tpaint);
		if(sizechanged){
			_tpaint.setTextSize(_textSize);
		}
		// The icon is centred vertically in the row and horizontally in the _iconOffset square.
		int iconTop = y + (_itemHeight - _iconHeight) / 2;
		int iconLeft = x + (_iconOffset - _iconWidth) / 2;
		drawBackIcon(canvas, iconLeft, iconTop);
	}
	//
	private void drawItem(Canvas canvas, Item item, int x, int y, int index) {
		// The hit highlight wins over the selection highlight; the selection band reaches a
		// quarter of the row gap above and below the row.
		if(_hitItem == index){
			_paint.setColor(_hitColor);
			_paint.setStyle(Paint.Style.FILL_AND_STROKE);
			_tmpRect.top = y;
			_tmpRect.bottom = y + _itemHeight;
			_tmpRect.left = x;
			_tmpRect.right = x + _itemWidth;
			canvas.drawRect(_tmpRect, _paint);
		}else if(item._selected == true){
			_paint.setColor(_selectColor);
			_paint.setStyle(Paint.Style.FILL_AND_STROKE);
			int addspace = _space / 4;
			_tmpRect.top = y - addspace;
			_tmpRect.bottom = y + _itemHeight + addspace;
			_tmpRect.left = x;
			_tmpRect.right = x + _itemWidth;
			canvas.drawRect(_tmpRect, _paint);
		}
		//
		String name = item._name;
        boolean drawDate = false;
        boolean sameDate = false;
		// Date headings apply only to pictures and movies, and only when the folder's sort allows
		// them. A cached _imgDate is reused; an empty one means no date is shown.
		if(item._type == Item.T_PICTURE || item._type == Item.T_MOVIE){
			if(_folder.mayDrawImageDatesSort()){
				if(item._imgDate != null){
					if(item._imgDate.length() > 0){
						if(_prevDate == null){
							drawDate = true;
						}else if(_prevDate.compareTo(item._imgDate) != 0){
							drawDate= true;
						}else{
							sameDate = true;
						}
					}
				}else if((item._type == Item.T_PICTURE && name.startsWith("IMG_"))
						|| (item._type == Item.T_MOVIE && name.startsWith("VID_"))
						){
					// Otherwise the date is read from names starting with IMG_ or VID_: characters
					// 4 to 7 are the year, 8 and 9 the month, and from 10 up to the last
					// underscore the day. The last underscore must be at index 12 or later, the
					// year 2001 to 2199, the month 1 to 12 and the day 1 to 31.
					try{
						int datePosEnd = name.lastIndexOf('_');
						if(datePosEnd >= 4 + 8){
							String year = name.substring(4, 8);
							String month = name.substring(8, 10);
							String day = name.substring(10, datePosEnd);
							int yearN = Integer.valueOf(year);
							if(yearN > 2000 && yearN < 2200){
								int monthN = Integer.valueOf(month);
								if(monthN > 0 && monthN <= 12){
									int dayN = Integer.valueOf(day);
									if(dayN > 0 && dayN <= 31){
										_calendar.clear();
										_calendar.set(Calendar.MONTH, monthN - 1);
										// Cached on the item as the year, two spaces, the locale's
										// long month name, a space and the day, so later frames
										// skip the parsing.
										item._imgDate = year + "  " + _calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, _locale) + " " + day;
										if(_prevDate == null){
											drawDate = true;
										}else if(_prevDate.compareTo(item._imgDate) != 0){
											drawDate= true;
										}else{
											sameDate = true;
										}
									}
								}
							}
						}
					}catch(Throwable e){
						// A parse that throws, e.g. on a non-digit in the year, caches an empty
						// date so that name is not parsed again.
						item._imgDate = "";
						drawDate = false;
					}
				}
			}
		}
		//
		int tx = x + _iconOffset + _iconMargin;
		// Space for the name excludes the icon square, its margin and the size column.
		int spaceLeft = _itemWidth - (_iconOffset + _iconMargin) - _sizeSpace;
		boolean sizechanged = false;
		_tpaint.getTextBounds(name, 0, name.length(), _textRect);
		int ty = y + _itemHeight - (_itemHeight - _textRect.height()) / 2;
		int orgTY = ty;
		// The heading is right-aligned at the top of the row in the dimmer paint; afterwards
		// _textRect and the name position are measured again because the heading measurement
		// overwrote them.
		if(drawDate){
			_tpaintD.getTextBounds(item._imgDate, 0, item._imgDate.length(), _textRect);
			tx = x + _itemWidth - _textRect.width() ;
			ty = y + (int)(_textSize /2);
			canvas.drawText(item._imgDate, tx, ty, _tpaintD);
			_tpaint.getTextBounds(name, 0, name.length(), _textRect);
			ty = y + _itemHeight - (_itemHeight - _textRect.height()) / 2;
			tx = x + _iconOffset + _iconMargin;
			_prevDate = item._imgDate; 
		}else if(sameDate == false){
			// A row with no date that is not a repeat clears _prevDate, so the next dated row
			// starts a fresh heading.
			_prevDate = null;
		}
		// Long names shrink 10% per step as on the back row but stop below 60% of _textSize and
		// are clipped instead. With _textSize 40 the steps are 36, 32.4, 29.2, 26.2 and 23.6; the
		// last is under 24, so the name is drawn at 23.6 and clipped.
		boolean mustClip = false;
		//
		if(_textRect.width() > spaceLeft){
			sizechanged = true;
			float textSize = _tpaint.getTextSize();
			textSize = (float)(textSize * 0.9);
			_tpaint.setTextSize(textSize);
			_tpaint.getTextBounds(name, 0, name.length(), _textRect);
			float limitTextSize = _textSize * 0.6f;
			while(_textRect.width() > spaceLeft){
				textSize = (float)(textSize * 0.9);
				_tpaint.setTextSize(textSize);
				_tpaint.getTextBounds(name, 0, name.length(), _textRect);
				if(textSize < limitTextSize){
					mustClip = true;
					break;
				}
			}
		}
		//
		if(mustClip){
			// The clip ends at the size column so the name cannot run into the size text; save and
			// restoreToCount keep the clip from reaching later rows.
			int save = canvas.save();
			_textRect.left = tx - 1;
			_textRect.right = x + _itemWidth - _sizeSpace;
			_textRect.top = y;
			_textRect.bottom = y + _itemHeight;
			canvas.clipRect(_textRect, Region.Op.INTERSECT);
			canvas.drawText(name, tx, ty, _tpaint);
			canvas.restoreToCount(save);
		}else{
			canvas.drawText(name, tx, ty, _tpaint);
		}
		if(sizechanged){
			_tpaint.setTextSize(_textSize);
		}
		// Size text uses the name's baseline from before any heading moved it.
		ty = orgTY;
		// draw size
		String sizeText = "-";
		// Files right-align their size text half a margin inside the row edge; when the text is
		// wider than that, it starts at the column's left edge instead.
		if(item._type != Item.T_FOLDER){
			sizeText = item._sizeText;
			if(sizeText != null){
		        _tpaint.setTextSize(_textSize * 0.75f);
				tx = x + _itemWidth - _sizeSpace;
				// draw size right
				_tpaint.getTextBounds(sizeText, 0, sizeText.length(), _textRect);
				int add = (_sizeSpace - _marginX / 2) - _textRect.width(); 
				if(add > 0){
					tx = tx + add;
				}
				canvas.drawText(sizeText, tx, ty, _tpaint);
				_tpaint.setTextSize(_textSize);
			}
		}else if(_folder._isRoot){
			// At the root, folders show their own size text, or "-" without one, right-aligned to
			// the row edge.
			sizeText = item._sizeText;
			if(sizeText == null){
				sizeText = "-";
			}
	        _tpaint.setTextSize(_textSize * 0.75f);
			tx = x + _itemWidth;
            _tpaint.getTextBounds(sizeText, 0, sizeText.length(), _textRect);
            tx = tx - _textRect.width();
			canvas.drawText(sizeText, tx, ty, _tpaint);
	        _tpaint.setTextSize(_textSize);
		}else{
			// draw size right
			tx = x + _itemWidth - _sizeSpace;
			_tpaint.getTextBounds(sizeText, 0, sizeText.length(), _textRect);
			// Other folders show "-" at full text size, centred in the size column.
			int add = (_sizeSpace - _textRect.width()) / 2;
			if(add > 0){
				tx = tx + add;
			}
			canvas.drawText(sizeText, tx, ty, _tpaint);
		}
		//
		int iconTop = y + (_itemHeight - _iconHeight) / 2;
		int iconLeft = x + (_iconOffset - _iconWidth) / 2;
		// Pictures and movies with a thumbnail show it from the row's top-left corner, and a movie
		// gets its icon drawn over the thumbnail. Media without a thumbnail show the icon and are
		// marked, so the loadTumbnails call at the end of drawFolder fetches them.
		if(item._type != Item.T_PICTURE && item._type != Item.T_MOVIE){
			drawIcon(canvas, iconLeft, iconTop, item);
		}else{
			if(item._tumbnailIndex >= 0){
				if(item._type == Item.T_MOVIE){
					if(drawTumbnail(canvas, x, y, iconLeft, iconTop, item)){
						drawIcon(canvas, iconLeft, iconTop, item);
					}
				}else{
					drawTumbnail(canvas, x, y, iconLeft, iconTop, item);
				}
			}else{
				drawIcon(canvas, iconLeft, iconTop, item);
				_folder.markMustLoadTumbnail(item);
			}
		}
	}
	//
	private void drawEmptyFolder(Canvas canvas) {
		// Nothing is drawn while the folder is loading, since an empty list then does not mean an
		// empty folder.
		try{
			Activity activity = activity();
			if(activity == null || _folder.isLoading()){
				return;
			}
			//
	        float textSizeEmpty = _textSize * 2;
			_tpaint.setTextSize(textSizeEmpty);
			_tpaint.setColor(0xFFFFFFFF);
			String text = activity.getString(R.string.empty);
			if(text != null){
				_tpaint.getTextBounds(text, 0, text.length(), _textRect);
	            // Centred horizontally and raised one text height above the vertical centre;
	            // colour and size are restored afterwards for the rows of later frames.
	            int x = _drawRect.left + (_drawRect.width() - _textRect.width()) / 2;
	            int y = _drawRect.top + (_drawRect.height() - _textRect.height()) / 2;
	        	y = y - _textRect.height();
	            //
	        	canvas.drawText(text, x, y, _tpaint);
	        	_tpaint.setColor(_textColor);
		        _tpaint.setTextSize(_textSize);
			}
		}catch(Throwable e){
		}
	}
	//
	public void setActivity(FBBlack activity){_activity = new WeakReference<FBBlack>(activity);}
	//
	public FBBlack activity(){return _activity == null ? null : _activity.get();}
	//
	public void loadFiles(String path) {
		// Binds the folder to the current activity before setting the path and starting the
		// listing; failures are only printed.
		try{
			_folder.init(activity());
			_folder.setPath(path);
			_folder.loadFiles();
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	//
	/** ***************************************************************************** Init
	* Initialise Folder View
	*/
	public void init(Context context) {
		// Order matters here: the Folder must exist before the headers read from it, _scale must
		// be set before any pointToPx call, and resetWidths must run before initScroll, which
		// needs the column mode and header height it computes.
		_paintImg.setColor(0xFFFFFFFF);
		_paintImg.setStyle(Paint.Style.FILL_AND_STROKE);
		_calendar = Calendar.getInstance();
		_locale = Locale.getDefault();
		_folder = new Folder(this);
		_folder.setTumbnailListener(this);
		_clip.setListener(this);
		//
		if(_backButton != null){
			_backButton.setText("Play");
			_backButton.setListener(this);
		}
		_menuButton.setText("Menu");
		_menuButton.setListener(this);
		//
		loadMenu(context);
		//
		DisplayMetrics dmetrics = context.getResources().getDisplayMetrics();
		//
		_scale = dmetrics.density;
		_marginX = (int)pointToPx(3);
		_marginY = (int)pointToPx(10);
		_maxCircleBtnSize = (int)pointToPx(FBBlack.MAX_CIRCLE_BTN_SIZE);
		// Sizes follow the shorter screen side, so rows keep the same height in both orientations.
		int width = dmetrics.widthPixels;
		int height = dmetrics.heightPixels;
		_screenHeight = height;
		if(width > height){
			width = height;
		}
		//
		int biggerTextWidthLimit = (int)pointToPx(200);
		float lineHeight;
		if(width <= biggerTextWidthLimit){
			lineHeight = (int)pointToPx(7.5f);
		}else{
			lineHeight = (int)pointToPx(8.5f);
		}
		_scrollBtnHeight = (int)pointToPx(26);
		_scrollerWidth = (int)pointToPx(6);
		_scrollerHitWidth = (int)pointToPx(16);
		// Nearly every other size derives from _itemHeight, and thumbnails are requested as
		// squares of it.
		_itemHeight = (int)(lineHeight * 2.6);
		_folder.setTumbnailSize(_itemHeight, _itemHeight);
		_iconMargin = _itemHeight / 12;
		_iconOffset = _itemHeight * 6 / 6; // number in the middle is square size relative to item height
		_sizeSpace = _iconOffset;
		_space = _itemHeight / 8;
		_textSize = lineHeight * 8.4f / 10;
		//
		_scrollDelta = (int)pointToPx(10);
		// Starting fling cap of three screen heights per second; initScroll replaces it according
		// to the item count.
		_maxVelocity = _screenHeight * 3;
		_scroller = new Scroller(context);
		//
		_minColumnWidth = (int)pointToPx(140);
		//
		Resources resources = context.getResources();
		String nameText = null;
		String sizeText = null;
		String dateText = null;
		if(resources != null){
			nameText = resources.getString(R.string.name);
			sizeText = resources.getString(R.string.size);
			dateText = resources.getString(R.string.date);
		}
		// Header labels come from resources; the headers get text sizes and colours derived from
		// _textSize.
		_itemsHeader.init(_textSize * 1.05f, _infoColor, nameText, sizeText, dateText);
		_itemsHeader.setListener(this);
		_itemsHeader.setSort(_folder.getSort());
		float pathTextSize = _textSize * 0.8f;
		_pathHeader.init(_iconOffset, pathTextSize, _infoColor, _textColor, nameText, sizeText);
		_pathHeader.initScroller(context, _scale);
		_pathHeader.setListener(this);
		_pathHeader.load(_folder);
		int rightOffset = (int) (_itemHeight * 0.9f);
		_selectHeader.init(context, _iconOffset / 5, rightOffset, pathTextSize, _infoColor, _textColor);
		_selectHeader.setListener(this);
		_clipFooter.init(context, _clip, _iconOffset / 5, _iconOffset / 5, pathTextSize, 0XFFDDDDDD, 0XFF949086);
		_clipFooter.setListener(this);
		_progress.init(_iconOffset, pathTextSize, 0XFFDDDDDD);
		//
		resetWidths();
		// Layout may not be known yet during construction; onSizeChanged repeats resetWidths and
		// initScroll with the real bounds.
		initScroll();
	}
	
	/**
	 * Items are added once, in display order; prepareMenu later only toggles which ones are
	 * visible.
	 */
	private void loadMenu(Context context) {
		try{
			_menu.init(context);
			_menu.clearList();
			Resources rs = context.getResources();
			String name = rs.getString(R.string.menu_newfolder);
			_menu.addItem(name, MENU_NEW_FOLDER);
			//
			name = rs.getString(R.string.menu_move);
			_menu.addItem(name, MENU_MOVE);
			name = rs.getString(R.string.menu_rename);
			_menu.addItem(name, MENU_RENAME);
			name = rs.getString(R.string.menu_send);
			_menu.addItem(name, MENU_SEND);
			name = rs.getString(R.string.menu_unzip);
			_menu.addItem(name, MENU_UNZIP);
			name = rs.getString(R.string.menu_search);
			_menu.addItem(name, MENU_SEARCH);
			// 
			name = rs.getString(R.string.menu_sortsize);
			_menu.addItem(name, MENU_SORT_BY_SIZE);
			name = rs.getString(R.string.menu_sortdate);
			_menu.addItem(name, MENU_SORT_BY_DATE);
			//
			name = rs.getString(R.string.menu_about);
			_menu.addItem(name, MENU_ABOUT);
			name = rs.getString(R.string.menu_refresh);
			_menu.addItem(name, MENU_REFRESH);
		}catch(Throwable t){
			t.printStackTrace();
		}
	}

	/** ************************************************************* clear
	*/
	public void clear(){
		// Detaches this view from every component that calls back into it, so callbacks arriving
		// afterwards no longer reach it.
		try{
			_itemsHeader.setListener(null);
			_pathHeader.setListener(null);
			_folder.clearListeners();
			_selectHeader.setListener(null);
			_clip.setListener(null);
			_clipFooter.setListener(null);
		}catch(Throwable t){
		}
	}
	//
	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// New bounds change the column mode, the positions of headers and buttons, and the scroll
		// range, so all of them are recomputed before the repaint.
		super.onSizeChanged(w, h, oldw, oldh);
		resetWidths();
		initScroll();
		postInvalidate();
	}

	/**	in points (1/72 inch)
	 * @param point - size in points
	 * @return value in pixels
	 */
	protected float pointToPx(float point){
		// Points become density-independent units (160 per inch over 72 points per inch) and are
		// then scaled by density: 10 points at density 2 gives 160 * 10 / 72 * 2, about 44.4 px.
		float result = 160 * point / 72;
		return result * _scale;
	}
	/** ************************************************************* Resets widths
	*/
	protected void resetWidths(){
		this.getDrawingRect(_drawRect);
		int width = _drawRect.width();
		int height = _drawRect.height();
		// Full width minus both margins; halved below when two columns fit.
		_itemWidth = width - (_marginX * 2);
		_itemStart = _itemWidth / 15;
		_itemEnd = _itemWidth / 35;
		_twoItemsPerRow = false;
		// Two columns are used only in landscape and when each would be at least _minColumnWidth
		// wide. Example at density 2.0: the minimum is 622 px, so an 1800 px view (1774 after
		// margins) gets two 887 px columns.
		if(width > height && _itemWidth >= _minColumnWidth * 2){
			_twoItemsPerRow = true;
		}
		if(_twoItemsPerRow == true){
			_itemWidth = _itemWidth / 2;
		}
		//
		setBackBtnBounds();
	}
	
	/** **************************************************************** hideScroller
	*/
	protected void hideScroller(boolean redraw) {
		// Also ends any thumb drag and cancels the pending hide timer; the hide timer's own thread
		// calls this too, hence postInvalidate.
		try{
			_scrollBtnHit = false;
			stopHideScrollerTimer();
			_scrollerVisible = false;
			if(redraw == true){
				postInvalidate();
			}
		}catch(Throwable t){
		}
	}
	//
	/** ******************************************************* startHideScrollerTimer
	 * 
	 */
	private void startHideScrollerTimer() {
		// Hides sooner near the top, after 900 ms, than elsewhere, after 3000 ms. The task
		// repeats, but its first run calls hideScroller, which stops this timer, so it fires once.
		try{
			stopHideScrollerTimer();
			_timerHideScroll = new Timer(true);
	        TimerTask task = new HideScrollerTask();
	        if(_scrollY <= _itemHeight / 5){
	        	_timerHideScroll.schedule(task, 900, 900);
	        }else{
				_timerHideScroll.schedule(task, 3000, 3000);
	        }
		}catch(Throwable t){
		}
	}
	
	/** ******************************************************* stopHideScrollerTimer
	 * 
	 */
	private void stopHideScrollerTimer() {
		if(_timerHideScroll != null){
			try{
				_timerHideScroll.cancel();
				_timerHideScroll.purge();
				_timerHideScroll = null;
			}catch(Throwable t){
			}
		}
	}

	/** *********************************************************** startTimer
	 * start scroll timer
	 */
	private void startTimer() {
		// Steps the fling every 15 ms on a daemon thread, starting at once; an earlier timer is
		// cancelled first so only one runs.
		stopTimer();
		_timer = new Timer(true);
        TimerTask task = new TimeScrollWorker();
		_timer.schedule(task, 0, 15);
	}
	/** *********************************************************** stopTimer
	 * stop scroll timer
	 */
	private void stopTimer() {
		if(_timer != null){
			_timer.cancel();
			_timer.purge();
			_timer = null;
		}
	}
	/** ************************************************* startScroll
	*/
	protected synchronized void startScroll() {
		// The fling starts at the current offset with _velocity in pixels per second and is
		// bounded to 0.._maxScrollY. Start, stop and each step are synchronized on the view, since
		// the timer thread and the UI thread both reach the Scroller.
		_scroller.fling(0, _scrollY, 0, _velocity, 0, 0, 0, _maxScrollY);
		startTimer();
	}
	/** ************************************************** stopScroll
	*/
	protected synchronized void stopScroll() {
		stopTimer();
		if(_scroller.isFinished() == false){
			_scroller.forceFinished(true);
		}
	}
	/** *************************************************** onTimerScroll
	 */
	protected synchronized void onTimerScroll() {
		// Each tick advances the Scroller and moves the list; the fling ends when the Scroller is
		// finished or reports no further movement.
		if(_scroller.isFinished()){
			stopScroll();
		}else{
			boolean more = _scroller.computeScrollOffset();
			int y = _scroller.getCurrY();
			scrollTo(y);
			if(more == false){
				stopScroll();
			}
		}
	}
	/** *************************************************** scrollTo
	*/
	public void scrollTo(int y){
		// Only a real change repaints and drops queued thumbnail loads, which were for rows that
		// may have left the screen; the next drawFolder queues the visible ones again.
		int oldY = _scrollY;
		_scrollY = y;
		if(_scrollY < 0){
			_scrollY = 0;
		}
		if(_scrollY > _maxScrollY){
			_scrollY = _maxScrollY;
		}
		if(oldY != _scrollY){
			_folder.clearTumbnailsQueue();
			postInvalidate();
		}
	}

	/** ********************************************************* handleTouch
	 */
    @Override public boolean onTouchEvent(MotionEvent event) {
    	// A touch goes to the first handler that claims it: back button, open menu, then one of
    	// two chains that differ only in that a visible scrollbar gets the first try, and dragging
    	// it closes the menu. The header slot is the progress bar while busy, the select header in
    	// selection mode and the path header otherwise. Unclaimed touches scroll or hit the list,
    	// then fall to View.
    	boolean res = true;
    	try{
	    	// One-shot: the first touch down inside the view asks the activity to hide the system
	    	// UI and clears the flag.
	    	if(_hideSystemUIOnTouch == true){
	    		int action = event.getActionMasked();
	    		if(action == MotionEvent.ACTION_DOWN){
					int x = (int) event.getX();
					int y = (int) event.getY();
					this.getDrawingRect(_drawRect);
					if(_drawRect.contains(x, y) == true){
						_hideSystemUIOnTouch = false;
						activity().hideSystemUIonUI();
					}
	    		}
	    	}
			if(_backButton != null && _backButton.handleTouchEvent(event) == true){
			}else if(_menuVisible == true && _menu.handleTouchEvent(event) == true){
			}else{
		    	if(_scrollerVisible == false){
		    		if(_menuButton.handleTouchEvent(event)){
		    		}else if(hideMenuIfNeeded(event)){
		    		}else if(_itemsHeader.handleTouchEvent(event, _scrollY) == true){
		    		}else if((_folder != null && _folder._bussy) ? _progress.handleTouchEvent(event)
		    				: (_folder != null && _folder.isSelectionVisible()) ? _selectHeader.handleTouchEvent(event)
		    				: _pathHeader.handleTouchEvent(event, _scrollY)){
		    		}else if(_clip._isEmpty == false && _folder != null && _folder._isRoot == false && _clipFooter.handleTouchEvent(event) == true){
	    			}else{
		    			res = handleTouchEventScroll(event);
	    				if(res == false){
	    					res = super.onTouchEvent(event);
	    				}
		    		}
		    	}else{
		    		if(handleTouchScrollButton(event) == true){
		    			_menuVisible = false;
		    		}else if(_menuButton.handleTouchEvent(event)){
			    	}else if(hideMenuIfNeeded(event)){
			    	}else if(_itemsHeader.handleTouchEvent(event, _scrollY) == true){
			    	}else if((_folder != null && _folder._bussy) ? _progress.handleTouchEvent(event)
		    				: (_folder != null && _folder.isSelectionVisible()) ? _selectHeader.handleTouchEvent(event)
		    				: _pathHeader.handleTouchEvent(event, _scrollY)){
		    		}else if(_clip._isEmpty == false && _folder != null && _folder._isRoot == false && _clipFooter.handleTouchEvent(event) == true){
			    	}else{
			    		res = handleTouchEventScroll(event);
		    			if(res == false){
		    				res = super.onTouchEvent(event);
		    			}
			    	}
		    	}
			}
		}catch(Throwable t){
		}
		return res;
    }

    protected boolean hideMenuIfNeeded(MotionEvent event) {
		// A touch down outside the open menu closes it and is consumed, so it does not also hit a
		// row.
		boolean res = false;
		if(_menuVisible == true){
			int action = event.getActionMasked();
			if(action == MotionEvent.ACTION_DOWN){
				int x = (int) event.getX();
				int y = (int) event.getY();
				if(_menu.isPointInside(x, y) == false){
					hideMenu();
					res = true;
				}
			}
		}
		return res;
	}

    /** **************************************************** handleTouchEvent
	 */
    public boolean handleTouchEventScroll(MotionEvent event){
		boolean res = false;
		// Every event feeds the velocity tracker, which is created on first use and recycled on up
		// or cancel.
		if(_velocityTracker == null){
            _velocityTracker = VelocityTracker.obtain();
		}
		_velocityTracker.addMovement(event);
		int action = event.getActionMasked();
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch(action){
		case MotionEvent.ACTION_DOWN:{
			_longPressDetected = false;
			_hitItem = -1;
			_possibleHitItem = -1;
			getDrawingRect(_drawRect);
			_isScrolling = false;
			_isSelected = false;
			// Only touches inside the view start a gesture: a running fling stops, the anchor and
			// pointer are recorded, and the row under the finger is highlighted. The long-press
			// timer starts only outside selection mode, where a long press begins selecting.
			if(_drawRect.contains(x, y) == true){
				stopScroll();
				_isSelected = true;
				_oldX = x;
				_oldY = y;
				int index = MotionEventCompat.getActionIndex(event);
				_activePointerId = event.getPointerId(index);
				_startScrollY = _scrollY;
				if(headerHandleTouch(event) == false){
					hit(_oldX, _oldY);
					if(_folder != null && _folder.isSelectionVisible() == false){
						startHitTimer();
					}
				}
			}
			break;
		}case MotionEvent.ACTION_MOVE:{
			if(_isSelected == true){
				// The tracked finger, which a second finger may have taken over from the first.
				y = (int) event.getY(event.findPointerIndex(_activePointerId));
				float dy = Math.abs(y - _oldY);
				// Movement beyond _scrollDelta on either axis turns the gesture into a scroll and
				// drops the hit, so the row is not opened on release; only vertical movement moves
				// the list.
				if(dy > _scrollDelta){
					stopHitTimer();
					_isScrolling = true;
					_hitItem = -1;
					_possibleHitItem = -1;
					// The scrollbar appears only when the scroll range exceeds two thirds of the
					// view width and the list has moved past the headers.
					if(_maxScrollY > _drawRect.width() * 2 / 3 && _scrollY > _viewHeaderY){
						stopHideScrollerTimer();
						_scrollerVisible = true;
					}
				}else{
					float dx = Math.abs(x - _oldX);
					if(dx > _scrollDelta){
						stopHitTimer();
						_isScrolling = true;
						_hitItem = -1;
						_possibleHitItem = -1;
					}
				} 
				if(_isScrolling){
					_selectedMetricsTakt = -1;
					// Velocity is measured in pixels per second, capped at _maxVelocity and
					// negated, because dragging up gives a negative y velocity but must increase
					// _scrollY.
					_velocityTracker.computeCurrentVelocity(1000, _maxVelocity);
					_velocity = (int) VelocityTrackerCompat.getYVelocity(_velocityTracker, _activePointerId);
					_velocity = -_velocity;
					// The list follows the finger from where it went down: start offset 300, down
					// at y 500, now at y 420 gives scrollTo(380).
					scrollTo(_startScrollY + _oldY - y);
					headerCancelTouch();
					if(_drawMetricsSelection == true){
						_drawMetricsSelection = false;
						postInvalidate();
					}
				}else{
					res = headerHandleTouch(event);
				}
			}
			break;
		}case MotionEvent.ACTION_CANCEL:{
			stopHitTimer();
			if(_scrollerVisible){
				startHideScrollerTimer();
			}
			_hitItem = -1;
			_possibleHitItem = -1;
			postInvalidate();
			if(_isSelected == true){
				_isSelected = false;
				_isScrolling = false;
				if(_velocityTracker != null){
					_velocityTracker.recycle();
					_velocityTracker = null;
				}
				headerCancelTouch();
				res = true;
			}
			break;
		}case MotionEvent.ACTION_UP:{
			stopHitTimer();
			if(_scrollerVisible){
				startHideScrollerTimer();
			}
			// The row hit on touch down is kept so the release can check that the finger is still
			// on that row.
			int oldHitItem = _hitItem; // !!! keep hit !!!
			if(_hitItem < 0){
				oldHitItem = _possibleHitItem;
			}
			_hitItem = -1;
			_possibleHitItem = -1;
			postInvalidate();
			if(_isSelected == true){
				res = true;
				boolean bHit = false;
				// A scroll ends with a fling using the last measured velocity.
				if(_isScrolling == true){
					scrollTo(_startScrollY + _oldY - y);
					startScroll();
				}else{
					// A release counts as a tap only when no fling timer is running and
					// headerHandleTouch does not claim it.
					if(_timer == null){
						bHit = true;
					}
					stopScroll();
					if(bHit == true){
						bHit = false;
						if(headerHandleTouch(event) == false){
							bHit = true;
						}
					}
				}
				_isScrolling = false;
				if(_velocityTracker != null){
					_velocityTracker.recycle();
					_velocityTracker = null;
				}
				// The row is recomputed at the down position with the current offset; it opens, or
				// toggles selection in selection mode, only if it matches the row hit on down, and
				// never after a long press.
				if(bHit == true && _longPressDetected == false){
					hit(_oldX, _oldY);
					if(oldHitItem == _hitItem){
						if(_folder != null && _folder.isSelectionVisible()){
							selectItem(oldHitItem);
						}else{
							openItem(oldHitItem);
						}
					}
					_hitItem = -1;
				}
			}
			break;
		}case MotionEvent.ACTION_POINTER_DOWN:{
			// A second finger during a scroll takes over: its position becomes the new anchor and
			// scrolling continues from the current offset without a jump.
			if(_isSelected && _isScrolling){
	        	int pointerIndex = event.getActionIndex();
	        	_oldX = (int) event.getX(pointerIndex);
                _oldY = (int) event.getY(pointerIndex);
                _activePointerId = event.getPointerId(pointerIndex);
				_startScrollY = _scrollY;
				break;
			}
			// Outside a scroll an extra finger is ignored and not reported as handled.
			return res;
		}case MotionEvent.ACTION_POINTER_UP:{
            if(_isSelected && _isScrolling){
            	onSecondaryPointerUp(event);
				break;
            }
			return res;
		}
		}
		// Every event of a gesture that began inside the view is reported as handled.
		if(_isSelected){
			res = true;
		}
		return res;
    }
    
    protected boolean headerHandleTouch(MotionEvent event) {
    	// Hook that lets a header claim a touch before it reaches a row; here nothing is claimed.
    	return false;
	}

	protected void headerCancelTouch() {
	}

	private void onSecondaryPointerUp(MotionEvent event) {
		int pointerIndex = event.getActionIndex();
        int pointerId = event.getPointerId(pointerIndex);
		// When the tracked finger lifts, the other of the first two pointers becomes the tracked
		// one and the new anchor. Clearing the tracker makes the fling speed reflect only the
		// remaining finger.
		if(pointerId == _activePointerId){
        	int i = (pointerIndex  == 0 ? 1 : 0);
        	_oldX = (int)event.getX(i);
        	_oldY = (int)event.getY(i);
            _activePointerId = event.getPointerId(i);
            _startScrollY = _scrollY;
    		if(_velocityTracker != null){
    			_velocityTracker.clear();
    		}
        }
	}
    /** ************************************************ initScroll
    */
    protected void initScroll(){
    	if(_folder == null){
    		_scrollY = 0;
    		_maxScrollY = 0;
    	}else{
	    	// Larger folders fling faster: more than 200 entries allow ten screen heights per
	    	// second, more than 100 six, more than 40 five, more than 10 four, otherwise three.
	    	int scrollSpeed = 3;
			int itemsCount = _folder.getItemsCount() + 1;
			if(itemsCount > 200){
		    	scrollSpeed = 10;
			}else if(itemsCount > 100){
		    	scrollSpeed = 6;
			}else if(itemsCount > 40){
		    	scrollSpeed = 5;
			}else if(itemsCount > 10){
		    	scrollSpeed = 4;
			}
	    	_maxVelocity = _screenHeight * scrollSpeed; // pixels per second
			int rows = itemsCount;
			if(_twoItemsPerRow == true){
				rows = (itemsCount + 1) / 2;
			}
			int rowH = _itemHeight + _space;
			this.getDrawingRect(_drawRect);
			int viewH = _drawRect.height();
			// Content height is the top margin plus the rows plus the headers. With 51 entries in
			// one column, 95 px per row, a 44 px margin and 165 px of headers: 44 + 4845 + 165 =
			// 5054, so an 1800 px view gets a range of 3254, then 3349 after the extra row below.
			int maxY = _marginY + rows * rowH + _viewHeaderY;
			_maxScrollY = maxY - viewH;
			if(_maxScrollY  < 0)_maxScrollY = 0;
			// When the list can scroll at all, one more row height is added, letting the last row
			// rise a full row above the bottom edge.
			if(_maxScrollY > 0)
				_maxScrollY = _maxScrollY + rowH;
			// Pulls the current offset back into range when the folder shrank.
			if(_scrollY > _maxScrollY){
				_scrollY = _maxScrollY;
			}
    	}
    }
    //
    private void syncScroll() {
	}
    
	@Override public void playClick(int id) {
	}
	
    /** *********************************************************************************** onClick
    */
	@Override public void onClick(int id) {
		try{
			// Only the menu button is handled here; it toggles the menu.
			switch(id){
			case MENU_BTN:{
				if(_menuVisible == true){
					hideMenu();
				}else{
					showMenu();
				}
				break;
			}
			}
		}catch(Throwable t){
		}
	}

	/** ****************************************************************************** redraw
	 */
	@Override public void redraw() {
		// During a finger scroll each scrollTo already repaints, so menu redraw requests are
		// skipped then.
		if(_isScrolling == false){
			postInvalidate();
		}
	}

	/** ***************************************************************** setBackBtnBounds
	 *  Set bounds of buttons, headers and menu
	 */
	protected void setBackBtnBounds() {
        try{
            // Lays out the fixed controls from _itemHeight. With 85 px items the path header band
            // is 76 px, the circle buttons 69 px unless capped, with 3 px padding, and the sort
            // header 89 px, so _viewHeaderY becomes 165.
            int btnW = 0;
            //
            int scrw = _drawRect.width();
            int scrh = _drawRect.height();
            int pathHeaderHeight = (int)(_itemHeight * 0.9f);
            //
			btnW = (int)(_itemHeight * 0.82f);
			// The button size is 82% of the item height, capped at _maxCircleBtnSize, and padding
			// centres it vertically within the path header height.
			if(btnW > _maxCircleBtnSize){
				btnW = _maxCircleBtnSize;
			}
			int padding = (pathHeaderHeight - btnW) / 2; 
            if(padding < 0) padding = 0;
//
            int x = _drawRect.right - (btnW + padding);
            // The back button sits in the bottom-right corner and the menu button in the
            // top-right, both inset by the padding.
            int y = _drawRect.bottom - (btnW + padding);
			_tmpRect.set(x, y, x + btnW, y + btnW);
			if(_backButton != null){
				_backButton.setBounds(_tmpRect);
			}
			//
            y = _drawRect.top + padding;
			_tmpRect.set(x, y, x + btnW, y + btnW);
			_menuButton.setBounds(_tmpRect);

			// The path, select and progress headers share the top band; onDraw and onTouchEvent
			// use only one of them at a time.
			int offset = (_iconOffset - _iconWidth) / 2;
			x = _drawRect.left + _marginX + offset; 
			y = _drawRect.top;
			_viewHeaderY = pathHeaderHeight;
			int bottom = y + _viewHeaderY;
			_tmpRect.set(_drawRect.left, y, _drawRect.right, bottom);
			_pathHeader.setBounds(_tmpRect);
			_selectHeader.setBounds(_tmpRect);
			_progress.setBounds(_tmpRect);
			y = y + _viewHeaderY;
			// The sort header sits below the band, inset by the icon offset, and its height is
			// added to _viewHeaderY.
			int sortHeader = (int)(_itemHeight * 1.05f);
			_viewHeaderY += sortHeader;
			bottom = y + sortHeader;
			_tmpRect.set(x, y, x + _itemWidth - offset * 2, bottom);
			_itemsHeader.setBounds(_tmpRect);
			//
			x = _drawRect.right - (int)(_itemWidth * 0.55f);
			y = _drawRect.top + _pathHeader.getHeight();
			bottom = _drawRect.bottom - _itemHeight;
			int right = _drawRect.right - _marginX;
			_tmpRect.set(x, y, right, bottom);
			_menu.setBounds(_tmpRect);
			//
			_tmpRect.set(_drawRect.left, _drawRect.bottom - pathHeaderHeight, _drawRect.right, _drawRect.bottom);
			// The clip footer takes a bottom band as tall as the path header band.
			_clipFooter.setBounds(_tmpRect);
        }catch(Throwable t){
        }
	}

	/** ******************************************************* drawSortHeader
	 * 
	 * @param canvas
	 */
	protected void drawSortHeader(Canvas canvas) {
		try{
		    // Drawn only while part of it is still on screen; the headers scroll away with the
		    // list.
		    if(_itemsHeader != null && _itemsHeader.getBottom() >= _scrollY){
		    	_itemsHeader.draw(canvas, _scrollY);
		    }
		}catch(Throwable t){
		}
	}

	/** ******************************************************** drawPathHeader
	*/
	protected void drawPathHeader(Canvas canvas) {
		try{
			// In selection mode the select header takes the path header's place.
			if(_folder != null && _folder.isSelectionVisible() == true){
			}else if(_pathHeader != null && _pathHeader.getBottom() >= _scrollY){
				// Save and restore keep any clip the header sets from affecting the rows drawn
				// after it.
				int save = canvas.save();
				_pathHeader.draw(canvas, _scrollY);
				canvas.restoreToCount(save);
			}
		}catch(Throwable t){
		}
	}
	
	protected void drawClipFooter(Canvas canvas) {
		try{
			if(_clipFooter != null){
				int save = canvas.save();
				// While a copy or move runs, the footer shows the file being processed; the
				// animation timer keeps repainting it.
				if(_clip._working == true){
					_clipFooter.drawWorking(canvas, _clip._currentFile);
				}else{
					_clipFooter.draw(canvas);
				}
				canvas.restoreToCount(save);
			}
		}catch(Throwable t){
		}
	}
	
	protected void drawSelectHeader(Canvas canvas) {
		try{
			if(_folder != null && _folder.isSelectionVisible() == true && _selectHeader != null){
				int save = canvas.save();
				_selectHeader.draw(canvas);
				canvas.restoreToCount(save);
			}
		}catch(Throwable t){
		}
	}
	protected void drawProgress(Canvas canvas) {
		try{
			if(_folder != null && _folder._bussy == true && _progress != null){
				int save = canvas.save();
				_progress.draw(canvas);
				canvas.restoreToCount(save);
			}
		}catch(Throwable t){
		}
	}
	/** *********************************************************** drawHeader
	*/
	protected void drawHeader(Canvas canvas) {
		drawPathHeader(canvas);
		drawSortHeader(canvas);
	}
	/** ************************************************* hit
	 */
	protected void hit(int x, int y) {
		// Turns a screen point into a list index stored in _hitItem. The point is moved into
		// content coordinates below the headers; points above the first row or left of the view
		// are ignored.
		long hitTime = SystemClock.elapsedRealtime();
		getDrawingRect(_drawRect);
		y = _scrollY + y - _drawRect.top - _viewHeaderY;
		x = x - _drawRect.left;
		if(y >= 0 && x >= 0 && _folder != null){
			boolean dbl = false;
			if(hitTime - _lastHitTime <= 400){
				dbl = true;
			}
			_lastHitTime = hitTime;
			int i = _folder.getItemsCount();
			i++;
			// Example: _scrollY 200, touch at y 400, view top 0 and 165 px of headers give content
			// y 435; with 95 px rows that is row 4, list index 4, folder item 3. In two columns
			// row 4 gives index 8, or 9 when x lies in the right column.
			int hit = y /  (_itemHeight + _space);
			x = x - _marginX;
			int itemsPerRow = 1;
			if(_twoItemsPerRow == true){
				itemsPerRow = 2;
			}
			int itemIndex = hit * itemsPerRow;
			if(_twoItemsPerRow == true){
				if(x > _itemWidth){
					itemIndex++;
					x = x - _itemWidth; 
				}
			}
			_hitItem = itemIndex;
			postInvalidate();
		}
	}
	//
	public Folder folder(){return _folder;}
	//
	@Override
	public void postRedraw() {
		// The folder calls this when its contents change; the scroll range depends on the item
		// count, so it is rebuilt before the repaint.
		initScroll();
		this.postInvalidate();
	}
	//
	private void openItem(int itemIndex) {
		// Index 0 goes up a level; other indices open folder item index-1, as a folder in this
		// view or as a file in another app.
		if(_folder != null && itemIndex >= 0){
			try{
				if(itemIndex == 0){
					goBack();
				}else{
					Item item = _folder.getItem(itemIndex - 1);
					if(item != null){
						if(item._type == Item.T_FOLDER){
							openFolder(item);
						}else{
							openFile(item);
						}
					}
				}
			}catch(Throwable t){
				t.printStackTrace();
			}
		}
	}

	private void selectItem(int itemIndex) {
		// Index 0, the back row, cannot be selected.
		if(_folder != null && itemIndex > 0){
			try{
				_folder.selectItem(itemIndex - 1);
				postInvalidate();
			}catch(Throwable t){
				t.printStackTrace();
			}
		}
	}

	//
	public void goBack() {
		try{
			// The scrollbar is hidden without its own repaint because a repaint follows.
			if(_folder != null && canGoBack() == true){
				this.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				hideScroller(false);
				_folder.goBack();
				postInvalidate();
			}
		}catch(Throwable t){
		}
	}
	//
	public void openFolder(Item item) {
		try{
			if(_folder != null && item != null){
				this.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				hideScroller(false);
				_folder.openFolder(item, _scrollY);
			}
		}catch(Throwable t){
		}
	}
	/** ************************************************* resetScroll
	 */
	@Override
	public void resetScroll() {
		// Called by the folder; the next initScroll rebuilds the range.
		_scrollY = 0;
		_maxScrollY = 0;
	}
	//
	private void openFile(final Item item) {
		try{
			if(_folder != null && item != null){
				// The extension's first character is dropped before the MIME lookup; extensions of
				// one character or less, and unknown types, give an empty MIME type. The file URI
				// is viewed in a new task, and when no app can handle it a short message is shown.
				hideScroller(true);
				String path = item._path;
				String ext;
				File file = new File(path);
				ext = item._ext;
				String mime = null;
				if(ext != null && ext.length() > 1){
					ext = ext.substring(1);
					mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
				}
				//
				if(mime == null){
					mime = "";
				}
				Uri uri = Uri.fromFile(file);
				Intent intent = new Intent();
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            intent.setAction(Intent.ACTION_VIEW);
	            intent.setDataAndType(uri, mime);
				activity().startActivity(intent);
			}
		}catch(ActivityNotFoundException anf){
			activity().msgShort(R.string.no_app);
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	/** ********************************************** drawIcon
	 */
	protected void drawIcon(Canvas canvas, int x, int y, Item item) {
		// A negative icon index means no icon; drawing errors are ignored for that icon only.
		if(item != null){
			int icon = item._iconIndex;
			if(icon >= 0){
				Drawable image = _folder.getIcon(icon);
				if(image != null){
					try{
						image.setBounds(x, y, x + _iconWidth, y + _iconHeight);
						image.draw(canvas);
					}catch(Throwable t){
					}
				}
			}
		}
	}
	
	/** ************************************************ drawTumbnail
	*/
	protected boolean drawTumbnail(Canvas canvas, int itemLeft, int itemTop, int posX, int posY, Item item) {
		// Returns true only when a bitmap was drawn; otherwise the icon is drawn in the icon
		// square. The bitmap is placed at the row's top-left corner, not at the icon position.
		boolean res = false;
		if(item != null){
			int tumbnailIndex = item._tumbnailIndex;
			if(tumbnailIndex < 0){
				drawIcon(canvas, posX, posY, item);
			}else{
				Bitmap bmp = _folder.getTumbnail(item);
				if(bmp == null){
					drawIcon(canvas, posX, posY, item);
				}else{
					canvas.drawBitmap(bmp, itemLeft, itemTop, _paintImg);
					res = true;
				}
			}
		}
		return res;
	}
	//
	protected void drawBackIcon(Canvas canvas, int x, int y) {
		int icon = _folder.getBackIconIndex();
		if(icon >= 0){
			Drawable image = _folder.getIcon(icon);
			if(image != null){
				try{
					image.setBounds(x, y, x + _iconWidth, y + _iconHeight);
					image.draw(canvas);
				}catch(Throwable t){
				}
			}
		}
	}

	/** ******************************************************* restoreScroll
	 */
	@Override
	public void restoreScroll(int scrolly) {
		// The range is rebuilt for the current listing first so the offset the folder passes can
		// be clamped to it.
		initScroll();
		_scrollY = scrolly;
		if(_scrollY > _maxScrollY){
			_scrollY = _maxScrollY;
		}
		if(_scrollY < 0){
			_scrollY = 0;
		}
	}
	//
	public boolean canGoBack() {
		boolean res = false;
		if(_folder != null){
			try{
				res = _folder.canGoBack();
			}catch(Throwable t){
			}
		}
		return res;
	}
	/** ************************************************* restoreHitItemIndex
	 */
	@Override
	public void restoreHitItemIndex(int itemIndex) {
		// Folder item indices shift by one because list index 0 is the back row.
		_hitItem = itemIndex + 1;
	}

	//
	/** ******************************************************* startHitTimer
	 * 
	 */
	private void startHitTimer() {
		stopHitTimer();
		_timerHit = new Timer(true);
        TimerTask task = new TimeHitWorker();
		// The long press fires after 850 ms on the timer thread. onTimeHit() has the UI thread stop
		// the timer, so it fires once.
		_timerHit.schedule(task, 850, 850);
	}
	
	/** ******************************************************* stopHitTimer
	 * 
	 */
	private void stopHitTimer() {
		if(_timerHit != null){
			try{
				_timerHit.cancel();
				_timerHit.purge();
				_timerHit = null;
			}catch(Throwable t){
			}
		}
	}
	//
	protected void onTimeHit() {
		// The timer thread hands the long press to the UI thread, which owns the selection and
		// the touch state.
		post(new Runnable() {
			@Override
			public void run() {
				try{
					stopHitTimer();
					onLongTouch();
				}catch(Throwable t){
				}
			}
		});
	}
	
	@Override
	public void doredraw() {
		this.postInvalidate();
	}

	@Override
	public void onSortChanged(int sortType) {
		// A sort picked in the items header is applied to the folder, then repainted.
		_folder.setSort(sortType);
		postInvalidate();
	}

	@Override
	public void onPathChanged(int level) {
		try{
			if(_folder != null){
				// Tapping a path segment jumps straight to that level, with the same feedback and
				// scrollbar reset as goBack.
				this.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				hideScroller(false);
				_folder.goToPathSegment(level);
				postInvalidate();
			}
		}catch(Throwable t){
		}
	}

	//
	@Override
	public void folderChanged() {
		try{
			// After a folder change the path header is rebuilt and the sort header follows the
			// folder's sort mode.
			_pathHeader.load(_folder);
			_itemsHeader.setUseDateSort(_folder.useDateSort());
			_itemsHeader.setSort(_folder.getSort());
		}catch(Throwable t){
			t.printStackTrace();
		}
	}

	/**	handle touch on the scroll button
	*/
	public boolean handleTouchScrollButton(MotionEvent event) {
		boolean res = false;
		if(_scrollerVisible == true){
	    	int action = event.getActionMasked();
			int x = (int) event.getX();
			int y = (int) event.getY();
			switch(action){
			case MotionEvent.ACTION_DOWN:{
				_scrollBtnHit = false;
				getDrawingRect(_drawRect);
				if(_drawRect.contains(x, y) == true){
					// Grabbing the thumb needs a touch within _scrollerHitWidth of the right edge
					// and between the thumb's top and bottom; it stops any fling and keeps the
					// thumb shown.
					if(x >= _drawRect.right - _scrollerHitWidth){
						int scrollerTop = getScrolerTop();
						if(y >= scrollerTop && y < scrollerTop + _scrollBtnHeight){
							stopHideScrollerTimer();
							_scrollBtnHit = true;
							stopScroll();
							_scrollBtnHitOffset =  y - scrollerTop;
						}
					}
				}
				break;
			}case MotionEvent.ACTION_MOVE:{
				if(_scrollBtnHit == true){
					getDrawingRect(_drawRect);
					int h = _drawRect.height() - _scrollBtnHeight;
					if(h > 0){
						// Inverse of getScrolerTop: with an 884 px track, _maxScrollY 1000, view
						// top 0 and a 50 px grab offset, a finger at y 492 gives (492 - 50) * 1000
						// / 884 = 500. A track with no height is skipped.
						int newScrollY = (y - _scrollBtnHitOffset - _drawRect.top) * _maxScrollY / h;
						scrollTo(newScrollY);
					}
				}
				break;
			}case MotionEvent.ACTION_CANCEL:{
				// Either way the touch ends, the hide timer restarts.
				startHideScrollerTimer();
				break;
			}case MotionEvent.ACTION_UP:{
				startHideScrollerTimer();
				if(_scrollBtnHit == true){
					getDrawingRect(_drawRect);
					int h = _drawRect.height() - _scrollBtnHeight;
					if(h > 0){
						int newScrollY = (y - _scrollBtnHitOffset - _drawRect.top) * _maxScrollY / h;
						scrollTo(newScrollY);
					}
					res = true;
				}
				break;
			}
			}
			// While the thumb is held every event is consumed, so the list does not scroll under
			// it.
			if(_scrollBtnHit == true){
				res = true;
			}
		}
		return res;
	}
// Menu //////////////////////////////////////////////////////////////////////////
	@Override
	public void onMenuItemSelected(int command) {
		try{
			// The menu closes before the command runs; dialogs and jobs started here report back
			// through onNameReady, actionConfirmed and the clipboard callbacks.
			hideMenu();
			System.gc();
			switch(command){
			case MENU_REFRESH:{
				refresh(true);
				break;
			}
			case MENU_NEW_FOLDER:{
				createNewFolder();
				break;
			}
			case MENU_MOVE:{
				addToClipboardForMove();
				break;
			}
			case MENU_RENAME:{
				rename();
				break;
			}
			case MENU_SEND:{
				send();
				break;
			}
			case MENU_UNZIP:{
				unzip();
				break;
			}
			case MENU_SEARCH:{
				search();
				break;
			}
			case MENU_SORT_BY_SIZE:{
				sortBySize();
				break;
			}
			case MENU_SORT_BY_DATE:{
				sortByDate();
				break;
			}
			case MENU_ABOUT:{
				activity().showAbout();
				break;
			}
			}
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	public void showMenu() {
		try{
			// The scrollbar is hidden while the menu is open; prepareMenu sets visibility for the
			// current state before the repaint.
			_scrollerVisible = false;
			_menuVisible = true;
			prepareMenu();
			postInvalidate();
		}catch(Throwable t){
		}
	}
	//
	public void hideMenu() {
		try{
			_scrollerVisible = false;
			_menuVisible = false;
			postInvalidate();
		}catch(Throwable t){
		}
	}

	@Override
	public boolean isNameValid(String name, int action) {
		boolean res = false;
		if(name != null){
			try{
				int len = name.length();
				// Accepts 1 to 255 characters with no '*', '?', newline or tab; null is rejected.
				if(len > 0 && len < 256){
					if(name.indexOf('*') < 0 && name.indexOf('?') < 0 && name.indexOf('\n') < 0 && name.indexOf('\t') < 0){
						res = true;
					}
				}
			}catch(NumberFormatException e){
				res = true;
			}
		}
		return res;
	}
	//
	protected void createNewFolder() {
		try{
			FBBlack activity = activity();
			if(activity == null){
				return;
			}
			Resources rs = activity.getResources();
			if(rs == null){
				return;
			}
			String msg = rs.getString(R.string.menu_newfolder);
			String text = "NewFolder";
			// The chosen name arrives in onNameReady as ACTION_NEW_FOLDER.
			activity.showNameDlg(ACTION_NEW_FOLDER, msg, text, this);
		}catch(Throwable t){
		}
	}
	protected void rename() {
		try{
			FBBlack activity = activity();
			if(activity == null){
				return;
			}
			Resources rs = activity.getResources();
			if(rs == null || _folder == null){
				return;
			}
			String msg = rs.getString(R.string.menu_rename);
			// Name and path are stored before cancelSelection so onNameReady and isNameDuplicate
			// can still use them; if either is null no dialog is shown.
			_renamePath = null;
			_renameFile = null;
			_renameFile = _folder.getSelectedItemName();
			_renamePath = _folder.getSelectedItemPath();
			if(_renameFile == null || _renamePath == null){
			}else{
				cancelSelection();
				activity.showNameDlg(ACTION_RENAME, msg, _renameFile, this);
			}
		}catch(Throwable t){
		}
	}
	@Override
	public void onNameReady(String name, int action) {
		try{
			// New folders and renames pass the current scroll offset to the folder; a rename is
			// followed by a refresh.
			if(action == ACTION_NEW_FOLDER){
				_folder.makeNewFolder(name, _scrollY);
				activity().msgShort(R.string.folderready);
			}else if(action == ACTION_RENAME){
				_folder.rename(_renamePath, _renameFile, name);
				_folder.refresh(_scrollY, true);
			}else if(action == ACTION_SEARCH){
				_searchText = name;
				// Empty search text does nothing; otherwise the folder searches and the progress
				// header gets the text to show.
				if(_searchText != null && _searchText.length() > 0){
					_folder.search(_searchText);
				    _progress.setText("Searching: \""+ _searchText + "\"");
				}
			}
		}catch(Throwable t){
		}
	}
	/*
	 * check if an item with such name exists
	 */
	@Override
	public boolean isNameDuplicate(String name, int action) {
		boolean res = false;
		if(name != null){
			try{
				if(action == ACTION_RENAME){
					if(_renamePath != null){
						// Renames are checked against the file system in the item's directory;
						// new folders against the current listing. A search text names no item.
						File file = new File(_renamePath, name);
						if(file.exists()){
							res = true;
						}
					}
				}else if(action != ACTION_SEARCH){
					res = _folder.isNameListed(name);
				}
			}catch(Throwable t){
			}
		}
		return res;
	}

	public void prepareMenu() {
		try{
			if(_menu != null && _folder != null){
				// Root: only About and Refresh. Selection: Move always, Rename and Unzip only for
				// one item and Unzip only when it can be unzipped, Send when the selection can be
				// sent. Otherwise: folder actions and Search, plus whichever sort is not active.
				if(_folder._isRoot == true){
					_menu.makeItemVisible(MENU_ABOUT, true); 
					_menu.makeItemVisible(MENU_REFRESH, true); 
					//
					_menu.makeItemVisible(MENU_NEW_FOLDER, false); 
					_menu.makeItemVisible(MENU_MOVE, false); 
					_menu.makeItemVisible(MENU_RENAME, false); 
					_menu.makeItemVisible(MENU_SEND, false); 
					_menu.makeItemVisible(MENU_UNZIP, false); 
					_menu.makeItemVisible(MENU_SEARCH, false); 
					_menu.makeItemVisible(MENU_SORT_BY_SIZE, false); 
					_menu.makeItemVisible(MENU_SORT_BY_DATE, false); 
				}else if(_folder.isSelectionVisible() == true){
					_menu.makeItemVisible(MENU_MOVE, true); 
					_menu.makeItemVisible(MENU_ABOUT, false); 
					_menu.makeItemVisible(MENU_REFRESH, false); 
					_menu.makeItemVisible(MENU_NEW_FOLDER, false);
					_menu.makeItemVisible(MENU_SEARCH, false);
					if(_folder.getSelectedItemsCount() == 1){
						_menu.makeItemVisible(MENU_RENAME, true);
						if(_folder.canUnzipSelection()){
							_menu.makeItemVisible(MENU_UNZIP, true);
						}else{
							_menu.makeItemVisible(MENU_UNZIP, false); 
						}
					}else{
						_menu.makeItemVisible(MENU_RENAME, false); 
						_menu.makeItemVisible(MENU_UNZIP, false); 
					}
					if(_folder.canSendSelection()){
						_menu.makeItemVisible(MENU_SEND, true); 
					}else{
						_menu.makeItemVisible(MENU_SEND, false); 
					}
					_menu.makeItemVisible(MENU_SORT_BY_SIZE, false); 
					_menu.makeItemVisible(MENU_SORT_BY_DATE, false); 
				}else{
					_menu.makeItemVisible(MENU_ABOUT, true);
					_menu.makeItemVisible(MENU_REFRESH, true); 
					_menu.makeItemVisible(MENU_NEW_FOLDER, true); 
					//
					_menu.makeItemVisible(MENU_MOVE, false); 
					_menu.makeItemVisible(MENU_RENAME, false); 
					_menu.makeItemVisible(MENU_SEND, false); 
					_menu.makeItemVisible(MENU_UNZIP, false); 
					_menu.makeItemVisible(MENU_SEARCH, true); 
					//
					if(_folder.useDateSort()){
						_menu.makeItemVisible(MENU_SORT_BY_SIZE, true); 
						_menu.makeItemVisible(MENU_SORT_BY_DATE, false); 
					}else{
						_menu.makeItemVisible(MENU_SORT_BY_SIZE, false); 
						_menu.makeItemVisible(MENU_SORT_BY_DATE, true); 
					}
				}
			}
		}catch(Throwable t){
			t.printStackTrace();
		}
	}

	protected void sortBySize() {
		if(_folder != null){
			_folder.sortBySize();
			_itemsHeader.setUseDateSort(_folder.useDateSort());
			_itemsHeader.setSort(_folder.getSort());
			this.postInvalidate();
		}
	}

	protected void sortByDate() {
		if(_folder != null){
			_folder.sortByDate();
			_itemsHeader.setUseDateSort(_folder.useDateSort());
			_itemsHeader.setSort(_folder.getSort());
			this.postInvalidate();
		}
	}

	/** **************************************************************** onLongTouch
	 */
	protected void onLongTouch() {
		// The flag is set even when nothing gets selected, so the release never opens the row.
		// Selection starts only on a real item, outside the root, outside selection mode and while
		// no clipboard job runs.
		_longPressDetected = true;
		int itemIndex = _hitItem;
		if(itemIndex > 0 && _folder != null && _folder._isRoot == false && _folder.isSelectionVisible() == false && _clip._working == false){
			this.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
			selectItem(itemIndex);
			_hitItem = -1;
			postInvalidate();
		}
	}
	/** ****************************************************************************************************
	 * select menu listener
	 */
	@Override
	public void onSelectMenuItemClick(int command) {
		try{
			switch (command) {
			case SelectHeader.SMENU_BACK:{
				this.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				cancelSelection();
				break;
			}case SelectHeader.SMENU_SELECT_ALL:{
				selectAll();
				break;
			}case SelectHeader.SMENU_COPY:{
				this.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				addToClipboard();
				break;
			}case SelectHeader.SMENU_DELETE:{
				this.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				// Deleting empties the clipboard first, then asks for confirmation.
				_clip.clear();
				postInvalidate();
				askToDelete();
				break;
			}
			}
		}catch(Throwable t){
			t.printStackTrace();
		}
	}

	protected void cancelSelection() {
		try{
			if(_folder != null && _folder.isSelectionVisible()){
				_folder.cancelSelection();
				if(_menuVisible == true){
					hideMenu();
				}
				postInvalidate();
			}
		}catch(Throwable t){
		}
	}
	protected void selectAll() {
		try{
			if(_folder != null && _folder.isSelectionVisible()){
				_folder.selectAll();
				postInvalidate();
			}
		}catch(Throwable t){
		}
	}
		
	/*
	 * back key listener
	 */
	public boolean handleBackKey() {
		// Returns true when the key was used here: to leave selection mode, or to refuse leaving
		// the top level while a clipboard job runs, with a message. Otherwise the caller handles
		// the key.
		boolean res = false;
		if(_folder != null && _folder.isSelectionVisible()){
			cancelSelection();
			res = true;
		}else if(_clip._working == true){
			if(canGoBack() == false){
				activity().msgShort(R.string.runningtasks);
				res = true;
			}
		}
		return res;
	}
	
	private void askToDelete() {
		FBBlack activity = activity();
		if(activity != null){
			// The answer arrives in actionConfirmed with ACTION_DELETE.
			activity.confirmAction(ACTION_DELETE, this, R.string.confirm_delete);
		}
	}

	@Override
	public void actionConfirmed(int action) {
		switch(action){
		case ACTION_DELETE:{
			try{
				deleteSelection();
			}catch(Throwable t){
				t.printStackTrace();
			}
			break;
		}
		}
	}
	/*
	 * Delete selected files and folders
	 */
	public void deleteSelection() {
		// The selection is handed to Delete before it is cancelled; onDeleteFinish refreshes the
		// listing later.
		Delete.deleteSelection(_folder.getSelection(), this);
		cancelSelection();
		activity().msgShort(R.string.deleted);
	}

	/*
	 * refresh the folder
	 */
	@Override
	public void onDeleteFinish() {
		try{
			refresh(true);
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	/*
	 * refresh folder
	 */
	public void refresh(boolean maySearch) {
		try{
			if(_folder != null){
				_folder.refresh(_scrollY, maySearch);
			}
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	@Override
	public void onDeleteError() {
	}

	@Override
	public void onMoveEnd() {
		try{
			// Stops the repaint animation, empties the clipboard, reports the outcome from
			// _clip._failed and refreshes with maySearch false.
			stopAnimationTimer();
			_clip.clear();
			activity().msgShort(_clip._failed ? R.string.notmoved : R.string.moved);
			refresh(false);
		}catch(Throwable t){
			t.printStackTrace();
		}
	}

	@Override
	public void onCopyEnd() {
		try{
			stopAnimationTimer();
			_clip.clear();
			activity().msgShort(_clip._failed ? R.string.notcopied : R.string.copied);
			refresh(false);
		}catch(Throwable t){
			t.printStackTrace();
		}
	}

	@Override
	public int getActionForDuplicateFile(String path) {
		// Falls back to DUPLICATE_SKIP when the activity call throws.
		int res = Clipboard.DUPLICATE_SKIP;
		try{
			res = activity().resolveFileConflict(path);
		}catch(Throwable t){
		}
		return res;
	}
	
	@Override
	public void onClipMenuItemClick(int command) {
		try{
			switch(command){
			// Copy and move target the folder currently shown; cancel empties the clipboard and
			// leaves selection mode.
			case ClipFooter.FMENU_CANCEL:{
				_clip.clear();
				cancelSelection();
				postInvalidate();
				break;
			}case ClipFooter.FMENU_COPY:{
				cancelSelection();
				copy();
				break;
			}case ClipFooter.FMENU_MOVE:{
				cancelSelection();
				move();
				break;
			}
			}
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	private void addToClipboard() {
		if(_folder != null){
			// Records the source folder and the selection as a copy job, refreshes the footer and
			// leaves selection mode; the paste comes later from the footer.
			String path = _folder.getPath();
			if(path != null){
				_clip.setSrcPath(path);
				_clip.addSelection(_folder.getSelection());
				_clip.setActionToCopy();
				_clipFooter.reloadItems(activity(), _clip);
				cancelSelection();
				postInvalidate();
			}
		}
	}
	
	private void addToClipboardForMove() {
		if(_folder != null){
			String path = _folder.getPath();
			if(path != null){
				// Same as addToClipboard except that the job is marked as a move.
				_clip.setSrcPath(path);
				_clip.addSelection(_folder.getSelection());
				_clip.setActionToMove();
				_clipFooter.reloadItems(activity(), _clip);
				cancelSelection();
				postInvalidate();
			}
		}
	}
	
	private void copy() {
		// Nothing happens when the clipboard is empty.
		if(_clip._isEmpty == false){
			_clip.copy(_folder.getPath());
		}
	}
	
	private void move() {
		if(_clip._isEmpty == false){
			_clip.move(_folder.getPath());
		}
	}

	@Override
	public void onCopyStarted() {
		startAnimationTimer();
	}
	
	private void startAnimationTimer() {
		try{
			// Repaints every 80 ms, starting after 80 ms, until onCopyEnd or onMoveEnd stops it.
			stopAnimationTimer();
			_timerAnime = new Timer(true);
	        TimerTask task = new TimeAnimeWorker();
			_timerAnime.schedule(task, 80, 80);
		}catch(Throwable t){
		}
	}
	
	private void stopAnimationTimer() {
		if(_timerAnime != null){
			try{
				_timerAnime.cancel();
				_timerAnime.purge();
				_timerAnime = null;
			}catch(Throwable t){
			}
		}
	}

	public int getSelectedItemsCount() {
		// Zero outside selection mode.
		int res = 0;
		try{
			if(_folder != null && _folder.isSelectionVisible()){
				res = _folder.getSelectedItemsCount();
			}
		}catch(Throwable t){
		}
		return res;
	}
	
	public String getSelectedItemPath(int index) {
		// null outside selection mode.
		String res = null;
		try{
			if(_folder != null && _folder.isSelectionVisible()){
				res = _folder.getSelectedItemPath(index);
			}
		}catch(Throwable t){
		}
		return res;
	}
	
	protected void send() {
		try{
			// Runs only when the folder reports the selection as sendable; the activity does the
			// sending.
			if(_folder != null && _folder.canSendSelection()){
				FBBlack activity = activity();
				if(activity != null){
					activity.sendFiles();
				}
			}
		}catch(Throwable t){
			t.printStackTrace();
		}
	}

	class TimeAnimeWorker extends TimerTask {
		/**
		 * Timer tasks run on their timer's thread; each one swallows exceptions, so a failure does
		 * not end that timer's thread.
		 */
		@Override public void run() {
			try{
				postInvalidate();
			}catch(Throwable t){
			}
		}
	}
	
	@Override
	public void onMoveStarted() {
		startAnimationTimer();
	}

	protected void unzip() {
		try{
			// Shows a message, unzips the selection, leaves selection mode, refreshes the listing
			// and shows a second message.
			if(_folder != null && _folder.canUnzipSelection()){
				activity().msg("Extracting files");
				_folder.fastUnzip();
				cancelSelection();
				_folder.refresh(_scrollY, false);
				activity().msg("Ready");
			}
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	class TimeScrollWorker extends TimerTask {
		@Override public void run() {
			try{
				onTimerScroll();
			}catch(Throwable t){
			}
		}
	}
	class TimeHitWorker extends TimerTask {
		@Override public void run() {
			try{
				onTimeHit();
			}catch(Throwable t){
			}
		}
	}
	
	class HideScrollerTask extends TimerTask {
		@Override public void run() {
			try{
				hideScroller(true);
			}catch(Throwable t){
			}
		}
	}
	
	protected void search() {
		try{
			FBBlack activity = activity();
			if(activity == null){
				return;
			}
			Resources rs = activity.getResources();
			if(rs == null || _folder == null){
				return;
			}
			String msg = rs.getString(R.string.menu_search);
			// Opens the name dialog with empty text; the answer comes back in onNameReady as
			// ACTION_SEARCH.
			_searchText = null;
			cancelSelection();
			activity.showNameDlg(ACTION_SEARCH, msg, "", this);
		}catch(Throwable t){
		}
	}
	
	@Override
	public void sortChanged(int sortType) {
		try{
			// Called by the folder when its sort changes, keeping the header in step.
			_itemsHeader.setSort(sortType);
		}catch(Throwable t){
		}
	}

	@Override
	public void initAd() {
		// The ad is shown at the root and hidden elsewhere, if the activity is still there.
		try{
			FBBlack activity = activity();
			if(activity != null){
				if(_folder._isRoot == true){
					activity.showAd();
				}else{
					activity.hideAd();
				}
			}
		}catch(Throwable t){
		}
	}

	@Override
	public void notifyMTP(String path) {
		// Forwarded to the activity while it is alive; errors are ignored.
		try{
			FBBlack activity = activity();
			if(activity != null){
				activity.notifyMTP(path);
			}
		}catch(Throwable t){
		}
	}

	@Override
	public void notifyMTP(String[] path) {
		try{
			FBBlack activity = activity();
			if(activity != null){
				activity.notifyMTP(path);
			}
		}catch(Throwable t){
		}
	}
	
}
