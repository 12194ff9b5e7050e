/*
 * Lists the files in the app's fonts asset folder for selection by index. newInstance keeps one
 * shared object but rebuilds the static list on every call, so an index passed to
 * getFontNameWithIndex refers to the latest listing.
 */
package com.jaltevik.veditor_arabic.data;

import android.content.Context;

import com.jaltevik.veditor_arabic.global.GlobalConstants;
import com.jaltevik.veditor_arabic.global.GlobalFunc;

import java.util.ArrayList;

public class FontNames {

	private static FontNames instance;
	private static ArrayList<String> fontlists = new ArrayList<String>();
	
	private FontNames() {
		
	}
	
	private static void createFontList(Context context) {
		fontlists.clear();
		String[] fontfiles = GlobalFunc.listFilesFromAssets(context, GlobalConstants.ASSETS_FONTS);
		// A null listing leaves the list empty, so getFileCount returns 0.
		if(fontfiles != null) {
			for(int i = 0; i < fontfiles.length; i++) {
				fontlists.add(fontfiles[i]);
			}
		}
	}
	
	public static FontNames newInstance(Context context) {
		if(instance == null) {
			instance = new FontNames();
		}
		createFontList(context);
		return instance;
	}
	
	public String getFontNameWithIndex(int index) {
		return fontlists.get(index);
	}
	
	public int getFileCount() {
		return fontlists.size();
	}

}
