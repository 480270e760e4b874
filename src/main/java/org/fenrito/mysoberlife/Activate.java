/*
 * Sends registration and password-request commands to a remote key manager and turns the reply
 * into dialogs or page loads in the main web view. activate builds the request URL from a fixed
 * root plus the caller's command text, checks connectivity, and runs an HttpTask on a background
 * thread with the caller's code stored as the task id. doInBackground returns the raw reply body,
 * or an empty string on any error. onPostExecute parses it as JSON and branches on the success
 * flag and on id: id 0 is a login, and positive ids are password requests. All UI work goes
 * through the shared Util.activity and Util.master.
 */
package org.fenrito.mysoberlife;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Activate {
	
	public static String pro_app_name = "My Sober Life Pro";
	
	/**
	 * Base of every request; activate appends the caller's text as is, with no encoding, so
	 * callers pass the command name and its parameters ready to use.
	 */
	public static String fenrito_root = "https://www.vendor.example/keymanager/customer/command.rest?command=";
	    
	/**
	 * Shown when a password request (positive id) succeeds; pressing OK returns the main web view
	 * to the registration page, where the user enters the emailed password.
	 */
	public static void email_success() {
	
		AlertDialog.Builder builder;
		
		// The Material alert theme needs API 21; older devices fall back to the default dialog
		// theme, and success and fail choose their builders the same way.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    builder = new AlertDialog.Builder(Util.activity, android.R.style.Theme_Material_Dialog_Alert);
		} else {
		    builder = new AlertDialog.Builder(Util.activity);
		}
		
		builder.setTitle("We Found Your Account!");
		builder.setMessage("We are emailing your password to you. Check your email inbox and insert the password on the Login screen.");
		
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
				Util.master.main.loadUrl("file:///android_asset/registration.html");
		    }
		});
		
		final AlertDialog alert = builder.create();	    
	
		alert.show();
	}
	
	/**
	 * Page for a failed password request with id 1; id 2 goes to email_fail_two's page instead.
	 */
	public static void email_fail_one () {
		Util.master.main.loadUrl("file:///android_asset/registration-try-again.html");
	}
	
	public static void email_fail_two () {
		Util.master.main.loadUrl("file:///android_asset/registration-not-found.html");
	}
	
	/**
	 * Background HTTP request whose fields activate sets before execute. An AsyncTask can be
	 * executed only once, so every request needs a new task.
	 */
	private static class HttpTask extends AsyncTask<String, Void, String> {
		
		/**
		 * Accepted HTTP status codes; a response equal to none of the three is treated as failure.
		 * activate sets only okCode1, to 200, so the other two stay 0.
		 */
		int okCode1 = 0;
		int okCode2 = 0;
		int okCode3 = 0;
		/**
		 * Selects how onPostExecute reacts: 0 is a login and other values are password requests.
		 * Errors in doInBackground reset it to 0, but their empty result then fails JSON parsing
		 * in onPostExecute, so only a log line is written.
		 */
		int id = 0;
		/**
		 * Non-empty data turns the request into a JSON POST; an empty string means GET.
		 */
		String data = "";
		String extra = "";
			
		@Override
		protected String doInBackground(String... urls) {
	
			InputStream is = null;
			
			// Variables to store results
			String ret = "";
			try {
				
			    URL url = new URL(urls[0]);
			     
			    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			    conn.setReadTimeout(10000 /* milliseconds */);
			    conn.setConnectTimeout(15000 /* milliseconds */);
			    conn.setDoInput(true);
			    
				if (!data.equals("")) {
					
					Util.log("post data: " + data);	
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/json");
					conn.setDoOutput(true);
					     
					// getOutputStream opens the connection itself, so unlike the GET branch this
					// one needs no explicit connect call.
					OutputStream os = conn.getOutputStream();
					BufferedWriter writer = new BufferedWriter(
					        new OutputStreamWriter(os, "UTF-8"));
					writer.write(data);
					writer.close();
					os.close();
					
				} else {
			    
					conn.setRequestMethod("GET");				     
				    
					conn.connect();
				    
				}
				
			    int response = conn.getResponseCode();
			    
			    Util.log("HTTP response for (" + urls[0] + "): " + response);
				
			    // Example: with okCode1 = 200, a 404 matches none of the three codes, so the
			    // method returns an empty string and no body is read.
			    if (response != okCode1 && response != okCode2 && response != okCode3) {
			    				    	
			    	id = 0;
			    	Util.log("HTTP error");
			    	return "";
			    	
			    }
			    
			    is = conn.getInputStream();
			    
			    Reader reader = null;
			    reader = new InputStreamReader(is, "UTF-8");  
			    // The reply is taken from a single read into a 500-character buffer, so the JSON
			    // reply has to fit within it.
			    char[] buffer = new char[500];  
			    reader.read(buffer);
			    
			    ret = new String(buffer);
			    
			    if (is != null) {
			    	is.close();
			    }
			    
			} catch (Exception e) {
				// Closes the stream on failure; if close also throws, that exception replaces the
				// original one in the log message.
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception closeError) {
					e = closeError;
				}
				
				Util.log("http error with url: " + urls[0] + ",   " + e.getMessage());    
				
		    	id = 0;
				return "";
				
			}
				
			return ret;
		}
		
		@Override
		protected void onPostExecute(String result) {
			
			try {

				// timeout runs first, so the page's reset script is scheduled whatever the reply
				// says, even when parsing below throws.
				timeout();

				JSONObject object = new JSONObject(result);

				Util.log(object.toString());

				// getString throws when the key is missing; the catch at the end then only writes
				// a log line, and no dialog appears.
				String success = object.getString("success");

				if (success != null && success.equals("Y")) {

					// registration success
					if (id == 0) {

						// get organization
						String org = object.getString("organization");

						// Each recognized organization name sets its own stored flag, and all but
						// one also switch the web view to that organization's splash page. The
						// comparisons are exact, including case and a trailing space, so an
						// unmatched name sets no flag but still reaches success.
						if (org.equals("Alcohol Substance Abuse Prevention")) {
							Util.set(Data.Asap, true);

							// load logo
							Util.master.main.loadUrl("file:///android_asset/logo-asap-splash.html");

						}

						if (org.equals("The Centers")) {
							Util.set(Data.Centers, true);

							// load logo
							Util.master.main.loadUrl("file:///android_asset/logo-centers-splash.html");
						}

						if (org.equals("Navy")) {
							Util.set(Data.Navy, true);

							// load logo
							Util.master.main.loadUrl("file:///android_asset/logo-navy-splash.html");
						}
						
						if (org.equals("Avera")) {
							Util.set(Data.Avera, true);

							// load logo
							Util.master.main.loadUrl("file:///android_asset/logo-avera-splash.html");
						}
						
						if (org.equals("Pavillon")) {
							Util.set(Data.Pavillon, true);

							// load logo
							Util.master.main.loadUrl("file:///android_asset/logo-pavillon-splash.html");
						}
						
						if (org.equals("Fenrito Plymouth")) {
							Util.set(Data.Plymouth, true);

						}
						
						if (org.equals("DREAM of Hattiesburg, Inc. ")) {
							Util.set(Data.Dream, true);

							// load logo
							Util.master.main.loadUrl("file:///android_asset/logo-dream-splash.html");
						}
						
						if (org.equals("SEWARD CO PRE TRIAL DIVERSION PROGRAM")) {
							Util.set(Data.Seward, true);

							// load logo
							Util.master.main.loadUrl("file:///android_asset/logo-seward-splash.html");
						}

						// Runs after the organization checks, so any flag is already stored before
						// the dialog and its delayed load_views.
						success();

					}

					// email success
					if (id > 0) {
						email_success();
					}


				} else {

					// normal failures
					switch (id) {

						// registration fail
						case 0:
							// Ids other than 0, 1 and 2 have no case here, so a failed reply for
							// them shows nothing.
							fail();
							break;

						// password request fail
						case 1:
							email_fail_one();
							break;

						// password request fail
						case 2:
							email_fail_two();
							break;
					}

					}


			} catch (Exception ex) {
					Util.log("registration finish problem");
				}

		}
	}
	
	/**
	 * Stores the registered flag before the dialog, so later activate calls show success straight
	 * away. OK then loads the app views after a 500 ms delay through a Handler created in the
	 * click callback.
	 */
	public static void success () {
		
		//save as registered for subsequent runs
		Util.set(Data.ProRegistered, true);
		
		AlertDialog.Builder builder;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    builder = new AlertDialog.Builder(Util.activity, android.R.style.Theme_Material_Dialog_Alert);
		} else {
		    builder = new AlertDialog.Builder(Util.activity);
		}
		
		builder.setTitle("Login Successful");
		builder.setMessage("Tap 'OK' to enter the app.");
		
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
				//go to the application
				new Handler().postDelayed(new Runnable(){
					public void run() {
						Util.master.load_views(true);													
					}
				}, 500);
		    }
		});
		
		final AlertDialog alert = builder.create();	    
	
		alert.show();
		   
	}
	
	/**
	 * Tech Support opens the support page in a browser. Spaces in the app name become plus signs,
	 * so it is sent as My+Sober+Life+Pro.
	 */
	public static void fail () {
		
		AlertDialog.Builder builder;
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    builder = new AlertDialog.Builder(Util.activity, android.R.style.Theme_Material_Dialog_Alert);
		} else {
		    builder = new AlertDialog.Builder(Util.activity);
		}
		
		builder.setTitle("Login Failed");
		builder.setMessage("Please double-check all the fields in this form for accuracy and submit again. If you continue to get this message please contact tech support.");
		
		builder.setPositiveButton("Back to Login", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    }
		});
		
		builder.setNegativeButton("Tech Support", new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	
				Intent browse = new Intent( Intent.ACTION_VIEW , Uri.parse( String.format("https://vendor.example/keymanager/customer/support.html?app=%s", pro_app_name ).replace(" ", "+")) );
				Util.activity.startActivity( browse );
				
		    }
		});
		
		final AlertDialog alert = builder.create();	    
	
		alert.show();
		   
	}
	
	/**
	 * Asks the loaded page to call its own reset function after 500 ms, so whatever page is loaded
	 * must define reset.
	 */
	public static void timeout () {
		Util.master.main.loadUrl("javascript: setTimeout(reset, 500);");
	}
	
	/**
	 * url is the command suffix and extra becomes the task id. A stored registered flag shows the
	 * success dialog, but the method does not return, so the request below is still sent when
	 * online. With no connection nothing is sent and the user is shown nothing.
	 */
	public static void activate (String url, int extra) {
		
		// already active?
		if (Util.get(Data.ProRegistered, false) == true) {
			success();
		}

		// get http task
		try {
				
			if (connected()) {
				          
				HttpTask task = new HttpTask();
				task.okCode1 = HttpURLConnection.HTTP_OK;
				task.id = extra;					        				
				task.execute(fenrito_root + url);
							
			}
			
		} catch (Exception ex) {					
			Util.log("registration activation problem");				
		}
		
	}
	
	/**
	 * True only when an active network exists and reports itself connected; no active network
	 * gives false.
	 */
	static boolean connected() {
		
	    ConnectivityManager connMgr = (ConnectivityManager) Util.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	    
	    if (networkInfo != null && networkInfo.isConnected()) {
	       return true;
	    } else {
	       return false;   
	    }
	    
	}
	
}
