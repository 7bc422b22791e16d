/*
 * Draws a round button showing three stacked dots. drawBack fills a circle sized to the shorter
 * side of _rect, in the active color while pressed and in the back color otherwise, and drawFace
 * paints the dots over it. setScrolled switches both methods to the alternate _backColorS and
 * _faceColorS.
 */
package com.velmevel.filebrowserblack.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

//Round menu button.
//
public class MenuCircleBtn extends PushBtn
{
	/**
	 * ANDed into a color, it keeps the RGB bits and caps alpha at 0x55: 0xFF5E5E5E becomes
	 * 0x555E5E5E.
	 */
	protected static final int ALPHA_MASK = 0x55FFFFFF;
	
	protected Path _path = new Path();
	protected int _backColor = 0xFFDDDDDD;
	protected int _faceColor = 0xFF210900;
	protected int _activeColor = 0xFFF3B848;
	protected int _backColorS = 0xFF5E5E5E; //made semitransparent in the constructor
	protected int _faceColorS = 0xFFEDEDEE;
	/**
	 * Set by setScrolled, and read by both drawBack and drawFace to choose the S colors.
	 */
	protected boolean _bScroll = false;
	
	public MenuCircleBtn(int id)
	{
		super(id);
		_backColorS &= ALPHA_MASK;
	}
	
	public void setScrolled(boolean bScroll)
	{
		_bScroll = bScroll;
	}
	
	@Override
	protected void drawBack(Canvas canvas)
	{
		try
		{
		float cx = (_rect.left + _rect.right) / 2;
		float cy = (_rect.top + _rect.bottom) / 2;
		// The radius is half the shorter side, so a 100 by 60 rect gives r = 30 and the circle
		// stays inside the rect.
		float r = _rect.width(); 
		
		if (r > _rect.height())
			r = _rect.height();
		r /= 2;
		
		float m = r / 25;
		
		// The pressed state fills with the active color. Other states use the back color, the
		// semitransparent one while scrolled.
		if (_state == 2)
		{
			if (_bScroll)
				_tpaint.setColor(_backColorS);
			else
				_tpaint.setColor(_backColor);
			_tpaint.setStyle(Paint.Style.FILL_AND_STROKE);
		}
		else if (_state == STATE_PRESSED)
		{
			_tpaint.setColor(_activeColor);
			_tpaint.setStyle(Paint.Style.FILL_AND_STROKE);			
		}
		else
		{
			if (_bScroll)
				_tpaint.setColor(_backColorS);
			else
				_tpaint.setColor(_backColor);
			_tpaint.setStyle(Paint.Style.FILL_AND_STROKE);			
		}
				
		//draw circle
		canvas.drawCircle(cx, cy, r, _tpaint);
		}
		catch (Throwable t)	{}
	}

	@Override
	protected void drawFace(Canvas canvas)
	{
		try
		{
		if (_bScroll)
			_tpaint.setColor(_faceColorS);
		else
			_tpaint.setColor(_faceColor);
		_tpaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		int width = _rect.width();
		int height = _rect.height();
		// The dot radius is a sixteenth of the height and at least 1 px; with height 64 it is 4,
		// and the dots sit 16 px apart, above, at and below the centre.
		int menuPointR = height / 16;
		if (menuPointR < 1)
			menuPointR = 1;
		int dX = (_rect.left + _rect.right) / 2;
		int dY = (_rect.top + _rect.bottom) / 2 - menuPointR * 4;
		canvas.drawCircle(dX, dY, menuPointR, _tpaint);
		
		dY = (_rect.top + _rect.bottom) / 2;
		canvas.drawCircle(dX, dY, menuPointR, _tpaint);
		
		dY += menuPointR * 4;
		canvas.drawCircle(dX, dY, menuPointR, _tpaint);
		}
		catch (Throwable t)	{}
	}

}
