/*
 * Sends anonymous usage records to the vendor's data service, asks the two opt-in questions, and
 * fetches a message from that service to show in a dialog. The event and data methods build a JSON
 * object from stored settings and pass it to send, which starts an HttpTask that POSTs it under
 * data_root. show_marketing_message starts a GET task with show set instead. Each network call
 * first checks its stored flag and Activate.connected, and the stored app instance id ties every
 * record to one install.
 */
package org.fenrito.mysoberlife;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Anonymous usage data and messages from the vendor's data service. Nothing is sent unless the
 * user opted in (Data.Tracking), and no message is fetched unless messages are on (Data.Marketing).
 */
public class Network {

	/**
	 * Callers append a path (event, data or message) to this root.
	 */
	public static String data_root = "https://www.vendor.example/data/";

	/**
	 * Only the first call on an install stores a random UUID; later calls keep it, so every record
	 * from this install carries the same app_instance.
	 */
	public static void ensure_app_instance_id() {
		if (Util.get(Data.AppInstance, "").equals(""))
			Util.set(Data.AppInstance, UUID.randomUUID().toString());
	}

	/**
	 * Records an event with only its timestamp; because data is null, no data field is put.
	 */
	public static void log_time_data(String event) {
		log_string_data(null, event);
	}

	public static void log_string_data(String data, String event) {
		// Tracking defaults to false, so an install that never answered the question sends
		// nothing.
		if (!Util.get(Data.Tracking, false))
			return;
		try {
			JSONObject object = new JSONObject();
			object.put("app_instance", Util.get(Data.AppInstance, ""));
			object.put("event", event);
			// Wall-clock milliseconds since the epoch, taken when the event is logged rather than
			// when the request is made.
			object.put("time", System.currentTimeMillis());
			if (data != null)
				object.put("data", data);
			send("event", object.toString());
		} catch (Exception e) {
			// Any failure while building the object, including a JSONException, is logged and the
			// event is dropped; nothing is retried.
			Util.log("log data problem");
		}
	}

	public static void send_data() {
		if (!Util.get(Data.Tracking, false))
			return;
		try {
			JSONObject object = new JSONObject();
			object.put("app_instance", Util.get(Data.AppInstance, ""));
			object.put("sober_counter", Util.get(Data.SoberCounter, 0L));
			object.put("track_saves", Util.get(Data.TrackSaves, 0));
			// PowerupResults and ObstacleResults are stored as JSON text and parsed back into
			// nested objects. With nothing stored, the "{}" defaults give empty objects. Stored
			// text that does not parse throws, so no data record is sent at all.
			object.put("powerups", new JSONObject(Util.get(Data.PowerupResults, "{}")));
			object.put("obstacles", new JSONObject(Util.get(Data.ObstacleResults, "{}")));
			send("data", object.toString());
		} catch (Exception e) {
			Util.log("send data problem");
		}
	}

	/**
	 * Asks once for usage data, then once for messages; each answer opens the next question.
	 */
	public static void show_alerts() {
		// DataOptin marks that the data question was answered, not which answer was given. The
		// messages question is asked only after the data question is settled, and nothing is asked
		// once both are.
		if (!Util.get(Data.DataOptin, false))
			ask("Share Anonymous Data?", "Help improve My Sober Life by sharing anonymous usage data. You can change this in Settings.", Data.Tracking, Data.DataOptin);
		else if (!Util.get(Data.MarketOptin, false))
			ask("Receive Messages?", "Would you like to receive occasional messages of encouragement?", Data.Marketing, Data.MarketOptin);
	}

	/**
	 * key receives the Yes or No answer, and asked marks the question as answered so it is not
	 * shown again.
	 */
	private static void ask(String title, String message, final String key, final String asked) {
		AlertDialog.Builder builder;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder = new AlertDialog.Builder(Util.activity, android.R.style.Theme_Material_Dialog_Alert);
		} else {
			builder = new AlertDialog.Builder(Util.activity);
		}

		builder.setTitle(title);
		builder.setMessage(message);
		// Not cancelable, so back or an outside tap cannot close the dialog; it closes only
		// through Yes or No, and an answer is stored either way.
		builder.setCancelable(false);

		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				answer(key, true, asked);
			}
		});

		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				answer(key, false, asked);
			}
		});

		builder.create().show();
	}

	private static void answer(String key, boolean value, String asked) {
		Util.set(key, value);
		// The question is marked answered before show_alerts runs again, which moves the chain on
		// to the next question; without it the same dialog would reopen.
		Util.set(asked, true);
		show_alerts();
	}

	public static void show_marketing_message() {
		// A message is requested only when the user said Yes to messages and there is a
		// connection.
		if (!Util.get(Data.Marketing, false) || !Activate.connected())
			return;

		HttpTask task = new HttpTask();
		task.show = true;
		// The instance id is URL-encoded into the query of a GET, and show makes a non-empty reply
		// appear in a dialog.
		task.execute(data_root + "message?app_instance=" + Uri.encode(Util.get(Data.AppInstance, "")));
	}

	private static void send(String path, String data) {
		// With no connection, nothing is sent.
		if (!Activate.connected())
			return;

		// JSON text is never empty (at least "{}"), so setting data here makes the task POST.
		HttpTask task = new HttpTask();
		task.data = data;
		task.execute(data_root + path);
	}

	/**
	 * One-shot request: a JSON POST when data is set, a GET otherwise. With show set, a non-empty
	 * reply is shown in a dialog.
	 */
	private static class HttpTask extends AsyncTask<String, Void, String> {

		/**
		 * Empty data selects a GET. show defaults to false, so replies to posted records are read
		 * and then discarded.
		 */
		String data = "";
		boolean show = false;

		@Override
		protected String doInBackground(String... urls) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
				conn.setReadTimeout(10000 /* milliseconds */);
				conn.setConnectTimeout(15000 /* milliseconds */);

				if (!data.equals("")) {
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/json");
					conn.setDoOutput(true);
					OutputStream os = conn.getOutputStream();
					os.write(data.getBytes("UTF-8"));
					os.close();
				}

				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
					return "";

				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				String ret = "";
				// Lines are joined with "\n" and the result trimmed, so a reply of the lines "a"
				// and "b" becomes "a\nb\n" and then "a\nb".
				for (String line = reader.readLine(); line != null; line = reader.readLine())
					ret += line + "\n";
				reader.close();
				return ret.trim();
			} catch (Exception e) {
				// Any error, including a connect taking over 15 s or a read waiting over 10 s, is
				// logged with the URL and returns "" instead of throwing.
				Util.log("http error with url: " + urls[0] + ",   " + e.getMessage());
				return "";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread. An empty result stands equally for an error, a non-200
			// status and an empty body, so none of them opens a dialog.
			if (!show || result.equals(""))
				return;

			AlertDialog.Builder builder;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				builder = new AlertDialog.Builder(Util.activity, android.R.style.Theme_Material_Dialog_Alert);
			} else {
				builder = new AlertDialog.Builder(Util.activity);
			}

			builder.setTitle("My Sober Life");
			builder.setMessage(result);
			builder.setPositiveButton("OK", null);
			builder.create().show();
		}
	}
}
