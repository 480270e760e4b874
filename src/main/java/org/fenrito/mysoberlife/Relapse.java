/*
 * Runs the relapse section: a menu page and six topic pages in the main WebView, with a header
 * whose links go back or home. Client turns asset links into actions: opening a topic page sets
 * deep and applies the user's font size, plan links save text under Data.Relapse5 or
 * Data.Relapse6, and update5 or update6 push the saved plan back into the page through JavaScript.
 * back() uses deep to choose between returning to the menu and leaving the section. Every exit
 * path calls font_reset so the font change does not carry over.
 */
package org.fenrito.mysoberlife;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Relapse {

    /**
     * True while a topic page rather than the menu is shown; set on opening any relapseN page and
     * cleared by back() or the home link.
     */
    public boolean deep;
    public String TopPage = "file:///android_asset/relapse-top.html";

    public WebViewClient TopClient = new WebViewClient () {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("file:///android_asset/")) {
                url = url.replace("file:///android_asset/", "");
                Util.log(url);
                if (url.equals("back"))
                {
                    back();
                }
                if (url.equals("home"))
                {
                    font_reset(Util.master.main);
                    deep=false;
                    Util.master.show_home();
                }
            }
            return true;
        }
    };

    public WebViewClient Client = new WebViewClient() {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("file:///android_asset/")) {
                url = url.replace("file:///android_asset/", "");

                Util.log(url);
                if (url.equals("update5")) {

                    // An empty string means no plan is saved, in which case set_plan is not
                    // called.
                    String txt = Util.get(Data.Relapse5, "");
                    if(!txt.equals("")) {

                        // Escape for use inside a double-quoted JavaScript string
                        txt = txt.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n");
                        // Saved plans keep the URL's encoding, so an encoded line break %0A
                        // becomes the JavaScript escape \n here; the backslash escaping runs first
                        // so the backslash added here is not doubled.
                        txt = txt.replace("%0A", "\\n");
                        Util.master.main.loadUrl(String.format("javascript: set_plan(\"%s\");", txt));
                    }

                    Util.master.main.loadUrl("javascript: document.body.scrollTop = 1; document.body.scrollTop = 0;");
                }
                if (url.equals("update6")) {
                    String txt = Util.get(Data.Relapse6, "");
                    if(!txt.equals("")) {
                        // Escape for use inside a double-quoted JavaScript string
                        txt = txt.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n");
                        txt = txt.replace("%0A", "\\n");
                        Util.master.main.loadUrl(String.format("javascript: set_plan(\"%s\");", txt));
                    }
                    Util.master.main.loadUrl("javascript: document.body.scrollTop = 1; document.body.scrollTop = 0;");
                }
                    // Everything after the prefix is stored as is, still in the form the page put
                    // in the URL; for example relapse_plan?num=5&plan=Call%0Ahelp stores
                    // Call%0Ahelp under Data.Relapse5.
                    if (url.startsWith("relapse_plan?num=5&plan=")) {
                        url = url.replace("relapse_plan?num=5&plan=","");
                        Util.set(Data.Relapse5, url);
                    }
                    if (url.startsWith("relapse_plan?num=6&plan=")) {
                    url = url.replace("relapse_plan?num=6&plan=","");
                    Util.set(Data.Relapse6, url);
                    }
                    if (url.equals("relapse1")) {
                        deep=true;
                        set_relapse("relapse1.html");
                    }

                    if (url.equals("relapse2")) {
                        deep=true;
                        set_relapse("relapse2.html");
                    }

                    if (url.equals("relapse3")) {
                        deep=true;
                        set_relapse("relapse3.html");
                    }

                    if (url.equals("relapse4")) {
                        deep=true;
                        set_relapse("relapse4.html");
                    }

                    if (url.equals("relapse5")) {
                        // Only the prevention and response pages are logged through
                        // Network.log_time_data.
                        Network.log_time_data("RELAPSE_PREVENTION_VIEW");
                        deep=true;
                        set_relapse("relapse5.html");
                    }

                    if (url.equals("relapse6")) {
                        Network.log_time_data("RELAPSE_RESPONSE_VIEW");
                        deep=true;
                        set_relapse("relapse6.html");
                    }
                }
                if (url.startsWith("http") || url.startsWith("market")) {
                    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    Util.activity.startActivity(browser);
                }

            return true;
            }
    };

    public String Page = "file:///android_asset/relapsemenu.html";

    public void back()
    {
        font_reset(Util.master.main);
        // From the menu, back leaves the section and clears relapse_back; from a topic page it
        // returns to the menu instead.
        if (!deep)
        {
            Util.master.relapse_back = false;
            Util.master.show_home();
        }
        else
        {
        deep=false;
        set_relapse("relapsemenu.html");
        }
    }

    public void set_relapse(String url)
    {
        Util.master.main.loadUrl("file:///android_asset/" + url);
        // The menu is excluded, so it keeps the size set by font_reset.
        if (!url.equals("relapsemenu.html"))
        {

            fontify(Util.master.main);
        }
    }

    public void fontify(WebView v)
    {
        // Maps the stored setting 1 to 5 onto sizes 12 to 28 in steps of 4, with setting 2 (size
        // 16) as the default when nothing is stored; for example 3 gives 20. Any other stored
        // value is used directly as the size.
        int font = Util.get(Data.FontSize, 2);
        int fontSize = font;
        switch (font) {
            case 1: fontSize = 12; break;
            case 2: fontSize = 16; break;
            case 3: fontSize = 20; break;
            case 4: fontSize = 24; break;
            case 5: fontSize = 28; break;
            default: break;
        }
        v.getSettings().setDefaultFontSize(fontSize);
    }

    public void font_reset(WebView v)
    {
        // 16 is the size fontify gives for setting 2.
        v.getSettings().setDefaultFontSize(16);
    }



}
