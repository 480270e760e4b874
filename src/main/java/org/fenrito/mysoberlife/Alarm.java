/*
 * Schedules the single daily reminder alarm and works out the text it will show ahead of time.
 * schedule cancels any pending alarm for the shared broadcast intent and stops if reminders are
 * off. It then picks today or tomorrow at the stored hour and minute and wraps the day number into
 * 1 to 365. It saves that number and its first paragraph, which AlarmReceiver reads when the alarm
 * fires.
 */
package org.fenrito.mysoberlife;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;

import java.util.GregorianCalendar;

public class Alarm {
	


	public static void schedule (int current) {
		
		// clear alarms
		AlarmManager alarmManager = (AlarmManager) Util.context.getSystemService(Context.ALARM_SERVICE);
		
		// add intent to fire broadcaster
		Intent intent = new Intent(Util.context, AlarmReceiver.class);
		// Every call uses the same intent and request code 0, so cancel removes the alarm set by
		// the previous call.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(Util.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
		// remove any existing alarm
		alarmManager.cancel(pendingIntent);
		
		// disabled?
		if (!Util.get(Data.Reminder, true)) {
			return;
		}
        
        int hour = Util.get(Data.ReminderHour, 9);
        int minute = Util.get(Data.ReminderMinute, 0);
        
    	Util.log("scheduling notifications for hour " + hour + " and minute " + minute);
        
        // get current date
    	GregorianCalendar date = new GregorianCalendar();
    	
    	Util.log("current date: " + date.toString());
    
		// Overshot when the stored time is now or already past today. Example: at 09:00 with a
		// 9:00 reminder, minute 0 >= 0, so the alarm moves to tomorrow.
		boolean overshot = false;
		
		// overshot?
		if (date.get(java.util.Calendar.HOUR_OF_DAY) > hour || (date.get(java.util.Calendar.HOUR_OF_DAY) == hour && date.get(java.util.Calendar.MINUTE) >= minute)) {
			overshot = true;
		}

    	Util.log("current: " + current);
    	
    	// set time for alarm
    	date.set(java.util.Calendar.HOUR_OF_DAY, hour);
    	date.set(java.util.Calendar.MINUTE, minute);
    	date.set(java.util.Calendar.SECOND, 0);
    	
    	if (overshot) {
	        	
	        	Util.log("alarm passed for today");
	        	// The day number moves forward with the date, so the saved text belongs to the day
	        	// the alarm fires.
	        	current ++;
	        	date.add(java.util.Calendar.DATE, 1);

    	}
    	
    	Util.log("mid current: " + current);
    	
		// modulo 365
		current = ((current - 1) % 365) + 1;
    	
		Util.log("final current: " + current);
		Util.log("message: " + current);
		
		// get first paragraph
		String firstP = first_p(current, "Paragraph");
		
		// save for reader
		Util.set(Data.ReminderDest, current);
		Util.set(Data.ReminderText, firstP);
    	
		Util.log("alarm date: " + date.toString());
    	
        Util.log("meditation number: " + current);
                                
        // setAlarmClock needs API 21; older devices get a plain RTC_WAKEUP alarm.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, date.getTimeInMillis(), pendingIntent);
        }
        else {
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(date.getTimeInMillis(), pendingIntent);
            alarmManager.setAlarmClock(alarmClockInfo, pendingIntent);
        }

    }	
	
    /**
     * Reads messages/<day>.html and returns the plain text of the first paragraph with the given
     * class, or of the first bare <p> when class_name is null or empty. If no such tag exists it
     * returns an empty string. Html.fromHtml turns entities and inner tags into plain text.
     */
    public static String first_p (int day, String class_name) {

	    String text = Util.file_as_string(String.format("messages/%d.html", day));
	    	
	    String search;
	    
	    if (class_name != null && !class_name.equals("")) {	    
	 		   search = String.format("<p class=\"%s\">", class_name);	    	
	    } else {	    	
	    	   search = "<p>";	    	
	    }

    	int start = text.indexOf(search);
    	if (start < 0) {
    	   	   return "";
    	}
    	start += search.length();

    	int end = text.indexOf("</p>", start);

    	text = text.substring(start, end).trim();

    	// replace quotes

	    return Html.fromHtml(text).toString();
    	
    }

}
