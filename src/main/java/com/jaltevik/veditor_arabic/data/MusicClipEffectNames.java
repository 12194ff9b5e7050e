/*
 * Lists the file names in a given asset folder so they can be shown by index. Each newInstance
 * call builds a new object for the folder passed and replaces the static instance, so the list
 * belongs to the returned object, not to the class.
 */
package com.jaltevik.veditor_arabic.data;

import android.content.Context;

import com.jaltevik.veditor_arabic.global.GlobalFunc;

import java.util.ArrayList;

public class MusicClipEffectNames {
	
	private static MusicClipEffectNames instance;
	private ArrayList<String> cliplists = new ArrayList<String>();
	
	public static class StickerList {
		String stickerName;
		String thumbName;
	}
	
	private MusicClipEffectNames(Context context, String folderName) {	
		cliplists.clear();
		String[] clipfiles = GlobalFunc.listFilesFromAssets(context, folderName);
		// A null listing leaves the list empty, so getFileCount returns 0.
		if(clipfiles != null) {
			for(int i = 0; i < clipfiles.length; i++) {
				cliplists.add(clipfiles[i]);	
			}			
		}
	}
	
	/**
	 * Each call lists its own folder.
	 */
	public static MusicClipEffectNames newInstance(Context context, String folderName) {
		instance = new MusicClipEffectNames(context, folderName);
		return instance;
	}
	
	public String getClipNameWithIndex(int index) {
		return cliplists.get(index);
	}
	
	public int getFileCount() {
		return cliplists.size();
	}
}
