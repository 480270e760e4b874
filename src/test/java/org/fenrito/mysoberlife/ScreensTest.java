package org.fenrito.mysoberlife;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.ContactsContract;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.ContactsStub;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Finger.Pages.class)
public class ScreensTest {

	private static String main() {
		return Finger.pages(Util.master.main).page;
	}

	/**
	 * The header is checked through the last script on the top view, not a page load, so
	 * set_header must run on every move.
	 */
	private static String top() {
		return Finger.pages(Util.master.top).script;
	}

	@Test
	public void informationSubPagesWithTheirHeaders() {
		cor12 activity = Finger.home();
		Finger.tap(activity, "information");
		// Each pair is a link name and the header it should set; the link name is also the asset
		// file's base name, so "about" loads about.html.
		String[][] pages = {{"about", "About"}, {"tips", "Helpful Tips"}, {"about-sober-life", "About My Sober Life"},
				{"introduction", "Introduction"}, {"preface", "Preface"}, {"steps-aa", "The 12 Steps of AA"},
				{"steps-al-anon", "The 12 Steps of Al-Anon"}, {"copyright", "Copyright"}, {"terms", "Terms of Service"},
				{"twelve-steps", "The Twelve Steps of Alcoholics Anonymous"},
				{"twelve-traditions", "The Twelve Traditions of Alcoholics Anonymous"}, {"technical", "Technical Support"}};
		for (String[] page : pages) {
			Finger.tap(activity, page[0]);
			assertEquals("file:///android_asset/" + page[0] + ".html", main());
			assertEquals("javascript: set_header('" + page[1] + "');", top());
			Finger.tap(activity, "back");
			assertEquals("file:///android_asset/information.html", main());
			assertEquals("javascript: set_header('Information');", top());
		}
		// A second back from the information menu leaves for home, which shows home.html in its
		// own view.
		Finger.tap(activity, "back");
		assertNotNull(Finger.showing(activity, "home.html"));
	}

	@Test
	public void stepsAtTheUsersFontSize() {
		cor12 activity = Finger.home();
		// With FontSize 5, step pages open at default font size 28, and the steps menu is set back
		// to 16 on back; both values are checked on every step.
		Util.set(Data.FontSize, 5);
		Finger.tap(activity, "steps");
		for (int step = 1; step <= 12; step++) {
			Finger.tap(activity, "step" + step);
			assertEquals("file:///android_asset/steps/step-" + step + ".html", main());
			assertEquals(28, Util.master.main.getSettings().getDefaultFontSize());
			Finger.tap(activity, "back");
			assertEquals("file:///android_asset/steps.html", main());
			assertEquals(16, Util.master.main.getSettings().getDefaultFontSize());
		}
		// Home from inside a step, then steps again, has to land on the menu and not on the step
		// last shown.
		Finger.tap(activity, "step3");
		Finger.tap(activity, "home");
		assertNotNull(Finger.showing(activity, "home.html"));
		Finger.tap(activity, "steps");
		assertEquals("file:///android_asset/steps.html", main());
	}

	@Test
	public void relapsePagesAndPlansSavedAndShownAgain() {
		cor12 activity = Finger.home();
		Finger.tap(activity, "relapse");
		for (int page = 1; page <= 4; page++) {
			Finger.tap(activity, "relapse" + page);
			assertEquals("file:///android_asset/relapse" + page + ".html", main());
			Finger.tap(activity, "back");
			assertEquals("file:///android_asset/relapsemenu.html", main());
		}
		for (int page = 5; page <= 6; page++) {
			Finger.tap(activity, "relapse" + page);
			// The plan arrives percent-encoded and is stored as sent: %0A stays in the stored
			// value (see the Relapse5 check below). The set_plan script instead turns it into a \n
			// escape inside the JavaScript string.
			Finger.tap(activity, "relapse_plan?num=" + page + "&plan=Call%20%22Sam%22%0Aplan%20" + page);
			Finger.tap(activity, "update" + page);
			// Only the first script run after update is checked, and it has to be set_plan.
			assertEquals("javascript: set_plan(\"Call%20%22Sam%22\\nplan%20" + page + "\");", Finger.pages(Util.master.main).scripts.get(0));
			Finger.tap(activity, "back");
		}
		assertEquals("Call%20%22Sam%22%0Aplan%205", Util.get(Data.Relapse5, ""));
		Finger.tap(activity, "back");
		assertNotNull(Finger.showing(activity, "home.html"));
	}

