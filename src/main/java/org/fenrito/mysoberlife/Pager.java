/*
 * Builds and drives the daily-message screen: a vertical layout with a top bar page, a ViewPager
 * of message pages, and a bottom bar page, plus overlays for sharing and font size and a bottom
 * search box. The bar pages and overlays are local HTML whose links point at asset URLs, and each
 * WebViewClient turns the asset file name into an action instead of navigating. The current pager
 * position stands for a day of the year from 1 to 365, and that day selects the message file, the
 * favorite flag and the calendar month. Flags on Util.master record which pop-up is open, so the
 * back action can close it.
 */
package org.fenrito.mysoberlife;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class Pager extends WebViewClient
{
	/**
	 * Non-null only while the search box is attached; search and hide_searchText use it to toggle
	 * the box.
	 */
	public BackEditText searchText;
	public FrameLayout frame;
	public LinearLayout layout;
	/**
	 * Non-null only while the share or font overlay is attached to frame; there is at most one at
	 * a time.
	 */
	public WebView overlay;
	public WebView top;
	public ViewPager viewPager;
	public Messages messages;
	/**
	 * Passed to the pager as its offscreen limit; fontify also uses it to pick which neighbouring
	 * pages to restyle.
	 */
	public int offscreenPageLimit = 2;
	
	public void back()
	{
		Util.master.pager_back = false;
		Util.master.show_home();
	}
	
	/**
	 * Returns the attached page whose tag is "message " plus the current index plus offset, or
	 * null when no such page is built.
	 */
	public WebView get_offset(int offset)
	{
		String tag = "message "+(viewPager.getCurrentItem() + offset);
		return (WebView) viewPager.findViewWithTag(tag);
	}
	
	/**
	 * Reads the per-day boolean stored under "favorite-" plus the day number and tells the top bar
	 * page to draw the star on or off.
	 */
	public void set_favorite()
	{
		int day = getDay();
		Util.log("Day: "+day);
		String key = "favorite-"+day;
		boolean favorite = Util.get(key, false);
		if (favorite)
			top.loadUrl("javascript: star_on();");
		else
			top.loadUrl("javascript: star_off();");		
	}
	
	public void fontify()
	{
		// With the default limit of 2, this covers offsets -2 through +2; pages that are not built
		// give null and are skipped.
		for(int offset = 0 - offscreenPageLimit; offset <= offscreenPageLimit; offset++)
		{
			WebView webview = get_offset(offset);
			if (webview != null)
			{
				fontify(webview);
				webview.scrollTo(0, 0);
			}
		}
	}
	
	/**
	 * Turns the stored level into a default font size in px; with no stored value, level 2 gives
	 * 16.
	 */
	public void fontify(WebView webview)
	{
		int font = Util.get(Data.FontSize,2);
		int size = font;
		// Levels 1 to 5 map to 12 to 28 in steps of 4; any other stored value is used as the size
		// as is.
		switch(font)
		{
		case 1: size = 12; break;
		case 2: size = 16; break;
		case 3: size = 20; break;
		case 4: size = 24; break;
		case 5: size = 28; break;
		}
		webview.getSettings().setDefaultFontSize(size);
	}
	
	/**
	 * Stores a start time so that get_today will report the given day from now on.
	 */
	public static void set_today(int today)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Moves back today - 1 days from local midnight; for example, set_today(10) stores
		// midnight nine days ago.
		calendar.add(Calendar.DAY_OF_MONTH, -(today - 1));
		Util.set(Data.InitialLaunch, calendar.getTimeInMillis());
	}
	
	/**
	 * Counts whole days since the stored start and wraps the count into the range 1 to 365.
	 */
	public static int get_today()
	{
		long initial = Util.get(Data.InitialLaunch, 0L);
		// On first use no start is stored, so today becomes day 1.
		if (initial == 0)
		{
			set_today(1);
			initial = Util.get(Data.InitialLaunch, 0L);
		}
		int numdays = 365;
		// 86400000 ms is one day. With a start nine days and a few hours back, the count is 9, so
		// the result is 10; after 365 whole days the result is 1 again.
		return 1 + (int) (((System.currentTimeMillis() - initial) / 86400000) % numdays);		
	}
	
	public void today()
	{
		int today = get_today();
		setDay(today);
	}
	
	/**
	 * Logs the share event, then offers a text-or-email choice only when the device can send
	 * texts; otherwise it goes straight to email.
	 */
	public void share()
	{
		Network.log_time_data("DAILY_MESSAGE_SHARE");
		if (Util.can_send_text())
			show_share_options();
		else
			share_email();
	}
	
	public void show_share_options()
	{
		// Acts as a toggle: if an overlay is already open, closing it is the whole action.
		if (hide_overlay())
			return;
		
		overlay = new WebView(Util.activity);
		overlay.setWebChromeClient(new WebChromeClient() {
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				Util.log("webview -- "+consoleMessage.message() +" -- from line " + consoleMessage.lineNumber() + " of "+consoleMessage.sourceId());
				return true;
			}
		});
		
		// Links in share.html name actions by asset file name; returning true keeps the overlay
		// from ever navigating.
		overlay.setWebViewClient(new WebViewClient()
		{
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Util.TouchTimestamp();
				if (url.startsWith("file:///android_asset/"))
				{
					url = url.replace("file:///android_asset/", "");
					Util.log(url);
					if (url.equals("hide_overlay"))
						hide_overlay();
					if (url.equals("text_share"))
					{
						share_text();
						hide_overlay();
					}
					if (url.equals("email_share"))
					{
						share_email();
						hide_overlay();
					}
				}
				return true;
			}
		});
		WebSettings settings = overlay.getSettings();
		settings.setJavaScriptEnabled(true);
		overlay.setBackgroundColor(Color.TRANSPARENT);
		overlay.loadUrl("file:///android_asset/share.html");
		
		// The overlay fills the frame over the pager and fades in over one second.
		Animation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(1000);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		overlay.setLayoutParams(params);
		frame.addView(overlay);
		overlay.startAnimation(anim);
		// Marks an overlay as open; hide_overlay clears the flag.
		Util.master.font_back = true;		
	}
	
	/**
	 * Emails the current day's message HTML, minus its first P4 paragraph, with two attribution
	 * paragraphs added at the end of the body.
	 */
	public void share_email()
	{
		String html = Util.file_as_string(String.format("messages/%d.html",getDay()));

		// The P4 paragraph is removed only when it is found past the first character of the file.
		int start = html.indexOf("<p class=\"P4\">");
		if (start > 0) {
			// Adds the length of the closing tag so that the removed slice includes the closing
			// tag.
			int end = html.indexOf("</p>",start) + "</p>".length();
			String footer = html.substring(start, end);
			html = html.replace(footer, "");
		}

		html = html.replace("</body>",
				"<p>Quoted from the app <a href='https://play.google.com/store/apps/details?id=org.fenrito.mysoberlife'>My Sober Life</a>.</p>" +
				"<p>Find recovery resources at <a href='https://www.recovery-help.example/'>Recovery Help</a>.</p>" +
				"</body>");

		Util.send_mail("A message for you from My Sober Life", html);
	}
	
	public void share_text()
	{
		String html = Util.file_as_string(String.format("messages/%d.html",getDay()));

		int start = html.indexOf("<p class=\"P4\">");
		if (start > 0) {
			int end = html.indexOf("</p>",start) + "</p>".length();
			String footer = html.substring(start, end);
			html = html.replace(footer, "");
		}

		html = html.replace("</body>",
				"<p>Quoted from the app <a href='https://play.google.com/store/apps/details?id=org.fenrito.mysoberlife'>My Sober Life</a>.</p>" +
				"<p>Find recovery resources at <a href='https://www.recovery-help.example/'>Recovery Help</a>.</p>" +
				"</body>");

		// Html.fromHtml drops the markup, so the text message carries plain text only.
		Spanned text = Html.fromHtml(html);
		Util.send_sms(text.toString());
	}
	
	public void show_font()
	{
		if (hide_overlay())
			return;
		
		overlay = new WebView(Util.activity);
		overlay.setWebChromeClient(new WebChromeClient() {
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				Util.log("webview -- "+consoleMessage.message() +" -- from line " + consoleMessage.lineNumber() + " of "+consoleMessage.sourceId());
				return true;
			}
		});
		
		overlay.setWebViewClient(new WebViewClient()
		{
			// Once font-size.html has loaded, the page is told the stored level, defaulting to 2,
			// so it can show the current choice.
			public void onPageFinished(WebView view, String url)
			{
				int size = Util.get(Data.FontSize, 2);
				view.loadUrl(String.format("javascript: set_size(%d);",size));
			}			
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Util.TouchTimestamp();
				if (url.startsWith("file:///android_asset/"))
				{
					url = url.replace("file:///android_asset/", "");
					Util.log(url);
					if (url.equals("hide_overlay"))
						hide_overlay();
					else
					{
						// Any asset link other than hide_overlay must be a bare level number,
						// because Integer.parseInt throws on anything else. The new level is
						// stored and applied to the built pages before the overlay closes.
						int size = Integer.parseInt(url);
						Util.set(Data.FontSize, size);
						fontify();
						set_favorite();
						hide_overlay();
					}
				}
				return true;
			}
		});
		WebSettings settings = overlay.getSettings();
		settings.setJavaScriptEnabled(true);
		overlay.setBackgroundColor(Color.TRANSPARENT);
		overlay.loadUrl("file:///android_asset/font-size.html");
		
		Animation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(1000);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		overlay.setLayoutParams(params);
		frame.addView(overlay);
		overlay.startAnimation(anim);
		Util.master.font_back = true;		
	}
	
	/**
	 * Toggles a single-line search box at the bottom of the layout; a second call removes the box.
	 */
	public void search()
	{
		if (hide_searchText())
			return;
		
		final BackEditText edit = new BackEditText(Util.activity);
		edit.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		edit.setSingleLine();
		edit.setImeOptions(EditorInfo.IME_ACTION_GO);
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Only the Go key starts a search. It hides the keyboard first. Returning false
				// lets the editor's default handling continue.
				if (actionId == EditorInfo.IME_ACTION_GO)
				{
					String words = edit.getText().toString();
					InputMethodManager imm = (InputMethodManager) Util.activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
					searcher(words);
				}				
				return false;
			}
		});
		edit.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.BOTTOM));
		layout.addView(edit);

		Util.master.search_back = true;
		searchText = edit;
		// Posting defers focus and the keyboard request until the new box has been attached and
		// laid out.
		edit.post(new Runnable() 
		{
			@Override
			public void run()
			{
				edit.requestFocusFromTouch();
			    InputMethodManager imm = (InputMethodManager) Util.activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			    imm.showSoftInput(edit, 0);
			}
		});
	}
	
	/**
	 * Closes the search box before it hands the words to the search screen and shows it.
	 */
	public void searcher(String words)
	{
		Util.log("searched for: "+words);
		Network.log_string_data(words, "DAILY_MESSAGE_SEARCH");
		hide_searchText();
		Util.master.searcher.Word = words;
		Util.master.show_searcher();		
	}
	
	/**
	 * Returns true only if it removed an overlay, which callers use to toggle. The font_back flag
	 * is cleared in both cases.
	 */
	public boolean hide_overlay()
	{
		Util.master.font_back = false;
		if (overlay != null)
		{
			ViewGroup parent = (ViewGroup)overlay.getParent();
			if (parent != null)
				parent.removeView(overlay);
			overlay = null;
			return true;
		}
		return false;
	}		

	/**
	 * Returns true only if a box was removed; search_back is reset only then.
	 */
	public boolean hide_searchText()
	{
		if (searchText != null)
		{
			ViewGroup parent = (ViewGroup)searchText.getParent();
			if (parent != null)
				parent.removeView(searchText);
			searchText = null;
			Util.master.search_back = false;
			return true;
		}
		return false;
	}	
	
	public void favorites()
	{
		Util.master.show_favorites();
		Util.master.favorites.show();
	}
	
	/**
	 * Opens the calendar at the month of the current day, with back enabled.
	 */
	public void calendar()
	{
		Util.master.calendar_back = true;
		int day = getDay();
		int month = number_to_month(day, new GregorianCalendar().isLeapYear(Calendar.getInstance().get(Calendar.YEAR)));
		Util.master.show_calendar();
		Util.master.calendar.show(month);
	}
	
	/**
	 * Handles links from the bottom bar, where this Pager is the WebViewClient. Each asset file
	 * name is one action, and returning true means the bar page never navigates.
	 */
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		Util.TouchTimestamp();
		if (url.startsWith("file:///android_asset/"))
		{
			url = url.replace("file:///android_asset/", "");
			Util.log(url);
			if (url.equals("today"))
			{
				today();
				set_favorite();
			}
			if (url.equals("share"))
				share();
			if (url.equals("search"))
				search();
			if (url.equals("font_size"))
				show_font();
			if (url.equals("hide_overlay"))
				hide_overlay();
			if (url.equals("favorites"))
				favorites();
			if (url.equals("home"))
				Util.master.show_home();
			if (url.equals("calendar"))
				calendar();
		}
		return true;
	}
	
	/**
	 * The pager must be built before today() is called, because setDay moves it. Util.activity
	 * must already be set, since every view is created with it.
	 */
	public Pager()
	{	
		layout = new LinearLayout(Util.activity);
		layout.setBackgroundColor(Color.BLACK);
		layout.setOrientation(LinearLayout.VERTICAL);
		frame = new FrameLayout(Util.activity);
		frame.setBackgroundColor(Color.BLACK);
				
		top = new WebView(Util.activity);
		top.setBackgroundColor(Color.BLACK);
		// Keeps the top bar from taking focus by touch.
		top.setFocusableInTouchMode(false);
		
		WebSettings topSettings = top.getSettings();
		topSettings.setJavaScriptEnabled(true);
		top.loadUrl("file:///android_asset/message-top.html");
		top.setWebViewClient(new WebViewClient()
		{
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				Util.TouchTimestamp();
				if (url.startsWith("file:///android_asset/"))
				{
					url = url.replace("file:///android_asset/", "");
					Util.log(url);
					if (url.equals("information"))
					{
						Util.master.info_back = true;
						Util.master.info_from_pager = true;
						Util.master.show_info();
					}
					if (url.equals("toggle_favorite"))
					{
						int day = getDay();
						String key = "favorite-"+day;
						boolean favorite = Util.get(key, false);
						Util.set(key, !favorite);
					}
					if (url.equals("calendar"))
						calendar();
				}
				return true;
			}
		});
		
		// The bars have fixed heights of 42 and 44 px, scaled to device pixels, and the pager
		// frame takes the remaining space through its weight of 1.0.
		LinearLayout.LayoutParams top_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				Util.pixels_to_device_pixels(42));
		top.setLayoutParams(top_params);
		layout.addView(top);
		
		// now the viewpager
		viewPager = new ViewPager(Util.activity);
		// The pager is shared through Util so that code outside this class can reach it.
		Util.viewPager = viewPager;
		// Gives the pager a view id; fragment-based adapters use it as the container for their
		// pages.
		viewPager.setId(1);
		viewPager.setOffscreenPageLimit(offscreenPageLimit);
		messages = new Messages(((FragmentActivity)Util.activity).getSupportFragmentManager());
		viewPager.setAdapter(messages);		
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener ()
		{
			@Override
			public void onPageScrollStateChanged(int state) 
		    {
		    	// Restyles neighbouring pages and refreshes the star only when a swipe has fully
		    	// settled on a page, not on every scroll frame.
		    	if (state == ViewPager.SCROLL_STATE_IDLE)
		    	{
		    		fontify();
		    		set_favorite();
		    	}
		    }
		});

		// Jumps straight to today's page without animation.
		today();
		FrameLayout.LayoutParams fill_params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		frame.addView(viewPager,fill_params);
		final LinearLayout.LayoutParams frame_params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,1.0f);
		frame.setLayoutParams(frame_params);
		layout.addView(frame);
		
		WebView bottom = new WebView(Util.activity);
		// This class handles the bottom bar's links through its own shouldOverrideUrlLoading.
		bottom.setWebViewClient(this);
		WebSettings bottomSettings = bottom.getSettings();
		bottomSettings.setJavaScriptEnabled(true);
		bottom.setBackgroundColor(Color.BLACK);
		bottom.loadUrl("file:///android_asset/message-bottom.html");
		LinearLayout.LayoutParams bottom_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				Util.pixels_to_device_pixels(44));
		bottom.setLayoutParams(bottom_params);
		layout.addView(bottom);
		
		layout.setLayoutParams(fill_params);
	}
	
	/**
	 * Turns a 1-based day of the year into "Month D" by subtracting each month's length while the
	 * number is larger than it.
	 */
	public String number_to_date_string(int number, boolean leap_year)
	{
		String month = "January";
	    if (number > 31)
	    {
	    	number -= 31;
	    	month = "February";
	    	// In a non-leap year, 60 - 31 = 29, and 29 is more than 28, so the result is "March
	    	// 1". In a leap year, 29 is not more than 29, so the result is "February 29".
	    	if ((!leap_year && (number > 28)) || (leap_year && (number > 29)))
	    	{
	    		number -= leap_year ? 29 : 28;
	    		month = "March";
	        	if (number > 31)
	        	{
	        		month = "April";
	        		number -= 31;
	            	if (number > 30)
	            	{
	            		month = "May";
	            		number -= 30;
	                	if (number > 31)
	                	{
	                		month = "June";
	                		number -= 31;
	                    	if (number > 30)
	                    	{
	                    		month = "July";
	                    		number -= 30;
	                        	if (number > 31)
	                        	{
	                        		month = "August";
	                        		number -= 31;
	                            	if (number > 31)
	                            	{
	                            		month = "September";
	                            		number -= 31;
	                                	if (number > 30)
	                                	{
	                                		month = "October";
	                                		number -= 30;
	                                    	if (number > 31)
	                                    	{
	                                    		month = "November";
	                                    		number -= 31;
	                                        	if (number > 30)
	                                        	{
	                                        		month = "December";
	                                        		number -= 30;
	                                        	}
	                                    	}
	                                	}
	                            	}
	                        	}
	                    	}
	                	}
	            	}
	        	}
	    	}
	    }
	    String title = String.format("%s %d", month, number);
	    return title;
	}
	
	/**
	 * Maps day 1 to 365 to pager index day - 1 + 365, so day 10 goes to index 374; getDay undoes
	 * this with modulo 365.
	 */
	public void setDay(int day)
	{
		int index = (day - 1) + 365;
		viewPager.setCurrentItem(index,false);
	}
	
	/**
	 * Index 374 gives 1 + 374 % 365 = 10, and index 9 also gives day 10.
	 */
	public int getDay()
	{
		int index = viewPager.getCurrentItem();
		return 1 + (index % 365);
	}
	
	/**
	 * Works like number_to_date_string but returns the 0-based month index: January is 0 and
	 * December is 11. For example, day 365 in a non-leap year gives 11.
	 */
	public int number_to_month(int number, boolean leap_year)
	{
		int month = 0;
	    if (number > 31)
	    {
	    	month = 1;
	    	number -= 31;
	    	if ((!leap_year && (number > 28)) || (leap_year && (number > 29)))
	    	{
	    		month = 2;
	    		number -= leap_year ? 29 : 28;
	        	if (number > 31)
	        	{
	        		month = 3;
	        		number -= 31;
	            	if (number > 30)
	            	{
	            		month = 4;
	            		number -= 30;
	                	if (number > 31)
	                	{
	                		month = 5;
	                		number -= 31;
	                    	if (number > 30)
	                    	{
	                    		month = 6;
	                    		number -= 30;
	                        	if (number > 31)
	                        	{
	                        		month = 7;
	                        		number -= 31;
	                            	if (number > 31)
	                            	{
	                            		month = 8;
	                            		number -= 31;
	                                	if (number > 30)
	                                	{
	                                		month = 9;
	                                		number -= 30;
	                                    	if (number > 31)
	                                    	{
	                                    		month = 10;
	                                    		number -= 31;
	                                        	// December has no later month to subtract into, so
	                                        	// the index stops at 11.
	                                        	if (number > 30)
	                                        		month = 11;
	                                    	}
	                                	}
	                            	}
	                        	}
	                    	}
	                	}
	            	}
	        	}
	    	}
	    }
	    return month;
	}	
}
