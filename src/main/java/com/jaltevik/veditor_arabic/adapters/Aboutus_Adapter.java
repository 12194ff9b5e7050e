package com.jaltevik.veditor_arabic.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaltevik.veditor_arabic.R;

/**
 * The pages of OurApps' pager: one app a page, shown by its picture.
 */
public class Aboutus_Adapter extends PagerAdapter {

	private final int[] apps = { R.drawable.app_1, R.drawable.app_2 };
	private Activity mActivity;

	public Aboutus_Adapter(Activity activity) {
		mActivity = activity;
	}

	@Override
	public int getCount() {
		return apps.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView page = new ImageView(mActivity);
		page.setImageResource(apps[position]);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
