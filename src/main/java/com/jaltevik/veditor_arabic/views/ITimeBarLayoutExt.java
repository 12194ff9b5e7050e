/*
 * Contract for time bar layout metrics: preferred and bar heights, time and progress offsets,
 * progress margins, and info bounds, derived from integers and rectangles.
 */
package com.jaltevik.veditor_arabic.views;

import android.graphics.Rect;
import android.view.View;

interface ITimeBarLayoutExt{
    public void init(int i, int j);

    public int getPreferredHeight(int i, Rect rect);

    public int getBarHeight(int i, Rect rect);

    public int getTimeOffset();

    public int getProgressOffset(Rect rect);

    public Rect getInfoBounds(View view, Rect rect);

    public int getProgressMargin(int i);
}
