/*
 * Runs the information screen: a top bar web view and the master's main web view, whose page
 * switches between a menu and single articles. The deep flag records that an article or the
 * settings page is open rather than the menu. The top bar's back link uses it to return to the
 * menu first and to leave the screen only from the menu. Leaving goes to the pager when the
 * master's info_from_pager flag is set, otherwise to home. Headers are set through the top page's
 * set_header JavaScript function.
 */
package org.fenrito.mysoberlife;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

public class Info
{
    public Info()
    {
    }
    
    //==================================================================    
    // Top
    public String TopPage = "file:///android_asset/information-top.html";
    /**
     * Full-width top bar with a fixed height of 42 passed through Util.pixels_to_device_pixels.
     */
    public LinearLayout.LayoutParams TopLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,Util.pixels_to_device_pixels(42));

    public WebViewClient TopClient = new WebViewClient()
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,String url)
        {
            Util.TouchTimestamp();

            if (url.startsWith("file:///android_asset/"))
            {
                url = url.replace("file:///android_asset/","");
                Util.log(url);

                if (url.equals("back")) back();
            }

            return true;
        }
    };

    //==================================================================    
    // Main
    public boolean deep;

    /**
     * Each known asset link name opens one article: it sets deep so that back returns to the menu,
     * sets the header and loads the matching asset page. For example, "tips" shows the header
     * "Helpful Tips" and loads tips.html. Unknown asset names do nothing, and http or market links
     * open in another app.
     */
    public WebViewClient Client = new WebViewClient()
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,String url)
        {
            Util.TouchTimestamp();

            if (url.startsWith("file:///android_asset/"))
            {
                url = url.replace("file:///android_asset/","");
                Util.log(url);

                if (url.equals("about"))
                {
                    deep = true;

                    set_top("About");
                    set_info("about.html");
                }

                if (url.equals("tips"))
                {
                    deep = true;

                    set_top("Helpful Tips");
                    set_info("tips.html");
                }

                if (url.equals("about-sober-life"))
                {
                    deep = true;

                    set_top("About My Sober Life");
                    set_info("about-sober-life.html");
                }

                if (url.equals("introduction"))
                {
                    deep = true;

                    set_top("Introduction");
                    set_info("introduction.html");
                }

                if (url.equals("preface"))
                {
                    deep = true;

                    set_top("Preface");
                    set_info("preface.html");
                }

                if (url.equals("steps-aa"))
                {
                    deep = true;

                    set_top("The 12 Steps of AA");
                    set_info("steps-aa.html");
                }

                if (url.equals("steps-al-anon"))
                {
                    deep = true;

                    set_top("The 12 Steps of Al-Anon");
                    set_info("steps-al-anon.html");
                }

                if (url.equals("copyright"))
                {
                    deep = true;

                    set_top("Copyright");
                    set_info("copyright.html");
                }

                if (url.equals("terms"))
                {
                    deep = true;

                    set_top("Terms of Service");
                    set_info("terms.html");
                }

                if (url.equals("twelve-steps"))
                {
                    deep = true;

                    set_top("The Twelve Steps of Alcoholics Anonymous");
                    set_info("twelve-steps.html");
                }

                if (url.equals("twelve-traditions"))
                {
                    deep = true;

                    set_top("The Twelve Traditions of Alcoholics Anonymous");
                    set_info("twelve-traditions.html");
                }

                if (url.equals("technical"))
                {
                    deep = true;

                    set_top("Technical Support");
                    set_info("technical.html");
                }
            }

            if (url.startsWith("http") || url.startsWith("market"))
            {
                Intent exit_intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                Util.activity.startActivity(exit_intent);
            }    

            return true;
        }
    };

    public String Page = "file:///android_asset/information.html";

    /**
     * Back works on two levels: from an article it reloads the menu page and resets the header,
     * and from the menu it clears info_back and leaves the screen.
     */
    public void back()
    {
        if (!deep)
        {
            Util.master.info_back = false;

            if (Util.master.info_from_pager)
            {
                // Cleared here so the return to the pager happens only once for each time the flag
                // is set.
                Util.master.info_from_pager = false;

                Util.master.show_pager();
            }
            else Util.master.show_home();
        }
        else
        {
            deep = false;

            set_top("Information");
            set_info("information.html");
        }
    }

    public void set_top(String t)
    {
        // The title is inserted as a single-quoted JavaScript string literal.
        Util.master.top.loadUrl("javascript: set_header('" + t + "');");
    }

    /**
     * Page names are relative to the assets folder and may carry a query string, as show_settings
     * uses.
     */
    public void set_info(String page)
    {
        Util.master.main.loadUrl("file:///android_asset/" + page);
    }

    /**
     * Builds the settings page URL from the stored values. Defaults are marketing off, reminder on
     * and 9:00. Sets deep so that back returns to the menu.
     */
    public void show_settings()
    {
        deep = true;

        // SETTINGS.HTML
        // marketing=[true|false]&reminder=[true|false]&reminder-hour=[1-12]&reminder-minute=[00-59]&reminder-qualifier=[AM|PM]

        set_top("Settings");

        String page = "settings.html?";

        if (Util.get(Data.Marketing,false)) page += "marketing=true&";
        else page += "marketing=false&";

        if (Util.get(Data.Reminder,true)) page += "reminder=true&";
        else page += "reminder=false&";

        // The value is 24 hour (0-23), so bring it back to 12 hour for conversion by javascript.
        int hour = Util.get(Data.ReminderHour,9);
        int minute = Util.get(Data.ReminderMinute,0);

        // Converts to 12-hour time: stored 0 gives 12 AM, 9 gives 9 AM, 12 gives 12 PM and 13
        // gives 1 PM.
        String qualifier = "AM";
        if (hour > 11) qualifier = "PM";
        if (hour == 0) hour = 12;
        if (hour > 12) hour = hour - 12;

        // Preface the minute with a leading zero if it is only a single digit.
        page += "reminder-hour=" + hour + "&";
        page += "reminder-minute=" + String.format("%02d",minute) + "&";
        page += "reminder-qualifier=" + qualifier;

        // With every default this loads
        // settings.html?marketing=false&reminder=true&reminder-hour=9&reminder-minute=00&reminder-qualifier=AM.
        set_info(page);
    }
}
