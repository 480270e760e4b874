/*
 * Records the daily tracking form. The header page's save link runs the page's track_save script,
 * and a track_data URL on the form page carries powerups and obstacles lists that are counted per
 * label. Counts are kept as JSON objects keyed by label in Data.PowerupResults and
 * Data.ObstacleResults. The number of real saves is kept in Data.TrackSaves.
 */
package org.fenrito.mysoberlife;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;

import org.json.JSONObject;

public class Track {

	public Track () {};

	public String TopPage =
		"file:///android_asset/track-top.html";

	public WebViewClient TopClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Util.TouchTimestamp();

            if (url.startsWith("file:///android_asset/")) {
				url = url.replace ("file:///android_asset/","");
                Util.log (url);
				if (url.equals ("back")) back ();
				if (url.equals ("home")) Util.master.show_home ();
				if (url.equals ("save")) {
					Network.log_time_data("TRACK_MY_DAY_SAVE");
					Util.master.main.loadUrl ("javascript: track_save ();");
				}
			}

			return true;
		}
	};


	public String Page = "file:///android_asset/track.html";

	public WebViewClient Client = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Util.TouchTimestamp();

            if (url.startsWith("file:///android_asset/")) {
				url = url.replace ("file:///android_asset/","");
                Util.log (url);
			}

			if (url.startsWith ("track_data")) {
				track_data (Util.url_params (url));
				Util.master.show_graph ();				
			}
			
            if (url.startsWith("http") || url.startsWith("market")) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                Util.activity.startActivity(i);
            }
			return true;
		}
	};

	public void back () {
		Util.master.track_back = false;
		Util.master.show_home ();
		return;
	}


	// track data

	public static String[] get_powerups () {
		// The labels are also the JSON keys of the stored counts, so renaming one starts a new
		// count at 0 while the old key stays stored.
		String[] powerups;
		powerups = new String[] {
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
		return powerups;
	}

	public static String[] get_obstacles () {
		String[] obstacles;
		obstacles = new String[] {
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
		return obstacles;
	}

	public static void  track_data (Map<String,String> url_hash) {

		String[] track_powerups = get_powerups ();
		String[] track_obstacles = get_obstacles ();
	
		JSONObject powerup_counts = get_powerup_results ();
		JSONObject obstacle_counts = get_obstacle_results ();

		// Labels arrive comma-joined. "," splits to zero items and "" splits to one empty item,
		// and these are the two empty cases tested below.
		String[] powerups = Uri.decode (url_hash.get ("powerups")).split (",");
		String[] obstacles = Uri.decode (url_hash.get ("obstacles")).split (",");
	
		if (powerups.length == 0 && obstacles.length == 0) {				// basic empty
			Util.log ("non-save");
		}
		else if (powerups.length == 1 && obstacles.length == 1 &&
				 powerups[0].equals ("") && obstacles[0].equals ("")) {	// other empty
			Util.log ("other non-save");
		}
		else {												// real data
			Util.log ("real-save " + powerups.length + " " + obstacles.length);
			// All three values are written even if counting stops early on an exception, so
			// increments already made are kept.
			int saves = Util.get (Data.TrackSaves,0);
			saves++;
			try {
				for (String powerup: track_powerups) {
					for (String select: powerups) {
						if (select.equals (powerup)) {
							powerup_counts.put (select,powerup_counts.getInt (select)+1);
						}
					}
				}
				for (String obstacle: track_obstacles) {
					for (String select: obstacles) {
						if (select.equals (obstacle)) {
							obstacle_counts.put (select,obstacle_counts.getInt (select)+1);
						}
					}
				}
			}
			catch (Exception e) {
				Util.log ("track_results problem");
			}	

			Util.set (Data.TrackSaves, saves);
			Util.set (Data.PowerupResults, powerup_counts.toString ());
			Util.set (Data.ObstacleResults, obstacle_counts.toString ());
		}
	}

	public static JSONObject get_powerup_results () {
		String[] track_powerups = get_powerups ();
		JSONObject powerup_counts;
		try {
			// Any known label that is missing or not an integer gets a count of 0, so getInt works
			// for every label. Stored text that does not parse gives null.
			powerup_counts = new JSONObject (Util.get (Data.PowerupResults,"{}"));
			for (String powerup: track_powerups) {
				try {
					powerup_counts.getInt(powerup);
				}
				catch (Exception e) {
					powerup_counts.put (powerup,0);
				}
			}
			return powerup_counts;
		}
		catch (Exception e) {
			Util.log ("get_powerups explosion");
			return null;
		}
	}

	public static JSONObject get_obstacle_results () {
		String[] track_obstacles = get_obstacles ();
		JSONObject obstacle_counts;
		try {
			// Same loading and zero-filling as get_powerup_results, for the obstacle labels.
			obstacle_counts = new JSONObject (Util.get (Data.ObstacleResults,"{}"));
			for (String obstacle: track_obstacles) {
				try {
					obstacle_counts.getInt(obstacle);
				}
				catch (Exception e) {
					obstacle_counts.put (obstacle,0);
				}
			}
			return obstacle_counts;
		}
		catch (Exception e) {
			Util.log ("get_powerups explosion");
			return null;
		}
	}
}
