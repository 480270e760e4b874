package org.fenrito.mysoberlife;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

// the craving tab view
public class Craving {
	
	// pager holding the craving photos
	public ViewPager viewPager;	
	
	// offscreen pages drawn, contained
	public int offscreenPageLimit = 2;
	
	// linearlayout holding the tab's content
	public LinearLayout layout = new LinearLayout(Util.activity);
	
	// craving photos
	public Photos photos;
	
	// top icon buttons
	WebView top;
	
	// bottom text
	WebView bottom;
	
	// constructor
	public Craving() {
		// fill layout vertically
		layout.setOrientation(LinearLayout.VERTICAL);
		
		// top buttons 
		top = new WebView(Util.activity);
		// The bottom pane is created up front so both panes exist before either is styled or
		// loaded.
		bottom = new WebView(Util.activity);

		
		// colors
		top.setBackgroundColor(0xFF000000);
		
		// we need javascript 
		top.getSettings().setJavaScriptEnabled(true);
		
		// load this (custom) url with "local" html
		top.loadUrl("file:///android_asset/craving-top-single.html");

		// watch for us not staying local
		top.setWebViewClient(new WebViewClient() {
			// Every link is swallowed by returning true, so the top pane never navigates; only the
			// "back" and "home" names act.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// don't go to sleep
				Util.TouchTimestamp();
				
				// follow link
				if (url.startsWith("file:///android_asset/")) {
					
					// get link name
					String link = url.replace("file:///android_asset/", "");
					
					// log it
					Util.log(link);
					
					// back button?
					if (link.equals("back")) back();
					
					// activate home tab
					if (link.equals("home")) Util.master.show_home();
				}
				
				// done
				return true;
			}
		});
		
