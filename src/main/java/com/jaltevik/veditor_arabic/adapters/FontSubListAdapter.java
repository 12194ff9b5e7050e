/*
 * Builds the cells of one font page: each cell is a TextView showing a sample text in one font
 * loaded from the app assets, and tapping it reports that font's global index to the hosting
 * activity through VideoEditAction.selectItem with CHANGETYPE_FONT.
 */
package com.jaltevik.veditor_arabic.adapters;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaltevik.veditor_arabic.VideoEditAction;
import com.jaltevik.veditor_arabic.VideoEditActivity;
import com.jaltevik.veditor_arabic.data.FontNames;
import com.jaltevik.veditor_arabic.global.GlobalConstants;

import java.io.File;

public class FontSubListAdapter extends BaseAdapter {
	private Context mContext;
	private int frameCount = 0;
	private int itemtype = 0;
	private int firstFramePosition;
	private int itemWidth = 0;
	private int itemHeight = 0;
	private VideoEditAction itemAdd;
	Dialog mDialog;
	VideoEditActivity obj;
	private FragmentActivity activity;
	private FontNames fontnames;

	public FontSubListAdapter(Context c, int fCount, int start, int size, int type, FontNames fontname) {
		mContext = c;
		frameCount = fCount;
		itemWidth = size;
		firstFramePosition = start;
		fontnames = fontname;
		itemtype = type;
		itemHeight = itemWidth;
		// The context must also implement VideoEditAction, or this cast throws ClassCastException.
		itemAdd = (VideoEditAction) c;
	}

	@Override
	public int getCount() {
		return frameCount;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int realPos;
		// position counts from the start of this page; adding the page's first index gives the
		// index into FontNames, e.g. cell 4 of a page starting at 20 is font 24.
		realPos = position + firstFramePosition;
		String fontName = fontnames.getFontNameWithIndex(realPos);
		TextView fontTxt;
		if (convertView == null) {
			fontTxt = new TextView(mContext);
			// New cells are itemHeight wide and half as tall; recycled cells keep the params they
			// were built with.
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					itemHeight, itemHeight / 2);
			fontTxt.setLayoutParams(param);
		} else {
			fontTxt = (TextView) convertView;
		}
		// Set on recycled views too, so a click reports this call's realPos and not the one the
		// view first showed.
		fontTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				itemAdd.selectItem(realPos, GlobalConstants.CHANGETYPE_FONT);
			}
		});

		// The typeface is read from the assets fonts folder on every call, so fontName must match
		// a file there.
		Typeface type = Typeface.createFromAsset(mContext.getAssets(),
				GlobalConstants.ASSETS_FONTS + File.separator + fontName);
		fontTxt.setTextSize(17);
		fontTxt.setTypeface(type);
		fontTxt.setText("Abc");
		return fontTxt;
	}

}
