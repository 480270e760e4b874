/*
 * Supplies the meetings screen's page URLs and two WebViewClients that Master.show_meeting
 * installs on its top and main WebViews. Both clients return true for every URL, so the WebViews
 * never navigate on their own. A link into the asset folder acts as a command named by what
 * follows the prefix. The top bar handles back and home, while named links on the main page log an
 * event and open an external meeting-finder site; plain http or market links are handed to another
 * app.
 */
package org.fenrito.mysoberlife;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class Meeting
{
	public String TopPage = "file:///android_asset/meetings-top.html";

	public WebViewClient TopClient = new WebViewClient()
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Every intercepted link is timestamped first, whether or not it matches a command.
			Util.TouchTimestamp();

			if (url.startsWith("file:///android_asset/"))
			{
				String link = url.replace("file:///android_asset/", "");

				Util.log(link);

				if (link.equals("back")) back();
				if (link.equals("home")) Util.master.show_home();

			}

			return true;
		}
	};

	public WebViewClient Client = new WebViewClient()
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			Util.TouchTimestamp();
			
			if (url.startsWith("file:///android_asset/"))
			{
				// After stripping, url holds only the command name, such as aa, so the http check
				// below cannot match an asset link; unknown names do nothing.
				url = url.replace("file:///android_asset/", "");

				Util.log(url);
				
				if (url.equals("aa"))
				{
					Network.log_time_data("MEETING_AA");

					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("http://www.aa.org/lang/en/subpage.cfm?page=28"));
					Util.activity.startActivity(i);
				}

				if (url.equals("ala"))
				{
					Network.log_time_data("MEETING_ALA_ALT");

					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("http://al-anon.org/find-a-meeting"));
					Util.activity.startActivity(i);
				}

				if (url.equals("na"))
				{
					Network.log_time_data("MEETING_NA");

					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("http://m.na.org"));
					Util.activity.startActivity(i);
				}
			
				if (url.equals("nar"))
				{
					Network.log_time_data("MEETING_NAR_ANON");

					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("http://www.nar-anon.org/"));
					Util.activity.startActivity(i);
				}
			}
			

			if (url.startsWith("http") || url.startsWith("market"))
			{
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				Util.activity.startActivity(i);
			}

			return true;
		}
	};

	public String Page = "file:///android_asset/meetings.html";

	public void back()
	{
		// Clears its own flag before going home; show_home resets all flags as well.
		Util.master.meeting_back = false;
		Util.master.show_home();
	}
}
