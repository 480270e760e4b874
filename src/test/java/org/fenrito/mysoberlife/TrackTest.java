/*
 * Tests the track-my-day flow: the splash that moves on to the track screen, saving chosen
 * powerups and obstacles, the graph of their tallies, reset and sharing the graph as a picture.
 * track() reaches the track screen; tallies() builds the graph script the tests expect. Sharing
 * goes through the media store provider, which FullMediaStore replaces to make picture storage
 * fail.
 */
package org.fenrito.mysoberlife;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.MediaStoreStub;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Finger.Pages.class)
public class TrackTest {

	/** A media store with no room left: it stores no picture. */
	public static class FullMediaStore extends MediaStoreStub {
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}
	}

	/**
	 * The splash moves on to the track screen by itself after a delay; three seconds of waiting
	 * covers it.
	 */
	private static cor12 track() {
		cor12 activity = Finger.home();
		Finger.tap(activity, "track-splash");
		assertNotNull(Finger.showing(activity, "track-splash.html"));
		Finger.wait(3);
		assertNotNull(Finger.showing(activity, "track-top.html"));
		return activity;
	}

	/**
	 * Builds one call of the graph script. For example, kind "obstacles", names {"Fear","Hope"},
	 * chosen "Fear" and saves 1 give obstacles ({'Fear':1,'Hope':0,}, 1); with a trailing comma. A
	 * name counts as chosen when the chosen text contains it.
	 */
	private static String tallies(String kind, String[] names, String chosen, int saves) {
		String call = kind + " ({";
		for (String name : names)
			call += "'" + name + "':" + (chosen.contains(name) ? 1 : 0) + ",";
		return call + "}, " + saves + ");";
	}

	@Test
	public void saveTalliesShowsTheGraphResetsAndShares() {
		MediaStoreStub.install();
		cor12 activity = track();
		WebView form = Finger.showing(activity, "track.html");
		Finger.tap(activity, "save");
		assertEquals("javascript: track_save ();", Finger.pages(form).script);
		// Powerups arrive comma-joined and percent-encoded, so %2C separates Confidence from
		// Family & Friends; a save with any choice adds one to TrackSaves.
		Finger.tap(activity, "track_data?powerups=Confidence%2CFamily%20%26%20Friends&obstacles=Fear");
		assertEquals(1, Util.get(Data.TrackSaves, 0));

		WebView graph = Finger.showing(activity, "graph.html");
		Finger.tap(activity, "update");
		assertEquals("javascript: " + tallies("powerups", Track.get_powerups(), "Confidence,Family & Friends", 1)
				+ tallies("obstacles", Track.get_obstacles(), "Fear", 1), Finger.pages(graph).scripts.get(0));

		Finger.tap(activity, "share");
		// Sharing waits for the storage grant; the started intent wraps the share intent in
		// EXTRA_INTENT, as a chooser does.
		Finger.grant(activity);
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/png", share.getType());
		assertEquals("Track My Day from My Sober Life", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

		Finger.tap(activity, "reset");
		Finger.press(AlertDialog.BUTTON_POSITIVE);
		// Resetting after the confirm sets the save count to 0 and redraws the graph with every
		// tally at zero.
		assertEquals(0, Util.get(Data.TrackSaves, -1));
		assertEquals("javascript: " + tallies("powerups", Track.get_powerups(), "", 0)
				+ tallies("obstacles", Track.get_obstacles(), "", 0), Finger.pages(graph).scripts.get(2));

		Finger.tap(activity, "back");
		assertNotNull(Finger.showing(activity, "track.html"));
	}

	@Test
	public void anEmptySaveCountsNothingAndAPictureNotStoredIsNotShared() {
		cor12 activity = track();
		// With nothing chosen the save is not counted, yet the graph is still shown.
		Finger.tap(activity, "track_data?powerups=&obstacles=");
		assertEquals(0, Util.get(Data.TrackSaves, 0));
		assertNotNull(Finger.showing(activity, "graph.html"));

		// From here, media store inserts return null, so the graph picture cannot be stored.
		Robolectric.setupContentProvider(FullMediaStore.class, MediaStore.AUTHORITY);
		Finger.tap(activity, "share");
		// Clearing intents started before the grant means only what the grant leads to is checked.
		shadowOf(activity).clearNextStartedActivities();
		Finger.grant(activity);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNotNull(Finger.showing(activity, "graph.html"));
	}

	@Test
	public void backDuringTheSplashStaysHome() {
		cor12 activity = Finger.home();
		Finger.tap(activity, "track-splash");
		// Back during the splash has to cancel its timed move, so home is still shown after the
		// delay.
		activity.onBackPressed();
		Finger.wait(3);
		assertNotNull(Finger.showing(activity, "home.html"));
	}
}
