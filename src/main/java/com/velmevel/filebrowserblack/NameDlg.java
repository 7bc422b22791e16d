/*
 * Shows a dialog that asks for a name, with a message and an edit field prefilled with start text.
 * On OK, the entered text goes through the listener's validity check and then its duplicate check.
 * A failure shows a toast and leaves the dialog open, while success calls onNameReady and
 * dismisses. Without a listener, OK just dismisses, and the constructor's action code is passed
 * back unchanged on every listener call.
 */
package com.velmevel.filebrowserblack;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class NameDlg extends Dialog implements android.view.View.OnClickListener
{
  /**
   * isNameValid is asked first, isNameDuplicate only for valid names, and onNameReady only for
   * names passing both; the name may be null if the editor has no text.
   */
  public interface OnNameListener{
    void onNameReady(String name, int action);
    boolean isNameValid(String name, int action);
    boolean isNameDuplicate(String name, int action);
  }
  
  private int _action = 0;
  private String _msg = "";
  private String _startText = "";
  private OnNameListener _listener = null;
 
  public NameDlg(Context context, OnNameListener listener, int action, String msg, String startText)
  {
    super(context, R.style.FullHeightDialog);
    _listener = listener;
    _action = action;
    // Null arguments keep the empty defaults, so onCreate can call length on the start text
    // without a null check.
    if(null != msg) _msg = msg;
    if(null != startText) _startText = startText;
  }
  
  /**
   * Views are looked up on each call and exist only after setContentView in onCreate.
   */
  private EditText editText(){
    return (EditText) findViewById(R.id.editname);
  }

  private TextView msgView(){
    return (TextView)findViewById(R.id.msg);
  }

  private Button OKBtn() {
    return (Button)findViewById(R.id.okBtn);
  }

  private Button CancelBtn() {
    return (Button) findViewById(R.id.cancelBtn);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    try {
      setContentView(R.layout.namedlg);
      OKBtn().setOnClickListener(this);
      CancelBtn().setOnClickListener(this);
      TextView msgView = msgView();
      msgView.setText(_msg);
      msgView.setTextColor(0xFF3B3B43);
      EditText editText = editText();
      editText.setText(_startText);
      editText.setTextColor(0xFF3B3B43);
      // Selecting the prefilled text lets typing replace it at once.
      if(_startText.length() > 0) editText.selectAll();
      // Asks for the soft keyboard to show when the window appears; any failure in this setup is
      // silently ignored.
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }catch(Throwable t) {}
  }

  @Override
  protected void onStart() {
    try {
      super.onStart();
      EditText editText = editText();
      // Focus is requested after super.onStart so the edit field receives the keyboard input.
      editText.requestFocus();
    }catch(Throwable t) {}
  }

  @Override
  public void onClick(View btn) {
    if (null == btn) return;
    try {
      // Buttons are matched by identity against fresh lookups of the layout's OK and Cancel views.
      if (btn == OKBtn()) {
        String name = null;
        EditText edit = editText();
        Editable e = edit.getText();
        if (null != e) {
          name = e.toString();
        }
        if(null == _listener){
          dismiss();
        }else{
          if(_listener.isNameValid(name, _action)) {
            if(_listener.isNameDuplicate(name, _action)) {
              Toast toast = Toast.makeText(getContext(), "Item with such name already exists", Toast.LENGTH_LONG);
              toast.show();
            } else {
              _listener.onNameReady(name, _action);
              dismiss();
            }
          } else {
            Toast toast = Toast.makeText(getContext(), "Invalid or empty name. Avoid symbols like \"* ? \"", Toast.LENGTH_LONG);
            toast.show();
          }
        }
      } else if (btn == CancelBtn()) {
        dismiss();
      }
    }catch(Throwable t) {}
  }
}
