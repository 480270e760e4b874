/*
 * Stand-in for Android's crop tool under Robolectric: takes the crop request the app started
 * last, writes the picture it was given (a file or content URI) to the output file it named, and
 * answers with the result, as the tool does after the user crops.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.robolectric.shadows.ShadowActivity;

public class CropTool {

	public static void crop(Activity activity) throws IOException {
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File file = new File(output.getPath());
		file.getParentFile().mkdirs();
		try (InputStream in = activity.getContentResolver().openInputStream(request.intent.getData());
		     OutputStream out = new FileOutputStream(file)) {
			in.transferTo(out);
		}
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
	}
}
