/*
 * Asks what to do about one file that already exists, showing the given file string in the second
 * text line. Each of the four buttons passes one of the Clipboard duplicate constants to the
 * listener and then closes the dialog.
 */
package com.velmevel.filebrowserblack.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velmevel.filebrowserblack.R;
import com.velmevel.filebrowserblack.browse.Clipboard;

public class FileConflictDlg extends Dialog implements android.view.View.OnClickListener
{
	/**
	 * Receives the chosen action, which from this dialog is one of Clipboard.DUPLICATE_SKIP,
	 * DUPLICATE_SKIP_DONT_ASK, DUPLICATE_OVERWRITE or DUPLICATE_OVERWRITE_DONT_ASK.
	 */
	public static interface FileConflictDlgResultListener
	{
		void onConflictAction(int result);
	}
	
	private FileConflictDlgResultListener _listener = null;
	private String _file = "";

	public FileConflictDlg(Context context, FileConflictDlgResultListener listener, String file)
	{
		super(context, R.style.FullHeightDialog);
		
		_listener = listener;
		// A null file falls back to the empty string, so onCreate can hand _file to setText
		// without a check.
		if (file != null)
			_file = file;
	}
	
	private TextView msgText()
	{
		// These lookups find views only after setContentView in onCreate has run.
		return (TextView)findViewById(R.id.info_text1);
	}

	private TextView infoText()
	{
		return (TextView)findViewById(R.id.info_text2);
	}
	
	private Button SkipBtn()
	{
		return (Button)findViewById(R.id.skip);
	}
	
	private Button OverwriteBtn()
	{
		return (Button)findViewById(R.id.overwrite);
	}
	
	private Button SkipAllBtn()
	{
		return (Button)findViewById(R.id.skipall);
	}
	
	private Button OverwriteAllBtn()
	{
		return (Button)findViewById(R.id.overwriteall);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			// The layout must be set first because the lookups below find nothing before it; a
			// throw anywhere in this block silently skips the rest of the setup.
			setContentView(R.layout.fileexists);

			SkipBtn().setOnClickListener(this);
			OverwriteBtn().setOnClickListener(this);
			SkipAllBtn().setOnClickListener(this);
			OverwriteAllBtn().setOnClickListener(this);

			TextView infoText = infoText();
			infoText.setText(_file);
			infoText.setTextColor(0xFFB3172A);
			msgText().setTextColor(0xFF3B3B43);

			// Stops the back key from closing the dialog, so it closes through one of the buttons.
			setCancelable(false);
		}
		catch (Throwable t)	{}
	}
	
	public void onClick(View btn)
	{
		if (btn == null)
			return; 

		try
		{
			// Buttons are matched by identity against fresh lookups, and a click from any other
			// view neither notifies nor dismisses.
			if (btn == SkipBtn())
			{
				// Without a listener the choice is dropped, but the dialog still closes.
				if (_listener != null)
					_listener.onConflictAction(Clipboard.DUPLICATE_SKIP);
				this.dismiss();
			}
			else if (btn == SkipAllBtn())
			{
				if (_listener != null)
					_listener.onConflictAction(Clipboard.DUPLICATE_SKIP_DONT_ASK);
				this.dismiss();
			}
			else if (btn == OverwriteBtn())
			{
				if (_listener != null)
					_listener.onConflictAction(Clipboard.DUPLICATE_OVERWRITE);
				this.dismiss();
			}
			else if (btn == OverwriteAllBtn())
			{
				if (_listener != null)
					_listener.onConflictAction(Clipboard.DUPLICATE_OVERWRITE_DONT_ASK);
				this.dismiss();
			}				
		}
		catch (Throwable t)	{}
	}
}
