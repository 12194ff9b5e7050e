/*
 * Supplies a ViewPager with pages of font previews: the font list is cut into fixed-size pages,
 * and each page is a FontListFragment that gets its page number, first font index, font count,
 * cell size and type through a Bundle, plus the one shared FontNames object.
 */
package com.jaltevik.veditor_arabic.adapters;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jaltevik.veditor_arabic.data.FontNames;
import com.jaltevik.veditor_arabic.fragment.FontListFragment;
import com.jaltevik.veditor_arabic.global.GlobalConstants;

public class FontListAdapter extends FragmentStatePagerAdapter {

	private FontNames fontdata;
	private int imagesPerPage = 0;
	private int itemHeight = 0;
	private int itemtype = 0;
	/**
	 * Static, so every FontListAdapter shares it; the constructor or setPageCount on any instance
	 * changes getCount for all of them.
	 */
	public static int pageCount = 0;
	private int fontCount = 0;

	public FontListAdapter(FragmentManager fm, int pageCnt, int imagesPerPageCnt, int totalImagesCnt, int imageSize, FontNames fontData, int fontType) {
		super(fm);
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		pageCount = pageCnt;
		imagesPerPage = imagesPerPageCnt;
		fontCount = totalImagesCnt;
		itemHeight = imageSize;
		fontdata = fontData;
		itemtype = fontType;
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
		// Pages are contiguous: page p starts at font imagesPerPage * p.
		args.putInt(GlobalConstants.BUNDLE_FIRSTIMAGE, imagesPerPage * position);
		imageCount = imagesPerPage;
		// Only the last page can be short: with 23 fonts, 10 per page and 3 pages, page 2 starts
		// at 20 and gets 23 % 10 = 3, while with 20 fonts the remainder is 0 and it keeps the full
		// 10; imagesPerPage must be nonzero for the modulo.
		if (position == (pageCount - 1)) {
			int ic = (fontCount % imagesPerPage);
			if (ic > 0)
				imageCount = ic;
		}
		args.putInt(GlobalConstants.BUNDLE_IMAGECOUNT, imageCount);
		args.putInt(GlobalConstants.BUNDLE_ITEMSIZE, itemHeight);
		args.putInt(GlobalConstants.BUNDLE_ITEMTYPE, itemtype);
		FontListFragment fragment = new FontListFragment();
		fragment.setArguments(args);
		fragment.setFontData(fontdata);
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
