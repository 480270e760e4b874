/*
 * Stand-in for Android's Contacts under Robolectric: a content provider for the contacts
 * authority holding the contacts that add() is given, answering the app's queries of a phone or
 * email row by _id (its number or address, and the contact's display name), and pick(), which
 * answers the app's pending contact picker request with the chosen contact's row.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class ContactsStub extends ContentProvider {

	private static final List<String[]> contacts = new ArrayList<>();

	public static void install() {
		contacts.clear();
		Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY);
	}

	/** Adds a contact; its id is its place, from 1. */
	public static int add(String name, String phone, String email) {
		contacts.add(new String[] {name, phone, email});
		return contacts.size();
	}

	/** Answers the picker the app started last with contact id, from the kind of list it asked. */
	public static void pick(Activity activity, int id) {
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		Uri row = Uri.withAppendedPath(request.intent.getData(), String.valueOf(id));
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(row));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		String[] columns = {ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts.DISPLAY_NAME};
		MatrixCursor cursor = new MatrixCursor(columns);
		int id = Integer.parseInt(args != null ? args[0] : uri.getLastPathSegment());
		boolean email = uri.getPath().contains("emails");
		if (id >= 1 && id <= contacts.size()) {
			String[] contact = contacts.get(id - 1);
			cursor.addRow(new Object[] {id, email ? contact[2] : contact[1], contact[0]});
		}
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}
}
