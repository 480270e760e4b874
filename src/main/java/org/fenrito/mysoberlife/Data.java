/*
 * Holds the string keys that other classes pass to Util.get and Util.set for stored settings; the
 * fields are mutable statics, so reassigning one changes the key for every later reader.
 */
package org.fenrito.mysoberlife;

// stored setting keys
public class Data {
	public static String Tracking = "data";
	public static String DataOptin = "data-optin-seen";
	public static String MarketOptin = "market-optin-seen";
	public static String Pavillon = "volume-pavillon";
	public static String Centers = "volume-centers";
	public static String Avera = "volume-avera";
	public static String Navy = "volume-navy";
	public static String Asap = "volume-ASAP";
	public static String ProRegistered = "volume-registered";
	/**
	 * Frag.fontify reads this with a default of 2, maps levels 1 to 5 to 12 through 28 pixels in
	 * steps of 4, and uses any other number as the pixel size itself.
	 */
	public static String FontSize = "font-size";
	public static String Reminder = "reminder";
	public static String ReminderHour = "daily-reminder-hour";
	public static String ReminderMinute = "daily-reminder-minute";
	public static String ReminderText = "reminder-text";
	public static String ReminderDest = "reminder-destination";
	public static String Timestamp = "timestamp";
	public static String RateHide = "dontshowagain";
	public static String Marketing = "marketing";
	public static String Plymouth = "pro-fenrito-plymouth";
	public static String Seward = "pro-seward";
	public static String Dream = "pro-dream-school";
	public static String AppInstance = "app-instance-id";
	public static String TrackSaves = "track-saves";
	public static String ObstacleResults = "obstacle-results";
	public static String PowerupResults = "powerup-results";
	public static String FirstLaunch = "date_firstlaunch";
	public static String LaunchCount = "launch_count";
	public static String Relapse5 = "relapse5";
	public static String Relapse6 = "relapse6";
	/**
	 * Craving.show_alerts sets this after the first tip, so later calls show the add-photo
	 * reminder instead.
	 */
	public static String CravingShown = "craving-alert-shown";
	public static String InitialLaunch = "day";
	/**
	 * Once the reminder's "Don't remind me again" button sets this, show_alerts returns before
	 * counting photos.
	 */
	public static String CravingRemindStop = "stop-craving-reminder";
	public static String SoberCounter = "sober-counter";
}
