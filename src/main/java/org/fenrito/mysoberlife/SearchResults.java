/*
 * Shows search results from Results, which Search fills with the still-encoded payload of its
 * results? link. When the page sends update, show() hands Results to the page's set_buttons. Any
 * other asset link is read as a day number, which moves the pager to that day and shows it. Both
 * that path and back clear results_back before returning to the pager.
 */
package org.fenrito.mysoberlife;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class SearchResults {

    public String Results;

    public boolean deep;

    public String TopPage = "file:///android_asset/results-top.html";

    public WebViewClient TopClient = new WebViewClient () {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Util.TouchTimestamp();
            if (url.startsWith("file:///android_asset/")) {
                url = url.replace("file:///android_asset/", "");
                Util.log(url);
                if (url.equals("back")) {
                    back();
                }
            }
            return true;
        }
    };

    public WebViewClient Client = new WebViewClient () {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Util.TouchTimestamp();
            if (url.startsWith("file:///android_asset/")) {
                url = url.replace("file:///android_asset/", "");
                Util.log(url);

                if (url.equals("update")) {
                    show();

                    Util.master.main.loadUrl("javascript: document.body.scrollTop = 1; document.body.scrollTop = 0;");
                }

                else {
                    // Any asset link other than update must be a whole number, because it goes
                    // straight to Integer.parseInt.
                    Util.master.results_back = false;
                    Util.master.pager.setDay(Integer.parseInt(url));
                    Util.master.show_pager();
                }

            }

            return true;
        }
    };

    public String Page = "file:///android_asset/menu.html";

    public void back()
    {
        Util.master.results_back = false;
        Util.master.show_pager();
    }

    public void show()
    {
                if (Results.contains("\"")) {
                    Util.log("whoah!!!");
                }
        // Results goes into a single-quoted JavaScript string, still URI-encoded, which the page
        // then URI-decodes and parses as JSON. loadUrl percent-decodes a script once before it
        // runs, so apostrophes are encoded and every % is encoded once more.
        Util.master.main.loadUrl("javascript: set_buttons(JSON.parse(decodeURIComponent('" + Results.replace("'", "%27").replace("%", "%25") + "')))");
    }
}
