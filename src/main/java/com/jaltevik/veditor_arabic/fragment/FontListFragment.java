/*
 * Builds one grid page. The count, first index, item size and type come from the fragment's
 * arguments, and the FontNames come from setFontData; FontSubListAdapter draws the cells. The
 * column count is the same constant the sticker pages use.
 */
package com.jaltevik.veditor_arabic.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.jaltevik.veditor_arabic.adapters.FontSubListAdapter;
import com.jaltevik.veditor_arabic.data.FontNames;
import com.jaltevik.veditor_arabic.global.GlobalConstants;

/**
 * One page of the font pager: a grid of the fonts that FontListAdapter's arguments give this page.
 */
public class FontListFragment extends Fragment {

	private FontNames mFontNames;

	/**
	 * Read in onCreateView, so it has to be set before the view is created to reach the grid's
	 * adapter.
	 */
	public void setFontData(FontNames fontNames) {
		mFontNames = fontNames;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keys missing from the arguments read as 0 through Bundle.getInt.
		Bundle args = getArguments();
		GridView grid = new GridView(getActivity());
		grid.setNumColumns(GlobalConstants.STICKER_LIST_COLS);
		grid.setAdapter(new FontSubListAdapter(getActivity(), args.getInt(GlobalConstants.BUNDLE_IMAGECOUNT),
				args.getInt(GlobalConstants.BUNDLE_FIRSTIMAGE), args.getInt(GlobalConstants.BUNDLE_ITEMSIZE),
				args.getInt(GlobalConstants.BUNDLE_ITEMTYPE), mFontNames));
		return grid;
	}
}
