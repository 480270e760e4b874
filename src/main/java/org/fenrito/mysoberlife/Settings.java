/*
 * Drives the settings screens: two WebViewClients turn link clicks from the bundled settings pages
 * into preference writes, dialogs or navigation through the shared Util.master controller. Static
 * helpers manage the custom home background. They copy bundled images into a private directory and
 * pass the chosen photo to Util.crop_and_save. Other helpers keep the sober counter, stored as a
 * start timestamp in milliseconds under Data.SoberCounter. Resetting it runs a chain of dialogs,
 * each choice opening the next, ending in set_sober or a date picker. Two DialogFragments pick a
 * sober start date and a daily reminder time.
 */
package org.fenrito.mysoberlife;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

public class Settings {

	public Settings () {};

	public String TopPage =
		"file:///android_asset/settings-top.html";

	public WebViewClient TopClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Util.TouchTimestamp();
			
            if (url.startsWith("file:///android_asset/")) {
				url = url.replace ("file:///android_asset/","");
                Util.log (url);
				if (url.equals ("back")) back ();
				if (url.equals ("home")) Util.master.show_home ();
			}

			return true;
		}
	};


	public String Page =
             "file:///android_asset/settings.html";

	/**
	 * Handles the main settings page. Each command is an independent equals check against the
	 * stripped URL, so at most one branch fires per click. External http and market links go to
	 * the system through ACTION_VIEW, and returning true keeps the settings page itself in place.
	 */
	public WebViewClient Client = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Util.TouchTimestamp();

            if (url.startsWith("file:///android_asset/")) {
				url = url.replace ("file:///android_asset/","");
                Util.log (url);
				if (url.equals ("set_user_background")) set_user_background ();
				if (url.equals ("delete_user_background")) delete_user_background ();
				if (url.equals ("reset_sober")) reset_sober ();
				if (url.equals ("set_days_sober")) set_days_sober ();
				if (url.equals ("reminder-on")) {
					// The flag is stored before Alarm.schedule runs; both reminder-on and
					// reminder-off reschedule from today's date.
					Util.set (Data.Reminder, true);
					Alarm.schedule (Pager.get_today());
				}
				if (url.equals ("reminder-off")) {
					Util.set (Data.Reminder, false);
					Alarm.schedule (Pager.get_today());
				}
				if (url.equals ("messages-on"))  Util.set (Data.Marketing, true);
				if (url.equals ("messages-off")) Util.set (Data.Marketing, false);
				if (url.equals ("data-on")) Util.set (Data.Tracking, true);
				if (url.equals ("data-off")) Util.set (Data.Tracking, false);
				// The picker stores the chosen time itself and reopens settings afterwards, so
				// nothing more happens here after showing it.
				if (url.equals ("set_reminder_time")) {
					DialogFragment newFragment = new Reminder_Time_Picker();
					newFragment.show(((FragmentActivity) Util.activity).getSupportFragmentManager(), "timePicker");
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
	 * Clears the master's settings_back flag before returning home.
	 */
	public void back () {
		Util.master.settings_back = false;
		Util.master.show_home ();
		return;
	}


	// user background image

	public static void set_user_background () {
		// On API 23 and later, without read permission this only requests it, with HOME_BACKGROUND_PERMISSION,
		// and returns, so the picker does not open on this call.
		if (Build.VERSION.SDK_INT >= 23) {
			if (Util.activity.checkSelfPermission (Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				Util.activity.shouldShowRequestPermissionRationale (Manifest.permission.READ_EXTERNAL_STORAGE);
				Util.activity.requestPermissions (new String[]{ Manifest.permission.READ_EXTERNAL_STORAGE },
                                                  Master.HOME_BACKGROUND_PERMISSION);
				return;
			}
		}
		// API 19 and later use the document picker, limited to openable images; older versions
		// fall back to ACTION_PICK. Both report back to the activity's onActivityResult under
		// request code 1.
		if (Build.VERSION.SDK_INT >= 19) {
			Intent intent = new Intent (Intent.ACTION_OPEN_DOCUMENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.addCategory (Intent.CATEGORY_OPENABLE);
			intent.setType ("image/*");
			Util.activity.startActivityForResult (intent, 1);
		}
		else {
			Intent intent = new Intent (Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			Util.activity.startActivityForResult (intent,1);
		}
		return;
	}

	/**
	 * Deletes the whole background directory, then builds a fresh Home before showing it, so the
	 * home screen is rebuilt rather than reusing the old instance.
	 */
	public static void delete_user_background (){
		Util.delete_path (get_background_path ());
		Util.master.home = new Home ();
		Util.master.show_home ();
		return;
	}


	public static String get_background_path () {
		// getDir creates the private directory if it does not exist yet, so the returned path is
		// usable even on a first call.
		File f = Util.activity.getDir ("background", Context.MODE_PRIVATE);
		return f.getPath ();
	}


	public static void save_user_background (String path) {
		// Clearing the WebView cache first makes images previously loaded from this directory load
		// again.
		Util.master.main.clearCache (true);
		// The crop output is temp.jpg at the root of external storage, not a file in the private
		// directory.
		File temp = new File (Environment.getExternalStorageDirectory (), "temp.jpg");
		String background_path = get_background_path();
		// The bundled icons and home-custom.html are copied into the same private directory as the
		// background image, so the custom home page and its images sit side by side.
		Util.copy_asset ("info@2x.png",background_path);
		Util.copy_asset ("gear.png",background_path);
		Util.copy_asset ("today.png",background_path);
		Util.copy_asset ("track.png",background_path);
		Util.copy_asset ("steps.png",background_path);
		Util.copy_asset ("homechallenges.jpg",background_path);
		Util.copy_asset ("meeting.png",background_path);
		Util.copy_asset ("craving.png",background_path);
		Util.copy_asset ("relapse.png",background_path);
		Util.copy_asset ("sos.png",background_path);
		Util.copy_asset ("home-custom.html",background_path);
		Util.crop_and_save  (Uri.parse ("file://" + path),Uri.fromFile(temp),"home",9);
		return;
	}

	public static void save_user_background_uri (Uri uri) {
		Util.master.main.clearCache (true);
		File temp = new File (Environment.getExternalStorageDirectory (), "temp.jpg");
		String background_path = get_background_path();
		Util.copy_asset ("info@2x.png",background_path);
		Util.copy_asset ("gear.png",background_path);
		Util.copy_asset ("today.png",background_path);
		Util.copy_asset ("track.png",background_path);
		Util.copy_asset ("steps.png",background_path);
		Util.copy_asset ("homechallenges.jpg",background_path);
		Util.copy_asset ("meeting.png",background_path);
		Util.copy_asset ("craving.png",background_path);
		Util.copy_asset ("relapse.png",background_path);
		Util.copy_asset ("sos.png",background_path);
		Util.copy_asset ("home-custom.html",background_path);
		Util.crop_and_save (uri,Uri.fromFile(temp),"home",9);
		return;
	}

	/**
	 * Returns the bare name background.jpg, not a full path, when that file is in the background
	 * directory, and null otherwise.
	 */
	public static String get_background_photo () {
		String path = get_background_path();
		File directory = new File(path);
		File[] files = directory.listFiles();
		for (File file: files) {
			String filename = file.getName();
			if (filename.equals("background.jpg")) return filename;
		}
		return null;
	}


	// reset sober counter

	public static void reset_sober () {
		AlertDialog.Builder builder;
		// Dialogs use the Material alert theme on API 21 and later and the default theme below;
		// every dialog builder here makes the same choice.
		if (Build.VERSION.SDK_INT >= 21) builder =  new AlertDialog.Builder (Util.activity,android.R.style.Theme_Material_Dialog_Alert);
		else  builder =  new AlertDialog.Builder (Util.activity);
		builder.setTitle ("Reset Sober Counter to Zero");
		builder.setMessage ("Resetting indicates a relapse. Are you sure?");
		// Only Reset continues, into the relapse-duration question; Cancel closes the dialog and
		// leaves the counter unchanged.
		builder.setPositiveButton ("Reset", new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {relapsed_counter_reset ();}});
		builder.setNegativeButton ("Cancel",new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {}});
		AlertDialog alert = builder.create();
		alert.show();
		return;
	}

	public static void relapsed_counter_reset() {
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= 21) builder =  new AlertDialog.Builder (Util.activity,android.R.style.Theme_Material_Dialog_Alert);
		else  builder =  new AlertDialog.Builder (Util.activity);
		builder.setTitle("Days you spent in relapse?");
		// Picking a duration logs one of three events and then resets the counter to now. The
		// Cancel button skips both, so this path never resets without a duration choice.
		builder.setItems (new String[] {"1-10", "11-30", "31 +"}, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0: Network.log_time_data("RELAPSE_DURATION_1-10"); break;
						case 1: Network.log_time_data("RELAPSE_DURATION_11-30"); break;
						case 2: Network.log_time_data("RELAPSE_DURATION_30+"); break;
					}
					reset_counter();
				}
			});
		builder.setNegativeButton ("Cancel",new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {}});
		AlertDialog alert = builder.create ();
		alert.show ();

		return;
	}


	/**
	 * set_sober(0) stores the current time as the start, so the rebuilt home screen shows zero
	 * days.
	 */
	public static void reset_counter () {
		set_sober (0);
		Util.master.home = new Home ();
		Util.master.show_home ();
		return;
	}

	public static void set_days_sober () {
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= 21) builder =  new AlertDialog.Builder (Util.activity,android.R.style.Theme_Material_Dialog_Alert);
		else  builder =  new AlertDialog.Builder (Util.activity);
		builder.setTitle ("Set a new start date for the sober counter?");
		// Item 0 asks for the relapse duration before the date picker; item 1 goes straight to the
		// date picker.
		builder.setItems (new String[] {"I relapsed. Set new date.", "I didn't relapse. Set new date."}, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0: relapsed_days_reset(); break;
						case 1: reset_days(); break;
					}
				}
			});
		builder.setNegativeButton ("Cancel",new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {}});
		AlertDialog alert = builder.create ();
		alert.show ();
		return;
	}

	public static void relapsed_days_reset() {
		AlertDialog.Builder builder;
		if (Build.VERSION.SDK_INT >= 21) builder =  new AlertDialog.Builder (Util.activity,android.R.style.Theme_Material_Dialog_Alert);
		else  builder =  new AlertDialog.Builder (Util.activity);
		builder.setTitle("Days you spent in relapse?");
		builder.setItems (new String[] {"1-10", "11-30", "31 +"}, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0: Network.log_time_data("RELAPSE_DURATION_1-10"); break;
						case 1: Network.log_time_data("RELAPSE_DURATION_11-30"); break;
						case 2: Network.log_time_data("RELAPSE_DURATION_30+"); break;
					}
					// After logging the duration, this path opens the date picker instead of
					// resetting to now.
					reset_days();
				}
			});
		builder.setNegativeButton ("Cancel",new DialogInterface.OnClickListener() { public void onClick(DialogInterface dialog, int which) {}});
		AlertDialog alert = builder.create();
		alert.show();

		return;
	}

	/**
	 * The picker writes Data.SoberCounter directly, so the SOBER_COUNTER_RESET event that
	 * set_sober logs is not sent on this path.
	 */
	public static void reset_days () {
		DialogFragment newFragment = new Sober_Day_Picker();
		newFragment.show(((FragmentActivity) Util.activity).getSupportFragmentManager(), "datePicker");
		return;
	}

	public static void set_sober (int days) {
		Network.log_time_data("SOBER_COUNTER_RESET");
		// days is multiplied by a long constant, so the product is computed as a long. With days 3
		// the start is now minus 259200000 ms, three days back.
		long sober = System.currentTimeMillis () - days * 86400000L;
		Util.set (Data.SoberCounter, sober);
		return;
	}
 
	public static long get_sober () {
		long sober;
		sober = Util.get (Data.SoberCounter, 0L);
		// A stored 0 means the counter was never set. It is set to the current time and read back,
		// and that second read cannot be 0 again.
		if (sober == 0) {
			set_sober (0);
			return get_sober ();
		}
		else return sober;
	}

	/**
	 * Date picker for a new sober start date; it opens on today and writes the choice straight
	 * into Data.SoberCounter.
	 */
	public static class Sober_Day_Picker extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the current date as the default date in the picker
			final Calendar c = Calendar.getInstance();

			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);


			// Create a new instance of DatePickerDialog and return it
			DatePickerDialog dialog = new DatePickerDialog (Util.activity, this, year, month, day);

			// Dates after now are disabled, so the counter start cannot be picked in the future.
			dialog.getDatePicker().setMaxDate((new Date()).getTime());
			return dialog;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			// Starts from the current instant and overwrites the date and the hour, minute and
			// second, giving midnight local time of the chosen day. DatePicker months are
			// zero-based like Calendar.MONTH, so March arrives as 2 and is passed through
			// unchanged.
			Calendar c = Calendar.getInstance ();
			c.set(Calendar.YEAR, year);
			c.set(Calendar.MONTH, month);
			c.set(Calendar.DAY_OF_MONTH, day);
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			Util.set (Data.SoberCounter, c.getTimeInMillis ());

			// A fresh Home is built so the home screen shows the new day count.
			Util.master.home = new Home ();
			Util.master.show_home ();
			return;
		}
	}

	// reminder time

	public static class Reminder_Time_Picker extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
		@Override
		public Dialog onCreateDialog (Bundle savedInstanceState) {
			// Use the stored reminder time as the default time in the picker
			int hour   = Util.get (Data.ReminderHour, 9);
			// With nothing stored the picker opens at 9:00; the false argument selects the 12-hour
			// display.
			int minute = Util.get (Data.ReminderMinute, 0);

			// create dialog
			return new TimePickerDialog (Util.activity, this, hour, minute, false);
		}

		@Override
		public void onTimeSet (TimePicker view, int hour, int minute) {
			Util.set (Data.ReminderHour, hour);
			Util.set (Data.ReminderMinute, minute);
			// Reschedules only when reminders are on, with an unset flag counting as on; either
			// way the settings page is shown again.
			if (Util.get (Data.Reminder, true))
				Alarm.schedule (Pager.get_today());
			Util.master.show_settings ();
			return;
		}
	};
}
