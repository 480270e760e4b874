/*
 * Robolectric tests of the data service calls against a local VendorServer, whose records list
 * holds each request it received. Each test points the app at that server through Finger.vendor,
 * drives the opt-in dialogs or sets their flags, and checks what was recorded or shown. The server
 * is stopped after each test.
 */
package org.fenrito.mysoberlife;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.VendorServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Finger.Pages.class)
public class NetworkTest {

	VendorServer vendor;

	/**
	 * A non-null message is written to a temp file that is handed to the VendorServer; null passes
	 * no file.
	 */
	private void vendor(String message) throws Exception {
		Path file = null;
		if (message != null) {
			file = Files.createTempFile("message", ".txt");
			Files.writeString(file, message);
		}
		vendor = new VendorServer(0, file);
		Finger.vendor(vendor.root());
	}

	@After
	public void stop() {
		vendor.stop();
	}

	@Test
	public void nothingIsSentWithTrackingOff() throws Exception {
		// Finger.home answers No to both questions, so viewing a step records nothing.
		vendor(null);
		cor12 activity = Finger.home();
		Finger.tap(activity, "steps");
		Finger.tap(activity, "step1");
		assertTrue(vendor.records.isEmpty());
	}

	@Test
	public void eventsAndDataAreSentWithTrackingOn() throws Exception {
		vendor(null);
		Finger.register();
		cor12 activity = Finger.start();
		Finger.wait(6);
		// Yes to data, then No to messages. The instance id is already set when the first event is
		// sent.
		Finger.press(AlertDialog.BUTTON_POSITIVE);
		Finger.press(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(Util.get(Data.Tracking, false));
		String instance = Util.get(Data.AppInstance, "");
		assertFalse(instance.isEmpty());

		Finger.tap(activity, "steps");
		Finger.tap(activity, "step1");
		String event = vendor.records.get(vendor.records.size() - 1);
		// Each record starts with its path, so the step view arrives as an event carrying
		// STEP_1_VIEW and the instance id.
		assertTrue(event, event.startsWith("event ") && event.contains("STEP_1_VIEW") && event.contains(instance));

		Settings.set_sober(2);
		Util.set(Data.TrackSaves, 4);
		// A new start sends the data snapshot, including the values set just before.
		Finger.start();
		String data = vendor.records.get(vendor.records.size() - 1);
		assertTrue(data, data.startsWith("data ") && data.contains("\"track_saves\":4") && data.contains(instance)
				&& data.contains("\"sober_counter\":" + Util.get(Data.SoberCounter, 0L)));
	}

	@Test
	public void optInsAreAskedOnceAndSetTheirFlags() throws Exception {
		vendor(null);
		Finger.register();
		Finger.start();
		Finger.wait(6);
		assertEquals("Share Anonymous Data?", Finger.title(Finger.dialog()));
		Finger.press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("Receive Messages?", Finger.title(Finger.dialog()));
		Finger.press(AlertDialog.BUTTON_POSITIVE);
		assertNull(Finger.dialog());
		assertFalse(Util.get(Data.Tracking, true));
		assertTrue(Util.get(Data.Marketing, false));
		assertTrue(Util.get(Data.DataOptin, false) && Util.get(Data.MarketOptin, false));

		// Both questions are answered, so a second start asks neither.
		Finger.start();
		Finger.wait(6);
		assertNull(Finger.dialog());
	}

	@Test
	public void theServiceMessageIsShownOnlyWithMessagesOn() throws Exception {
		vendor("Keep going, one day at a time.");
		Util.context = org.robolectric.RuntimeEnvironment.getApplication();
		// Both opt-ins are marked answered, so no question opens, and with Marketing still off no
		// message is fetched.
		Util.set(Data.DataOptin, true);
		Util.set(Data.MarketOptin, true);
		Finger.register();
		Finger.start();
		Finger.wait(6);
		assertNull(Finger.dialog());

		Util.set(Data.Marketing, true);
		// With Marketing on, the next start fetches the server's message and shows it in a dialog.
		Finger.start();
		Finger.wait(6);
		assertEquals("Keep going, one day at a time.", String.valueOf(shadowOf(Finger.dialog()).getMessage()));
	}
}
