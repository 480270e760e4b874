/*
 * Runs the twelve-step reader. The list page sends stepN links that load the matching step page
 * into the shared main WebView at the user's font size, and the header page's back and home links
 * leave it. The deep flag records whether a single step is open: the list client sets it, back
 * reads it, and every exit clears it. font_reset restores the default size whenever the reader
 * leaves a step.
 */
package org.fenrito.mysoberlife;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Steps {
	
	public boolean deep;
	public Steps () {};

	public String TopPage =
		"file:///android_asset/steps/step-top.html";

	public WebViewClient TopClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Util.TouchTimestamp();

            // This client matches the steps/ subfolder prefix because the header page sits inside
            // it. Going home resets the font and deep, so the next visit starts on the list.
            if (url.startsWith("file:///android_asset/steps/")) {
				url = url.replace ("file:///android_asset/steps/","");
                Util.log (url);
				if (url.equals ("back")) back ();
				if (url.equals ("home")) {
					font_reset (Util.master.main);
					deep = false;
					Util.master.show_home ();
				}			
			}

			return true;
		}
	};


	public String Page =
             "file:///android_asset/steps.html";

	public WebViewClient Client = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Util.TouchTimestamp();

            // Every stepN link logs a view event, marks the reader as deep and loads
            // steps/step-N.html. The checks are exact equals, so step1 never matches step10.
            if (url.startsWith("file:///android_asset/")) {
				url = url.replace ("file:///android_asset/","");
                Util.log (url);
				if (url.equals("step1")) {
					Network.log_time_data("STEP_1_VIEW");
					deep=true;
					set_step("steps/step-1.html");
				}
				if (url.equals("step2")) {
					Network.log_time_data("STEP_2_VIEW");
					deep=true;
					set_step("steps/step-2.html");
				}
				if (url.equals("step3")) {
					Network.log_time_data("STEP_3_VIEW");
					deep=true;
					set_step("steps/step-3.html");
				}
				if (url.equals("step4")) {
					Network.log_time_data("STEP_4_VIEW");
					deep=true;
					set_step("steps/step-4.html");
				}
				if (url.equals("step5")) {
					Network.log_time_data("STEP_5_VIEW");
					deep=true;
					set_step("steps/step-5.html");
				}
				if (url.equals("step6")) {
					Network.log_time_data("STEP_6_VIEW");
					deep=true;
					set_step("steps/step-6.html");
				}
				if (url.equals("step7")) {
					Network.log_time_data("STEP_7_VIEW");
					deep=true;
					set_step("steps/step-7.html");
				}
				if (url.equals("step8")) {
					Network.log_time_data("STEP_8_VIEW");
					deep=true;
					set_step("steps/step-8.html");
				}
				if (url.equals("step9")) {
					Network.log_time_data("STEP_9_VIEW");
					deep=true;
					set_step("steps/step-9.html");
				}
				if (url.equals("step10")) {
					Network.log_time_data("STEP_10_VIEW");
					deep=true;
					set_step("steps/step-10.html");
				}
				if (url.equals("step11")) {
					Network.log_time_data("STEP_11_VIEW");
					deep=true;
					set_step("steps/step-11.html");
				}
				if (url.equals("step12")) {
					Network.log_time_data("STEP_12_VIEW");
					deep=true;
					set_step("steps/step-12.html");
				}
			}
			
            if (url.startsWith("http") || url.startsWith("market")) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                Util.activity.startActivity(i);
            }
			return true;
		}
	};

	/**
	 * Back first restores the default font. From the list it goes home; from a step it clears deep
	 * and reloads the list page.
	 */
	public void back () {
		font_reset (Util.master.main);
		if (!deep) {
			Util.master.step_back = false;
			Util.master.show_home ();
		}
		else {
			deep = false;
			set_step ("steps.html");
		}
		return;
	}


	public void set_step (String page) {
		Util.master.main.loadUrl ("file:///android_asset/" + page);
		if (!page.equals("steps.html")) fontify (Util.master.main);
		return;
	}

	/**
	 * Maps the stored level to pixels: levels 1 to 5 give 12, 16, 20, 24 and 28, and level 2 (16)
	 * is used when nothing is stored. Any other stored number is used unchanged as the size, e.g.
	 * 18 stays 18.
	 */
	public void fontify (WebView view) {
		int fontsize = Util.get (Data.FontSize,2);
		switch (fontsize) {
		case 1: fontsize = 12; break;
		case 2: fontsize = 16;  break;
		case 3: fontsize = 20; break;
		case 4: fontsize = 24; break;
		case 5: fontsize = 28; break;
		}
		view.getSettings ().setDefaultFontSize (fontsize);
		return;
	}

	/**
	 * 16 matches the size fontify gives the default level 2.
	 */
	public void font_reset (WebView view) {
		view.getSettings().setDefaultFontSize (16);
		return;
	}
}
