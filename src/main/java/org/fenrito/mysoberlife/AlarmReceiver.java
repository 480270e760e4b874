/*
 * Posts the daily reminder notification when the alarm fires, then schedules the next one. It
 * reads the day number and paragraph that Alarm.schedule stored and puts them as extras on an
 * intent that restarts the app's task at cor12. It uses a notification channel on API 26 and
 * later. The call to schedule at the end sets the next alarm, since each one fires once.
 */
package org.fenrito.mysoberlife;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {
		
	@Override
    public void onReceive(Context context, Intent intent) {
    	
    	// Set first, because Alarm.schedule at the end uses Util.context for its system services.
    	Util.context = context;
    
    	// Alarm writes these two keys for the day it schedules.
    	int day = Util.get(Data.ReminderDest, 1);
    	String paragraph = Util.get(Data.ReminderText, "");
    	
        Util.log("text: " + paragraph);        
        Util.log("read: " + day);               
        
		// Open up to day view
		Intent notificationIntent = Intent.makeRestartActivityTask(new Intent(context, cor12.class).getComponent());
		notificationIntent.putExtra("text", paragraph);
		notificationIntent.putExtra("read", day);
		
		int smallIcon;
		
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder;
						        
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
        	
        	// Creating a channel with an existing id adds no new channel, so repeating this for
        	// every alarm leaves just one.
        	NotificationChannel notificationChannel = new NotificationChannel("channel-01", "Channel", NotificationManager.IMPORTANCE_DEFAULT);
        	mNotificationManager.createNotificationChannel(notificationChannel);
            mBuilder = new NotificationCompat.Builder(context, "channel-01");
        	
        } else {

	        mBuilder = new NotificationCompat.Builder(context);

        }

		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
		   smallIcon = R.drawable.pronotification;
		} else {
		   smallIcon = R.drawable.pro;
		}
		
		mBuilder.setSmallIcon(smallIcon).setContentTitle("My Sober Life").setContentText(paragraph);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		mBuilder.setContentIntent(contentIntent);
		
		Notification notification = mBuilder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// Id 0 is reused, so each reminder replaces the previous one instead of stacking.
		mNotificationManager.notify(0, notification);
		
		Alarm.schedule( Pager.get_today() );

    }
    
}
