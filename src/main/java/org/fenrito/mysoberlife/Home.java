/*
 * Builds the home screen: a frame layout holding a cropped background image under a transparent
 * web view that shows the home page with JavaScript enabled. The background is the user's chosen
 * photo from the settings' background folder, or a bundled asset when no photo is chosen. Links
 * from the page reach the client, which turns each link name into a command. A command either
 * refreshes the sober timer or sets a back flag on the master and opens another screen. The web
 * view and client are field initializers, so they exist before the constructor body runs.
 */
package org.fenrito.mysoberlife;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;
import java.io.InputStream;

public class Home
    {
        /**
         * Colour 0 is fully transparent, so the Background image added under the web view shows
         * through the page.
         */
        public Home()
        {
            main.setBackgroundColor(0x0);
            main.getSettings().setJavaScriptEnabled(true);
            main.getSettings().setDefaultTextEncodingName("utf-8");
            main.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,1));
            
            Background = new ImageView(Util.activity);
            Background.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,1));
            Background.setScaleType(ImageView.ScaleType.CENTER_CROP);
            
            // Scale the background to 512 pixels wide, keeping its aspect ratio.
            String source = Util.master.settings.get_background_photo();
            
            // A null photo name means no user photo is set, so the bundled portrait image is
            // decoded from assets.
            if (source == null)
            {
                try
                {
                    AssetManager a = Util.activity.getAssets();
                    InputStream i = a.open("home-portrait-tablet.jpg");

                    Bitmap b = BitmapFactory.decodeStream(i);
                    i.close();
                    // Scales to 512 pixels wide and keeps the aspect ratio. For example, a 2048 by
                    // 1536 image gives a ratio of 0.25 and a 512 by 384 bitmap.
                    double w = 512.0;
                    double ratio = w / b.getWidth();
                    int h = (int)(b.getHeight() * ratio);
                    Bitmap scaled = Bitmap.createScaledBitmap(b,(int)w,h,true);

                    Background.setImageBitmap(scaled);
                }
                catch (IOException e)
                {
                    Util.log("Bitmap problem.");
                }
            }
            else
            {
                // If the file can't be decoded, b is null and no image is set, so the black frame
                // colour shows instead.
                Bitmap b = BitmapFactory.decodeFile(Util.join_paths(Util.master.settings.get_background_path(),source));
                
                if (b != null)
                {
                    double w = 512.0;
                    double ratio = w / b.getWidth();
                    int h = (int)(b.getHeight() * ratio);
                    Bitmap scaled = Bitmap.createScaledBitmap(b,(int)w,h,true);
                    
                    Background.setImageBitmap(scaled);
                }
            }
            
            main.setWebViewClient(Client);
            main.loadUrl(Page);

            // Children are drawn in the order they are added, so the image lies under the web
            // view.
            layout = new FrameLayout(Util.activity);
            layout.setBackgroundColor(0xFF000000);
            layout.addView(Background);
            layout.addView(main);
            layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,1f));
        }

        WebView main = new WebView(Util.activity);
        public FrameLayout layout;
        public ImageView Background;
        public String Page = "file:///android_asset/home.html";

        /**
         * Strips either the asset prefix or the background photo folder prefix, so a link name
         * such as "settings" works the same way from either base. Every URL returns true, so the
         * web view never navigates by itself.
         */
        public WebViewClient Client = new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,String url)
            {
                Util.TouchTimestamp();

                String photo_string = "file://" + Util.master.settings.get_background_path() + "/";

                if (url.startsWith("file:///android_asset/") || url.startsWith(photo_string))
                {
                    url = url.replace("file:///android_asset/","").replace(photo_string,"");
                    Util.log(url);

                    if (url.equals("update"))
                    {
                        // Splits the time since the stored sober start into days, hours, minutes
                        // and seconds. For 90061000 ms: 90061 s gives s=1, 1501 min gives m=1, 25
                        // h gives h=1, and d=1.
                        long l = System.currentTimeMillis() - Util.master.settings.get_sober();

                        l /= 1000;
                        int s = (int)(l % 60);
                        l /= 60;
                        int m = (int)(l % 60);
                        l /= 60;
                        int h = (int)(l % 24);
                        l /= 24;
                        int d = (int)l;

                        // Passes the four parts to the home page's start function.
                        main.loadUrl(String.format("javascript: start(%d, %d, %d, %d);",d,h,m,s));
                        main.loadUrl("javascript: document.body.scrollTop = 1; document.body.scrollTop = 0;");
                    }
                 
                    if (url.equals("information"))
                    {
                        Util.master.info_back = true;
                        Util.master.show_info();
                    }
                    
                    if (url.equals("settings"))
                    {
                        Util.master.settings_back = true;
                        Util.master.show_settings();
                    }
                    
                    if (url.equals("meditation"))
                    {
                        Network.log_time_data("DAILY_MESSAGE_VIEW");
                        Util.master.show_pager();
                    }
                    
                    // Locks the activity to portrait before the tracking screens are opened.
                    if (url.equals("track-splash"))
                    {
                        Util.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        Util.master.track_back = true;
                        Util.master.show_tracksplash();
                    }
                    
                    if (url.equals("challenge"))
                    {
                        Util.master.show_challenge();
                    }
                    
                    if (url.equals("steps"))
                    {
                        Util.master.step_back = true;
                        Util.master.show_steps();
                    }
                    
                    if (url.equals("relapse"))
                    {
                        Util.master.relapse_back = true;
                        Util.master.show_relapse();
                    }
                    
                    if (url.equals("meeting"))
                    {
                        Network.log_time_data("MEETING_FINDER_VIEW");
                        Util.master.meeting_back = true;
                        Util.master.show_meeting();
                    }
                    
                    if (url.equals("craving"))
                    {
                        Network.log_time_data("CRAVING_VIEW");
                        Util.master.craving_back = true;
                        Util.master.show_craving();
                     }
                    
                    if (url.equals("sos"))
                    {
                        Util.master.sos_back = true;
                        Util.master.show_sos();
                     }
                }
                
                // Checked after the prefix strip, so links outside the assets and photo folder,
                // such as web or store links, open in another app through ACTION_VIEW.
                if (url.startsWith("http") || url.startsWith("market"))
                {
                    Intent exit_intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                    Util.activity.startActivity(exit_intent);
                }
            
                return true;
            }
        };
    }
