/*
 * Shows a full-height dialog with two text views filled from raw HTML resources. onCreate inflates
 * the layout, reads each resource through readRawTextFile using the context kept by the
 * constructor, renders it as HTML, then colors it and turns web, e-mail, phone and map text into
 * links. Any failure during setup is swallowed, leaving whatever was set so far.
 */
package com.velmevel.filebrowserblack;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class AboutDlg extends Dialog
{
	private Context mContext = null;
	
	public AboutDlg(Context context) 
	{
		super(context, R.style.FullHeightDialog);  
		mContext = context;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			setContentView(R.layout.about);
			
			TextView ctrl		= (TextView) findViewById(R.id.info_text1);
			ctrl.setText(Html.fromHtml(this.readRawTextFile(R.raw.about1)));
			
			//--------Linkify
			ctrl.setTextColor	(0xFF5E5E5E);
			ctrl.setLinkTextColor(0xFFB3172A);
			Linkify.addLinks	(ctrl,Linkify.ALL);
			
			ctrl			= (TextView) findViewById(R.id.info_text2);
			ctrl.setText(Html.fromHtml(this.readRawTextFile(R.raw.about2)));
			//--------Linkify
			ctrl.setTextColor	(0xFF5E5E5E);
			// Both views share the gray body color but get different link colors.
			ctrl.setLinkTextColor(0xFFEDEDEE);
			Linkify.addLinks	(ctrl,Linkify.ALL);

			
			// The context is dropped once both texts are read, so readRawTextFile works only
			// before this point; later calls fail inside its try and return null.
			mContext = null;
		}
		catch(Throwable ex)
		{
			
		}
	}
	
	public String readRawTextFile(int id) 
	{
		String result = null;

		// The try-with-resources closes the raw stream; any failure, including a null context,
		// falls to the catch and yields null.
		try (InputStream inputStream = mContext.getResources().openRawResource(id))
		{
			InputStreamReader in	= new InputStreamReader(inputStream);
			BufferedReader buf 		= new BufferedReader(in);
			
			String line							= null;
			StringBuilder text 					= new StringBuilder();
			
			// readLine strips line endings and none are added back, so the lines of the resource
			// are joined directly and only the HTML markup shapes the layout.
			while ((line = buf.readLine()) != null)
				text.append(line);
			return text.toString();
		}
    	catch (Throwable e) 
    	{

    	 }
    	
    	return result;
	 }
}
