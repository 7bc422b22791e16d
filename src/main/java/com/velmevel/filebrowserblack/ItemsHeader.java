/*
 * Draws a sortable column header for a file list: a name label on the left, either a size or a
 * date label on the right, and a small triangle beside the label of the column the current sort
 * belongs to. init measures the labels with a monospace paint, and those widths drive both the
 * drawing and the hit testing. handleTouchEvent records which label was pressed on ACTION_DOWN. If
 * ACTION_UP lands inside the bounds on the same label, it flips the sort and reports the new value
 * to the listener, asking for a redraw whenever the pressed highlight changes. Bounds are in
 * content coordinates, so draw subtracts the scroll offset and touch handling adds it.
 */
package com.velmevel.filebrowserblack;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.velmevel.filebrowserblack.browse.Folder;

public class ItemsHeader
{
  public interface SortListener{
    void onSortChanged(int sort);
    void doredraw();
  }
  
  /**
   * Values stored in _hitType for the pressed label; -1 means no label is pressed.
   */
  private static final int HIT_NAME = 11;
  private static final int HIT_SIZE = 12;
  private static final int HIT_DATE = 13;
  
  private Rect _bounds = new Rect();
  private Rect _tmpRct = new Rect();
  private TextPaint _paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
  /**
   * Set when ACTION_DOWN lands inside the bounds, even between labels, so that later moves of that
   * gesture are reported as consumed.
   */
  private boolean _bHitted = false;
  private float _textSize = 10;
  private int _textColor = 0xFF3B3B43;
  /**
   * Label widths in pixels from getTextBounds; they stay 0 for a null label.
   */
  private int _nameWidth = 0;
  private int _sizeWidth = 0;
  private int _dateWidth = 0;
  private boolean _useDateSort = false;
  private SortListener _listener = null;
  private String _nameText = "";
  private String _sizeText = "";
  private String _dateText = "";
  private int _hitType = -1;
  private int _sort = Folder.SORT_NAME_AZ;
  private Path _path = new Path();
  /**
   * Triangle side length and the gap around it; init replaces both with half the text size.
   */
  private float _indicatorWidth = 10; 
  private float _indicatorOffset = 2; // on each side
  
  public void setUseDateSort(boolean datesort) {
    _useDateSort = datesort;
  }
  
  public void setSort(int sort) {
    _sort = sort;
  }

  public void init(float textSize, int textColor, String nameText, String sizeText, String dateText)  {
    try{
      _textSize = textSize;
      // For example, text size 20 gives a triangle 10 wide with a 10 pixel gap on each side.
      _indicatorWidth = _textSize/2;
      _indicatorOffset = _indicatorWidth;
      _textColor = textColor;
      _nameText = nameText;
      _sizeText = sizeText;
      _dateText = dateText;
      _nameWidth = 0;
      _sizeWidth = 0;
      _dateWidth = 0;
      _paint.setTextSize(_textSize);
      _paint.setTypeface(Typeface.MONOSPACE);

      // A null label keeps width 0 and is skipped when drawing, so its triangle sits right at the
      // bounds edge.
      if(null != _nameText) {
        _paint.getTextBounds(_nameText, 0, _nameText.length(), _tmpRct);
        _nameWidth = _tmpRct.width(); 
      }
      if(null != _sizeText) {
        _paint.getTextBounds(_sizeText, 0, _sizeText.length(), _tmpRct);
        _sizeWidth = _tmpRct.width();
      }
      if(null != _dateText) {
        _paint.getTextBounds(_dateText, 0, _dateText.length(), _tmpRct);
        _dateWidth = _tmpRct.width();
      }
    }catch(Throwable t)
    {
      t.printStackTrace();
    }
  }

  public void setListener(SortListener listener){
    _listener = listener;
  }
  
  public void setBounds(Rect rct) {
    _bounds.set(rct);
  }
  
