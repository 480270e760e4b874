package org.fenrito.mysoberlife;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's start, with Robolectric as its Android host: cor12 starts as on a new install, then
 * each tap given on the command line (a link name) goes to the shown page that holds it. After
 * the start and after each tap it prints what is on screen. Not a test: mvn test does not run it.
 *
 *   mvn -q test-compile exec:exec@start -Dvendor=http://127.0.0.1:8099 -Dtaps="registration_lost"
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Finger.Pages.class)
public class Start {

	public static void main(String[] args) {
		System.setProperty("taps", String.join(" ", args));
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures())
			System.out.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() {
		String vendor = System.getProperty("vendor", "");
		if (!vendor.isEmpty())
			Finger.vendor(vendor);
		cor12 activity = Finger.start();
		Finger.wait(6);
		print(activity, "start");
		for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
			if (tap.isEmpty())
				continue;
			Finger.tap(activity, tap);
			Finger.wait(6);
			print(activity, "tap " + tap);
		}
	}

	private static void print(cor12 activity, String step) {
		System.out.println("== " + step);
		for (WebView view : Finger.shown(activity)) {
			Finger.Pages pages = Finger.pages(view);
			System.out.println("page: " + pages.page + (pages.script == null ? "" : "\n  last script: " + pages.script));
		}
		AlertDialog dialog = Finger.dialog();
		if (dialog != null) {
			System.out.println("dialog: " + Finger.title(dialog) + ": " + shadowOf(dialog).getMessage());
			dialog.dismiss();
		}
		for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null; intent = shadowOf(activity).getNextStartedActivity()) {
			Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
			System.out.println("intent: " + intent + (inner == null ? "" : " " + inner + " " + inner.getExtras()));
		}
	}
}
