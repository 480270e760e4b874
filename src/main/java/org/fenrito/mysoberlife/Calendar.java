/*
 * Builds a calendar screen from three web views stacked in one vertical layout: a month header, a
 * grid and a bottom bar. Taps in the pages arrive as links under the asset folder, and each
 * WebViewClient turns them into commands. prev and next step current_month with wraparound, a
 * number opens the pager on that day, and back returns to the pager. show drives the pages by
 * running their set_header and calendar JavaScript functions, so those pages must already be
 * loaded.
 */
package org.fenrito.mysoberlife;

import android.graphics.Color;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.GregorianCalendar;

public class Calendar {

    /**
     * Header, grid and bottom-bar pages; the constructor adds them to layout in that order.
     */
    WebView calendar, top, bottom;
    /**
     * Zero-based month, 0 for January through 11 for December, matching java.util.Calendar.MONTH.
     */
    public int current_month;
    public LinearLayout layout;
	
    /**
     * Clears the master's calendar_back flag and returns to the pager.
     */
    public void back () {
	
    	Util.master.calendar_back = false;
    	Util.master.show_pager();
	
    }
    
    public void show () {
    	
        // show the current month
        show(new GregorianCalendar().get(java.util.Calendar.MONTH));
        
    }
    
    /**
     * A month outside 0 to 11 leaves the header label empty but is still passed on to the grid
     * page.
     */
    public void show (int month) {
    	
        current_month = month;
    	
    	String month_label = "";
    	
    	GregorianCalendar cal = new GregorianCalendar();
    	// Leap status comes from the current year, so the grid lays out the present year even
    	// after stepping from December into January.
    	int this_year = cal.get(java.util.Calendar.YEAR);
    	
		switch (month) {
			
			case 0:
				month_label = "January";
				break;
			case 1:
				month_label = "February";
				break;
			case 2:
				month_label = "March";
				break;
			case 3:
				month_label = "April";
				break;
			case 4:
				month_label = "May";
				break;
			case 5:
				month_label = "June";
				break;
			case 6:
				month_label = "July";
				break;
			case 7:
				month_label = "August";
				break;
			case 8:
				month_label = "September";
				break;
			case 9:
				month_label = "October";
				break;
			case 10:
				month_label = "November";
				break;
			case 11:
				month_label = "December";
				break;
			
		}
    
        // load javascript for top
        top.loadUrl("javascript: set_header('" + month_label + "');");
		
        // calendar displays Jan - Dec for a given year. (365 days), 0 - 11
        boolean leap_year = cal.isLeapYear(this_year);
    	
        // show calendar
        calendar.loadUrl("javascript: calendar(" + month + ", " + leap_year + ");");

    }
    
    public Calendar() {
    	
        layout = new LinearLayout(Util.activity);
        layout.setOrientation(LinearLayout.VERTICAL);		
        
        top = new WebView(Util.activity);
        
        calendar = new WebView(Util.activity);
        
        bottom = new WebView(Util.activity);
        
        // top setup
        top.setBackgroundColor(Color.BLACK);
        top.setFocusableInTouchMode(false);
        
        top.getSettings().setJavaScriptEnabled(true);
        top.loadUrl("file:///android_asset/calendar-top.html");

        // Returning true for every URL keeps the header page from navigating; only prev and next
        // have an effect.
        top.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
  		
            	// Every link tap refreshes the shared touch timestamp first.
            	Util.TouchTimestamp();
            	
		    String message;
		    
		    if (url.startsWith("file:///android_asset/")) {
		    	
		    	message = url.replace("file:///android_asset/", "");
		    	
		    	Util.log(message);
		    	
		    	if (message.equals("prev")) {
		    		
		    		// Example: from January (0), prev gives -1, which wraps to 11, so December is
		    		// shown.
		    		current_month --;
		    		
		    		// wrap
		    		if (current_month < 0) {
		    			current_month = 11;
		    		}
		    		
		    		show(current_month);
		    		
		    	}
		    	
		    	if (message.equals("next")) {
					
		    		current_month ++;
		    		
		    		// wrap
		    		if (current_month > 11) {
		    			current_month = 0;
		    		}
					show(current_month);
				
		    	}
		    	
		    }
		    
		    return true;
		    
            }
        });
        
        top.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.pixels_to_device_pixels(42)));
        
        layout.addView(top);
        
        // calendar setup
        calendar.setBackgroundColor(Color.WHITE);
        
        calendar.getSettings().setJavaScriptEnabled(true);        

        calendar.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	
            	Util.TouchTimestamp();
		    	
		    	String message;
		    
		    	if (url.startsWith("file:///android_asset/")) {
		    	
		    		message = url.replace("file:///android_asset/", "");
		    	
		    		Util.log(message);
		    	
		    		// Any asset link from the grid counts as a day number. The text after the
		    		// asset prefix is parsed as an int and handed to the pager before it is shown,
		    		// so the grid's links must be plain numbers.
		    		Util.master.calendar_back = false;
		    		
		    		// set pager
		    		int day = Integer.parseInt(message);
		    		Util.master.pager.setDay(day);
		    		
		    		// show pager
		    		Util.master.show_pager();
		    		
		    	}
		    
		    return true;
		    
            }
        });
        calendar.loadUrl("file:///android_asset/calendar.html");
        
        // Weight 1 lets the grid fill the height left between the fixed-height header and bottom
        // bar.
        calendar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        
        layout.addView(calendar);
        
        // bottom setup
        bottom.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	
            	Util.TouchTimestamp();
		    	
		    	String message;
		    
		    	if (url.startsWith("file:///android_asset/")) {
		    	
		    		message = url.replace("file:///android_asset/", "");
		    	
		    		Util.log(message);
				    	
		    		// Only back has an effect; other links from the bottom bar are swallowed by
		    		// returning true.
		    		if (message.equals("back")) {
		    			back();
		    		}
		    	
		    	}
		    
		    return true;
		    
            }
        });
        
        bottom.getSettings().setJavaScriptEnabled(true);
        
        bottom.setBackgroundColor(Color.BLACK);
        
        bottom.loadUrl("file:///android_asset/calendar-bottom.html");
        
        bottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.pixels_to_device_pixels(44)));
        
        layout.addView(bottom);
        
    }
    
}
