/*
 * Robolectric tests of the craving photo screen, driven through Finger. They cover adding a picked
 * photo with or without a crop step, editing and saving its caption, deleting it, the five-photo
 * limit, and the prompt on later visits. Each added photo is checked on disk in the craving
 * directory, where it appears as a caption, an html and a jpg file.
 */
package org.fenrito.mysoberlife;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.CropTool;
import stubs.MediaStoreStub;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Finger.Pages.class)
public class CravingTest {

	/**
	 * Sorted by name so the assertions can index the files; the tests expect the .caption, .html
	 * and .jpg files in that order.
	 */
	private static String[] files() {
		String[] names = new File(Util.master.craving.get_craving_directory()).list();
		Arrays.sort(names);
		return names;
	}

	/**
	 * Depth-first search of the view tree that returns the first EditText found, or null if there
	 * is none.
	 */
	private static EditText caption(View view) {
		if (view instanceof EditText)
			return (EditText) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = caption(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * Opens the craving screen from home, answers No to its first-visit question, taps the add
	 * button and grants the permission it asks for. This leaves the activity waiting for a picked
	 * photo.
	 */
	private static cor12 picker() {
		MediaStoreStub.install();
		cor12 activity = Finger.home();
		Finger.tap(activity, "craving");
		assertEquals("What Keeps You Motivated?", Finger.title(Finger.dialog()));
		Finger.press(AlertDialog.BUTTON_NEGATIVE);
		Finger.tap(activity, "add_craving_image");
		Finger.grant(activity);
		return activity;
	}

	@Test
	public void photoAddedWithCaptionEditedThenDeleted() throws Exception {
		cor12 activity = picker();
		MediaStoreStub.pick(activity, new File("src/main/assets/craving.jpg"));
		CropTool.crop(activity);
		// Gives the work after cropping a second of looper time before the directory is read.
		Finger.wait(1);

		String[] files = files();
		assertEquals(3, files.length);
		assertTrue(files[0].endsWith(".caption") && files[1].endsWith(".html") && files[2].endsWith(".jpg"));
		String html = Util.file_as_string(new File(Util.master.craving.get_craving_directory(), files[1]).getPath(), false);
		assertTrue(html, html.contains(files[2]) && html.contains("Tap to add a caption!"));
		assertNotNull(Finger.showing(activity, "craving-bottom.html"));

		// The caption field sits inside the pager's page views. IME_ACTION_DONE is what writes the
		// text into the .caption file.
		EditText caption = caption(Util.master.craving.viewPager);
		caption.setText("Graduate with my friends");
		caption.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertEquals("Graduate with my friends", Util.file_as_string(new File(Util.master.craving.get_craving_directory(), files[0]).getPath(), false).trim());

		// Confirming the delete removes all three files, and the screen falls back to its
		// single-page layout.
		Finger.tap(activity, "delete_craving_image");
		assertEquals("Delete Image?", Finger.title(Finger.dialog()));
		Finger.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, files().length);
		assertNotNull(Finger.showing(activity, "craving-bottom-single.html"));
	}

	@Test
	public void photoFromAPickerThatGivesAMediaRowIsCropped() throws Exception {
		cor12 activity = picker();
		// With false passed to MediaStoreStub.pick, the same flow still ends with three files and
		// the jpg sorted last.
		MediaStoreStub.pick(activity, new File("src/main/assets/craving.jpg"), false);
		CropTool.crop(activity);
		assertEquals(3, files().length);
		assertTrue(files()[2].endsWith(".jpg"));
	}

	@Test
	public void withoutACropToolThePhotoIsStoredAsPicked() throws Exception {
		cor12 activity = picker();
		// checkActivities(true) makes startActivity fail for an intent that no installed activity
		// handles. No crop tool is found, so the picked file is stored unchanged, with the same
		// byte count as the asset.
		shadowOf(activity.getApplication()).checkActivities(true);
		MediaStoreStub.pick(activity, new File("src/main/assets/craving.jpg"));
		Finger.idle();
		String[] files = files();
		assertEquals(3, files.length);
		assertEquals(new File("src/main/assets/craving.jpg").length(), new File(Util.master.craving.get_craving_directory(), files[2]).length());
		assertNotNull(Finger.showing(activity, "craving-bottom.html"));
	}

	@Test
	public void noMoreThanFivePhotos() throws Exception {
		cor12 activity = Finger.home();
		// The first visit is marked done, so tapping craving opens no dialog, and five empty jpg
		// files reach the limit.
		Util.set(Data.CravingShown, true);
		for (int i = 1; i <= 5; i++)
			new File(Util.master.craving.get_craving_directory(), i + ".jpg").createNewFile();
		Finger.tap(activity, "craving");
		assertNull(Finger.dialog());
		// Each photo has its page, though none has its html file.
		assertEquals(30, Util.master.craving.viewPager.getAdapter().getCount());
		Finger.tap(activity, "add_craving_image");
		// With five photos present, the add button shows the limit dialog instead of the picker.
		assertEquals("Photo Limit Reached", Finger.title(Finger.dialog()));
	}

	@Test
	public void laterVisitsOfferAnotherPhotoUntilToldToStop() {
		cor12 activity = Finger.home();
		Util.set(Data.CravingShown, true);
		Finger.tap(activity, "craving");
		assertEquals("You can upload 5 photos", Finger.title(Finger.dialog()));
		// The neutral button stops the offer, so the next visit shows no dialog.
		Finger.press(AlertDialog.BUTTON_NEUTRAL);
		Finger.tap(activity, "home");
		Finger.tap(activity, "craving");
		assertNull(Finger.dialog());
	}
}
