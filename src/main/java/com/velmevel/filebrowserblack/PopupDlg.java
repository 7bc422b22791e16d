/*
 * Dialog that shows a web page: onCreate inflates the popup layout, turns on JavaScript in its
 * WebView and loads a fixed page.
 */
package com.velmevel.filebrowserblack;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

//********************************************************************************
// PopupDlg
//********************************************************************************
public class PopupDlg extends Dialog
{
	public PopupDlg(Context context)
	{
		super(context); 
    }
	
	public WebView webView()
	{
		return (WebView)this.findViewById(R.id.popupweb);
	}
	
    @Override 
    public void onCreate(Bundle savedInstanceState)  
    {
        super.onCreate(savedInstanceState); 
 
        try{
        	this.setContentView(R.layout.popup);
        	
        	WebView web = this.webView();
        	web.getSettings().setJavaScriptEnabled(true);
        	web.loadUrl("https://apps.example/newapps/popup.html");
        }
        catch(Throwable t){
        	t.printStackTrace();
        }
    }
}
