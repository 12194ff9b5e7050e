/*
 * Contract for a time bar's secondary progress: initialise it, set it against a rectangle and an
 * integer, and draw it.
 */
package com.jaltevik.veditor_arabic.views;

import android.graphics.Canvas;
import android.graphics.Rect;

interface ITimeBarSecondaryProgressExt{
    public void init();

    public void setSecondaryProgress(Rect rect, int i);

    public void draw(Canvas canvas, Rect rect);
}
