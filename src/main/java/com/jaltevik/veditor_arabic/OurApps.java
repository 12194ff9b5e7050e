/*
 * Screen with a pager of pages from Aboutus_Adapter, a circle indicator added in code on top of
 * the layout, and a rate button that opens this app's store listing. The indicator's top margin is
 * picked from the screen size class and density before it is attached. Back returns to
 * MainActivity and finishes this screen.
 */
package com.jaltevik.veditor_arabic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaltevik.veditor_arabic.adapters.Aboutus_Adapter;
import com.viewpagerindicator.CirclePageIndicator;

public class OurApps extends Activity {
	ViewPager Pager;
	Aboutus_Adapter adapter;
	private CirclePageIndicator mIndicator;
	RelativeLayout our_apps;
	ImageView Rate;

	/**
	 * Package id placed into both store URIs below.
	 */
	private static final String APP_PNAME = "com.jaltevik.veditor_arabic";

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.our_apps);
		
		our_apps = (RelativeLayout) findViewById(R.id.ourapps);

		// Built in code rather than taken from the layout, so its params are set here and it is
		// added to the ourapps layout at the end.
		mIndicator = new CirclePageIndicator(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

		int screenDensity = getResources().getDisplayMetrics().densityDpi;

		// Only normal-size screens look at density; a normal screen with a density other than the
		// three listed keeps a zero top margin.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {

			if (screenDensity == DisplayMetrics.DENSITY_HIGH) {
				params.setMargins(0, 570, 0, 0);
			} else if (screenDensity == DisplayMetrics.DENSITY_XHIGH) {
				params.setMargins(0, 870, 0, 0);
			} else if (screenDensity == DisplayMetrics.DENSITY_XXHIGH) {
				params.setMargins(0, 1400, 0, 0);
			}
		}
		// Large and xlarge screens get a fixed margin whatever their density; small screens keep a
		// zero margin.
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			params.setMargins(0, 820, 0, 0);
		} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			params.setMargins(0, 950, 0, 0);
		}

		mIndicator.setLayoutParams(params);
		adapter = new Aboutus_Adapter(this);
		Rate = (ImageView) findViewById(R.id.Rate);
		Rate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The market scheme needs a store app; without one the store's web page is opened.
				final Uri uri = Uri.parse("market://details?id=" + APP_PNAME);
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException e) {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + APP_PNAME)));
				}
			}
		});

		Pager = (ViewPager) findViewById(R.id.viewPager);
		Pager.setAdapter(adapter);

		// Follows setAdapter because the indicator reads the pager's adapter when it is bound.
		mIndicator.setViewPager(Pager);
		// All three handlers are empty, so page changes do nothing beyond the indicator's own
		// redraw.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Added last, so the indicator is drawn above the pager and fills the parent with its top
		// margin applied.
		our_apps.addView(mIndicator);
	}
	@Override
	public void onBackPressed()
    {
            // Back leads to MainActivity rather than to whatever screen lies below.
            startActivity(new Intent(getApplicationContext(), MainActivity.class));
            finish();
    }
}
