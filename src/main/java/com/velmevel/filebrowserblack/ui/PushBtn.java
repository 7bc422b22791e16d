/*
 * A rectangular button that is not an Android View: its owner draws it onto its own Canvas and
 * passes it touch events. The owner sets the bounds, text and listener, calls draw on each frame
 * and passes each MotionEvent to handleTouchEvent. That method moves _state between normal and
 * pressed, and drawBack reads _state to pick the fill colour. Background and label share one
 * TextPaint, so each draw step sets colour, style and alignment before it draws. Subclasses
 * replace drawBack to change the shape.
 */
package com.velmevel.filebrowserblack.ui;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.MotionEvent;

//Push button drawn on a canvas.
//
public class PushBtn
{
	/**
	 * onClick receives the button id when a press is released inside the button; playClick comes
	 * just before it.
	 */
	public interface ButtonListener
	{
		void onClick(int id);
		void playClick(int id);
	}

	public static final int STATE_NORMAL = 0;
	public static final int STATE_PRESSED = 1;

	/**
	 * Passed back unchanged to both listener calls, so one listener can tell several buttons
	 * apart.
	 */
	protected int _id = 0;
	protected Rect _rect = new Rect();
	protected TextPaint _tpaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	protected int _state = STATE_NORMAL;
	protected String _text = "";
	protected ButtonListener _listener = null;
	/**
	 * True from a down inside the bounds until the up or cancel. It decides whether later moves
	 * and the up belong to this button, even after the finger leaves the bounds.
	 */
	protected boolean _isSelected = false;

	protected static final int BACK_COLOR = 0xFFDDDDDD;
	protected static final int ACTIVE_COLOR = 0xFFF3B848;
	protected static final int TEXT_COLOR = 0xFF210900;

	public PushBtn(int id)
	{
		_id = id;
	}

	public void setText(String text)
	{
		// A null text becomes empty, so drawText never receives null.
		_text = (text == null) ? "" : text;
	}

	public void setListener(ButtonListener listener)
	{
		_listener = listener;
	}

	public void setBounds(Rect rect)
	{
		_rect.set(rect);
		// The text size follows the height and is truncated: a 90 px or a 91 px tall button both
		// get 30 px text.
		_tpaint.setTextSize(_rect.height() / 3);
	}

	public void draw(Canvas canvas)
	{
		// The background is drawn first so the label is painted over it.
		drawBack(canvas);
		drawFace(canvas);
	}

	protected void drawBack(Canvas canvas)
	{
		_tpaint.setColor(_state == STATE_PRESSED ? ACTIVE_COLOR : BACK_COLOR);
		_tpaint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawRect(_rect, _tpaint);
	}

	protected void drawFace(Canvas canvas)
	{
		_tpaint.setColor(TEXT_COLOR);
		_tpaint.setTextAlign(Paint.Align.CENTER);
		// Ascent is negative and descent positive, so subtracting their average from the centre
		// puts the text's middle on the centre line. For example, ascent -28 and descent 8 give a
		// baseline at centreY + 10.
		float y = _rect.exactCenterY() - (_tpaint.descent() + _tpaint.ascent()) / 2;
		canvas.drawText(_text, _rect.exactCenterX(), y, _tpaint);
		// Restores left alignment on the shared paint after the centred label.
		_tpaint.setTextAlign(Paint.Align.LEFT);
	}

	/**
	 * A gesture that starts inside the button is kept until up or cancel; the button shows pressed
	 * while the touch stays inside it.
	 */
	public boolean handleTouchEvent(MotionEvent event)
	{
		int x = (int)event.getX();
		int y = (int)event.getY();
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			// A down outside the bounds leaves the button unselected and returns false, so the
			// caller can offer the event elsewhere.
			_isSelected = _rect.contains(x, y);
			_state = _isSelected ? STATE_PRESSED : STATE_NORMAL;
			return _isSelected;

		case MotionEvent.ACTION_MOVE:
			// Moves only switch the pressed look: sliding out and back in shows pressed again.
			if (_isSelected)
				_state = _rect.contains(x, y) ? STATE_PRESSED : STATE_NORMAL;
			return _isSelected;

		case MotionEvent.ACTION_UP:
			if (!_isSelected)
				return false;
			_isSelected = false;
			_state = STATE_NORMAL;
			// A release outside the bounds still consumes the up but fires nothing, so sliding off
			// cancels the click.
			if (_rect.contains(x, y) && _listener != null)
			{
				_listener.playClick(_id);
				_listener.onClick(_id);
			}
			return true;

		case MotionEvent.ACTION_CANCEL:
			boolean wasSelected = _isSelected;
			_isSelected = false;
			_state = STATE_NORMAL;
			// Reports whether this button owned the cancelled gesture.
			return wasSelected;
		}
		return _isSelected;
	}
}
