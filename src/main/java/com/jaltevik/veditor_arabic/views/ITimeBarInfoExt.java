/*
 * Contract for a time bar's info text element: initialised with a scale, given text, updated from
 * a view and two rectangles, and drawn on a canvas.
 */
package com.jaltevik.veditor_arabic.views;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

interface ITimeBarInfoExt{
    	
	public void init(float scale);
	
	public void setInfo(String info);
	
	public void updateVisibleText(View view, Rect rect, Rect rect1);
	
	public void draw(Canvas canvas, Rect rect);
    }