	@Test
	public void aRelapsePageWithNoPlanSetsNone() {
		cor12 activity = Finger.home();
		Finger.tap(activity, "relapse");
		Finger.tap(activity, "relapse6");
		Finger.tap(activity, "update6");
		// With no plan saved, update runs only the scroll script and no set_plan.
		assertEquals(Arrays.asList("javascript: document.body.scrollTop = 1; document.body.scrollTop = 0;"), Finger.pages(Util.master.main).scripts);
	}

	@Test
	public void meetingFindersOpenOutside() {
		cor12 activity = Finger.home();
		Finger.tap(activity, "meeting");
		String[][] finders = {{"aa", "http://www.aa.org/lang/en/subpage.cfm?page=28"}, {"ala", "http://al-anon.org/find-a-meeting"},
				{"na", "http://m.na.org"}, {"nar", "http://www.nar-anon.org/"}};
		for (String[] finder : finders) {
			Finger.tap(activity, finder[0]);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertEquals(finder[1], intent.getDataString());
		}
	}

	@Test
	public void sosContactPickedStoredShownRemovedAndSentByEmail() {
		ContactsStub.install();
		// The apostrophe in the name checks that the set_contacts script escapes it as \'.
		int ann = ContactsStub.add("Ann O'Neil", "555-0101", "ann@example.org");
		cor12 activity = Finger.home();
		Finger.tap(activity, "sos");
		Finger.tap(activity, "update");
		// Without the telephony feature the screen is set to email, and all three contact slots
		// start empty (false).
		assertEquals(Arrays.asList("javascript: set_type('EMAIL MESSAGE:');", "javascript: set_contacts (false, false, false);"),
				Finger.pages(Util.master.main).scripts.subList(0, 2));

		Finger.tap(activity, "set_sos_contact?num=2");
		// The picker starts only after the contacts permission is granted; without telephony, slot
		// 2 picks from the email list with request code 4.
		Finger.grant(activity);
		assertEquals(ContactsContract.CommonDataKinds.Email.CONTENT_URI, shadowOf(activity).peekNextStartedActivityForResult().intent.getData());
		assertEquals(4, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
		ContactsStub.pick(activity, ann);
		assertEquals("ann@example.org", Util.get("sos-email-2", ""));
		assertEquals("javascript: set_contacts (false, 'Ann O\\'Neil', false);", Finger.pages(Util.master.main).script);

		Finger.tap(activity, "send_sos?text=I%20need%20help");
		// The started intent wraps the email intent in EXTRA_INTENT, as a chooser does, so the
		// text and recipients are read from the inner one.
		Intent email = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("I need help", email.getStringExtra(Intent.EXTRA_TEXT));
		assertArrayEquals(new String[] {"ann@example.org"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));

		Finger.tap(activity, "remove_sos_contact?num=2");
		// Removal waits for the confirm dialog; only its positive button clears the slot, and the
		// script shows all three slots as false again.
		Finger.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("javascript: set_contacts (false, false, false);", Finger.pages(Util.master.main).script);
	}

	@Test
	public void sosWithTelephonyTextsThePhoneContacts() {
		ContactsStub.install();
		ContactsStub.add("Ann", "555-0101", "ann@example.org");
		int bob = ContactsStub.add("Bob", "555-0102", "bob@example.org");
		cor12 activity = Finger.home();
		// With telephony on and READ_CONTACTS granted up front, no grant step is needed and
		// pickers use phone numbers.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
		Finger.tap(activity, "sos");
		// Slots 1 and 3 only, so slot 2 stays false in the set_contacts check.
		for (int slot = 1; slot <= 3; slot += 2) {
			Finger.tap(activity, "set_sos_contact?num=" + slot);
			// The request code is 5 plus the slot, so slot 1 gives 6 and slot 3 gives 8.
			assertEquals(5 + slot, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
			// Slot 1 gets contact id 1 (Ann), and slot 3 gets Bob, whose id is 2.
			ContactsStub.pick(activity, slot == 1 ? 1 : bob);
		}
		assertEquals("javascript: set_contacts ('Ann', false, 'Bob');", Finger.pages(Util.master.main).script);
		Finger.tap(activity, "send_sos?text=Call%20me");
		Intent sms = shadowOf(activity).getNextStartedActivity();
		// The phone numbers of the filled slots are joined with "; " into one sms: address, in
		// slot order.
		assertEquals("sms:555-0101; 555-0102", sms.getDataString());
		assertEquals("Call me", sms.getStringExtra("sms_body"));
	}
}
