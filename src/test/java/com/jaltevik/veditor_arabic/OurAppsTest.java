package com.jaltevik.veditor_arabic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** App pages under the circle indicator, Rate opens this app's store page, Back goes home. */
@RunWith(RobolectricTestRunner.class)
public class OurAppsTest {

	@Test
	public void pagesShowUnderTheIndicatorRateOpensTheStorePageBackGoesHome() {
		OurApps apps = Robolectric.buildActivity(OurApps.class).setup().get();
		ViewPager pager = (ViewPager) apps.findViewById(R.id.viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		// Both pages exist as children at once, not only the one that shows.
		assertEquals(2, pager.getChildCount());
		RelativeLayout screen = (RelativeLayout) apps.findViewById(R.id.ourapps);
		// The indicator is the last child of the screen layout, so it is drawn on top of the
		// pager.
		View indicator = screen.getChildAt(screen.getChildCount() - 1);
		assertTrue(indicator instanceof CirclePageIndicator);
		assertEquals(View.VISIBLE, indicator.getVisibility());

		apps.findViewById(R.id.Rate).performClick();
		Intent rate = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.jaltevik.veditor_arabic", rate.getDataString());

		// With no store app, Rate opens the store's web page.
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.jaltevik.veditor_arabic"));
		shadowOf(apps.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		apps.findViewById(R.id.Rate).performClick();
		assertEquals(web.getData(), shadowOf(apps).getNextStartedActivity().getData());

		apps.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadowOf(apps).getNextStartedActivity().getComponent().getClassName());
		// Back starts home explicitly and then finishes, not just popping this screen.
		assertTrue(apps.isFinishing());
	}
}
