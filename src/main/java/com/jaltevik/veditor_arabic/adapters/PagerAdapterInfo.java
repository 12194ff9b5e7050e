/*
 * Reuses Aboutus_Adapter's paging with three tutorial pictures. On each primary-page change it
 * updates the arrow views that Information keeps in static fields.
 */
package com.jaltevik.veditor_arabic.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.jaltevik.veditor_arabic.Information;
import com.jaltevik.veditor_arabic.R;

/**
 * The tutorial pages of Information's pager, one picture a page. The page shown sets Information's
 * arrows: each one shows only while more pages lie that way.
 */
public class PagerAdapterInfo extends Aboutus_Adapter {

	public PagerAdapterInfo(Activity activity) {
		super(activity, new int[] { R.drawable.tutorial_1, R.drawable.tutorial_2, R.drawable.tutorial_3 });
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// With three pages, page 0 hides the left arrow, page 2 hides the right, and page 1 shows
		// both. Both arrows must exist before the pager shows a page.
		Information.left_arrow.setVisibility(position > 0 ? View.VISIBLE : View.INVISIBLE);
		Information.right_arrow.setVisibility(position < getCount() - 1 ? View.VISIBLE : View.INVISIBLE);
	}
}
