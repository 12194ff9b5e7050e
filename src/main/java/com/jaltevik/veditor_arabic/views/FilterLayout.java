/*
 * Row of filter icons. Tapping an icon passes its filter constant to VideoEditAction.applyFilter.
 * The icon array and the filter id array are paired by index, so they must stay the same length
 * and in the same order.
 */
package com.jaltevik.veditor_arabic.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaltevik.veditor_arabic.R;
import com.jaltevik.veditor_arabic.VideoEditAction;
import com.jaltevik.veditor_arabic.global.GlobalConstants;

public class FilterLayout extends LinearLayout {
	int ids[] = new int[] { R.drawable.ic_effect_none,
			R.drawable.ic_effect_blackandwhite, R.drawable.ic_effect_mirror,
			R.drawable.ic_effect_hflip, R.drawable.ic_effect_negate,
			R.drawable.ic_effect_edgedetect };
	int filterids[] = new int[] {
			GlobalConstants.FILTER_NONE,
			GlobalConstants.FILTER_WHITEANDBLACK,
			GlobalConstants.FILTER_MIRROR,
			GlobalConstants.FILTER_FLIP,
			GlobalConstants.FILTER_NEGATE,
			GlobalConstants.FILTER_EDGEDETECT };

	Context mContext;
	VideoEditAction mAction;

	@SuppressLint("NewApi") public FilterLayout(Context context, VideoEditAction action) {
		super(context);
		mContext = context;
		mAction = action;

		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.layout_filter_layout, this);

		// Icons are squares one fifth of the screen width, with a tenth of that as left and right
		// margin; for example, a width of 1080 gives 216 px icons with 21 px margins.
		int nSize = GlobalConstants.SCREEN_WIDTH / 5;

		LinearLayout filterList = (LinearLayout) root
				.findViewById(R.id.filterlist_layout);

		// The loop bound comes from the icon array, so filterids must have at least as many
		// entries.
		for (int i = 0; i < ids.length; i++) {
			ImageView button = new ImageView(mContext);
			button.setBackgroundResource(ids[i]);
			// The filter constant rides on the view's tag and is read back by the shared click
			// handler.
			button.setTag(Integer.valueOf(filterids[i]));
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					mAction.applyFilter((Integer) arg0.getTag());
				}
			});

			filterList.addView(button);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(nSize,
					nSize);
			lp.leftMargin = nSize / 10;
			lp.rightMargin = nSize / 10;
			button.setLayoutParams(lp);
		}
	}
}
