package org.fenrito.mysoberlife;

import static org.junit.Assert.*;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Finger.Pages.class)
public class HomeTest {

	@Test
	public void registeredStartShowsSplashCoverThenHome() {
		Finger.register();
		cor12 activity = Finger.start();
		assertEquals("file:///android_asset/logo-splash.html", Finger.pages(Util.master.main).page);
		Finger.wait(3);
		assertEquals("file:///android_asset/cover-splash.html", Finger.pages(Util.master.main).page);
		Finger.wait(3);
		assertNotNull(Finger.showing(activity, "home.html"));
		assertEquals("Share Anonymous Data?", Finger.title(Finger.dialog()));
	}

	@Test
	public void homeUpdateStartsTheCounterAndMenuOpensScreens() {
		cor12 activity = Finger.home();
		Settings.set_sober(3);
		WebView home = Finger.tap(activity, "update");
		assertEquals("javascript: document.body.scrollTop = 1; document.body.scrollTop = 0;", Finger.pages(home).script);
		Finger.tap(activity, "steps");
		assertNotNull(Finger.showing(activity, "steps.html"));
	}
}
