/*
 * Robolectric tests of the daily message pager and the screens around it. They cover today's page
 * and swiping, font size, favorites, sharing by text or email, search, the calendar, and the daily
 * reminder with its notification. pager() brings each test to the message screen, and text(day)
 * gives the message text expected for a day. Assertions read the page each WebView loaded and the
 * last script sent to it, as recorded by Finger.Pages.
 */
package org.fenrito.mysoberlife;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Finger.Pages.class)
public class MessagesTest {

	/**
	 * Goes home, taps meditation and lets the pager's delayed work run for a second.
	 */
	private static cor12 pager() {
		cor12 activity = Finger.home();
		Finger.tap(activity, "meditation");
		Finger.wait(1);
		return activity;
	}

	/**
	 * The pager's WebView at offset 0, which the tests check holds the current day's message page.
	 */
	private static WebView message() {
		return Util.master.pager.get_offset(0);
	}

	@Test
	public void todaysPageSwipeTodayFontSizeAndStar() {
		cor12 activity = pager();
		int today = Pager.get_today();
		// The pager opens on today's day of the year and loads messages/<day>.html.
		assertEquals(today, Util.master.pager.getDay());
		assertEquals("file:///android_asset/messages/" + today + ".html", Finger.pages(message()).page);

		// Moving the ViewPager one item forward shows the next day's file, and the today link
		// returns to today.
		Util.master.pager.viewPager.setCurrentItem(Util.master.pager.viewPager.getCurrentItem() + 1);
		Finger.wait(1);
		assertEquals("file:///android_asset/messages/" + (today + 1) + ".html", Finger.pages(message()).page);
		Finger.tap(activity, "today");
		assertEquals(today, Util.master.pager.getDay());

		Finger.tap(activity, "font_size");
		assertNotNull(Finger.showing(activity, "font-size.html"));
		// Size 4 is stored, the overlay closes, and the message WebView's default font size
		// becomes 24.
		Finger.tap(activity, "4");
		assertEquals(4, Util.get(Data.FontSize, 0));
		assertNull(Finger.showing(activity, "font-size.html"));
		assertEquals(24, message().getSettings().getDefaultFontSize());
		Finger.tap(activity, "font_size");
		WebView font = Finger.showing(activity, "font-size.html");
		Finger.tap(activity, "hide_overlay");
		// Its page finishes loading after the overlay was closed.
		Finger.pages(font).getWebViewClient().onPageFinished(font, Finger.pages(font).page);
		// The overlay still receives the stored size when its page finishes loading, even though
		// it was closed first.
		assertEquals("javascript: set_size(4);", Finger.pages(font).script);

		// Toggling stores favorite-<day>; set_favorite then sends star_on or star_off to the top
		// WebView to match.
		Finger.tap(activity, "toggle_favorite");
		assertTrue(Util.get("favorite-" + today, false));
		Util.master.pager.set_favorite();
		assertEquals("javascript: star_on();", Finger.pages(Util.master.pager.top).script);
		Finger.tap(activity, "toggle_favorite");
		Util.master.pager.set_favorite();
		assertEquals("javascript: star_off();", Finger.pages(Util.master.pager.top).script);
	}

	private static String text(int day) {
		// 2025 is not a leap year, so day 60 is March 1 (31 + 28 + 1) and day 2 is January 2.
		java.time.LocalDate date = java.time.LocalDate.ofYearDay(2025, day);
		return "This is the daily message for " + date.getMonth().getDisplayName(java.time.format.TextStyle.FULL, java.util.Locale.US)
				+ " " + date.getDayOfMonth() + ".";
	}

	@Test
	public void shareByTextCutsTheFooterAndAddsTheAttribution() {
		cor12 activity = pager();
		// With telephony present, sharing offers text. The share overlay closes and an sms: intent
		// is started.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		Finger.tap(activity, "share");
		Finger.tap(activity, "text_share");
		assertNull(Finger.showing(activity, "share.html"));
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals("sms:", sms.getDataString());
		String body = sms.getStringExtra("sms_body");
		// The body holds today's message and the attribution line, but not the footer that
		// mentions daily messages.
		assertTrue(body, body.contains(text(Pager.get_today())) && body.contains("Quoted from the app My Sober Life."));
		assertFalse(body, body.contains("daily messages"));
	}

	@Test
	public void shareByEmailWithoutTelephony() {
		cor12 activity = pager();
		Finger.tap(activity, "share");
		// Without telephony, share goes straight to email; the started intent wraps the mail
		// intent in EXTRA_INTENT.
		Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("A message for you from My Sober Life", email.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body, body.contains(text(Pager.get_today())) && body.contains("Find recovery resources at Recovery Help."));
		assertFalse(body, body.contains("daily messages"));
	}

