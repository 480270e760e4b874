package org.fenrito.mysoberlife;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part, as Android and a finger would do it: starts cor12, taps a link of the shown
 * page through the WebViewClient of the WebView that shows it, and reads what is on screen.
 */
public class Finger {

	/** Keeps apart the page a WebView loaded and the scripts sent to it since. */
	@Implements(WebView.class)
	public static class Pages extends stubs.WebViewRenderer {
		public String page;
		public String script;
		public List<String> scripts = new ArrayList<>();

		@Implementation
		@Override
		protected void loadUrl(String url, Map<String, String> headers) {
			if (url.startsWith("javascript:"))
				scripts.add(script = url);
			else {
				page = url;
				script = null;
				scripts.clear();
			}
			super.loadUrl(url, headers);
		}
	}

	public static cor12 start() {
		return start(new Intent());
	}

	public static cor12 start(Intent intent) {
		// Background work runs in turn, its results on the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		cor12 activity = Robolectric.buildActivity(cor12.class, intent).setup().get();
		idle();
		return activity;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void wait(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
	}

	public static Pages pages(WebView view) {
		return Shadow.extract(view);
	}

	/** The WebViews a person sees: of stacked full screens, only the front one. */
	public static List<WebView> shown(Activity activity) {
		List<WebView> views = new ArrayList<>();
		collect(activity.findViewById(android.R.id.content), views);
		return views;
	}

	private static void collect(View view, List<WebView> views) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof WebView)
			views.add((WebView) view);
		else if (view instanceof FrameLayout && ((FrameLayout) view).getChildCount() > 0) {
			ViewGroup group = (ViewGroup) view;
			// A transparent overlay on top leaves what is under it in sight.
			View front = group.getChildAt(group.getChildCount() - 1);
			if (front instanceof WebView && group.getChildCount() > 1)
				collect(group.getChildAt(group.getChildCount() - 2), views);
			collect(front, views);
		}
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), views);
	}

	/** The asset text of the page a WebView shows, or "" for none. */
	public static String source(WebView view) {
		String page = pages(view).page;
		if (page == null || !page.startsWith("file:///android_asset/"))
			return "";
		String text = Util.file_as_string(Util.url_path(page.substring("file:///android_asset/".length())));
		return text == null ? "" : text;
	}

	/** Taps link on the front-most shown page that holds it; fails when none does. */
	public static WebView tap(Activity activity, String link) {
		// The link's name in quotes, as an href or the script that navigates holds it.
		Pattern name = Pattern.compile("[\"']" + Pattern.quote(link.split("\\?")[0]) + "[\"'?]");
		WebView target = null;
		for (WebView view : shown(activity))
			if (name.matcher(source(view)).find())
				target = view;
		assertNotNull("no shown page holds the link " + link, target);
		return tap(target, link);
	}

	/** Taps a link that the page's script made (a day, a menu item). */
	public static WebView tap(WebView target, String link) {
		String url = URI.create(pages(target).page).resolve(link.replace(" ", "%20")).toString().replace("file:/", "file:///");
		pages(target).getWebViewClient().shouldOverrideUrlLoading(target, url);
		idle();
		return target;
	}

	/** The shown WebView whose page is the named asset. */
	public static WebView showing(Activity activity, String asset) {
		for (WebView view : shown(activity))
			if (pages(view).page != null && Util.url_path(pages(view).page).equals("file:///android_asset/" + asset))
				return view;
		return null;
	}

	public static AlertDialog dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	public static String title(AlertDialog dialog) {
		return String.valueOf(((ShadowAlertDialog) Shadow.extract(dialog)).getTitle());
	}

	public static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	/** Grants the permission last asked for and tells the activity, as Android does. */
	public static void grant(Activity activity) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		ShadowApplication app = shadowOf(activity.getApplication());
		app.grantPermissions(request.requestedPermissions);
		int[] results = new int[request.requestedPermissions.length];
		java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
		idle();
	}

	/** Points the key manager and the data service at the vendor's servers under root. */
	public static void vendor(String root) {
		Activate.fenrito_root = root + "/keymanager/customer/command.rest?command=";
		Network.data_root = root + "/data/";
	}

	/** Registered, started, past the splashes and the two opt-in questions (both No): home. */
	public static cor12 home() {
		register();
		cor12 activity = start();
		wait(6);
		press(AlertDialog.BUTTON_NEGATIVE);
		press(AlertDialog.BUTTON_NEGATIVE);
		return activity;
	}

	/** Registered, as every job past registration begins. */
	public static void register() {
		org.robolectric.RuntimeEnvironment.getApplication()
				.getSharedPreferences("pro", 0).edit().putBoolean(Data.ProRegistered, true).commit();
	}
}
