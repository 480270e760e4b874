/*
 * Drives the track results screen, which is split into three web views: a top bar, a main graph
 * page and a bottom bar. Each one has its own page URL and WebViewClient. Each client treats asset
 * links as commands: the link name after the asset prefix picks an action such as back, home,
 * share, reset or update. Update reads the stored power-up and obstacle scores, fills any missing
 * name with zero, and passes them with the save count to the main page's powerups and obstacles
 * JavaScript functions. Reset clears the stored scores and save count and then calls Update. Share
 * saves an image of the main web view to the media store and offers it through a send chooser.
 */
package org.fenrito.mysoberlife;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Html;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

public class Graph
{
    public Graph()
    {
        
    }
    
    //==================================================================    
    // Top
    public String TopPage = "file:///android_asset/graph-top.html";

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
                if (url.equals("home")) Util.master.show_home();
                if (url.equals("share")) track_share();
            }

            return true;
        }
    };

    /**
     * Used by the back link of both the top and the bottom client; the master's graph_back flag is
     * cleared before the track screen is shown.
     */
    public void back()
    {
        Util.master.graph_back = false;
        Util.master.show_track();
    }

    //==================================================================    
    // Main
    public String Page = "file:///android_asset/graph.html";

    /**
     * Handles links from the graph page. The asset link "update" refills the graph, and http or
     * market links are handed to the system with an ACTION_VIEW intent. Returning true stops the
     * web view from loading any of them itself.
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
                
                if (url.equals("update"))
                {
                    Util.log("update");
                    
                    Update();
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
    
    /**
     * Builds one JavaScript call per list, with keys in list order. For example, with two
     * power-ups scoring 3 and 0 and 5 saves, r1 reads powerups ({'A':3,'B':0,}, 5); The score
     * objects already hold a zero for any missing name, so getInt finds every listed key.
     */
    public void Update()
    {
        String[] powerup = get_powerups();
        String[] obstacle = get_obstacles();
        JSONObject j_powerup = get_powerup_results();
        JSONObject j_obstacle = get_obstacle_results();
        int count = Util.get(Data.TrackSaves,0);
        
        String r1 = "powerups ({";

        try
        {
            for (String p : powerup)
            {
                r1 += String.format("'%s':%d,",p,j_powerup.getInt(p));
            }
            r1 += String.format("}, %d);",count);
        }
        catch (Exception e)
        {
            Util.log("track results problem 2");
        }

        String r2 = "obstacles ({";

        try
        {
            for (String o : obstacle)
            {
                r2 += String.format("'%s':%d,",o,j_obstacle.getInt(o));
            }
            r2 += String.format("}, %d);",count);
        }
        catch (Exception e)
        {
            Util.log("track results problem 3");
        }
        
        // Both calls go in one javascript: URL, so they run together in the graph page.
        Util.master.main.loadUrl("javascript: " + r1 + r2);
        // Setting scrollTop to 1 and back to 0 leaves the page scrolled to its top after the
        // values change.
        Util.master.main.loadUrl("javascript: document.body.scrollTop = 1; document.body.scrollTop = 0;");
    }
    
    /**
     * These exact strings are the keys of the stored power-up scores and set the order that Update
     * sends them in. Renaming one means a score stored under the old name is no longer read. Each
     * call returns a new array.
     */
    public static String[] get_powerups()
    {
        String[] p =
        {
            "Confidence",
            "Motivation",
            "Exercise",
            "Honesty",
            "Meditation",
            "Meetings",
            "Spirituality",
            "Sponsor",
            "Working the Steps",
            "Acceptance / Serenity",
            "Family & Friends",
        };

        return p;
    }    
    
    /**
     * Obstacle names, used as keys in the stored obstacle scores in the same way as the power-up
     * names.
     */
    public static String[] get_obstacles()
    {
        String[] o =
        {
            "Fear",
            "Shame",
            "Anger",
            "Anxiety",
            "Family Conflict",
            "Stress",
            "Using Friends",
            "High-Risk Situations",
            "Self-Will / Control",
            "Blame / Resentment",
            "Isolation",
        };

        return o;
    }
    
    /**
     * Parses the stored power-up scores, or "{}" when none are stored, then puts a zero under each
     * listed name whose value is missing or can't be read as an int. For example, a stored
     * {"Exercise":2} gives Exercise 2 and every other power-up 0. Extra stored names are kept, and
     * the added zeros are not written back. Returns null when the stored text is not valid JSON.
     */
    public static JSONObject get_powerup_results()
    {
        try
        {
            String[] powerup = get_powerups();
            JSONObject p = new JSONObject(Util.get(Data.PowerupResults,"{}"));
            
            for (String s : powerup)
            {
                try
                {
                    p.getInt(s);
                }
                catch (Exception e)
                {
                    p.put(s,0);
                }
            }
            
            return p;
        }
        catch (Exception e)
        {
            Util.log("get_powerups explosion");
            return null;
        }
    }
    
    /**
     * Same steps as get_powerup_results, applied to the obstacle list and the stored obstacle
     * scores.
     */
    public static JSONObject get_obstacle_results()
    {
        try
        {
            String[] obstacle = get_obstacles();
            JSONObject o = new JSONObject(Util.get(Data.ObstacleResults,"{}"));
            
            for (String s : obstacle)
            {
                try
                {
                    o.getInt(s);
                }
                catch (Exception e)
                {
                    o.put(s,0);
                }
            }
            
            return o;
        }
        catch (Exception e)
        {
            Util.log("get_powerups explosion");
            return null;
        }
    }
    
    public void track_share()
    {
        // From API 23 the storage permission is requested at runtime. Without it the method asks
        // for the permission and returns, so the user has to press share again once it is granted.
        if (Build.VERSION.SDK_INT >= 23)
        {
            if (Util.activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                Util.activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                Util.activity.requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},Master.TRACK_PHOTO_SHARE);
                return;
            }
        }
        
        // The shared picture is taken from the master's main web view, which holds the graph page.
        Bitmap b = Util.webview_as_bitmap(Util.master.main);
        String urlImage = MediaStore.Images.Media.insertImage(Util.activity.getContentResolver(),b,"Track-My-Day",null);
        // Null when the media store could not store it: then there is nothing to share.
        if (urlImage == null)
            return;
        Uri screenshotUri = Uri.parse(urlImage);
        Intent email = new Intent(Intent.ACTION_SEND);
        
        email.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        email.putExtra(Intent.EXTRA_STREAM,screenshotUri);
        email.putExtra(Intent.EXTRA_SUBJECT,"Track My Day from My Sober Life");
        email.putExtra(Intent.EXTRA_TEXT,Html.fromHtml("<p>From <a href='https://play.google.com/store/apps/details?id=org.lakeside.mysoberlife'>My Sober Life</a> by Lakeside Recovery.</p>" +
            "<p>Find this and more recovery resources at <a href='https://www.lakeside-recovery.example/'>Lakeside Recovery</a>.</p>"));
        email.setType("image/png");
        
        Util.activity.startActivity(Intent.createChooser(email,"Email:"));
    }
    
    /**
     * Only the Reset button clears anything; Cancel just closes the dialog. On API 21 and later
     * the dialog uses the Material alert theme.
     */
    public void track_reset()
    {
        AlertDialog.Builder dialog;
        
        if (android.os.Build.VERSION.SDK_INT >= 21)
        {
            dialog = new AlertDialog.Builder(Util.activity,android.R.style.Theme_Material_Dialog_Alert);
        }
        else
        {
            dialog = new AlertDialog.Builder(Util.activity);
        }

        dialog.setTitle("Reset");
        dialog.setMessage("Are you sure?");
        dialog.setPositiveButton("Reset",new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface d,int which)
            {
                // Puts the stored values back to their defaults: zero saves and empty score
                // objects. The two result readers then fill every name with zero, so the Update
                // call that follows shows all scores at zero.
                Util.set(Data.TrackSaves,0);
                Util.set(Data.PowerupResults,"{}");
                Util.set(Data.ObstacleResults,"{}");

                Update();
            }
        });
    
        dialog.setNegativeButton("Cancel",new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface d,int which)
            {
                // Given the name 'cancel' but really it just closes the dialog window.
            }
        });
    
        dialog.create().show();
    }

    //==================================================================    
    // Bottom
    public String BottomPage = "file:///android_asset/graph-bottom.html";

    /**
     * Bottom bar links: "back" returns to the track screen and "reset" asks before clearing. Every
     * URL returns true, so this view never navigates.
     */
    public WebViewClient BottomClient = new WebViewClient()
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
                if (url.equals("reset")) track_reset();
            }

            return true;
        }
    };
}