  public void draw(Canvas canvas, int scrollY)
  {
     // The pressed label gets a full-height highlight covering the label, its triangle and a gap
     // on each side; with left 0, name width 60, gap 10 and triangle 10 it spans from -10 to
     // (int)90.5, which is 90.
     if (_hitType == HIT_NAME)
    {
      _tmpRct.left = (int)(_bounds.left - _indicatorOffset);
      _tmpRct.top = _bounds.top - scrollY;
      _tmpRct.bottom = _bounds.bottom - scrollY;
      _tmpRct.right = (int)(_bounds.left + _nameWidth + _indicatorOffset*2 + _indicatorWidth + 0.5f);
      _paint.setColor(0xFF949086);
      canvas.drawRect(_tmpRct, _paint);
    } else if (_hitType == HIT_SIZE)
    {
      _tmpRct.right = (int)(_bounds.right + _indicatorOffset);
      _tmpRct.top = _bounds.top - scrollY;
      _tmpRct.bottom = _bounds.bottom - scrollY;
      // Mirror of the name case for a right-aligned label, measured back from the right edge.
      _tmpRct.left = (int)(_bounds.right - _sizeWidth - _indicatorOffset*2 - _indicatorWidth - 0.5f);
      _paint.setColor(0xFF949086);
      canvas.drawRect(_tmpRct, _paint);
    } else if (_hitType == HIT_DATE)
    {
      _tmpRct.right = (int)(_bounds.right + _indicatorOffset);
      _tmpRct.top = _bounds.top - scrollY;
      _tmpRct.bottom = _bounds.bottom - scrollY;
      _tmpRct.left = (int)(_bounds.right - _dateWidth - _indicatorOffset*2 - _indicatorWidth - 0.5f);
      _paint.setColor(0xFF949086);
      canvas.drawRect(_tmpRct, _paint);
    }
    
    _paint.setColor(_textColor);
    int x = _bounds.left;
    // Baseline at one text size below the top, plus half the spare height to centre it; top 100,
    // height 40, text size 20 and no scroll give 130.
    int y = (int)(_bounds.top + _textSize - scrollY + (_bounds.height() - _textSize)/2.0f);

    if(null != _nameText) {
      canvas.drawText(_nameText, x, y, _paint);
    }

    // Only one right-hand column is shown, chosen by _useDateSort; hit testing uses the same
    // choice.
    if (!_useDateSort) {
      x = _bounds.right - _sizeWidth;
      if (null != _sizeText) {
        canvas.drawText(_sizeText, x, y, _paint);
      }
    } else {
      int x1 = _bounds.right - _dateWidth;
      if (null != _dateText) {
        canvas.drawText(_dateText, x1, y, _paint);
      }
    }
    
    // draw triangle
    float iy = y - _textSize * 4 / 10.0f;
    // The triangle's top sits 0.4 text sizes above the baseline, and its height is 0.6 of its
    // width.
    float halfW = _indicatorWidth / 2;
    float theight = _indicatorWidth * 0.6f;
    _path.reset();
    float ix;
    // AZ sorts draw an upward triangle and ZA sorts a downward one; a size or date sort whose
    // column is not the one shown draws no indicator.
    switch(_sort) {
      case Folder.SORT_NAME_AZ:
        ix = _bounds.left + _nameWidth + _indicatorOffset;
        _path.moveTo(ix + halfW, iy);
        _path.lineTo(ix + _indicatorWidth, iy + theight);
        _path.lineTo(ix, iy + theight);
        _path.lineTo(ix + halfW, iy);
        canvas.drawPath(_path, _paint);
        break;
      case Folder.SORT_NAME_ZA:
        ix = _bounds.left + _nameWidth + _indicatorOffset;
        _path.moveTo(ix, iy);
        _path.lineTo(ix + _indicatorWidth, iy);
        _path.lineTo(ix + halfW, iy + theight);
        _path.lineTo(ix, iy);
        canvas.drawPath(_path,  _paint);
        break;
      case Folder.SORT_SIZE_AZ:
        if(!_useDateSort) { // size
          // Placed to the left of the right-aligned label, one gap away from it.
          ix = _bounds.right - _sizeWidth - _indicatorWidth - _indicatorOffset;
          _path.moveTo(ix + halfW, iy);
          _path.lineTo(ix + _indicatorWidth, iy + theight);
          _path.lineTo(ix, iy + theight);
          _path.lineTo(ix + halfW, iy);
          canvas.drawPath(_path, _paint);
        }
        break;
      case Folder.SORT_SIZE_ZA:
        if(!_useDateSort) { // size
          ix = _bounds.right - _sizeWidth - _indicatorWidth - _indicatorOffset;
          _path.moveTo(ix, iy);
          _path.lineTo(ix + _indicatorWidth, iy);
          _path.lineTo(ix + halfW, iy + theight);
          _path.lineTo(ix, iy);
          canvas.drawPath(_path,  _paint);
        }
        break;
      case Folder.SORT_DATE_AZ:
        if (_useDateSort)
        {
          ix = _bounds.right - _dateWidth - _indicatorWidth - _indicatorOffset;
          _path.moveTo(ix + halfW, iy);
          _path.lineTo(ix + _indicatorWidth, iy + theight);
          _path.lineTo(ix, iy + theight);
          _path.lineTo(ix + halfW, iy);
          canvas.drawPath(_path, _paint);
        }
        break;
      case Folder.SORT_DATE_ZA:
        if (_useDateSort)
        {
          ix = _bounds.right - _dateWidth - _indicatorWidth - _indicatorOffset;
          _path.moveTo(ix, iy);
          _path.lineTo(ix + _indicatorWidth, iy);
          _path.lineTo(ix + halfW, iy + theight);
          _path.lineTo(ix, iy);
          canvas.drawPath(_path, _paint);
        }
        break;
      }
  }