	@Test
	public void searchResultsOpenThatDay() {
		cor12 activity = pager();
		Finger.tap(activity, "search");
		// Go on the search field runs the search, drops the field and loads the search index page.
		// Update then hands that page the query.
		Util.master.pager.searchText.setText("March 1");
		Util.master.pager.searchText.onEditorAction(EditorInfo.IME_ACTION_GO);
		Finger.idle();
		assertNull(Util.master.pager.searchText);
		assertNotNull(Finger.showing(activity, "search_index.htm"));
		Finger.tap(activity, "update");
		assertEquals("javascript: search(\"March 1\");", Finger.pages(Util.master.main).scripts.get(0));

		// The results link carries a percent-encoded list of matches.
		String list = "%5B%7B%22name%22%3A%22March%201%22%2C%22link%22%3A%2260%22%7D%2C%7B%22name%22%3A%22St.%20Patrick%27s%20Day%22%2C%22link%22%3A%2276%22%7D%5D";
		Finger.tap(activity, "results?" + list);
		WebView menu = Finger.showing(activity, "menu.html");
		Finger.tap(activity, "update");
		// The script as the WebView runs it: loadUrl percent-decodes it first.
		String script = Uri.decode(Finger.pages(menu).scripts.get(0));
		String quoted = script.substring(script.indexOf("('") + 2, script.lastIndexOf("')"));
		assertEquals("javascript: set_buttons(JSON.parse(decodeURIComponent('" + quoted + "')))", script);
		// The list is placed inside single quotes in the script, so it must contain none. After
		// decoding, it matches what the link carried.
		assertFalse(quoted, quoted.contains("'"));
		assertEquals(Uri.decode(list), Uri.decode(quoted));
		// Tapping a menu item named by its day number opens that day in the pager.
		Finger.tap(menu, "60");
		assertEquals(60, Util.master.pager.getDay());
		assertNotNull(Finger.showing(activity, "message-top.html"));
	}

	@Test
	public void searchWithNoMatchSaysNotFound() {
		cor12 activity = pager();
		// searcher runs the search directly. After a search for a word no message holds, the
		// results link brings up the Not Found dialog.
		Util.master.pager.searcher("zebra");
		Finger.tap(activity, "results");
		assertEquals("Not Found", Finger.title(Finger.dialog()));
		Finger.press(android.app.AlertDialog.BUTTON_POSITIVE);
		assertNotNull(Finger.showing(activity, "message-top.html"));
	}

	@Test
	public void favoritesListStarredDaysByTitle() {
		cor12 activity = pager();
		// setDay moves the pager before each toggle, so days 2 and 60 end up starred.
		for (int day : new int[] {2, 60}) {
			Util.master.pager.setDay(day);
			Finger.tap(activity, "toggle_favorite");
		}
		Finger.tap(activity, "favorites");
		assertNotNull(Finger.showing(activity, "favorites-top.html"));
		WebView menu = Finger.tap(activity, "update");
		// The list is in day order, each entry holding the day's title and number; the trailing
		// comma is part of the script as sent.
		assertEquals("javascript: set_buttons ([{name:'January 2', link:'2'},{name:'March 1', link:'60'},]);", Finger.pages(menu).scripts.get(0));
		Finger.tap(menu, "60");
		assertEquals(60, Util.master.pager.getDay());
		assertEquals("javascript: star_on();", Finger.pages(Util.master.pager.top).script);
	}

	@Test
	public void calendarOpensAtTheDaysMonthAndADayOpensInThePager() {
		cor12 activity = pager();
		java.util.GregorianCalendar april1 = new java.util.GregorianCalendar();
		april1.set(april1.get(java.util.Calendar.YEAR), java.util.Calendar.APRIL, 1);
		// Today is set to April 1 of the current year, so the calendar opens on April.
		Pager.set_today(april1.get(java.util.Calendar.DAY_OF_YEAR));
		Finger.tap(activity, "today");
		boolean leap = april1.isLeapYear(april1.get(java.util.Calendar.YEAR));
		Finger.tap(activity, "calendar");
		WebView top = Finger.showing(activity, "calendar-top.html");
		WebView days = Finger.showing(activity, "calendar.html");
		assertEquals("javascript: set_header('April');", Finger.pages(top).script);
		// The script carries a zero-based month (April is 3, as in Calendar) and whether the year
		// is a leap year.
		assertEquals("javascript: calendar(3, " + leap + ");", Finger.pages(days).script);
		// prev moves to March; the two nexts then go to May, month 4.
		Finger.tap(activity, "prev");
		assertEquals("javascript: set_header('March');", Finger.pages(top).script);
		Finger.tap(activity, "next");
		Finger.tap(activity, "next");
		assertEquals("javascript: calendar(4, " + leap + ");", Finger.pages(days).script);
		// Tapping a day number opens it in the pager and closes the calendar.
		Finger.tap(days, "130");
		assertEquals(130, Util.master.pager.getDay());
		assertNull(Finger.showing(activity, "calendar.html"));
		assertNotNull(Finger.showing(activity, "message-top.html"));
	}

	@Test
	public void reminderCarriesTheDaysFirstParagraphAndOpensThePager() {
		Finger.register();
		Context app = RuntimeEnvironment.getApplication();
		Util.context = app;
		// Reminder hour 0 means today's reminder time has already passed when the test runs.
		Util.set(Data.ReminderHour, 0);
		Finger.start();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertNotNull(alarms.getNextAlarmClock());
		// Midnight has passed today, so the reminder is tomorrow's: day 2 of a new install.
		assertEquals(2, Util.get(Data.ReminderDest, 0));
		assertEquals(text(2), Util.get(Data.ReminderText, ""));
		// At day 365 the next reminder wraps to day 1.
		Pager.set_today(365);
		Alarm.schedule(Pager.get_today());
		assertEquals(1, Util.get(Data.ReminderDest, 0));

		// The receiver posts a notification whose text is the stored reminder text.
		new AlarmReceiver().onReceive(app, new Intent());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(Util.get(Data.ReminderText, ""), shadowOf(notification).getContentText().toString());

		// The alarm is cancelled and then boot completed is delivered, to check that the boot
		// receiver schedules the alarm again.
		alarms.cancel(alarms.getNextAlarmClock().getShowIntent());
		new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertNotNull(alarms.getNextAlarmClock());

		// The notification's intent carries the text and starts the app on the message screen.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Util.get(Data.ReminderText, ""), open.getStringExtra("text"));
		cor12 opened = Finger.start(open);
		assertNotNull(Finger.showing(opened, "message-top.html"));
	}
}
