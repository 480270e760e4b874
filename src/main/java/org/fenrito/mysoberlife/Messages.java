/*
 * Pager adapter for daily messages: each of its 1095 pages maps to one of 365 message numbers and
 * is built as a Frag. fontify applies the stored font-size setting to the WebViews of the current
 * page and its neighbours, which it finds by tag in Util.viewPager.
 */
package org.fenrito.mysoberlife;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.webkit.WebView;

public class Messages extends FragmentStatePagerAdapter
{
	public Messages(FragmentManager fm)
	{
		super(fm);
	}

	@Override
	public Fragment getItem(int position)
	{
		Util.TouchTimestamp();

		// Position 0 gives message 1, 364 gives 365, 365 gives 1 again, and 1094 gives 365.
		int message = position % 365 + 1;

		Frag f = new Frag();
		f.Message = message;
		f.Position = position;

		return f;
	}

	@Override
	public int getCount()
	{
		// Three full cycles of the 365 messages.
		return 365 * 3;
	}

	public int offscreenPageLimit = 2;

	public void fontify()
	{
		// Covers offsets from -limit to limit, which is -2..2 with the default limit. Views not
		// found by tag are skipped.
		for (int i = 0 - offscreenPageLimit; i <= offscreenPageLimit; i++)
		{
			WebView view = get_offset(i);

			if (view != null)
			{
				fontify(view);
				view.scrollTo(0, 0);
			}
		}
	}

	public void fontify(WebView view)
	{
		// Setting values 1 to 5 map to 12, 16, 20, 24 and 28; any other stored value is used
		// unchanged as the point size. The default of 2 gives 16.
		int size = Util.get(Data.FontSize, 2);

		switch (size)
		{
			case 1:
				size = 12;
				break;
			case 2:
				size = 16;
				break;
			case 3:
				size = 20;
				break;
			case 4:
				size = 24;
				break;
			case 5:
				size = 28;
				break;
		}

		view.getSettings().setDefaultFontSize(size);
	}

	public WebView get_offset(int offset)
	{
		// Looks for the view tagged "message " plus the adapter position, for example current item
		// 10 and offset -2 gives "message 8"; null comes back when no view carries that tag.
		String tag = "message " + (Util.viewPager.getCurrentItem() + offset);

		return (WebView) Util.viewPager.findViewWithTag(tag);
	}
}
