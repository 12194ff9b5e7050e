/*
 * Derives font size limits from the device's screen size class and display density, and chooses a
 * starting font size between them. MaximumFontSize and MinimumFontSize each read the size-class
 * bits of the screen layout and the density to pick a fixed number. AppropriateFontSize calls
 * both, takes the midpoint, and then lets an integer saved under "Font_Size" in the default shared
 * preferences replace it. The class also keeps a process-wide static list of strings.
 */
package com.jaltevik.veditor_arabic.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.util.ArrayList;

public class Utilities {

	/**
	 * Static and shared by every caller in the process; it starts empty.
	 */
	public static ArrayList<String> Participation_Link = new ArrayList<String>();

	// calculate the maximum font size depend on the screen size
	public static int MaximumFontSize(Context context) {
		// Stays 9 for small or undefined size classes, and for normal screens whose density is
		// none of the four listed.
		int nSize = 9;
		
		int nDensity = context.getResources().getDisplayMetrics().densityDpi;

		// Masking with SCREENLAYOUT_SIZE_MASK keeps only the size-class bits, so the other layout
		// flags don't affect the comparison.
		if ((context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			nSize = 55;
		} else if ((context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			nSize = 50;
		} else if ((context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			if (nDensity == DisplayMetrics.DENSITY_MEDIUM)
			{
				nSize = 15;
			}
			else if (nDensity == DisplayMetrics.DENSITY_HIGH)
			{
				nSize = 19;
			}
			else if (nDensity == DisplayMetrics.DENSITY_XHIGH)
			{
				nSize = 30;
			}
			else if (nDensity == DisplayMetrics.DENSITY_XXHIGH)
			{
				nSize = 25;
			}
		}

		return nSize;
	}

	// calculate the minimum font size depend on the screen size
	public static int MinimumFontSize(Context context) {
		// Stays 5 for small or undefined size classes.
		int nSize = 5;
		int nDensity = context.getResources().getDisplayMetrics().densityDpi;

		if ((context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			nSize = 30;
		} else if ((context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			nSize = 35;
		} else if ((context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			
			// Normal screens at a density other than the four listed below get 6.
			nSize = 6;

			if (nDensity == DisplayMetrics.DENSITY_MEDIUM)
			{
				nSize = 6;
			}
			else if (nDensity == DisplayMetrics.DENSITY_HIGH)
			{
				nSize = 7;
			}
			else if (nDensity == DisplayMetrics.DENSITY_XHIGH)
			{
				nSize = 15;
			}
			else if (nDensity == DisplayMetrics.DENSITY_XXHIGH)
			{
				nSize = 14;
			}
		}

		
		return nSize;
	}

	// calculate the font size for some types of the screen depend on the screen
	// size
	public static int AppropriateFontSize(Context context) {
		// Integer division rounds the half-range down; for example, a normal XHIGH screen gives 15
		// + (30 - 15) / 2 = 15 + 7 = 22.
		int nSize = MinimumFontSize(context) + (MaximumFontSize(context) - MinimumFontSize(context)) / 2;

		// load font size from the shared preferences
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		// A saved value replaces the midpoint as it is and isn't checked against the minimum or
		// maximum.
		nSize = sp.getInt("Font_Size", nSize);

		return nSize;
	}
}
