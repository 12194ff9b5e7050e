/*
 * Feeds a ViewPager with one ImageView per drawable id. The public constructor fixes two app
 * pictures, and the protected one lets a subclass supply its own list.
 */
package com.jaltevik.veditor_arabic.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaltevik.veditor_arabic.R;

/**
 * One picture a page: OurApps' pager, one app a page; PagerAdapterInfo gives its own pages.
 */
public class Aboutus_Adapter extends PagerAdapter {

	private final int[] pages;
	private Activity mActivity;

	public Aboutus_Adapter(Activity activity) {
		this(activity, new int[] { R.drawable.app_1, R.drawable.app_2 });
	}

	protected Aboutus_Adapter(Activity activity, int[] pages) {
		mActivity = activity;
		this.pages = pages;
	}

	@Override
	public int getCount() {
		return pages.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so a view matches a key
		// only when they are the same object.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView page = new ImageView(mActivity);
		page.setImageResource(pages[position]);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
