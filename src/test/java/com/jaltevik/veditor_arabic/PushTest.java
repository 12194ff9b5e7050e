/*
 * Checks the push receiver, which turns a broadcast carrying a JSON payload into notification 1,
 * titled with the app name. The payload's "alert" becomes the notification text. Its "link", when
 * present, becomes an ACTION_VIEW content intent; without one, the notification opens
 * MainActivity.
 */
package com.jaltevik.veditor_arabic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push broadcast shows a notification that opens its link, or else the home screen. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * Sends a broadcast with the push action and its JSON data, then idles the main looper so the
	 * receiver runs before the notification is read.
	 */
	private Notification push(String data) {
		Context context = RuntimeEnvironment.getApplication();
		context.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").putExtra("com.parse.Data", data));
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The receiver always posts under id 1, so each new push replaces the one before it.
		Notification notification = shadowOf(manager).getNotification(1);
		assertEquals(context.getString(R.string.app_name), shadowOf(notification).getContentTitle().toString());
		return notification;
	}

	@Test
	public void aPushWithALinkOpensTheLink() {
		Notification notification = push("{\"alert\":\"New stickers\",\"link\":\"https://example.com/news\"}");
		assertEquals("New stickers", shadowOf(notification).getContentText().toString());
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://example.com/news", opened.getDataString());
	}

	@Test
	public void aPushWithoutALinkOpensTheHomeScreen() {
		Notification notification = push("{\"alert\":\"Hello\"}");
		assertEquals("Hello", shadowOf(notification).getContentText().toString());
		// With no link in the payload, the content intent targets the home activity by its
		// component.
		Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
	}
}
