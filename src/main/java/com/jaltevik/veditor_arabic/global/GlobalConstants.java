/*
 * Holds app-wide values: asset folder names, numeric ids for clip, add, change and filter kinds,
 * default text-clip styling and list layout numbers. It also holds a few mutable statics for
 * screen size, icon size and the working folder, which GlobalFunc.initGlobalConstants fills in at
 * startup.
 */
package com.jaltevik.veditor_arabic.global;

import android.graphics.Color;

public class GlobalConstants {
	public static final String PACKAGEPATH = "/data/data/com.jaltevik.veditor_arabic/";
	public static final String ASSETS_STICKER_STICKERS = "stickers/stickers";
	public static final String ASSETS_STICKER_THUMB = "stickers/thumbs";
	public static final String ASSETS_FONTS = "fonts";
	public static final String ASSETS_MUSICCLIPS = "musicclips";
	public static final String ASSETS_SOUNDEFFECTS = "soundeffects";
	/**
	 * Built by plain concatenation, so it depends on PACKAGEPATH keeping its trailing slash.
	 */
	public static final String WATERMARKPATH = PACKAGEPATH+"logo_bg.png";
	
	/**
	 * Clip kind ids; each must stay distinct from the others in this group.
	 */
	public static final int CLIPTYPE_VIDEO = 1;
	public static final int CLIPTYPE_IMAGE = 2;
	public static final int CLIPTYPE_MUSIC = 3;
	public static final int CLIPTYPE_TEXT = 4;
	
	public static final int DEFAULT_SCREEN_WIDTH = 1080;
	public static final int DEFAULT_SCREEN_HEIGHT = 1920;
	/**
	 * Not final, so other code may change these pixel sizes at run time.
	 */
	public static int WATERMARK_WIDTH = 392;
	public static int WATERMARK_HEIGHT = 300;
	public static int LOGOBG_WIDTH = 540;
	public static int LOGOBG_HEIGHT = 314;
	/**
	 * Start as 1080 x 1920 and are overwritten with the real display size by
	 * GlobalFunc.initGlobalConstants; code that runs before that call sees these defaults.
	 */
	public static int SCREEN_WIDTH = DEFAULT_SCREEN_WIDTH;
	public static int SCREEN_HEIGHT	= DEFAULT_SCREEN_HEIGHT;
	/**
	 * initGlobalConstants sets both to SCREEN_WIDTH/15, so the icons stay square, for example 72 x
	 * 72 on a 1080-pixel-wide display.
	 */
	public static int CLIP_CONTROL_ICON_WIDTH = 50;
	public static int CLIP_CONTROL_ICON_HEIGHT = 50;
	/**
	 * Empty until initGlobalConstants runs. GlobalFunc's file-name helpers prepend it, so a path
	 * built earlier starts with a bare separator.
	 */
	public static String gBaseFolderPath = "";
	
	//media item path key
	public static final String KEY_MEDIA_ITEM_PATH = "media-item-path";
	
	//bundle data
	public static final String BUNDLE_ITEMTYPE = "itemType";
	public static final String BUNDLE_ITEMSIZE = "itemSize";
	public static final String BUNDLE_NUMBER = "number";
	public static final String BUNDLE_IMAGECOUNT = "imageCount";
	public static final String BUNDLE_FIRSTIMAGE = "firstImage";
	
	//add clip type
	public static final int ADDTYPE_STICKER = 11;
	public static final int ADDTYPE_MUSICCLIP = 12;
	public static final int ADDTYPE_PLAYMUSICCLIP = 14;
	public static final int ADDTYPE_SOUNDEFFECT = 15;
	public static final int ADDTYPE_PLAYSOUNDEFFECT = 16;
	
	//change clip attributes type
	public static final int CHANGETYPE_FONT = 31;
	
	//music clip dialog close type
	public static final int TYPE_MUSICCLIPDIALOG_CLOSE = 20;
	
	//image filters
	public static final int FILTER_NONE = 0;
	/**
	 * Filter ids are not contiguous (0, 1, 2, then 9 to 11), so compare against the constants
	 * rather than treating them as a range.
	 */
	public static final int FILTER_WHITEANDBLACK = 1;
	public static final int FILTER_MIRROR = 2;
	public static final int FILTER_FLIP = 9;
	public static final int FILTER_NEGATE = 10;
	public static final int FILTER_EDGEDETECT = 11;
	
	//text clip default font type
	public static final int DEFAULT_TEXT_FONTSIZE = 20;
	public static final int DEFAULT_TEXT_MINFONTSIZE = 30;
	public static final String DEFAULT_TEXT_FONTNAME = "Insan-Regular.ttf";
	public static final int DEFAULT_TEXT_COLOR = Color.WHITE;
	/**
	 * The alpha byte is zero, so the default text background is fully transparent.
	 */
	public static final int DEFAULT_TEXT_BGCOLOR = 0x00000000;
	public static final float DEFAULT_TEXT_COLOR_BRIGHTNESS = 1f;
	public static final float DEFAULT_TEXT_BGCOLOR_BRIGHTNESS = 1f;
	public static final float DEFAULT_TEXT_REFLECTION = 0f;
	public static final int DEFAULT_TEXT_ANGLE = 0;
	public static final float DEFAULT_TEXT_OPACITY = 1f;
	
	//custom view ui constants
	public static final float FONTNAME_LIST_GAP = 0.85f;
	public static final float STICKER_LIST_GAP = 0.6f;
	public static final int STICKER_LIST_COLS = 3;
	public static final int STICKER_LIST_ROWS = 2;
}
