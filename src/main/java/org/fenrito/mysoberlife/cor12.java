/*
 * Runs the app's single activity: it publishes itself into Util's static context and activity,
 * builds Master and shows its layout. On each start it logs an open event when the last touch is
 * stale, refreshes the timestamp and calls Network.send_data. Results from picture pickers,
 * contact pickers and crop activities arrive in onActivityResult by request code 1 to 10, which
 * stores preferences, copies files or refreshes Master's screens. Permission grants are routed to
 * the feature tied to each request code.
 */
package org.fenrito.mysoberlife;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import java.io.File;
import java.util.Date;

public class cor12 extends FragmentActivity {

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle b)
	{
		// Passing null instead of the saved bundle means fragment state from an earlier instance
		// is not restored.
		super.onCreate(null);

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
					WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		// Set before Master is created, so any Util call made during construction finds them.
		Util.context = this;
		Util.activity = this;

		String text = getIntent().getStringExtra("text");
		getIntent().getIntExtra("read", 1);

		// Master receives true when the launching intent carried no "text" extra.
		Master master = new Master(text == null);
		setContentView(master.frameLayout);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reschedules the alarm on every resume, using Pager.get_today().
		Alarm.schedule( Pager.get_today() );
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	public void onStart() {
		super.onStart();

		// APPLICATION_OPEN is logged only when more than five minutes have passed since the last
		// touch, or when none was recorded; the touch after it restarts that window, and back
		// presses and activity results also refresh it.
		if ( Util.StaleTimestamp() )
			Network.log_time_data("APPLICATION_OPEN");

		Util.TouchTimestamp();
		Network.send_data();

		// AppRater runs only when the ProRegistered preference is true.
		boolean prof = Util.get(Data.ProRegistered, false);
		if (! prof )
			return;
		AppRater.app_launched();
	}

	@Override
	public void onBackPressed() {
		Util.TouchTimestamp();
		// Master.back gets the first chance, and the activity handles back itself only when it
		// returns false.
		if ( ! Util.master.back() )
			super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Util.TouchTimestamp();

		switch ( requestCode ) {
			case 1: { // select background picture from gallery/camera roll
				if ( resultCode == Activity.RESULT_OK ) {
					Uri uri = fixUriForCrop(data.getData());
					Settings.save_user_background_uri(uri);
				}
				break;
			}
			case 2: { // crop photo and save as craving
				if ( resultCode == Activity.RESULT_OK ) {
					Uri uri = fixUriForCrop(data.getData());
					Util.master.craving.save_craving_uri(uri);
				}
				break;
			}
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8: {
				// set sos email or phone based on contact
				if ( resultCode != Activity.RESULT_OK )
					break;

				// Codes 3 to 5 pick email contacts for slots 1 to 3, and codes 6 to 8 pick phone
				// contacts for slots 1 to 3; 4 stores "sos-email-2" and 7 stores "sos-phone-2".
				String kind = "email";
				int sos_idx = requestCode - 2;
				if ( requestCode > 5 ) {
					kind = "phone";
					sos_idx = requestCode - 5;
				}
				Uri cUri = Phone.CONTENT_URI;
				String lookup = Phone._ID + " = ?";
				if ( kind.equals("email") ) {
					cUri = Email.CONTENT_URI;
					lookup = Email._ID + " = ?";
				}

				Uri u = data.getData();
				String id = u.getLastPathSegment();

				// Looks up the picked row by its id in the email or phone table; for both kinds,
				// the value column is found by the name in Phone.NUMBER.
				Cursor cursor = getContentResolver().query(cUri, null, lookup, new String[]{id}, null);
				if ( cursor != null ) {
					cursor.moveToNext();
					int num_col = cursor.getColumnIndex(Phone.NUMBER);
					String num = cursor.getString(num_col);
					if ( num != null )
						Util.set(String.format("sos-%s-%d", kind, sos_idx), num);
					cursor.close();
				}

				// A second query on the picked URI gives the display name, stored as "sos-name-N";
				// when a name is found, the SOS contact JavaScript is run in Master's main view.
				cursor = getContentResolver().query(u, null, null, null, null);
				if ( cursor != null ) {
					cursor.moveToNext();
					int name_col = cursor.getColumnIndex(Contacts.DISPLAY_NAME);
					String name = cursor.getString(name_col);
					if ( name != null ) {
						Util.set(String.format("sos-name-%d", sos_idx), name);
						Util.master.main.loadUrl("javascript: " + Util.master.sos.get_sos_contact_js());
					}
					cursor.close();
				}

				break;
			}
			case 9: { //intent request code for crop photo for background
				if (resultCode ==  Activity.RESULT_OK) {
					// Cases 9 and 10 read the cropped image from temp.jpg at the root of external
					// storage.
					String path = Util.join_paths(
							Environment.getExternalStorageDirectory().getAbsolutePath(),
							"temp.jpg");
					// Overwrites background.jpg, then replaces Master's Home with a new instance
					// and shows it.
					Util.copy_path(path, Util.join_paths(Settings.get_background_path(), "background.jpg"));
					Util.master.home = new Home();
					Util.master.show_home();
				}
				break;
			}
			case 10: { // crop photo and save as craving
				if (resultCode == Activity.RESULT_OK) {
					String path = Util.join_paths(
							Environment.getExternalStorageDirectory().getAbsolutePath(),
							"temp.jpg");
					// The file is named after the current Date's text, which has one-second
					// resolution.
					String time = new Date().toString();
					Util.copy_path(path, Util.join_paths(Util.master.craving.get_craving_directory(),
							time + ".jpg"));
					Util.master.craving.save_craving_html(false);
				}
				break;
			}
		}
	}


	/**
	 * Returns the DATA column of the first row for u, or null when the query returns no cursor;
	 * managedQuery leaves the cursor's lifecycle to the activity.
	 */
	public String getPath (Uri u) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(u, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} else
			return null;
	}

	/**
	 * On KitKat and later, a media document (its id in the form "type:id") is resolved by its media
	 * id to a file path via MediaStore. Any other URI, or one whose id matches no row, is returned
	 * unchanged.
	 */
	public Uri fixUriForCrop (Uri u) {

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT
				&& "com.android.providers.media.documents".equals(u.getAuthority())) {
			String id = DocumentsContract.getDocumentId(u);

			// Split at colon, use second item in the array.
			String[] parts = id.split(":");
			// For a document id such as "image:42", media_id is "42".
			String media_id = parts[1];

			String[] column = {MediaStore.Images.Media.DATA};

			// where id is equal to
			String sel = MediaStore.Images.Media._ID + "=?";

			Cursor cursor = Util.activity.getContentResolver().
					query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							column, sel, new String[]{media_id}, null);

			int columnIndex = cursor.getColumnIndex(column[0]);

			if (cursor.moveToFirst()) {
				String filePath = cursor.getString(columnIndex);
				u = Uri.fromFile(new File(filePath));
			}

			cursor.close();
		}
		return u;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		// Only the first grant result is checked, and each request code maps to one follow-up
		// action.
		if (grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {

			if (requestCode == Master.HOME_BACKGROUND_PERMISSION) {
				Settings.set_user_background();
			}

			if (requestCode == Master.SOS_CONTACTS_PERMISSION) {
				Util.master.sos.set_sos_contact(Util.master.sos.permission_num);
			}

			if (requestCode == Master.CRAVING_PHOTO_PERMISSION) {
				Util.master.craving.add_craving_image();
			}

			if (requestCode == Master.TRACK_PHOTO_SHARE) {
				Util.master.graph.track_share();
			}

		}
	}
}
