/*
 * Runs the search screen. When search_index.htm sends update, search() passes the text in Word to
 * the page's search function, and the page answers with a results link. A results? link carries
 * the matches, which are stored on Util.master.results before show_results is called. A bare
 * results link means nothing matched, and it shows a dialog that returns to the pager. The
 * header's back link clears searcher_back and also returns to the pager.
 */
package org.fenrito.mysoberlife;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Search {

    /**
     * Search text, read by search() each time the page sends update.
     */
    public String Word;

    public boolean deep;

    public String TopPage = "file:///android_asset/search-top.html";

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
                    search();

                    Util.master.main.loadUrl("javascript: document.body.scrollTop = 1; document.body.scrollTop = 0;");
                }

                // The results? test must come first, since the bare "results" prefix also matches
                // it.
                if (url.startsWith("results?")) {
                    url = url.replace("results?","");
                    Util.master.results.Results = url;
                    Util.master.show_results();
                }


                else if (url.startsWith("results")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(Util.activity);
                    builder.setTitle("Not Found");
                    builder.setMessage("The word or phrase you entered was not found in this app.");
                    builder.setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Util.master.show_pager();
                        }
                    });
                    builder.create().show();
                }
            }

            return true;
        }
    };

    public String Page = "file:///android_asset/search_index.htm";

    public void back()
    {
        Util.master.searcher_back = false;
        Util.master.show_pager();
    }

    public void search()
    {
        // Escape for use inside a double-quoted JavaScript string
        String word = String.valueOf(Word).replace("\\", "\\\\").replace("\"", "\\\"");
        Util.master.main.loadUrl("javascript: search(\"" + word + "\");");
    }

}
