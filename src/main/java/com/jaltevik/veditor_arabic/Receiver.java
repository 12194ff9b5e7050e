/*
 * Handles push broadcasts by overriding the Parse receiver's onReceive: it reads the JSON payload
 * stored under KEY_PUSH_DATA, takes its alert text and optional link, and posts one notification.
 * Tapping the notification opens the link when one was sent and MainActivity otherwise.
 */
package com.jaltevik.veditor_arabic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Receiver extends ParsePushBroadcastReceiver {

	/**
	 * Filled by showNotification from the payload; alert becomes the notification text and link
	 * decides where a tap leads.
	 */
	String alert,link; 
	Intent data;
	@Override
	public void onReceive(Context context, Intent intent) {
			
		// Kept so showNotification can read the broadcast's extras.
		data = intent;

		showNotification(context);

	}
	private void showNotification(Context context)
	{
		try {
		JSONObject json = (JSONObject) new JSONTokener(data.getExtras().getString(KEY_PUSH_DATA)
				.toString()).nextValue();
		Log.d("Push Notification :", json + "");
		// A missing key leaves its field null.
		alert = json.optString("alert", null);
		link = json.optString("link", null);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Intent notificationIntent = new Intent(context, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
		notificationIntent, Notification.FLAG_AUTO_CANCEL);
		
		NotificationCompat.Builder mBuilder =
	        new NotificationCompat.Builder(context)
	        .setSmallIcon(R.drawable.ic_launcher)
	        .setContentTitle(context.getResources().getString(R.string.app_name))
	        .setContentText(alert);	
		
	    // Default sound plays on arrival, and auto-cancel removes the notification once it is
	    // tapped.
	    mBuilder.setDefaults(Notification.DEFAULT_SOUND);
	    mBuilder.setAutoCancel(true);
	    
	    if(link!=null)
	    {
	    Intent browserIntent = new Intent(Intent.ACTION_VIEW , Uri.parse(link));
		PendingIntent browserPendingIntent = PendingIntent.getActivity(context, 0,browserIntent, Notification.FLAG_AUTO_CANCEL);
		mBuilder.setContentIntent(browserPendingIntent);
	    }
	    else
	    mBuilder.setContentIntent(contentIntent);
        
        NotificationManager mNotificationManager =
            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes each new push replace the previous notification instead of adding
        // another.
        mNotificationManager.notify(1, mBuilder.build());
		
	}


}
