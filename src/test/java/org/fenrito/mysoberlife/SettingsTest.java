/*
 * Covers the settings screen: its stored values carried in the page URL, the tracking and message
 * toggles, the reminder alarm and its time, the background photo, and the sober counter. Taps go
 * through Finger, and picker or list dialogs are answered through Robolectric shadows. Finger.idle
 * runs posted work before each check. The photo test picks an image with MediaStoreStub and lets
 * CropTool write the cropped file.
 */
package org.fenrito.mysoberlife;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;

import java.io.File;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubs.CropTool;
import stubs.MediaStoreStub;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Finger.Pages.class)
public class SettingsTest {

	private static String page() {
		return Finger.pages(Util.master.main).page;
	}

	@Test
	public void settingsPageCarriesTheStoredValues() {
		cor12 activity = Finger.home();
		Finger.tap(activity, "settings");
		// These are the defaults on a new install: the hour appears in 12-hour form with a
		// two-digit minute and an AM/PM qualifier. app-instance is whatever value was stored, so
		// it is read back instead of fixed.
		assertEquals("file:///android_asset/settings.html?reminder=true&reminder-hour=9&reminder-minute=00&reminder-qualifier=AM"
				+ "&hide-market=true&tracking=false&app-instance=" + Util.get(Data.AppInstance, ""), page());
		Finger.tap(activity, "data-on");
		assertTrue(Util.get(Data.Tracking, false));
		Finger.tap(activity, "messages-on");
		assertTrue(Util.get(Data.Marketing, false));
		Finger.tap(activity, "back");
		Finger.tap(activity, "settings");
		// Reopening settings has to rebuild the URL from the stored values, so the page now
		// carries tracking=true.
		assertTrue(page().contains("&tracking=true&"));
		Finger.tap(activity, "data-off");
		Finger.tap(activity, "messages-off");
		assertFalse(Util.get(Data.Tracking, true) || Util.get(Data.Marketing, true));
	}

	@Test
	public void reminderOffOnAndItsTime() {
		cor12 activity = Finger.home();
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		Finger.tap(activity, "settings");
		Finger.tap(activity, "reminder-off");
		// Reminder-off has to cancel the alarm, and reminder-on has to schedule it again.
		assertNull(alarms.getNextAlarmClock());
		Finger.tap(activity, "reminder-on");
		assertNotNull(alarms.getNextAlarmClock());

		Finger.tap(activity, "set_reminder_time");
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// Picking 21:05 stores hour 21, while the page shows 9, 05 and PM; the alarm itself is set
		// at 21:05 in 24-hour time.
		picker.updateTime(21, 5);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Finger.idle();
		assertEquals(21, Util.get(Data.ReminderHour, 0));
		assertTrue(page(), page().contains("reminder-hour=9&reminder-minute=05&reminder-qualifier=PM"));
		Calendar alarm = Calendar.getInstance();
		alarm.setTimeInMillis(alarms.getNextAlarmClock().getTriggerTime());
		assertEquals(21, alarm.get(Calendar.HOUR_OF_DAY));
		assertEquals(5, alarm.get(Calendar.MINUTE));
	}

	@Test
	public void backgroundPhotoPickedCroppedShownOnHomeAndRemoved() throws Exception {
		MediaStoreStub.install();
		cor12 activity = Finger.home();
		assertNull(Settings.get_background_photo());
		Finger.tap(activity, "settings");
		Finger.tap(activity, "set_user_background");
		Finger.grant(activity);
		// The pick answers as a document URI; the app then asks for a crop with request code 9,
		// and CropTool writes the picked image to the output the app named.
		MediaStoreStub.pick(activity, new File("src/main/assets/home-portrait-tablet.jpg"));
		assertEquals(9, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
		CropTool.crop(activity);
		assertEquals("background.jpg", Settings.get_background_photo());
		// Besides the photo name, the app writes home-custom.html beside it and puts the image on
		// the home Background view.
		assertTrue(new File(Settings.get_background_path(), "home-custom.html").exists());
		assertNotNull(Finger.showing(activity, "home.html"));
		assertNotNull(Util.master.home.Background.getDrawable());

		Finger.tap(activity, "settings");
		Finger.tap(activity, "delete_user_background");
		// Deleting clears the stored photo name and returns to home.
		assertNull(Settings.get_background_photo());
		assertNotNull(Finger.showing(activity, "home.html"));
	}

	@Test
	public void soberCounterResetAndANewStartDate() {
		cor12 activity = Finger.home();
		// A non-zero start time makes the later reset visible.
		Util.set(Data.SoberCounter, 1000L);
		Finger.tap(activity, "settings");
		Finger.tap(activity, "reset_sober");
		assertEquals("Reset Sober Counter to Zero", Finger.title(Finger.dialog()));
		Finger.press(AlertDialog.BUTTON_POSITIVE);
		// After the confirm dialog, a list dialog opens; its first item sets the start to now, so
		// the stored time is within five seconds of the clock.
		shadowOf(Finger.dialog()).clickOnItem(0);
		Finger.idle();
		assertTrue(System.currentTimeMillis() - Util.get(Data.SoberCounter, 0L) < 5000);
		Finger.tap(activity, "update");
		// A start of now shows zero on all four counter fields on the home page.
		assertEquals("javascript: start(0, 0, 0, 0);", Finger.pages(Finger.showing(activity, "home.html")).scripts.get(0));

		Finger.tap(activity, "settings");
		Finger.tap(activity, "set_days_sober");
		// The second list item opens a date picker instead; the chosen day is stored as the
		// counter start.
		shadowOf(Finger.dialog()).clickOnItem(1);
		Finger.idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2026, Calendar.JANUARY, 5);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Finger.idle();
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(Util.get(Data.SoberCounter, 0L));
		assertEquals(2026, start.get(Calendar.YEAR));
		// The chosen day is the fifth of the year, and hour 0 shows that the start is set at the
		// beginning of that day.
		assertEquals(5, start.get(Calendar.DAY_OF_YEAR));
		assertEquals(0, start.get(Calendar.HOUR_OF_DAY));
		assertNotNull(Finger.showing(activity, "home.html"));
	}
}
