/*
 * Robolectric tests of start-up and the home screen. They cover the splash pages and their timing,
 * the sober time sent to the home page, each menu link, the back path, and the rate prompt counted
 * over launches. Each test drives the app through Finger and reads pages, dialogs and stored
 * settings.
 */
package org.fenrito.mysoberlife;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Finger.Pages.class)
public class HomeTest {

	@Test
	public void registeredStartShowsSplashCoverThenHome() {
		Finger.register();
		cor12 activity = Finger.start();
		// The logo splash shows at once. After three seconds the cover splash replaces it, and
		// after three more home appears with the data question open.
		assertEquals("file:///android_asset/logo-splash.html", Finger.pages(Util.master.main).page);
		Finger.wait(3);
		assertEquals("file:///android_asset/cover-splash.html", Finger.pages(Util.master.main).page);
		Finger.wait(3);
		assertNotNull(Finger.showing(activity, "home.html"));
		assertEquals("Share Anonymous Data?", Finger.title(Finger.dialog()));
	}

	@Test
	public void anOrganizationsSplashComesFirst() {
		Finger.register();
		// Util.set runs here before any activity has started, so Util.context is set by hand
		// first.
		Util.context = RuntimeEnvironment.getApplication();
		Util.set(Data.Navy, true);
		Finger.start();
		assertEquals("file:///android_asset/logo-navy-splash.html", Finger.pages(Util.master.main).page);
	}

	@Test
	public void updateGivesTheSoberTime() {
		cor12 activity = Finger.home();
		// The counter is set back 2 days, 3 hours, 4 minutes and 5 seconds: (2*24+3)*60+4 = 3064
		// minutes, times 60000 ms, plus 5000 ms. The update script then receives those four parts.
		Util.set(Data.SoberCounter, System.currentTimeMillis() - ((2 * 24 + 3) * 60 + 4) * 60000L - 5000L);
		WebView home = Finger.tap(activity, "update");
		assertEquals("javascript: start(2, 3, 4, 5);", Finger.pages(home).scripts.get(0));
	}

	@Test
	public void eachMenuLinkOpensItsScreenAndBackComesHome() {
		cor12 activity = Finger.home();
		// Each pair is a link on home and the asset its screen shows.
		String[][] screens = {{"information", "information.html"}, {"settings", "settings.html"},
				{"meditation", "message-top.html"}, {"track-splash", "track-splash.html"}, {"steps", "steps.html"},
				{"relapse", "relapsemenu.html"}, {"meeting", "meetings.html"}, {"craving", "craving-top-single.html"},
				{"sos", "sos.html"}};
		for (String[] screen : screens) {
			Finger.tap(activity, screen[0]);
			assertNotNull(screen[0], Finger.showing(activity, screen[1]));
			activity.onBackPressed();
			Finger.idle();
			assertNotNull(screen[0], Finger.showing(activity, "home.html"));
		}
		// The challenge link leaves the app: it starts an activity that views an outside playlist
		// instead of opening a screen.
		Finger.tap(activity, "challenge");
		assertEquals("https://www.youtube.com/playlist?list=PLqpbAhPXOxQ_2pL0ozQ93XiYO_o5ybRfH",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void backFollowsMasterOrderFromThePager() {
		cor12 activity = Finger.home();
		Finger.tap(activity, "meditation");
		Finger.tap(activity, "information");
		Finger.tap(activity, "about");
		assertEquals("file:///android_asset/about.html", Finger.pages(Util.master.main).page);
		// Back from pages opened inside the pager steps through them in reverse, then returns to
		// the pager's own page.
		activity.onBackPressed();
		assertEquals("file:///android_asset/information.html", Finger.pages(Util.master.main).page);
		activity.onBackPressed();
		assertNotNull(Finger.showing(activity, "message-top.html"));

		Finger.tap(activity, "calendar");
		assertNotNull(Finger.showing(activity, "calendar.html"));
		activity.onBackPressed();
		assertNotNull(Finger.showing(activity, "message-top.html"));
		activity.onBackPressed();
		assertNotNull(Finger.showing(activity, "home.html"));
		assertFalse(activity.isFinishing());
		// Back from home finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ratePromptComesOnTheFourteenthRegisteredLaunch() {
		Finger.register();
		// Thirteen registered launches show no dialog; the fourteenth shows the rate prompt.
		for (int i = 1; i < 14; i++) {
			Finger.start();
			assertNull(Finger.dialog());
		}
		Finger.start();
		assertEquals("Rate My Sober Life", Finger.title(Finger.dialog()));
	}

	@Test
	public void rateChoices() {
		Finger.register();
		Util.context = RuntimeEnvironment.getApplication();
		// A stored count of 13 makes the next start the fourteenth launch.
		Util.set(Data.LaunchCount, 13L);
		Finger.start();
		// Neutral resets the launch count to 0 and leaves the prompt enabled.
		Finger.press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(0L, Util.get(Data.LaunchCount, -1L));
		assertFalse(Util.get(Data.RateHide, false));

		Util.set(Data.LaunchCount, 13L);
		cor12 activity = Finger.start();
		// Positive hides the prompt for good and opens the store page, so a later start shows
		// nothing.
		Finger.press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(Util.get(Data.RateHide, false));
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=org.fenrito.mysoberlifepro", market.getDataString());
		Finger.start();
		assertNull(Finger.dialog());

		Util.set(Data.RateHide, false);
		Util.set(Data.LaunchCount, 13L);
		Finger.start();
		// Negative hides the prompt as well.
		Finger.press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(Util.get(Data.RateHide, false));
	}
}