  /**
   * Only x is tested here, so callers must check the bounds first. The name zone runs from the
   * left edge to the end of its triangle, and the right zone from the start of its triangle to the
   * right edge. An x between them gives -1, and the name zone is tested first so it wins if the
   * zones overlap.
   */
  protected int hit(int x, int y)
  {
    int hit = -1;
    if (x < _bounds.left || x > _bounds.right) return hit;
    if (x <= _bounds.left + _nameWidth + _indicatorOffset + _indicatorWidth)
    {
      hit = HIT_NAME;
    }
    else if (!_useDateSort)
    {
      if (x >= _bounds.right - _sizeWidth - _indicatorOffset - _indicatorWidth)
      {
        hit = HIT_SIZE;
      }
    }
    else
    {
      if (x >= _bounds.right - _dateWidth - _indicatorOffset - _indicatorWidth)
      {
        hit = HIT_DATE;
      }
    }
    return hit;
  }

  public boolean handleTouchEvent(MotionEvent event, int scrollY) {
    try {
      int actionMode = event.getActionMasked();
      int x = (int) event.getX();
      // Adds the scroll offset to put the touch into the same content coordinates as _bounds.
      int y = (int) event.getY() + scrollY;
      if (actionMode == MotionEvent.ACTION_DOWN) {
        _hitType = -1;
        _bHitted = false;
        if (_bounds.contains(x, y)) {
          _hitType = hit(x, y);
          _bHitted = true;
          if (null != _listener) _listener.doredraw();
        }
      } else if (actionMode == MotionEvent.ACTION_UP) {
        // A click needs the press to have started on a label and the release to fall in the same
        // zone; otherwise the highlight is only cleared.
        if (_hitType >= 0) {
          
          // generate click
          if (_bounds.contains(x, y)) {
            int hit = hit(x, y);
            if (hit == _hitType) {
              changeSort();
              if (null != _listener) _listener.onSortChanged(_sort);
            }
          }
          
          _hitType = -1;
          if (null != _listener) _listener.doredraw();
          return true;
        }
        // A press between labels, or outside the header, is not claimed on release.
        return false;
      } else if (actionMode == MotionEvent.ACTION_CANCEL) {
        _hitType = -1;
        if (null != _listener) _listener.doredraw();
        return true;
      }
      // Other actions, such as moves, are claimed only while a press that started in the header is
      // in progress.
      if (_bHitted) {
        return true;
      }
    }catch (Throwable t) {
      // Any exception is swallowed and the event is reported as consumed.
      return true;
    }
    return false;
  }
  
  /**
   * Toggles direction within the pressed column. Coming from another column, name and size start
   * at AZ, but date starts at ZA; for example, a name press while sorted SORT_SIZE_ZA gives
   * SORT_NAME_AZ.
   */
  private void changeSort(){
    if(_hitType == HIT_NAME) {
      if(_sort == Folder.SORT_NAME_AZ) _sort = Folder.SORT_NAME_ZA;
      else _sort = Folder.SORT_NAME_AZ;
    } else if(_hitType == HIT_SIZE) {
      if(_sort == Folder.SORT_SIZE_AZ) _sort = Folder.SORT_SIZE_ZA;
      else _sort = Folder.SORT_SIZE_AZ;
    } else if(_hitType == HIT_DATE){
      if(_sort == Folder.SORT_DATE_ZA) _sort = Folder.SORT_DATE_AZ;
      else _sort = Folder.SORT_DATE_ZA;
    }
  }
  
  /**
   * Bottom edge of the header in content coordinates.
   */
  public int getBottom(){
    int bottom = -1;
    if(null != _bounds) {
      bottom = _bounds.bottom;
    }
    return bottom;
  }
  
  public int getHeight() {
    int height = 0;
    if(null != _bounds) {
      height = _bounds.height();
    }
    return height;
  }
}
