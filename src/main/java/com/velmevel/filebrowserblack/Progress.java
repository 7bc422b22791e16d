/*
 * Draws an indeterminate busy bar with a status line and claims touches that start on it. Each
 * draw call moves a translucent band one step, so it only animates when the owner redraws
 * repeatedly. init sets the text size and colour, and setText sets what is shown.
 */
package com.velmevel.filebrowserblack;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.MotionEvent;

//==========================================================================================
// Progress
//==========================================================================================
public class Progress 
{
	protected int _scrollDelta = 20;
	protected int _oldX = 0;
	protected int _oldY = 0;
	protected boolean _isSelected = false;
	
	private Rect _bounds = new Rect();
	
	private Rect _tmpRct = new Rect(); 
	private TextPaint _paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private float _textSize = 10;
	private int _offset = 0;
	private int _textColor = 0xFF3B3B43;
	private float _scale = 1;
	private int _rightOffset = 0;
	
	private String _workingText = "";
	
	private int _animeStep = 0;
    
	
	protected float pointToPx(float fPoint)
	{
		float fRetVal = fPoint * 160 / 72;
		fRetVal *= _scale;
		
		return fRetVal;
	}
	
	public void init(int offset, float textSize, int textColor)
	{
		try{
			_offset = offset;
			_textSize = textSize;
			_textColor = textColor;
			_paint.setTextSize(_textSize);
			_paint.setTypeface(Typeface.MONOSPACE);
		}
		catch(Throwable t){
			t.printStackTrace();
		}
	}

	public void setText(String text)
	{
		_workingText = text;
	}
	
	public void setBounds(Rect boundsRect)
	{
		_bounds.set(boundsRect);	
	}	
	
	public void draw(Canvas canvas)
	{
		_paint.setColor(0xFF3B3B43);
		_tmpRct.set(_bounds);
		canvas.drawRect(_tmpRct, _paint);
		
		canvas.clipRect(_tmpRct, Region.Op.INTERSECT);
		
		int width = _bounds.width();
		int x = _bounds.left;

		// For width 360 the band is 20 pixels wide and moves 14 pixels per frame; step never drops
		// below 2. The band wraps to the left once its next step would reach the right edge.
		int bandWidth = width / 18;
		int step = width / 25;
		if(step < 2){
			step = 2;
		}

		
		x += _animeStep * step;
		_animeStep++;
		if(x + step >= _bounds.right){
			_animeStep = 0;
		}
		
		_tmpRct.top = _bounds.top;
		_tmpRct.bottom = _bounds.bottom;
		_tmpRct.left = x; 
		_tmpRct.right = x + bandWidth;
		
		_paint.setColor(0x99949086);
		canvas.drawRect(_tmpRct, _paint);
				
		x = _bounds.left;
		int y = _bounds.top;
		int height = _bounds.height();
		
		_paint.setColor(_textColor);
		
		// Text sits half the offset from the left edge, with its baseline at top plus height minus
		// half the spare height: height 40 and size 20 give top + 30.
		int offset = _offset / 2;
		y += height - (int)((height-_textSize) / 2.0f);
		canvas.drawText(_workingText, x + offset, y, _paint);
	}

	/**
	 * Owns a gesture only when the press lands inside the bounds; up and cancel then return true,
	 * and other events report whether the press was inside.
	 */
	public boolean handleTouchEvent(MotionEvent event)
	{
		boolean bRetVal = true;
		
		try{
			int actionMode = event.getActionMasked();
			int xPoint = (int)(event.getX());
			int yPoint = (int)(event.getY());
			switch(actionMode)
			{
			case MotionEvent.ACTION_DOWN:
				{
					_isSelected = false;
					if(_bounds.contains(xPoint, yPoint)){
						_isSelected = true;
						_oldX = xPoint;
						_oldY = yPoint;
					}
				}
				break;
				
			case MotionEvent.ACTION_UP:
				if(_isSelected){
					return true;
				}
				break;

			case MotionEvent.ACTION_CANCEL:
				if(_isSelected){
					return true;
				}
				break;
			}
			
			bRetVal = _isSelected;

		}
		catch(Throwable t){
		}
		
		return bRetVal;
	}


	public int getBottom()
	{
		return _bounds == null ? -1 : _bounds.bottom;
	}
	
	public int getHeight() 
	{
		return _bounds == null ? 0 : _bounds.height();
	}
}
