/*
 * Exercises the registration screens that a new install opens with, against a loopback server that
 * refuses every key-manager command. Each test starts the activity, taps link names, and checks
 * which asset page the main web view loaded, what script it ran, which dialog opened or which
 * browser intent started. A fresh server is started and handed to Finger before each test and
 * stopped after it.
 */
package org.fenrito.mysoberlife;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.VendorServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Finger.Pages.class)
public class RegistrationTest {

	VendorServer vendor;

	@Before
	public void vendor() throws Exception {
		// Port 0 lets the system pick a free port, and the null message file makes the message
		// request answer empty.
		vendor = new VendorServer(0, null);
		Finger.vendor(vendor.root());
	}

	@After
	public void stop() {
		vendor.stop();
	}

	private static String page() {
		return Finger.pages(Util.master.main).page;
	}

	@Test
	public void unregisteredStartShowsRegistration() {
		Finger.start();
		assertEquals("file:///android_asset/registration.html", page());
	}

	@Test
	public void loginIsRefusedAndStaysUnregistered() {
		cor12 activity = Finger.start();
		// The server answers the activation with success N, so the app has to refuse the login and
		// leave ProRegistered unset.
		Finger.tap(activity, "registration_register?data=activate%26email%3Da%40b.c%26password%3Dx");
		assertEquals("Login Failed", Finger.title(Finger.dialog()));
		assertEquals("javascript: setTimeout(reset, 500);", Finger.pages(Util.master.main).script);
		assertFalse(Util.get(Data.ProRegistered, false));
		// Six seconds lets the queued reset and any other delayed work run before checking that
		// the screen never left registration.
		Finger.wait(6);
		assertEquals("file:///android_asset/registration.html", page());
	}

	@Test
	public void lostPasswordRefusedTriesAgainThenNotFound() {
		cor12 activity = Finger.start();
		Finger.tap(activity, "registration_lost");
		assertEquals("file:///android_asset/registration-lost.html", page());
		// Each refused lookup moves one page along: the first resend leads to try-again and the
		// second to not-found.
		Finger.tap(activity, "registration_resend?data=lost_password%26email%3Da%40b.c");
		assertEquals("file:///android_asset/registration-try-again.html", page());
		Finger.tap(activity, "registration_resend_again?data=lost_password%26email%3Da%40b.c");
		assertEquals("file:///android_asset/registration-not-found.html", page());
		Finger.tap(activity, "registration");
		assertEquals("file:///android_asset/registration.html", page());
	}

	@Test
	public void termsAndBackThenSupportOpensTheBrowser() {
		cor12 activity = Finger.start();
		Finger.tap(activity, "registration_terms");
		assertEquals("file:///android_asset/terms.html", page());
		// The terms screen also shows its own header view, which back has to remove as well as
		// restoring the main page.
		assertNotNull(Finger.showing(activity, "terms-top.html"));
		Finger.tap(activity, "back");
		assertEquals("file:///android_asset/registration.html", page());
		assertNull(Finger.showing(activity, "terms-top.html"));

		Finger.tap(activity, "registration_terms");
		// The system back button has to undo the terms screen just as the back link does.
		activity.onBackPressed();
		assertEquals("file:///android_asset/registration.html", page());

		Finger.tap(activity, "registration_support");
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(browser.getDataString().contains("/keymanager/customer/support.html"));
	}
}
