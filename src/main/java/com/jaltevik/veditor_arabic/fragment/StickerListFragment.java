/*
 * Builds one sticker grid page. Its adapter gets the count, first index, item size and type from
 * the arguments, plus the StickerNames set through setStickerData.
 */
package com.jaltevik.veditor_arabic.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.jaltevik.veditor_arabic.adapters.StickerSubListAdapter;
import com.jaltevik.veditor_arabic.data.StickerNames;
import com.jaltevik.veditor_arabic.global.GlobalConstants;

/**
 * One page of the sticker pager: a grid of the thumbs that StickerListAdapter's arguments give
 * this page.
 */
public class StickerListFragment extends Fragment {

	private StickerNames mStickerNames;

	/**
	 * Read in onCreateView, so it has to be set before the fragment's view is created.
	 */
	public void setStickerData(StickerNames stickerNames) {
		mStickerNames = stickerNames;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle args = getArguments();
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(GlobalConstants.STICKER_LIST_COLS);
		// This adapter takes the names before the type, the reverse of the font page's adapter.
		grid.setAdapter(new StickerSubListAdapter(getActivity(), args.getInt(GlobalConstants.BUNDLE_IMAGECOUNT),
				args.getInt(GlobalConstants.BUNDLE_FIRSTIMAGE), args.getInt(GlobalConstants.BUNDLE_ITEMSIZE),
				mStickerNames, args.getInt(GlobalConstants.BUNDLE_ITEMTYPE)));
		return grid;
	}
}
