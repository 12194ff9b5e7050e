/*
 * Pages the sticker thumbnails for a ViewPager: each page is a StickerListFragment whose Bundle
 * names its page number, first sticker index, sticker count, cell size and type, and which shares
 * the one StickerNames object.
 */
package com.jaltevik.veditor_arabic.adapters;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jaltevik.veditor_arabic.data.StickerNames;
import com.jaltevik.veditor_arabic.fragment.StickerListFragment;
import com.jaltevik.veditor_arabic.global.GlobalConstants;

public class StickerListAdapter extends FragmentStatePagerAdapter {

	private StickerNames stickerdata;

	private int imagesPerPage = 0;
	private int itemHeight = 0;
	private int itemtype = 0;
	/**
	 * Unlike the static page count of FontListAdapter, this one belongs to each instance.
	 */
	private int pageCount = 0;
	private int stickerCount = 0;

	public StickerListAdapter(FragmentManager fm, int pageCnt, int imagesPerPageCnt, int totalImagesCnt, int imageSize, StickerNames stickerData, int stickerType) {
		super(fm);
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		pageCount = pageCnt;
		imagesPerPage = imagesPerPageCnt;
		stickerCount = totalImagesCnt;
		itemHeight = imageSize;
		stickerdata = stickerData;
		itemtype = stickerType;
	}

	@Override
	public int getCount() {
		return pageCount;
	}

	@Override
	public Fragment getItem(int position) {
		int imageCount;
		Bundle args = new Bundle();
		args.putInt(GlobalConstants.BUNDLE_NUMBER, position);
		args.putInt(GlobalConstants.BUNDLE_FIRSTIMAGE, imagesPerPage * position);
		imageCount = imagesPerPage;
		// Only the last page can hold fewer stickers: with 30 stickers, 12 per page and 3 pages,
		// page 2 starts at 24 and gets 30 % 12 = 6, and a zero remainder keeps the full page;
		// imagesPerPage must be nonzero for the modulo.
		if (position == (pageCount - 1)) {
			int ic = (stickerCount % imagesPerPage);
			if (ic > 0)
				imageCount = ic;
		}
		args.putInt(GlobalConstants.BUNDLE_IMAGECOUNT, imageCount);
		args.putInt(GlobalConstants.BUNDLE_ITEMSIZE, itemHeight);
		args.putInt(GlobalConstants.BUNDLE_ITEMTYPE, itemtype);
		StickerListFragment fragment = new StickerListFragment();
		fragment.setArguments(args);
		fragment.setStickerData(stickerdata);
		return fragment;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}
}
