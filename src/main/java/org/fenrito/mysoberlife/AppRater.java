/*
 * Counts launches and shows a rating prompt once enough launches and days have passed, unless the
 * user has turned it off. app_launched must run once per launch and stores the count and the
 * first-launch time. The dialog's buttons either hide the prompt for good or reset the count, so
 * the prompt returns after LAUNCHES_UNTIL_PROMPT more launches.
 */
package org.fenrito.mysoberlife;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public class AppRater {
	
    private final static String APP_TITLE = "My Sober Life";
    
    private final static int DAYS_UNTIL_PROMPT = Config.DAYS_UNTIL_PROMPT;
    private final static int LAUNCHES_UNTIL_PROMPT = Config.LAUNCHES_UNTIL_PROMPT;
    
    public static void app_launched() {

        if (Util.get(Data.RateHide, false)) {
            return ;
        }

        // The count is saved before the check, so the launch that reaches the threshold also shows
        // the dialog. Example: with 14 launches required, the 14th launch gives launch_count 14
        // and passes.
        long launch_count = Util.get(Data.LaunchCount, 0L) + 1;
        Util.set(Data.LaunchCount, launch_count);

        // get date of first launch
        long date_firstLaunch  = Util.get(Data.FirstLaunch, 0L);
        // A stored 0 means no first launch was recorded yet, so the first call stores the current
        // time.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            Util.set(Data.FirstLaunch, date_firstLaunch);
        }

        // wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // With DAYS_UNTIL_PROMPT at 0 the time test always passes, so only the launch count
            // decides when the prompt appears.
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog();
            }
        }
        
    }

    public static void showRateDialog() {

        AlertDialog.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(Util.activity, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(Util.activity);        
        }

        // The store page opened by the rate button is fixed to this package id.
        final String packageName = "org.fenrito.mysoberlifepro";

        builder.setTitle("Rate " + APP_TITLE);
        builder.setMessage("If you enjoy using My Sober Life, would you mind taking a moment to rate it? It won't take more than a minute. Thanks for your support!");
        builder.setPositiveButton("Rate " + APP_TITLE, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	
                Util.set(Data.RateHide, true);
                Util.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                
            }
        });
        // Resets only the count; the first-launch time stays, so the next prompt depends on
        // launches alone.
        builder.setNeutralButton("Remind me later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {  
            	
            	//reset
                Util.set(Data.LaunchCount, 0L);
                
            }
        });
        builder.setNegativeButton("No, Thanks", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {  
            	
                Util.set(Data.RateHide, true);
                
            }
        });

        // create the dialog for display
        final AlertDialog alert = builder.create();
        alert.show();

    }
    
}
