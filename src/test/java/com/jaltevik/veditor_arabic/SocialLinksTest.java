package com.jaltevik.veditor_arabic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Facebook and Twitter open the app link or the web page online, a dialog offline. */
@RunWith(RobolectricTestRunner.class)
public class SocialLinksTest {

	/**
	 * Consumes the next recorded start of home; if the click started nothing it is null, and
	 * getAction throws a NullPointerException.
	 */
	private String clickAndGetViewedLink(MainActivity home, int button) {
		home.findViewById(button).performClick();
		Intent viewed = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewed.getAction());
		return viewed.getDataString();
	}

	@Test
	public void onlineWithoutTheAppsTheButtonsOpenTheWebPages() throws Exception {
		MainActivity home = TestSupport.home();
		assertEquals("https://www.facebook.com/samplestudio?ref=br_tf", clickAndGetViewedLink(home, R.id.btn_facebook));
		assertEquals("https://twitter.com/samplestudio?lang=en", clickAndGetViewedLink(home, R.id.btn_twitter));
	}

	@Test
	public void onlineWithTheAppInstalledTheButtonOpensTheAppLink() throws Exception {
		MainActivity home = TestSupport.home();
		ResolveInfo app = new ResolveInfo();
		app.activityInfo = new ActivityInfo();
		app.activityInfo.packageName = "social.app";
		app.activityInfo.name = "social.app.Page";
		// Only this exact view intent is made resolvable, so it is the one link the Facebook
		// button can find an app for.
		shadowOf(home.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000001")), app);
		assertEquals("fb://page/100000000000001", clickAndGetViewedLink(home, R.id.btn_facebook));
	}

	@Test
	public void offlineTheButtonsShowTheNoConnectionDialog() throws Exception {
		MainActivity home = TestSupport.home();
		ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what makes the app treat the device as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);

		for (int button : new int[] { R.id.btn_facebook, R.id.btn_twitter }) {
			home.findViewById(button).performClick();
			assertNull(shadowOf(home).getNextStartedActivity());
			// This is the most recently shown dialog, so each pass reads the alert its own click
			// opened.
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(home.getString(R.string.NoConnection), shadowOf(dialog).getMessage().toString());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		}
	}
}
