/*
 * Draws a red vertical marker, 8 px wide, over this layout's children at the horizontal point that
 * matches the current position within the duration. Callers set the duration and position, then
 * invalidate the view to move the marker.
 */
package com.jaltevik.veditor_arabic.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class TimelineView extends LinearLayout{
	int mDuration;
	int mCurPos;
	Context mContext;
	
	final int TIMELINECOLOR = 0xffff0000;
	final int TIMELINEWIDTH = 4;
	
	public TimelineView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
	}
	
	public void setDuration(int nDuration)
	{
		mDuration = nDuration;
	}	
	
	public void setCurPos(int nCurPos) {
		mCurPos = nCurPos;
	} 
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first so the marker lands on top of them.
		super.dispatchDraw(canvas);
		
		if (mDuration > 0) {	
			int nWidth = getWidth();
			int nHeight = getHeight();
			
			// The position is scaled to the view width, and the cast to long keeps mCurPos *
			// nWidth from overflowing int. For example, 30000 of 60000 on 800 px gives x = 400.
			int xCur = (int)((long)mCurPos * nWidth / mDuration);
			
			Paint paint = new Paint();
			paint.setColor(TIMELINECOLOR);
			canvas.drawRect(xCur - TIMELINEWIDTH, 0, xCur + TIMELINEWIDTH, nHeight, paint);
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
