/*
 * Shows a message with OK and Cancel buttons. OK passes the action code given to the constructor
 * to the listener and then closes the dialog; Cancel only closes it.
 */
package com.velmevel.filebrowserblack.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velmevel.filebrowserblack.R;

public class ConfirmDlg extends Dialog implements android.view.View.OnClickListener {
	
	public static interface ConfirmDlgResultListener {
		void actionConfirmed(final int action);
	}

	private ConfirmDlgResultListener _listener = null;
	private int _action = 0;
	/**
	 * Stays empty when the constructor gets a null message.
	 */
	private String _msg = "";

	public ConfirmDlg(final Context context, final ConfirmDlgResultListener listener, final int action, final String msg) {
		super(context, R.style.FullHeightDialog);
		_listener = listener;
		_action = action;
		if (msg != null) {
			_msg = msg;
		}
	}
	
	private TextView infoText() {
		return ((TextView)findViewById(R.id.info_text1));
	}
	private Button OKBtn() {
		return ((Button)findViewById(R.id.okBtn));
	}
	private Button CancelBtn() {
		return ((Button)findViewById(R.id.cancelBtn));
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		try {
			// The layout must be set before the buttons and text view can be found; any failure
			// leaves the dialog without listeners.
			setContentView(R.layout.confirmdlg);

			//assign listener
			OKBtn().setOnClickListener(this);
			CancelBtn().setOnClickListener(this);
			
			//message
			final TextView textView = infoText();
			textView.setText(_msg);
			// Opaque ARGB colour.
			textView.setTextColor(0xFF3B3B43);
			
		} catch (Throwable tr) {}
	}

	@Override
	public void onClick(final View btn) {
		if (btn != null) {
			try {
				// Matched by identity against the views in the current layout.
				if (btn == OKBtn()) {
					//return OK
					if (_listener != null) {
						_listener.actionConfirmed(_action);
					}
					dismiss();
				} else if (btn == CancelBtn()) {
					//return CANCEL
					dismiss();
				}
			} catch (Throwable ex) {
			}
		}
	}
	
}
