/*
 * Stand-in for Android's media store and image picker under Robolectric: a content provider for
 * the "media" authority that keeps images as files (the rows the app queries by _id for their
 * _data path, and the ones MediaStore.Images.Media.insertImage writes), and pick(), which answers
 * the app's pending picker request with a document for a given image file.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class MediaStoreStub extends ContentProvider {

	private static final List<File> files = new ArrayList<>();

	public static void install() {
		files.clear();
		Robolectric.setupContentProvider(MediaStoreStub.class, MediaStore.AUTHORITY);
	}

	/** Answers the picker the app started last with the given image, as a document. */
	public static void pick(Activity activity, File image) {
		pick(activity, image, true);
	}

	/** As pick, or, when document is false, with the image's media store row, as newer pickers do. */
	public static void pick(Activity activity, File image, boolean document) {
		files.add(image);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		Uri uri = document ? Uri.parse("content://com.android.providers.media.documents/document/image%3A" + files.size())
				: ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
		int id = args != null ? Integer.parseInt(args[0]) : (int) ContentUris.parseId(uri);
		if (id >= 1 && id <= files.size())
			cursor.addRow(new Object[] {files.get(id - 1).getPath()});
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		try {
			files.add(File.createTempFile("media", ".jpg"));
		} catch (IOException e) {
			return null;
		}
		return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, files.size());
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 1;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}
}
