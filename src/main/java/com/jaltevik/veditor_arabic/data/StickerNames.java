/*
 * Builds the sticker catalogue from the thumbnail asset folder, pairing each thumbnail with the
 * name of its full sticker file. newInstance keeps one shared object and rebuilds the static list
 * on every call; the index getters read that list, so they reflect the most recent call.
 */
package com.jaltevik.veditor_arabic.data;

import android.content.Context;

import com.jaltevik.veditor_arabic.global.GlobalConstants;
import com.jaltevik.veditor_arabic.global.GlobalFunc;

import java.util.ArrayList;

public class StickerNames {
	
	private static StickerNames instance;
	private static ArrayList<StickerList> stickerlists = new ArrayList<StickerList>();
	
	public static class StickerList {
		String stickerName;
		String thumbName;
	}
	
	private StickerNames() {
		
	}
	
	private static void createStickerList(Context context) {	
		stickerlists.clear();
		String[] thumbfiles = GlobalFunc.listFilesFromAssets(context, GlobalConstants.ASSETS_STICKER_THUMB);
		if(thumbfiles != null) {
			for(int i = 0; i < thumbfiles.length; i++) {
				StickerList list = new StickerList();
				list.thumbName = thumbfiles[i];
				// The sticker name is the thumbnail name with every "thumb" replaced by "itemOrg",
				// so "thumb_01.png" becomes "itemOrg_01.png".
				list.stickerName = thumbfiles[i].replace("thumb", "itemOrg");
				stickerlists.add(list);
			}			
		}
	}
	
	public static StickerNames newInstance(Context context) {
		if(instance == null) {
			instance = new StickerNames();
		}
		createStickerList(context);
		return instance;
	}
	
	public String getThumbNameWithIndex(int index) {
		return stickerlists.get(index).thumbName;
	}
	
	public String getStickersNameWithIndex(int index) {
		return stickerlists.get(index).stickerName;
	}
	
	public int getFileCount() {
		return stickerlists.size();
	}

}
