/*
 * Drives the registration and terms screens by intercepting links clicked in the app's WebViews.
 * Client handles links in the main view: it loads further registration pages, passes the URL's
 * data parameter to Activate.activate with a mode number, opens external links and the support
 * page in the system browser, and switches to a terms layout that adds a header view. TopClient
 * serves that header, and its back link calls back(), which drops the header, reinstalls Client
 * and reloads the registration page. Both clients return true, so the WebView never navigates by
 * itself and every page change goes through loadUrl.
 */
package org.fenrito.mysoberlife;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.util.Map;

public class Register {

    /**
     * Header page shown above the terms page; its links are handled by TopClient.
     */
    public String TopPage = "file:///android_asset/terms-top.html";


    public WebViewClient TopClient = new WebViewClient () {
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {

            Util.TouchTimestamp();
            if (url.startsWith("file:///android_asset/")) {
                url = url.replace("file:///android_asset/", "");
                Util.log(url);
                // Only the exact "back" link acts; other asset links from the header are logged
                // and ignored.
                if (url.equals("back")) {
                    back();
                }
            }
            return true;
        }
    };

    public LinearLayout.LayoutParams TopLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.pixels_to_device_pixels(42));

    public WebViewClient Client = new WebViewClient() {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Util.TouchTimestamp();
            if (url.startsWith("file:///android_asset/")) {
                url = url.replace("file:///android_asset/", "");
                Util.log(url);

                if (url.equals("registration")) {
                    Util.master.main.loadUrl("file:///android_asset/registration.html");
                }

                if (url.equals("registration_lost")) {
                    Util.master.main.loadUrl("file:///android_asset/registration-lost.html");
                }

                // Parsed for every asset link, but only the registration_register and
                // registration_resend branches read its data entry.
                Map<String, String> params = Util.url_params(url);

                if (url.startsWith("registration_register")) {
                    Activate.activate(params.get("data"), 0);
                }

                // This test must come before "registration_resend", since that prefix also matches
                // "registration_resend_again".
                if (url.startsWith("registration_resend_again")) {
                    Activate.activate(params.get("data"), 2);
                }

                else if (url.startsWith("registration_resend")) {
                    Activate.activate(params.get("data"), 1);
                }

                if (url.startsWith("registration_support")) {
                    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://support.example/keymanager/customer/support.html?app=%s", "YOUR_APP_ID").replace(" ","+")));
                    Util.activity.startActivity(browser);
                }

                if (url.equals("registration_terms")) {
                    //Clear the top, and create the top.
                    Util.master.clear_views();
                    Util.master.add_top();
                    Util.master.add_main();
                    // Set while the terms layout is up; back() clears it before rebuilding the
                    // registration layout.
                    Util.master.register_back = true;
                    Util.master.top.setWebViewClient(TopClient);
                    Util.master.top.loadUrl(TopPage);
                    Util.master.main.loadUrl("file:///android_asset/terms.html");
                }
            }

            // Checked on every URL, not only asset links; any http, https or market URL is handed
            // to the system as an ACTION_VIEW intent instead of opening in the WebView.
            if (url.startsWith("http") || url.startsWith("market")) {
                Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                Util.activity.startActivity(browser);
            }

            return true;

        }
    };

    public String Page = "file:///android_asset/registration.html";

    public void back() {
        Util.master.register_back = false;
        // Only the main view is re-added, so the terms header is gone; Client is set on it again
        // so links on the registration page keep being intercepted.
        Util.master.clear_views();
        Util.master.add_main();
        Util.master.main.setWebViewClient(Client);
        Util.master.main.loadUrl(Page);
    }

}
