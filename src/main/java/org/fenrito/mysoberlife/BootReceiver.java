/*
 * Restores the reminder alarm after a boot by setting the shared context and calling
 * Alarm.schedule with today's day number.
 */
package org.fenrito.mysoberlife;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
		
    @Override
    public void onReceive(Context context, Intent intent) {
    	
        // Set the alarm here.
    	
    	Util.context = context;
    	
    	Alarm.schedule( Pager.get_today() );
    	
    }
    
}