		// set layout params
		top.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.pixels_to_device_pixels(50)));

    	// add to panel
		layout.addView(top);
		
		// create viewPager
		viewPager = new ViewPager(Util.activity);
		
		// store it
		Util.viewPager = viewPager;
		
		// set general attributes
		viewPager.setId(2);
		
		// keep a few pages on either side
		viewPager.setOffscreenPageLimit(offscreenPageLimit);	

		// create adapter
		photos = new Photos(((FragmentActivity) Util.activity).getSupportFragmentManager());
		
		// plug it in
		viewPager.setAdapter(photos);
		
		// hookup page-change event handler
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			// The handler is empty, so page changes trigger nothing here.
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		// set layout params and add
		viewPager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		
		// add it 
		layout.addView(viewPager);
		
		// time to build the bottom pane
		
		// need the craving.html files
		String[] html = get_craving_html();
		
		// style the bottom pane
		bottom.setBackgroundColor(0xFF000000);
		// JavaScript stays on for the bottom pane too, as its pages raise the link names handled
		// below.
		bottom.getSettings().setJavaScriptEnabled(true);
		
		// pick the right url to load
		if (html == null || html.length == 0) {
			// default
			bottom.loadUrl("file:///android_asset/craving-bottom-single.html");
		}
		else {
			// dual
			bottom.loadUrl("file:///android_asset/craving-bottom.html");
		}
		
		// watch for us not staying local
		bottom.setWebViewClient(new WebViewClient() {
			// As with the top pane, every link is swallowed; only the four action names below have
			// an effect.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// don't go to sleep
				Util.TouchTimestamp();
				
				// follow link
				if (url.startsWith("file:///android_asset/")) {
					
					// get link name
					String link = url.replace("file:///android_asset/", "");
					
					// log it
					Util.log(link);
					
					// navigation and image actions
					if (link.equals("back")) back();
					// The checks are not exclusive, but each name matches only one of them.
					if (link.equals("home")) Util.master.show_home();
					// Adding an image may show a limit dialog or a permission request instead of
					// the picker.
					if (link.equals("add_craving_image")) add_craving_image();
					// Deletion asks for confirmation before any file is touched.
					if (link.equals("delete_craving_image")) delete_craving_image();
				}
				
				// done
				return true;
			}
		});		
		
    	// set it out
		bottom.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.pixels_to_device_pixels(42)));
		
    	// add it to main panel
		layout.addView(bottom);
	}
	
	// return to the home tab
	public void back() {
		
		// we're moving
		Util.master.craving_back = false;
		
		// turn back on
		Util.master.show_home();
	}
	
	// show the craving photo at a pager position
	public void show_craving(int pos) {
		// lock to portrait
		Util.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// a single photo always sits at position 0
		int target = photos.count == 1 ? 0 : pos;
		
		// jump there
		viewPager.setCurrentItem(target, false);
	}
	
	// help box
	public void show_alerts() {
		// need to do something?
		if (!Util.get(Data.CravingShown, false)) {
			// first time
			AlertDialog.Builder dlgAlert;
			
			// use theme
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				// use this style
				dlgAlert = new AlertDialog.Builder(Util.activity, android.R.style.Theme_Material_Dialog_Alert);
			}
			else {
				// make one for older systems
				dlgAlert = new AlertDialog.Builder(Util.activity);
			}
			
			// set title
			dlgAlert.setTitle("What Keeps You Motivated?");
			
			// message
			dlgAlert.setMessage("Use the tools below to add up to five images and captions. What are your goals? Why is it important to stay clean and sober? Remembering these will help you stay motivated in recovery. Revisit them when you feel a craving coming on.");
			
			// ok btn
			dlgAlert.setPositiveButton("Upload My Photos", new DialogInterface.OnClickListener() {
				// Picking photos from the first-time tip goes through the same limit and
				// permission checks as the bottom pane.
				public void onClick(DialogInterface dialog, int which) {
					// show image picker
					add_craving_image();
				}
			});
			
			// nope
			dlgAlert.setNegativeButton("Dismiss Tip", new DialogInterface.OnClickListener() {
				// Dismissing still leaves the tip flagged as shown, since the flag is set after
				// show() whichever button is pressed.
				public void onClick(DialogInterface dialog, int which) {
					// don't bother				
				}
			});
			
			// build it
			dlgAlert.create().show();
			
			// flag it
			Util.set(Data.CravingShown, true);
		} 
		else {
			// not first time, ok for later
			// did they want to stop the reminders?
			if (Util.get(Data.CravingRemindStop, false)) return;
			
			// don't ask if they've already got 5
			String[] files = get_craving_photos();
			// Five photos is the cap; add_craving_image uses the same limit.
			if (files.length >= 5) return;
			
			// reminder
			AlertDialog.Builder dlgAlert;
			
			// use theme
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				// use this style
				dlgAlert = new AlertDialog.Builder(Util.activity, android.R.style.Theme_Material_Dialog_Alert);
			}
			else {
				// make one for older systems
				dlgAlert = new AlertDialog.Builder(Util.activity);
			}

			// set title
			dlgAlert.setTitle("You can upload 5 photos");
			
			// message
			dlgAlert.setMessage("Add another photo?");
			
			// ok btn
			dlgAlert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				// Same path as the bottom pane's add action, limit check included.
				public void onClick(DialogInterface dialog, int which) {
					// show image picker
					add_craving_image();
				}
			});
			
			// neutral button
			dlgAlert.setNeutralButton("Don't remind me again", new DialogInterface.OnClickListener() {
				// Once set, later visits return early and the reminder never shows again.
				public void onClick(DialogInterface dialog, int which) {
					// stop the reminders
					Util.set(Data.CravingRemindStop, true);				
				}
			});
				
			
			// nope
			dlgAlert.setNegativeButton("No", new DialogInterface.OnClickListener() {
				// Saying no keeps the reminder on for next time.
				public void onClick(DialogInterface dialog, int which) {
					// don't bother
				}
			});
			
			// build it
			dlgAlert.create().show();	
		}
	}
	
	// craving directory, make if need be
	public String get_craving_directory() {
		// getDir creates the private "craving" folder when it is missing, so callers always get a
		// usable path.
		return Util.activity.getDir("craving", Context.MODE_PRIVATE).getPath(); 
	}
	
	// list of photos found in craving dir
	public String[] get_craving_photos() {
		// get the path
		String dir = get_craving_directory();
		
		// list all files
		File folder = new File(dir);
		
		// photo files go here
		String jpgs = "";
		
		// list to show
		File[] list = folder.listFiles();
		
		// sort by name
		Arrays.sort(list);
		
		// scan for .jpg
		for (int i = 0; i < list.length; i++) {
			// get name
			String file_name = list[i].getName();
			
			// interesting?
			if (file_name.endsWith(".jpg")) {
				// keep track
				if (!jpgs.equals("")) jpgs = jpgs + ",";
				
				// just the name
				jpgs = jpgs + file_name;				
			}
		}
		
		// none?
		if (jpgs.equals("")) return new String[0];
		
		// ship it
		return jpgs.split(",");
	}
	
	
	// list of captions found in craving dir
	public String[] get_craving_captions() {
		// get the path
		String dir = get_craving_directory();
		
		// list all files
		File folder = new File(dir);
		
		// caption files go here
		String captions = "";
		
		// list to show
		File[] list = folder.listFiles();
		
		// sort by name
		Arrays.sort(list);
		
		// scan for .caption
		for (int i = 0; i < list.length; i++) {
			// get name
			String file_name = list[i].getName();
			
			// interesting?
			if (file_name.endsWith(".caption")) {
				// keep track
				if (!captions.equals("")) captions = captions + ",";
				
				// just the name
				captions = captions + file_name;				
			}
		}
		
		// none?
		if (captions.equals("")) return null;
		
		// ship it
		return captions.split(",");
	}
	
	
	// list of html files found in craving dir
	public String[] get_craving_html() {
		// get the path
		String dir = get_craving_directory();
		
		// list all files
		File folder = new File(dir);
		
		// html files go here
		String html = "";
		
		// list to show
		File[] list = folder.listFiles();
		
		// sort by name
		Arrays.sort(list);
		
		// scan for .html
		for (int i = 0; i < list.length; i++) {
			// get name
			String file_name = list[i].getName();
			
			// interesting?
			if (file_name.endsWith(".html")) {
				// keep track
				if (!html.equals("")) html = html + ",";
				
				// just the name
				html = html + file_name;				
			}
		}
		
		// none?
		if (html.equals("")) return null;
		
		// ship it
		return html.split(",");
	}	
	
	
	// list of jpgs found in craving dir
	public String[] get_craving_jpgs() {
		// get the path
		String dir = get_craving_directory();
		
		// list all files
		File folder = new File(dir);
		
		// jpg files go here
		String jpgs = "";
		
		// list to show
		File[] list = folder.listFiles();
		
		// sort by name
		Arrays.sort(list);
		
		// scan for .jpg
		for (int i = 0; i < list.length; i++) {
			// get name
			String file_name = list[i].getName();
			
			// interesting?
			if (file_name.endsWith(".jpg")) {
				// keep track
				if (!jpgs.equals("")) jpgs = jpgs + ",";
				
				// just the name
				jpgs = jpgs + file_name;				
			}
		}
		
		// none?
		if (jpgs.equals("")) return null;
		
		// ship it
		return jpgs.split(",");
	}	
	// pick a new craving image
	public void add_craving_image() {
		// start by counting our files
		String[] files = get_craving_photos();
		
		// too many?
		if (files.length >= 5) {
			// dialog time
			AlertDialog.Builder dlgAlert;
			
			// use theme
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				// use this style
				dlgAlert = new AlertDialog.Builder(Util.activity, android.R.style.Theme_Material_Dialog_Alert);
			}
			else {
				// make one for older systems
				dlgAlert = new AlertDialog.Builder(Util.activity);
			}
			
			// set title
			dlgAlert.setTitle("Photo Limit Reached");
			
			// message
			dlgAlert.setMessage("You may store no more than five photos within the app. Use the trash tool below to remove old photos and make room for new ones.");
			
			// ok btn
			dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				// Returning right after the dialog keeps the picker from opening at the limit.
				public void onClick(DialogInterface dialog, int which) {
					// nothing to do
				}
			});
			
			// build it
			dlgAlert.create().show();			
			
			// all done
			return;
		}
		
		// need something to view?
		String[] html = get_craving_html();
		
		// new first image, show helper
		if (html == null || html.length == 0) {
			// reload bottom wthh helper
			bottom.loadUrl("file:///android_asset/craving-bottom.html");
		}		
		
		// marshmallow?
		if (android.os.Build.VERSION.SDK_INT >= 23) {
			
			// do we not have permission?
			if (Util.activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				// rationale check, result unused
				Util.activity.shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE);
				
				// ask permission
				Util.activity.requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, Master.CRAVING_PHOTO_PERMISSION);
				
				// done
				return;
			}		
		}
		
		// need new intent for 4.4+
        if (android.os.Build.VERSION.SDK_INT >= 19) {
    	    // With a content URI as data, ACTION_OPEN_DOCUMENT lets the system picker return a
    	    // document URI; request code 2 marks this result for the activity.
    	    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    	    // CATEGORY_OPENABLE limits results to items that can be opened as a stream.
    	    intent.addCategory(Intent.CATEGORY_OPENABLE);
    	    // The image MIME type keeps the picker to images.
    	    intent.setType("image/*");
    	    // The chosen image comes back through the activity's result handler under request code
    	    // 2, not here.
    	    Util.activity.startActivityForResult(intent, 2);
        }
        else {
        	// pick older way
		    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		    // Older systems use the gallery picker with the same image filter.
		    intent.setType("image/*");
		    // The same request code 2 lets both paths share one result handler.
		    Util.activity.startActivityForResult(intent, 2);	        	
        }
	}
	
	// dialog for deleting image
	public void delete_craving_image() {
		// dialog time
		AlertDialog.Builder dlgAlert;
		
		// use theme
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			// use this style
			dlgAlert = new AlertDialog.Builder(Util.activity, android.R.style.Theme_Material_Dialog_Alert);
		}
		else {
			// make one for older systems
			dlgAlert = new AlertDialog.Builder(Util.activity);
		}
		
		// set title
		dlgAlert.setTitle("Delete Image?");
		
		// message
		dlgAlert.setMessage("Are you sure you want to delete this image?");
		
		// ok btn
		dlgAlert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
			// Deleting maps the pager position back to a file index, removes that photo's jpg,
			// caption and html, then rebuilds the pager.
			public void onClick(DialogInterface dialog, int which) {
				
				// last image going away?
				if (photos.count == 1) {
					// reload bottom wthh helper
					bottom.loadUrl("file:///android_asset/craving-bottom-single.html");
				}				
				
				// index of our caption file
				int i = (((viewPager.getCurrentItem() - 15) % photos.count));
				// Java's % keeps the dividend's sign, so a negative remainder is wrapped into
				// range: position 13 with 3 photos gives -2, then index 1.
				int index = i < 0 ? photos.count + i : i;
				
				// log it
				Util.log("i:" + i + " count:" + photos.count + " index:" + index);
				
				// get craving file list (jpg)
				String[] files = get_craving_photos();
				
				// empty case, no deletion possible
				if (index >= files.length || index < 0) return;
				
				// and same for caption files
				String[] captions = get_craving_captions();
				
				// check validity
				if (index >= captions.length) return;
				
				// get our path
				String dir = get_craving_directory();
				
				// path to the jpg
				String jpg_path = Util.join_paths(dir, files[index]);
				
				// and the caption
				String caption_path = Util.join_paths(dir, captions[index]);
				
				// and html
				String html_path = Util.join_paths(dir, files[index].replace(".jpg", ".html"));
				
				// kill em					
				Util.delete_path(jpg_path);
				// Captions are matched to photos by sorted position, so both lists must stay the
				// same length for the indexes to agree.
				Util.delete_path(caption_path);					
				// The html file is named after the jpg, "x.jpg" giving "x.html".
				Util.delete_path(html_path);					
				
				// reload our models
				photos.update();
				
				// refresh adapter
				viewPager.setAdapter(photos);
				
				// stay on it
				show_craving(15 + index);
			}
		});
		
		// nope
		dlgAlert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// nothing to do
			}
		});
		
		// build it
		dlgAlert.create().show();	
	}
	
	// set caption
	public void set_caption() {
		// log it
		Util.log("setting caption...");
		
		// index of our caption file
		int i = (((viewPager.getCurrentItem() - 15) % photos.count));
		// The same wrap as in deletion: position 14 with 5 photos gives -1, then index 4.
		int index = i < 0 ? photos.count + i : i;
		
		// log it
		Util.log("i:" + i + " count:" + photos.count + " index:" + index);
		
		// current caption
		String current = "";
		
		// list of caption files
		String[] captions = get_craving_captions();
		
		// got it?
		if (index < captions.length) {
			// get existing
			current = Util.file_as_string(Util.join_paths(get_craving_directory(), captions[index]));
		}
		
		// bad caption names, cleaned up
		if (current == null || current.equals("Tap to add a caption!")) current = "";

		// make a new text field
    	final Text text = new Text(this, index, Util.activity);

        // set text
        text.setText(current, TextView.BufferType.EDITABLE);

    	// set style
    	text.setBackgroundColor(0xFF000000);
        // White on black matches the panes' black backgrounds.
        text.setTextColor(0xFFFFFFFF);
    	// Single-line input with a Done action makes the keyboard send IME_ACTION_DONE, which the
    	// listener below waits for.
    	text.setGravity(Gravity.CENTER);
    	text.setSingleLine();
    	text.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // caption file this field edits
        final int captionIndex = index;

        // watch for done
        text.setOnEditorActionListener(
   		     new TextView.OnEditorActionListener() {
   		         // The caption list is read again on Done, since files may have changed while the
   		         // field was open.
   		         @Override
   		         public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
   		        	 // done?
   		        	 if (actionId == EditorInfo.IME_ACTION_DONE) {
   		        		 // get the entered caption
   		        		 String caption = text.getText().toString();

   		        		 // and same for caption files
   		        		 String[] caps = get_craving_captions();
   		        		        		 
   		        		 // check validity
   		        		 if (captionIndex >= caps.length) return false;  		        		 
   		        		 
   		        		// write it
   		        		Util.string_to_file(caption, Util.join_paths(get_craving_directory(), caps[captionIndex]));
   		        		
						//hide the soft keyboard without closing the app
     				   InputMethodManager imm = (InputMethodManager) Util.activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
     			       // Hiding by window token closes only the keyboard, not the activity.
     			       imm.hideSoftInputFromWindow(text.getWindowToken(), 0);   		        		
   		        		
     			       // Passing true rebuilds the html for the page being viewed, not the newest
     			       // photo.
     			       save_craving_html(true);
   		        		
   		        		// close control
   		        		layout.removeView(text);					
   		        	 }

   		        	 // not done
   		        	 return false;
   		         }
   		     });		
    	
        // set layout and add it
    	text.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

    	// and show keyboard            
        text.post(new Runnable() {
            // Posting defers focus and keyboard until the field is attached and laid out;
            // showSoftInput does nothing on a view that is not yet shown.
            @Override
            public void run() {
            	// set focus
            	text.requestFocusFromTouch();
            	
            	// show input
    		    InputMethodManager lManager = (InputMethodManager)Util.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    		    // Flag 0 asks for the keyboard without forcing it.
    		    lManager.showSoftInput(text, 0);                
            }
           });        
        
        // build it
        layout.addView(text);
	}
	
	// save an image given by file path
	public void save_craving_image(String file_path) {
		// temporary crop target
		File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
		
		// get filename
		String file_name = new Date().toString();
		
		// set a caption
		Util.string_to_file("", Util.join_paths(get_craving_directory(), file_name + ".caption"));
		
		// crop and store it
		Util.crop_and_save(Uri.parse("file://" + file_path), Uri.fromFile(file), "craving", 10);
	}
	
	// save an image uri
	public void save_craving_uri(Uri uri) {
		// temporary crop target
		File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
		
		// get filename
		String file_name = new Date().toString();
		
		// set a caption
		Util.string_to_file("", Util.join_paths(get_craving_directory(), file_name + ".caption"));
		
		// crop and store it
		Util.crop_and_save(uri, Uri.fromFile(file), "craving", 10);
	}
	
	// write out the html page for a craving photo
	public void save_craving_html(boolean refresh) {
		// index of our caption file
		int i = (((viewPager.getCurrentItem() - 15) % photos.count));
		// Wraps a negative remainder into range, as in set_caption.
		int index = i < 0 ? photos.count + i : i;
				
		// log it
		Util.log("i:" + i + " count:" + photos.count + " index:" + index);		
		
		// get all files
		String[] files = get_craving_photos();
		
		// and same for caption files
		String[] captions = get_craving_captions();
		
		// not refreshing: use the newest photo
		if (!refresh) index = files.length - 1;
		
		// check validity
		if (index < 0 || index >= files.length || index >= captions.length) {
			// log it
			Util.log("leaving html saving early...");
			
			// done
			return;
		}
		
		// get jpg path
		String jpg = Util.join_paths(get_craving_directory(), files[index]);
		
		// get caption
		String caption = Util.file_as_string(Util.join_paths(get_craving_directory(), captions[index]), false);
		
		// or default
		if (caption.trim().length() == 0) caption = "Tap to add a caption!";
		
		// craving html file
		String craving = Util.join_paths(get_craving_directory(), files[index].replace(".jpg", ".html"));

		// now make a new craving html file, compile it
		Util.string_to_file(Util.file_as_string("craving.html").replace("PHOTO", jpg).replace("CAPTION", caption), craving);
		
		// force update
		Util.master.craving.photos.update();
		
		// refresh adapter
		viewPager.setAdapter(photos);
		
		// saving, but minorly refresh
		Util.master.craving.show_craving(15 + index);
	}
	
	/**
	 * Rebuilds the adapter while keeping the current photo: with 3 photos, position 17 gives
	 * (17-15)%3 = 2, back to 17.
	 */
	void Refresh() {
		// Pager positions are offset by 15 from the photo index.
		int position = (((viewPager.getCurrentItem() - 15) % photos.count));
		// Java's % can be negative here, so it is wrapped by adding the count.
		if (position < 0) position = photos.count + position;

		// back to pager position
		position += 15;
		
		// force update
		Util.master.craving.photos.update();
		
		// refresh adapter
		Util.master.craving.viewPager.setAdapter(photos);

		// now, set initial tab
		Util.master.craving.show_craving(position);
	}
	
}
