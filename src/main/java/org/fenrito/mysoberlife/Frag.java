package org.fenrito.mysoberlife;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

// model for fragments
public class Frag extends Fragment {
	// which page
	public int Position;
	
	// pages refreshed around the current one
	public int offscreenPageLimit = 2;
	
	// find the message for this position
	public int Message;
	
	// build the message view
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// create webview
		WebView view = new WebView(Util.activity);
		
		// turn off scrollbars
		view.setVerticalScrollBarEnabled(false);
		
		// label it
		view.setTag("message " + this.Position);
		
		// apply font size
		fontify(view);
    	
		// load this message html
		view.loadUrl("file:///android_asset/messages/" + this.Message + ".html");
		
		// return it
		return view;
	}
	
	// get +- a number of pages...
	public WebView get_offset(int delta) {
		// our new tag
		String name = "message " + (Util.viewPager.getCurrentItem() + delta);
		
		// return it
		return (WebView)Util.viewPager.findViewWithTag(name);
	}
	
	// reapply font size to nearby pages
	public void fontify() {
		// loop over it all
		for (int i = 0 - offscreenPageLimit; i <= offscreenPageLimit; i++) {
			// current web view?
			WebView webview = get_offset(i);
			
			// found it?
			if (webview != null) {
				// set font size
				fontify(webview);
				
				// now, reset scroll position
				webview.scrollTo(0, 0);
			}
		}
	}
	
	// adjust font size
	public void fontify(WebView webview) {
    	// initial font size
    	int font_size = Util.get(Data.FontSize, 2);
    	
    	// adjust, if need be; other values are used as they are
    	int pixels = font_size;
    	
    	// pick right size
    	switch (font_size) {
    		// Levels 1 to 5 step by 4: level 1 is 12, level 3 is 20, level 5 is 28. The stored
    		// default of 2 gives 16.
    		case 1: pixels = 12; break;
    		// Any other stored value passes through unchanged as the font size itself.
    		case 2: pixels = 16; break;
    		// Level 3 is 16 plus one step of 4.
    		case 3: pixels = 20; break;
    		// Level 4 is 16 plus two steps.
    		case 4: pixels = 24; break;
    		// Level 5 is the largest mapped size.
    		case 5: pixels = 28; break;
    	}
		
		// set size
		webview.getSettings().setDefaultFontSize(pixels);		
	}
}
