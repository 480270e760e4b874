/*
 * Builds one page of the craving photo pager: a photo scaled to 512 px wide, with a caption bar
 * over its bottom edge. When the craving directory has no jpg files, the bundled craving.jpg is
 * shown with a fixed caption, and the shared photo count is forced to 1. Otherwise the photo at
 * index is shown, and when a caption file exists at the same index, its text can be edited and is
 * written back to that file.
 */
package org.fenrito.mysoberlife;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;
import android.widget.TextView.OnEditorActionListener;

import java.io.IOException;
import java.io.InputStream;

public class PhotoFragment extends Fragment
{
	/**
	 * Index into the sorted photo and caption lists, set by the adapter before the view is
	 * created; position is the raw pager position and is used only in the tag.
	 */
	public int index;
	public int position;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ImageView image = new ImageView(Util.activity);
		String[] jpgs = Util.master.craving.get_craving_jpgs();
		if (jpgs == null)
		{
			Util.master.craving.photos.count = 1;
			image.setTag("photo default");
			try
			{
				InputStream in = Util.activity.getAssets().open("craving.jpg");
				Bitmap bmp = BitmapFactory.decodeStream(in);
				in.close();
				// Keeps the aspect ratio at a width of 512, so a 1024×768 photo becomes 512×384.
				double scale = 512.0 / bmp.getWidth() * bmp.getHeight();
				Bitmap scaled = Bitmap.createScaledBitmap(bmp, 512, (int)scale, true);
				image.setImageBitmap(scaled);
			}
			catch (IOException e)
			{
				Util.log("Bitmap problem.");
			}
		}
		else
		{
			Util.master.craving.photos.count = jpgs.length;
			image.setTag("photo "+position);
			String path = Util.join_paths(Util.master.craving.get_craving_directory(),jpgs[index]);
			Bitmap bmp = BitmapFactory.decodeFile(path);
			// If the file cannot be decoded, the image is left empty and the caption is still
			// shown.
			if (bmp != null)
			{
				double scale = 512.0 / bmp.getWidth() * bmp.getHeight();
				Bitmap scaled = Bitmap.createScaledBitmap(bmp, 512, (int)scale, true);
				image.setImageBitmap(scaled);
			}
		}

		// The caption is editable only when a caption file exists for this index.
		boolean empty = true;
		String[] captions = Util.master.craving.get_craving_captions();
		if (captions != null)
			if (index < captions.length)
				empty = false;
		String caption = "I am going to graduate with my friends!!!";
		
		if (! empty)
		{
			Util.log("Going to load caption.");
			String path = Util.join_paths(get_craving_directory(), captions[index]);
			Util.log("Caption: " + path);
			caption = Util.file_as_string(path, false);
			Util.log("loaded.");
		}
		
		// A caption file that is empty, or that cannot be read, gives the prompt text.
		if ((caption == null) || caption.equals(""))
			caption = "Tap to add a caption!";
		
		TextView textView = null;
		// Without a caption file the caption is read-only text on a translucent black band.
		if (empty)
		{
			textView = new TextView(Util.activity);
			textView.setText(caption);
			textView.setBackgroundColor(0xBB000000);
			textView.setTextColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			textView.setSingleLine();
			int padding = Util.pixels_to_device_pixels(10);
			textView.setPadding(0,padding,0,padding);
		}
		else
		{
			final EditText text = new EditText(Util.activity);
			text.setText(caption, BufferType.EDITABLE);
			text.setBackgroundColor(0xBB000000);
			text.setTextColor(Color.WHITE);
			text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			text.setSingleLine();
			text.setImeOptions(EditorInfo.IME_ACTION_DONE);
			textView = text;
			
			text.setOnFocusChangeListener(new OnFocusChangeListener()
			{
				public void onFocusChange(View v, boolean hasFocus)
				{
					if (hasFocus)
					{
						String content = text.getText().toString();
						// Clears the prompt on focus so the user starts typing into an empty
						// field.
						if (content.equals("Tap to add a caption!"))
							text.setText("", BufferType.EDITABLE);
					}
				}
			});
			text.setOnEditorActionListener(new OnEditorActionListener()
			{
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					if (actionId == EditorInfo.IME_ACTION_DONE)
					{
						Util.log("Edited caption.");
						String data = text.getText().toString();
						// Re-reads the caption file list at save time and writes the new text over
						// the caption file at this index. If that index no longer exists, nothing
						// is saved.
						String[] caption_files = Util.master.craving.get_craving_captions();
						if (index >= caption_files.length)
							return false;
						String caption_file = caption_files[index];
						String path = Util.join_paths(PhotoFragment.this.get_craving_directory(), caption_file);
						Util.log("caption:"+data);
						Util.log("saving caption file: "+path);
						Util.string_to_file(data, path);
						Util.log("saved.");

						InputMethodManager imm = (InputMethodManager) Util.activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
						text.clearFocus();
						// Returning false lets the editor's default Done handling still run.
						return false;
					}
					return false;
				}
			});
		}			
		textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.BOTTOM));
		
		FrameLayout frame = new FrameLayout(Util.activity);
		frame.setBackgroundColor(Color.BLACK);
		frame.addView(image);
		frame.addView(textView);
		return frame;
	}	

	public String get_craving_directory()
	{
		return Util.activity.getDir("craving", Context.MODE_PRIVATE).getPath();
	}	
}
