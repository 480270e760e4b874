/*
 * Static helpers that the activity and other classes reach through shared static fields; context
 * and activity must be assigned before any preference, asset, intent or display call, because
 * those methods read them directly. The typed set/get pairs keep values in one private preferences
 * file and commit each write synchronously. The timestamp pair builds on them to tell whether more
 * than five minutes have passed since the last recorded touch. The other helpers split URL
 * strings, join strings, copy, write and delete files, start email, SMS and crop activities, and
 * render a WebView into a bitmap.
 */
package org.fenrito.mysoberlife;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.PictureDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class Util  {

	/**
	 * Set to the running activity in cor12.onCreate; used for resources, the package manager,
	 * assets and starting activities.
	 */
	public static Activity activity;
	public static ViewPager viewPager;
	public static Master master;
	/**
	 * Set in cor12.onCreate to the same activity; every preference read and write here goes
	 * through it.
	 */
	public static Context context;

	public static void log(String s) {
		Log.d("bookmobile", s);
	}

	/**
	 * Stores the current wall-clock time in milliseconds under Data.Timestamp, which
	 * StaleTimestamp compares against.
	 */
	public static void TouchTimestamp() {
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		set(Data.Timestamp, calendar.getTimeInMillis());
	}

	/**
	 * True when no timestamp was ever stored (default 0) or the stored one is more than 300,000 ms
	 * old; stored 1,000,000 with now 1,300,001 gives true, and with now 1,300,000 gives false.
	 */
	public static boolean StaleTimestamp() {
		long calendar_millis = Util.get(Data.Timestamp, 0L);
		if ( calendar_millis == 0 )
			return true;
		java.util.Calendar calendar = java.util.Calendar.getInstance();
		long current_millis = calendar.getTimeInMillis();
		return current_millis - 5*60*1000 > calendar_millis;
	}

	public static String file_as_string(String filename) {
		return file_as_string(filename, true);
	}

	/**
	 * Reads from the app's assets when asset is true, otherwise from a file system path. Each line
	 * gets a trailing newline, so an empty file yields "" and any other content always ends in a
	 * newline. On IOException it logs the path and returns null.
	 */
	public static String file_as_string(String filename, boolean asset) {
		String contents = "";

		try {
			InputStream stream;
			if ( asset )
				stream = context.getAssets().open(filename);
			else
				stream = new FileInputStream(filename);

			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			while(true) {
				String line = reader.readLine();
				if ( line == null )
					break;
				contents += line + "\n";
			}
			reader.close();

			return contents;
		} catch ( IOException e ) {
			log("error loading path: " + filename);
			return null;
		}
	}

	/**
	 * Cuts everything from the first '#', then from the first '?'; a marker at index 0 is kept
	 * because both checks need idx > 0, so "?a=1" comes back unchanged.
	 */
	public static String url_path(String url) {
		// strip out hash
		int idx = url.indexOf("#");
		if ( idx > 0 )
			url = url.substring(0, idx);

		// strip out query
		idx = url.indexOf("?");
		if ( idx > 0 )
			url = url.substring(0, idx);

		return url;
	}

	/**
	 * Parses the text after the first '?' into a map; "p?a=1&b&c=" gives a=1, b=true, c="". A
	 * later duplicate key overwrites an earlier one, and a pair starting with '=' such as "=x" is
	 * stored whole as the key with value "true".
	 */
	public static Map<String, String> url_params(String url) {
		Map<String, String> params = new HashMap<String, String>();

		// strip out hash
		int idx = url.indexOf("#");
		if ( idx > 0 )
			url = url.substring(0, idx);

		// strip out query
		idx = url.indexOf("?");
		// Unlike url_path, a '?' at index 0 counts here, so "?a=1" still yields a=1.
		if ( idx >= 0 )
		{
			String query = url.substring(idx+1);
			String[] key_values = query.split("&");
			for ( String key_value : key_values ) {
				idx = key_value.indexOf("=");
				String key = key_value;
				String value = "true";
				if ( idx > 0 ) {
					key = key_value.substring(0, idx);
					value = key_value.substring(idx+1);
				}
				params.put(key, value);
			}
		}

		return params;
	}

	/**
	 * Treats the argument as density-independent pixels and converts it to physical pixels for the
	 * current display, truncating toward zero; at density 2.0, 10 becomes 20.
	 */
	public static int pixels_to_device_pixels(int pixels) {
		DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
		return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels, displayMetrics);
	}

	/**
	 * Every setter writes to the same private file "pro" and blocks on commit, so a get right
	 * after sees the value.
	 */
	public static void set(String key, boolean value) {
		SharedPreferences settings = context.getSharedPreferences("pro", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	public static boolean get(String key, boolean def) {
		SharedPreferences settings = context.getSharedPreferences("pro", Context.MODE_PRIVATE);
		return settings.getBoolean(key, def);
	}
	public static void set(String key, int value) {
		SharedPreferences settings = context.getSharedPreferences("pro", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	public static int get(String key, int def) {
		SharedPreferences settings = context.getSharedPreferences("pro", Context.MODE_PRIVATE);
		return settings.getInt(key, def);
	}
	public static void set(String key, long value) {
		SharedPreferences settings = context.getSharedPreferences("pro", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putLong(key, value);
		editor.commit();
	}
	public static long get(String key, long def) {
		SharedPreferences settings = context.getSharedPreferences("pro", Context.MODE_PRIVATE);
		return settings.getLong(key, def);
	}
	public static void set(String key, String value) {
		SharedPreferences settings = context.getSharedPreferences("pro", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}
	public static String get(String key, String def) {
		SharedPreferences settings = context.getSharedPreferences("pro", Context.MODE_PRIVATE);
		return settings.getString(key, def);
	}

	/**
	 * The delimiter is skipped while the result is still empty, so leading empty items leave no
	 * trace: {"", "a", "b"} with "," gives "a,b".
	 */
	public static String array_join(String[] ary, String delimiter) {
		String joined = "";
		for ( String item : ary ) {
			if (! joined.equals("") )
				joined += delimiter;
			joined += item;
		}
		return joined;
	}

	/**
	 * Sizes a char array exactly, then copies each string followed by the separator, except after
	 * the last one. Null entries become "" and are written back into the caller's array. For
	 * example, join("; ", "1", null, "2") gives "1; ; 2", with length 2*2 + 2 = 6.
	 */
	public static String join( String sepp, String... strs ){
		if ( strs.length == 0 )
			return "";

		char[] sepp_chars = sepp.toCharArray();
		int total_length = (strs.length - 1) * sepp_chars.length;

		for ( int i = 0; i < strs.length; ++i ) {
			if ( strs[i] == null )
				strs[i] = "";
			else
				total_length += strs[i].length();
		}

		char[] result = new char[total_length];
		int pos = 0;

		for ( int i = 0, end = strs.length - 1; i < end; ++i ) {
			System.arraycopy(strs[i].toCharArray(), 0, result, pos, strs[i].length());
			pos += strs[i].length();
			System.arraycopy(sepp_chars, 0, result, pos, sepp_chars.length);
			pos += sepp_chars.length;
		}

		System.arraycopy(strs[strs.length - 1].toCharArray(), 0, result, pos,
				strs[strs.length - 1].length());

		return new String(result);
	}

	public static boolean can_send_text() {
		return	activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
	}

	public static String join_paths(String dir, String filename) {
		return new File(dir, filename).getPath();
	}

	/**
	 * Deletes depth-first, so a directory's children are removed before the directory itself;
	 * File.delete does not remove a non-empty directory.
	 */
	public static void delete_path(String src_path) {
		File file = new File(src_path);
		if ( file.isDirectory() ) {
			File[] files = file.listFiles();
			for ( File child_file : files )
				delete_path(child_file.getPath());
		}
		file.delete();
	}

	public static void copy_path(String src_path, String dest_path) {
		try (InputStream in = new FileInputStream(src_path);
			 OutputStream out = new FileOutputStream(dest_path)) {
			// With a 1,000,000-byte buffer, a read of 0 also ends the loop. The streams are closed
			// also when an exception is thrown, and errors are only logged.
			byte[] buffer = new byte[1000*1000];
			int len;
			while( (len = in.read(buffer, 0, buffer.length)) > 0){
				out.write(buffer, 0, len);
			}
		} catch ( Exception e ) {
			log("Error copying '" + src_path + "' to '" + dest_path + "'.");
		}
	}

		/**
		 * Creates or truncates dest_path and then writes s unless it is empty, so "" leaves an
		 * empty file; a failure is only logged.
		 */
		public static void string_to_file(String s, String dest_path) {
		try {
			PrintWriter writer = new PrintWriter(dest_path);
			if ( !s.equals("") )
				writer.print(s);
			writer.close();
		} catch(Exception e) {
			log("Error saving string '" + s + "' to path '" + dest_path + "'");
		}
	}


	/**
	 * Copies an asset into dest_dir under its last path segment, so "img/a.png" into "/x" gives
	 * "/x/a.png". Both streams are closed by try-with-resources, and an IOException is only
	 * logged.
	 */
	public static void copy_asset(String src_path, String dest_dir) {
		byte[] buffer;
		//  src_path is path relative to assets folder.  dest_dir must be a directory
		try (InputStream in = activity.getAssets().open(src_path)) {

			// take filename and append to dest_dir
			int idx = src_path.lastIndexOf("/");
			String src_filename = src_path;
			if ( idx > 0 )
				src_filename = src_path.substring(idx+1);
			String dest_path = join_paths(dest_dir, src_filename);

			try (OutputStream out = new FileOutputStream(dest_path)) {
				buffer = new byte[1024];
				int len;
				while( (len = in.read(buffer)) > 0){
					out.write(buffer, 0, len);
				}
			}
		} catch(java.io.IOException e) {
			log("copy_asset error!");
		}
	}

	/**
	 * Converts the HTML text to styled text and offers it, with the subject, through a chooser
	 * titled "Email:".
	 */
	public static void send_mail(String subject, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType ( "text/html" ) ;
		intent.putExtra ( Intent.EXTRA_SUBJECT, subject ) ;
		intent.putExtra ( Intent.EXTRA_TEXT, Html.fromHtml(text)) ;
		activity.startActivity(Intent.createChooser(intent, "Email:")) ;
	}

	/**
	 * Sends plain text with the recipient array in EXTRA_EMAIL, with no subject.
	 */
	public static void send_mail(String text, String[] to) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType ( "text/plain" ) ;
		intent.putExtra ( Intent.EXTRA_TEXT, text) ;
		intent.putExtra ( Intent.EXTRA_EMAIL, to) ;
		activity.startActivity(Intent.createChooser(intent, "Email:")) ;
	}

	/**
	 * Opens the SMS app with no recipient and the body filled in through the "sms_body" extra.
	 */
	public static void send_sms(String text) {
		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("sms:"));
		intent.putExtra("sms_body", text);
		activity.startActivity(intent);
	}

	public static void send_sms(String text, String[] to) {
		String delimiter = "; ";
		// Samsung devices separate recipients with a comma, others with a semicolon
		if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
			delimiter = ", ";
		}
		// Recipients are joined into the sms: URI, so two numbers on a non-Samsung device give
		// "sms:111; 222"; join also turns any null entry of to into "".
		Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("sms:" + Util.join(delimiter, to)));
		intent.putExtra("sms_body", text);
		activity.startActivity(intent);
	}

	/**
	 * Lays the view out at its layout-params size, then draws it into a bitmap as wide as the view
	 * and as tall as its reported content height.
	 */
	public static Bitmap view_as_bitmap(WebView v) {
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getContentHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		v.layout(0, 0, v.getLayoutParams().width, v.getLayoutParams().height);
		v.draw(c);
		return bitmap;
	}

	/**
	 * Renders the WebView's captured Picture into a bitmap of the picture's own size, so content
	 * beyond the visible area is included.
	 */
	public static Bitmap webview_as_bitmap(WebView v) {
		Picture picture = v.capturePicture();
		PictureDrawable d = new PictureDrawable(picture);
		Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		c.drawPicture(d.getPicture());
		return bitmap;
	}

	public static void crop_and_save(Uri extraInput, Uri extraOutput, String where, int act) {
		// for android nougat these shennanigans needed for crop and save 7.0(N)

		if (android.os.Build.VERSION.SDK_INT >= 24) {
			try {
				Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
				m.invoke(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(extraInput, "image/*");
			intent.putExtra("scale", true);
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, extraOutput);
			activity.startActivityForResult(intent, act);
		}
		catch(ActivityNotFoundException anfe) {
			log("no image crop utility");
			// The copy then goes on as a cropped photo does, so an earlier crop's file must not
			// stand in for it when the copy fails.
			new File(extraOutput.getPath()).delete();
			copy_path(extraInput.getPath(), extraOutput.getPath());
			((cor12) activity).onActivityResult(act, Activity.RESULT_OK, null);
			// After that fallback, "craving" also shows the craving screen; any other value does
			// nothing more.
			if (where.equals("craving")) {
				master.show_craving();
			}
		}
	}
}
