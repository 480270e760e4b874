package org.fenrito.mysoberlife;

import android.webkit.WebView;
import android.webkit.WebViewClient;

// favorites handler
public class Favorites {
	
	// untruncated titles
	String[] titles = Util.file_as_string("messages/titles").split("\n");
	
	// template
	public String TopPage = "file:///android_asset/favorites-top.html";
	
	// handler
	public WebViewClient TopClient = new WebViewClient() {
		// Returns true for every link so the favorites top pane never navigates away; only "back"
		// acts.
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// don't go to sleep
			Util.TouchTimestamp();

			// follow link
			if (url.startsWith("file:///android_asset/")) {
				
				// get link name
				String link = url.replace("file:///android_asset/", "");
				
				// log it
				Util.log(link);
				
				// back button?
				if (link.equals("back")) back();
			}
			
			// done
			return true;
		}
	};
	
	// template
	public String Page = "file:///android_asset/menu.html";
	
	// handler
	public WebViewClient Client = new WebViewClient() {
		// callback when html is done rendering
		public void onPageFinished(WebView view, String url) {
			// draw out menu
			show();
		}
		
		// handler
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// don't go to sleep
			Util.TouchTimestamp();
						
			// follow link
			if (url.startsWith("file:///android_asset/")) {
				// get link name
				String link = url.replace("file:///android_asset/", "");
				
				// log it
				Util.log(link);
				
				// answer?
				if (link.equals("update")) {
					// update
					show();
					
					// force reflow hack
					Util.master.main.loadUrl("javascript: document.body.scrollTop = 1; document.body.scrollTop = 0;");
				}
				else {				
					// no more dashboard
					Util.master.favorites_back = false;
				
					// check link
					int day = Integer.parseInt(link);
					
					// show pager
					Util.master.show_pager();
					
					// set day
					Util.master.pager.setDay(day);
					
					// favorite
					Util.master.pager.set_favorite();
				}
			}
			
			// done
			return true;
		}
	};
	
	// go back to pager
	public void back() {
		// leaving favorites
		Util.master.favorites_back = false;
		
		// turn back on
		Util.master.show_pager();
	}
	
	// title of a day's message
	public String first_p(int day, String class_name) {
		// titles are stored from day 1
		return titles[day - 1];
	}
	
	// show menu
	public void show() {
		// current list
		String menu = "javascript: set_buttons ([";
		
		// for each favorite day
		for (int i = 1; i <= 365; i++) {
			// favorite?
			if (Util.get(String.format("favorite-%d", i), false)) {
				// build button
				menu = menu + String.format("{name:'%s', link:'%d'},", first_p(i, "Chapter_Title").replace("'", "\\'").replace("\n", " "), i);
			}
		}
		
		// wrap up
		menu = menu + "]);";
		
		// build and show it
		Util.master.main.loadUrl(menu);
	}
}
