/*
 * Keeps PushBtn's touch handling and label, but draws the background as a circle centred in the
 * bounds. For example, bounds of 100×60 give a radius of 30.
 */
package com.velmevel.filebrowserblack.ui;

import android.graphics.Canvas;
import android.graphics.Paint;

//Round push button.
//
public class PushCircleBtn extends PushBtn
{
	public PushCircleBtn(int id)
	{
		super(id);
	}

	@Override
	protected void drawBack(Canvas canvas)
	{
		_tpaint.setColor(_state == STATE_PRESSED ? ACTIVE_COLOR : BACK_COLOR);
		_tpaint.setStyle(Paint.Style.FILL_AND_STROKE);
		float r = Math.min(_rect.width(), _rect.height()) / 2;
		canvas.drawCircle(_rect.exactCenterX(), _rect.exactCenterY(), r, _tpaint);
	}
}
