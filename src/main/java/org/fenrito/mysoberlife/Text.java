/*
 * An edit box tied to one caption of a Craving. Releasing the back key while the keyboard is up
 * writes the text to that caption's file and removes the box.
 */
package org.fenrito.mysoberlife;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class Text extends EditText {

	public Craving craving;
	public int index;

	public Text (Craving craving, int index, Context c) {
		super (c);
		this.craving = craving;
		this.index = index;
	}


	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction () == KeyEvent.ACTION_UP) {
			// Returning false lets the back key go on to its normal handling after saving.
			save ();
			return false;
		}
		else return super.dispatchKeyEvent (event);
	}


	public void save () {
		String text = getText().toString ();
		String[] captions = craving.get_craving_captions ();
		// An index with no matching caption saves nothing and leaves the box in place.
		if (index < captions.length) {
			Util.string_to_file (text,Util.join_paths (craving.get_craving_directory(),captions[index]));
			InputMethodManager imm = (InputMethodManager) Util.activity.getSystemService (Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow (getWindowToken(),0);
			craving.save_craving_html (true);
			craving.layout.removeView (this);
		}
		return;
	}
}
