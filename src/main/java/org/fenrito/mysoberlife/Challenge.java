/*
 * Shows an online video playlist below a header bar, in two web views stacked vertically. The
 * header page sends back and home as asset links. back blanks the video view and returns home,
 * which stops playback, while home leaves without blanking. The constructor loads only
 * about:blank, so Load must be called to fetch the playlist.
 */
package org.fenrito.mysoberlife;

import android.graphics.Color;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class Challenge {

    WebView challenge, top;
    public LinearLayout layout;
	
    public void back () {
	
        Util.master.challenge_back = false;
        // Loading a blank page stops any playing video before the home screen is shown.
        challenge.loadUrl("about:blank");
        Util.master.show_home();

    }
    
    public void Load() {

        challenge.loadUrl("https://www.youtube.com/playlist?list=PLqpbAhPXOxQ9I7zhm3NVmEBIYEjqw9e6L");
        
    }
        
    public Challenge() {
    	
        layout = new LinearLayout(Util.activity);
        layout.setOrientation(LinearLayout.VERTICAL);	
        
        top = new WebView(Util.activity);
        
        challenge = new WebView(Util.activity);
        
        // top setup
        top.setBackgroundColor(Color.BLACK);

        top.getSettings().setJavaScriptEnabled(true);
        top.loadUrl("file:///android_asset/challenge-top.html");

        top.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
  		
            	Util.TouchTimestamp();
            	
		    String message;
		    
		    if (url.startsWith("file:///android_asset/")) {
		    	
		    	message = url.replace("file:///android_asset/", "");
		    	
		    	Util.log(message);
		    	
		    	if (message.equals("back")) {
					back();
				}
		    	
		    	// Unlike back, this leaves the playlist loaded and does not clear challenge_back.
		    	if (message.equals("home")) {
		    		Util.master.show_home();
		    	}
		    	
		    }
		    
		    return true;
		    
            }
        });
        
        top.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.pixels_to_device_pixels(42)));
        
        layout.addView(top);          
               
        // Setup challenge webview client
        challenge.setBackgroundColor(Color.WHITE);
        
        challenge.getSettings().setJavaScriptEnabled(true);
        
        challenge.getSettings().setDefaultTextEncodingName("utf-8");
        
        // Returning false lets the web view follow every link itself, so browsing within the
        // playlist stays in this view; asset links are only logged.
        challenge.setWebViewClient(new WebViewClient() {
               //Override shouldOverrideUrlLoading method
               @Override 
               public boolean shouldOverrideUrlLoading(WebView view, String url) {
            	   
               	Util.TouchTimestamp();	   
               	
		String message;
		    
		if (url.startsWith("file:///android_asset/")) {
		    	
				message = url.replace("file:///android_asset/", "");
		    	
				Util.log(message);

			}
		
		    return false;
		    
               }       	 
        });
        
        challenge.loadUrl("about:blank");
        
        challenge.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        
        layout.addView(challenge);
        
    }
    
}
