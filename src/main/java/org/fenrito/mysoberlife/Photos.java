/*
 * Pager adapter for craving photos, which lists the sorted jpg and html files in the app's private
 * "craving" directory and maps many pager positions onto them in a cycle.
 */
package org.fenrito.mysoberlife;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.io.File;
import java.util.Arrays;

public class Photos extends FragmentStatePagerAdapter
{
	/**
	 * Number of photos to cycle through; update() refreshes it, and so does PhotoFragment when it
	 * builds a page.
	 */
	public int count = 1;

	public Photos(FragmentManager fm)
	{
		super(fm);
	}

	public void update()
	{
		String[] jpgs = Util.master.craving.get_craving_jpgs();
		if (jpgs == null)
			count = 1;
		else
			count = jpgs.length;
		
		Util.log("Count: "+count);
		notifyDataSetChanged();
	}
	
	@Override
	public Fragment getItem(int position)
	{
		Util.TouchTimestamp();
		int numimages = 15;
		// Position 15 maps to photo 0. With a count of 4, position 13 gives -2, which wraps to 2.
		int i = (position - numimages) % count;
		int index = i < 0 ? count + i : i; 
		Util.log("i:"+i+" count:"+count+" index:"+index);
		PhotoFragment fragment = new PhotoFragment();
		fragment.position = position;
		fragment.index = index;
		return fragment;
	}
	
	@Override
	public int getCount()
	{
		String[] jpgs = get_craving_jpgs();
		// One page when there is at most one photo; otherwise 30 positions, 15 on each side of
		// the start.
		if ((jpgs == null) || (jpgs.length == 1))
			return 1;
		int numimages = 15;
		return numimages * 2;
	}
	
	public String get_craving_directory()
	{
		return Util.activity.getDir("craving", Context.MODE_PRIVATE).getPath();
	}
	
	/**
	 * Returns the sorted html file names, or null when there are none.
	 */
	public String[] get_craving_html()
	{
		String path = get_craving_directory();
		File folder = new File(path);
		String html = "";
		File[] files = folder.listFiles();
		Arrays.sort(files);
		for (File file : files)
		{
			String filename = file.getName();
			if (filename.endsWith(".html"))
			{
				// Names are joined with commas and split again afterwards.
				if (!html.equals(""))
					html += ",";
				html += filename;
			}
		}
		if (html.equals(""))
			return null;
		return html.split(",");		
	}	
	
	public String[] get_craving_jpgs()
	{		
		String path = get_craving_directory();
		File folder = new File(path);
		String jpgs = "";
		File[] files = folder.listFiles();
		Arrays.sort(files);
		for (File file : files)
		{
			String filename = file.getName();
			if (filename.endsWith(".jpg"))
			{
				if (!jpgs.equals(""))
					jpgs += ",";
				jpgs += filename;
			}
		}
		if (jpgs.equals(""))
			return null;
		return jpgs.split(",");
	}	
}
