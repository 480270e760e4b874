/*
 * Text field that closes the pager's search field when Back is pressed while the keyboard is up.
 */
package org.fenrito.mysoberlife;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class BackEditText extends EditText {
    
	public BackEditText(Context context, AttributeSet attrs, int defStyle) {
	    	      super(context, attrs, defStyle);
	}

    public BackEditText(Context context, AttributeSet attrs) {
           super(context, attrs);
    }

    public BackEditText(Context context) {
           super(context);
    }

    @Override
    public boolean onKeyPreIme (int keyCode, KeyEvent event) {
    	
           // onKeyPreIme sees Back before the input method does, so returning true keeps the
           // keyboard from handling it; other keys take the normal path.
           if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                   
        	   Util.master.pager.hide_searchText();
            	   
               return true;
               
           }
           
           return super.onKeyPreIme(keyCode, event);
           
    }
    
}
