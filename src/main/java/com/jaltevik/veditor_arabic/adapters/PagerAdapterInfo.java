package com.jaltevik.veditor_arabic.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaltevik.veditor_arabic.Information;
import com.jaltevik.veditor_arabic.R;

/**
 * The tutorial pages of Information's pager, one picture a page. The page shown sets Information's
 * arrows: each one shows only while more pages lie that way.
 */
public class PagerAdapterInfo extends PagerAdapter {

	private final int[] pages = { R.drawable.tutorial_1, R.drawable.tutorial_2, R.drawable.tutorial_3 };
	private Activity mActivity;

	public PagerAdapterInfo(Activity activity) {
		mActivity = activity;
	}

	@Override
	public int getCount() {
		return pages.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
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

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		Information.left_arrow.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
		Information.right_arrow.setVisibility(position < pages.length - 1 ? View.VISIBLE : View.INVISIBLE);
	}
}
