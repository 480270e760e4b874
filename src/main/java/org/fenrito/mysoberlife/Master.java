/*
 * Builds the app's root FrameLayout and a vertical LinearLayout of up to three WebViews (top,
 * main, bottom), and switches screens either by rebuilding those WebViews with a screen's own
 * pages and clients or by attaching a screen's own layout. The constructor registers itself in
 * Util.master and creates main. It then shows either the register page, or a splash, a cover and
 * home on timers, or the pager at once. The public *_back flags record which screen is active.
 * back() reads them in a fixed order to pick the screen that handles the press, and show_home and
 * show_pager reset them.
 */
package org.fenrito.mysoberlife;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class Master
{
	/**
	 * Screen objects, all null until load_views runs for a registered user; register is set only
	 * on the unregistered path, so the other show_* methods need the registered path of load_views
	 * to have run.
	 */
	public Home home;
	public Register register;
	public Pager pager;
	public Info info;
	public Steps steps;
	public SOS sos;
	public Craving craving;
	public Graph graph;
	public Settings settings;
	public Meeting meeting;
	public Relapse relapse;
	public Search searcher;
	public SearchResults results;
	public Favorites favorites;
	public Calendar calendar;
	public Track track;

	public WebView tracksplash;

	/**
	 * Flags read by back() to choose the handler; show_home clears all of them and show_pager
	 * clears all but pager_back and info_from_pager.
	 */
	public boolean pager_back = false;
	public boolean info_back = false;
	public boolean register_back = false;
	public boolean info_from_pager = false;
	public boolean step_back = false;
	public boolean sos_back = false;
	public boolean challenge_back = false;
	public boolean graph_back = false;
	public boolean track_back = false;
	public boolean settings_back = false;
	public boolean meeting_back = false;
	public boolean relapse_back = false;
	public boolean craving_back = false;
	public boolean search_back = false;
	public boolean font_back = false;
	public boolean searcher_back = false;
	public boolean results_back = false;
	public boolean favorites_back = false;
	public boolean calendar_back = false;

	/**
	 * The WebViews stacked inside linearLayout; each add_* method replaces its field with a new
	 * WebView, so an older reference may point at a detached view.
	 */
	WebView top;
	WebView main;
	WebView bottom;

	/**
	 * frameLayout is the root container; linearLayout holds the WebViews, while screens with their
	 * own layout (home, pager, craving, calendar) are added to frameLayout beside it.
	 */
	public LinearLayout linearLayout;
	public FrameLayout frameLayout;

	/**
	 * Distinct integer request codes, so a callback receiving one can tell the requests apart.
	 */
	public static final int HOME_BACKGROUND_PERMISSION = 5;
	public static final int SOS_CONTACTS_PERMISSION = 6;
	public static final int CRAVING_PHOTO_PERMISSION = 7;
	public static final int TRACK_PHOTO_SHARE = 8;

	public Master(boolean show_splashes)
	{
		// Set before anything else, since screen code such as Meeting.back reaches the master
		// through Util.master.
		Util.master = this;

		Network.ensure_app_instance_id();

		frameLayout = new FrameLayout(Util.activity);
		linearLayout = new LinearLayout(Util.activity);
		linearLayout.setOrientation(LinearLayout.VERTICAL);

		// main exists from the start, so both the splash and the registration path can load into
		// it.
		add_main();

		if (show_splashes)
		{
			// An unregistered user skips the splash; load_views then sees the missing registration
			// and shows the register page, so the false argument has no effect there.
			if (!Util.get(Data.ProRegistered, false))
			{
				load_views(false); //falls through to registration
			}
			else
			{
				// Show correct splash

				if (Util.get(Data.Asap, false))
				{
					main.loadUrl("file:///android_asset/logo-asap-splash.html");
				}
				else if (Util.get(Data.Centers, false))
				{
					main.loadUrl("file:///android_asset/logo-centers-splash.html");
				}
				else if (Util.get(Data.Navy, false))
				{
					main.loadUrl("file:///android_asset/logo-navy-splash.html");
				}
				else if (Util.get(Data.Avera, false))
				{
					main.loadUrl("file:///android_asset/logo-avera-splash.html");
				}
				else if (Util.get(Data.Pavillon, false))
				{
					main.loadUrl("file:///android_asset/logo-pavillon-splash.html");
				}
				else if (Util.get(Data.Dream, false))
				{
					main.loadUrl("file:///android_asset/logo-dream-splash.html");
				}
				else if (Util.get(Data.Seward, false))
				{
					main.loadUrl("file:///android_asset/logo-seward-splash.html");
				}
				else
				{
					main.loadUrl("file:///android_asset/logo-splash.html");
				}

				// Replaces add_main's weighted params with plain MATCH_PARENT so the splash fills
				// the screen; load_views runs after 500 ms, and its own 2500 and 5000 ms timers
				// put the cover at about 3 s and home at about 5.5 s after construction.
				main.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

				// new Handler() binds to the calling thread's Looper, so the constructor must run
				// on a thread that has one, normally the UI thread.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						load_views(show_splashes);
					}
				}, 500);
			}
		}
		else
		{
			// Skip right to registration or pager

			load_views(show_splashes);
		}
	}

	public void show_register()
	{
	}

	/**
	 * Unlike clear_views this has no null checks, so top, main and bottom must all have been
	 * created first.
	 */
	public void clear_registration_views()
	{
		if (top.getParent() != null) linearLayout.removeView(top);
		if (main.getParent() != null) linearLayout.removeView(main);
		if (bottom.getParent() != null) linearLayout.removeView(bottom);
	}

	/**
	 * Only detaches WebViews from linearLayout; layouts attached directly to frameLayout, such as
	 * home.layout, stay in place and are covered again when add_linear_layout brings linearLayout
	 * to the front. The null checks matter because top and bottom exist only after add_top or
	 * add_bottom.
	 */
	public void clear_views()
	{
		if (top != null && top.getParent() != null) linearLayout.removeView(top);
		if (main != null && main.getParent() != null) linearLayout.removeView(main);
		if (bottom != null && bottom.getParent() != null) linearLayout.removeView(bottom);
	}

	public void add_linear_layout()
	{
		add_layout(linearLayout);
	}

	/**
	 * If the layout is already attached it is brought to the front, not added again. A second
	 * addView of a view that has a parent would throw.
	 */
	public void add_layout(View layout)
	{
		if (layout.getParent() != null)
		{
			frameLayout.bringChildToFront(layout);
			frameLayout.requestLayout();
			frameLayout.invalidate();
		}
		else
		{
			frameLayout.addView(layout);
		}
	}

	/**
	 * Each add_* method builds a fresh black WebView with JavaScript on, appends it to
	 * linearLayout in call order and then makes linearLayout attached and frontmost, so callers
	 * must add top, main and bottom in the order they should appear on screen.
	 */
	public void add_top()
	{
		top = new WebView(Util.activity);
		top.setBackgroundColor(0xff000000);
		top.getSettings().setJavaScriptEnabled(true);
		top.getSettings().setDefaultTextEncodingName("utf-8");

		linearLayout.addView(top);

		add_linear_layout();
	}

	public void add_main()
	{
		main = new WebView(Util.activity);
		main.setBackgroundColor(0xff000000);
		main.getSettings().setJavaScriptEnabled(true);
		main.getSettings().setDefaultTextEncodingName("utf-8");

		// Weight 1 lets main take whatever height top and bottom leave.
		main.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1));
		linearLayout.addView(main);

		add_linear_layout();
	}

	public void add_bottom()
	{
		bottom = new WebView(Util.activity);
		bottom.setBackgroundColor(0xff000000);
		bottom.getSettings().setJavaScriptEnabled(true);
		bottom.getSettings().setDefaultTextEncodingName("utf-8");

		linearLayout.addView(bottom);

		add_linear_layout();
	}

	/**
	 * Registration is checked again here, so the stored flag, not the caller, decides between the
	 * register page and the normal screens.
	 */
	public void load_views(boolean show_splashes)
	{
		// Show register

		if (!Util.get(Data.ProRegistered, false))
		{
			// Returns before the screen objects are created, so on this path every screen field
			// except register stays null.
			clear_views();
			add_main();

			register = new Register();

			// The client is set before loadUrl so that navigations from the first page already
			// pass through Register's client.
			main.setWebViewClient(register.Client);
			main.loadUrl(register.Page);

			return;
		}

		// Create views

		pager = new Pager();
		home = new Home();
		info = new Info();
		steps = new Steps();
		craving = new Craving();
		sos = new SOS();
		graph = new Graph();
		track = new Track();
		settings = new Settings();
		meeting = new Meeting();
		relapse = new Relapse();
		searcher = new Search();
		results = new SearchResults();
		favorites = new Favorites();
		calendar = new Calendar();

		// With splashes, the cover replaces the splash at 2500 ms and finish_splashes shows home
		// at 5000 ms, both counted from this call; without them the pager is shown at once.
		if (show_splashes)
		{
			// Show cover slide

			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					Util.log("showing cover.....");

					show_cover();
				}
			}, 2500);

			// Slide to home screen

			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					finish_splashes();
				}
			}, 5000);
		}
		else
		{
			show_pager();
		}
	}

	public void finish_splashes()
	{
		// A fresh main replaces the one showing the cover page before home is attached, and the
		// network messages follow once home is on screen.
		clear_views();
		add_main();
		show_home();

		Network.show_marketing_message();
		Network.show_alerts();
	}

	public void show_cover()
	{
		main.loadUrl("file:///android_asset/cover-splash.html");
	}

	public void show_home()
	{
		// Clearing every flag makes back() return false while home is showing.
		pager_back = false;
		info_back = false;
		register_back = false;
		info_from_pager = false;
		step_back = false;
		sos_back = false;
		challenge_back = false;
		graph_back = false;
		track_back = false;
		settings_back = false;
		meeting_back = false;
		relapse_back = false;
		craving_back = false;
		search_back = false;
		font_back = false;
		searcher_back = false;
		results_back = false;
		favorites_back = false;
		calendar_back = false;

		clear_views();

		add_layout(home.layout);
		// In this class only the home screen changes the requested orientation, letting it follow
		// the sensor.
		Util.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	public void show_pager()
	{
		// pager_back stays set so that back() reaches pager.back() when no sub-screen flag is set,
		// since it is checked last there.
		pager_back = true;
		info_back = false;
		register_back = false;
		info_from_pager = true;
		step_back = false;
		sos_back = false;
		challenge_back = false;
		graph_back = false;
		track_back = false;
		settings_back = false;
		meeting_back = false;
		relapse_back = false;
		craving_back = false;
		search_back = false;
		font_back = false;
		searcher_back = false;
		results_back = false;
		favorites_back = false;
		calendar_back = false;

		clear_views();

		add_layout(pager.layout);

		pager.set_favorite();
	}

	public void show_info()
	{
		// Two-pane screen: top and main each get their client before loading, and main is switched
		// from add_main's black to white.
		clear_views();

		add_top();
		add_main();

		top.setWebViewClient(info.TopClient);
		main.setWebViewClient(info.Client);

		main.setBackgroundColor(0xffffffff);

		top.loadUrl(info.TopPage);
		main.loadUrl(info.Page);
	}

	public void show_steps()
	{
		clear_views();

		add_top();
		add_main();

		top.setWebViewClient(steps.TopClient);
		main.setWebViewClient(steps.Client);

		main.setBackgroundColor(0xffffffff);

		top.loadUrl(steps.TopPage);
		main.loadUrl(steps.Page);
	}

	public void show_relapse()
	{
		clear_views();

		add_top();
		add_main();

		top.setWebViewClient(relapse.TopClient);
		main.setWebViewClient(relapse.Client);

		main.setBackgroundColor(0xffffffff);

		top.loadUrl(relapse.TopPage);
		main.loadUrl(relapse.Page);
	}

	public void show_meeting()
	{
		clear_views();

		add_top();
		add_main();

		top.setWebViewClient(meeting.TopClient);
		main.setWebViewClient(meeting.Client);

		main.setBackgroundColor(0xffffffff);

		top.loadUrl(meeting.TopPage);
		main.loadUrl(meeting.Page);
	}

	public void show_settings()
	{
		clear_views();

		add_top();
		add_main();

		top.setWebViewClient(settings.TopClient);
		main.setWebViewClient(settings.Client);

		// The main page gets the current preferences as query parameters; with default values the
		// string reads
		// reminder=true&reminder-hour=9&reminder-minute=00&reminder-qualifier=AM&hide-market=true&tracking=false&app-instance=
		// followed by the stored instance id.
		top.loadUrl(settings.TopPage);

		String url = settings.Page;

		url += "?";

		if (Util.get(Data.Reminder, true))
		{
			url += "reminder=true&";
		}
		else
		{
			url += "reminder=false&";
		}

		int hour = Util.get(Data.ReminderHour, 9);
		int minute = Util.get(Data.ReminderMinute, 0);

		// Converts the stored 24-hour value to 12-hour form: 0 becomes 12 AM, 12 stays 12 PM and
		// 13 becomes 1 PM; the qualifier is decided before the hour is changed.
		String qualifier = "AM";

		if (hour > 11)
		{
			qualifier = "PM";
		}

		if (hour == 0) hour = 12;

		if (hour > 12)
		{
			hour = hour - 12;
		}

		url += "reminder-hour=" + hour + "&";
		// The minute is zero-padded to two digits, so 5 becomes 05.
		url += "reminder-minute=" + String.format("%02d", minute) + "&";
		url += "reminder-qualifier=" + qualifier + "&";

		url += "hide-market=true&";

		if (Util.get(Data.Tracking, false))
		{
			url += "tracking=true&";
		}
		else
		{
			url += "tracking=false&";
		}

		// Values are appended without URL encoding, and this last parameter has no trailing
		// ampersand.
		url += "app-instance=" + Util.get(Data.AppInstance, "");

		Util.log(url);

		main.loadUrl(url);
	}

	public void show_tracksplash()
	{
		clear_views();
		add_main();
		main.loadUrl("file:///android_asset/track-splash.html");

		// The switch to the track screen after 3000 ms happens only if track_back is still true
		// then; show_home and show_pager clear it, so leaving for those screens within that time
		// cancels the switch.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (track_back) show_track();
			}
		}, 3000);
	}

	public void show_track()
	{
		clear_views();
		add_top();
		add_main();

		top.setWebViewClient(track.TopClient);
		main.setWebViewClient(track.Client);

		top.loadUrl(track.TopPage);
		main.loadUrl(track.Page);
	}

	public void show_graph()
	{
		graph_back = true;
		clear_views();

		add_top();
		add_main();
		add_bottom();

		top.setWebViewClient(graph.TopClient);
		main.setWebViewClient(graph.Client);
		bottom.setWebViewClient(graph.BottomClient);

		// main takes the height left between top and a bottom bar fixed at 42 units, converted by
		// Util.pixels_to_device_pixels.
		main.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		bottom.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.pixels_to_device_pixels(42)));

		top.loadUrl(graph.TopPage);
		main.loadUrl(graph.Page);
		bottom.loadUrl(graph.BottomPage);
	}

	public void show_challenge()
	{
		// Logs the view event and hands a playlist URL to an external app through ACTION_VIEW,
		// leaving the current views unchanged.
		Network.log_time_data("CHALLENGE_VIDEO_VIEW");

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/playlist?list=PLqpbAhPXOxQ_2pL0ozQ93XiYO_o5ybRfH"));
		Util.activity.startActivity(intent);
	}

	public void show_sos()
	{
		clear_views();

		add_top();
		add_main();

		top.setWebViewClient(sos.TopClient);
		main.setWebViewClient(sos.Client);

		main.setBackgroundColor(0xffffffff);

		top.loadUrl(sos.TopPage);
		main.loadUrl(sos.Page);
	}

	public void show_craving()
	{
		// Refreshes craving's photos and content before its layout is attached, then shows its
		// alerts once it is on screen.
		craving.photos.update();
		craving.show_craving(15);

		clear_views();

		add_layout(craving.layout);

		craving.show_alerts();
	}

	public void show_searcher()
	{
		searcher_back = true;

		clear_views();

		add_top();
		add_main();

		top.setWebViewClient(searcher.TopClient);
		main.setWebViewClient(searcher.Client);

		main.setBackgroundColor(0xffffffff);

		top.loadUrl(searcher.TopPage);
		main.loadUrl(searcher.Page);
	}

	public void show_results()
	{
		// searcher_back is cleared because back() checks it before results_back, so the press
		// would otherwise go to the searcher.
		searcher_back = false;
		results_back = true;

		clear_views();

		add_top();
		add_main();

		top.setWebViewClient(results.TopClient);
		main.setWebViewClient(results.Client);

		main.setBackgroundColor(0xffffffff);

		top.loadUrl(results.TopPage);
		main.loadUrl(results.Page);
	}

	public void show_favorites()
	{
		favorites_back = true;

		clear_views();

		add_top();
		add_main();

		top.setWebViewClient(favorites.TopClient);
		top.loadUrl(favorites.TopPage);

		main.setWebViewClient(favorites.Client);
		main.setBackgroundColor(0xffffffff);
		main.loadUrl(favorites.Page);
	}

	public void show_calendar()
	{
		calendar_back = true;

		clear_views();

		add_layout(calendar.layout);
	}

	public boolean back()
	{
		// Flags are tested in this fixed order and only the first one set is handled, so any
		// sub-screen flag wins over pager_back, which comes last. Returns false only when no flag
		// is set, telling the caller the press was not consumed.
		if (info_back)
		{
			info.back();
			return true;
		}

		if (register_back)
		{
			register.back();
			return true;
		}

        if (step_back)
        {
            steps.back();
            return true;
        }

		if (craving_back)
		{
			craving.back();
			return true;
		}

		if (sos_back)
		{
			sos.back();
			return true;
		}

		if (challenge_back)
		{
			// The challenge flag consumes the press without any action.
			return true;
		}

		if (graph_back)
		{
			graph.back();
			return true;
		}

		if (track_back)
		{
			track.back();
			return true;
		}

		if (settings_back)
		{
			settings.back();
			return true;
		}

		if (meeting_back)
		{
			meeting.back();
			return true;
		}

		if (relapse_back)
		{
			relapse.back();
			return true;
		}

		if (search_back)
		{
			// search_back and font_back close overlays on the pager instead of leaving it.
			pager.hide_searchText();
			return true;
		}

		if (font_back)
		{
			pager.hide_overlay();
			return true;
		}

		if (searcher_back)
		{
			searcher.back();
			return true;
		}

		if (results_back)
		{
			results.back();
			return true;
		}

		if (favorites_back)
		{
			favorites.back();
			return true;
		}

		if (calendar_back)
		{
			calendar.back();
			return true;
		}

        if (pager_back)
        {
            pager.back();
            return true;
        }

		return false;
	}
}
