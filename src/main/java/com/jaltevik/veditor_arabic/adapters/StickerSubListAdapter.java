/*
 * Builds the square cells of one sticker page: each cell is an ImageView showing a thumbnail
 * decoded from the sticker thumbnail assets, and tapping it sends that sticker's global index to
 * the hosting activity through VideoEditAction.selectItem with ADDTYPE_STICKER.
 */
package com.jaltevik.veditor_arabic.adapters;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jaltevik.veditor_arabic.VideoEditAction;
import com.jaltevik.veditor_arabic.VideoEditActivity;
import com.jaltevik.veditor_arabic.data.StickerNames;
import com.jaltevik.veditor_arabic.global.GlobalConstants;
import com.jaltevik.veditor_arabic.global.GlobalFunc;

import java.io.File;
import java.util.Date;

public class StickerSubListAdapter extends BaseAdapter {
	private Context context;
	private int frameCount = 0;
	private int itemtype = 0;
	private int firstFramePosition;
	private int itemWidth = 0;
	private int itemHeight = 0;
	private VideoEditAction itemAdd;
	Dialog mDialog;
	VideoEditActivity object;
	private FragmentActivity activity;
	private StickerNames stickernames;

	public StickerSubListAdapter(Context c, int fCount, int start, int size,
			StickerNames thumbnailnames, int type) {
		context = c;
		frameCount = fCount;
		itemWidth = size;
		firstFramePosition = start;
		stickernames = thumbnailnames;
		itemtype = type;
		itemHeight = itemWidth;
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

	/**
	 * Parses time_sec as epoch milliseconds and formats it in the local time zone as
	 * year/month/day hour:minute, undoing the Date offsets (year + 1900, zero-based month + 1)
	 * with no zero padding, so minute 5 prints as 5; a non-numeric string throws
	 * NumberFormatException.
	 */
	private String getDateFromMilliSec(String time_sec) {
		Date d = new Date();
		d.setTime(Long.valueOf(time_sec));
		String date_time = (d.getYear() + 1900) + "/" + (d.getMonth() + 1)
				+ "/" + (d.getDate()) + " " + (d.getHours()) + ":"
				+ (d.getMinutes());
		return date_time;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int realPos;
		// Page-local position plus the page's first index gives the index into StickerNames, e.g.
		// cell 2 of a page starting at 24 is sticker 26.
		realPos = position + firstFramePosition;
		String thumbName = stickernames.getThumbNameWithIndex(realPos);
		ImageView btnSticker;
		if (convertView == null) {
			btnSticker = new ImageView(context);
			btnSticker.setLayoutParams(new AbsListView.LayoutParams(itemHeight,
					itemHeight));
		} else {
			btnSticker = (ImageView) convertView;
		}
		// Set again on recycled views so the click reports the current realPos.
		btnSticker.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				itemAdd.selectItem(realPos, GlobalConstants.ADDTYPE_STICKER);
			}
		});
		// The thumbnail is requested at itemHeight by itemHeight, matching the square cell size.
		btnSticker.setImageBitmap(GlobalFunc.getBitmapFromAsset(context,
				GlobalConstants.ASSETS_STICKER_THUMB + File.separator + thumbName, itemHeight,
				itemHeight));
		return btnSticker;
	}

}
