/*
 * Shows a strip of thumbnails sampled across a video and turns touches on the strip into a
 * playback position. setVideoFile builds one bitmap of evenly spaced frames, sized from the view's
 * current width, so it needs a laid-out view and an action already set. onDraw paints that bitmap.
 * Each touch maps its x offset to a time, moves the linked TimelineView marker and reports the
 * time to the VideoEditAction, so setTimelineView and setVideoEditAction must be called before
 * touches arrive.
 */
package com.jaltevik.veditor_arabic.views;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaltevik.veditor_arabic.FrameLoadAction;
import com.jaltevik.veditor_arabic.VideoEditAction;
import com.jaltevik.veditor_arabic.global.GlobalFunc;

import java.util.ArrayList;

public class VideoClipView extends ImageView implements FrameLoadAction {
	public final int CHANGEPOSITION = 1;
	
	String mVideoFileName;
	
	int FRAMECOUNT = 8;
	
	Bitmap mTimeBar;
	
	Context mContext;
	
	VideoEditAction mAction;
	
	int mDuration;
	
	int mCurPos = 0;
	
	private final Handler mHandler = new Handler();
	
	ArrayList<Runnable> mChangePosRunnable = new ArrayList<Runnable>();
	
	Object mChangePosObject = new Object();
	
	TimelineView mTimelineView;
	
	private boolean bRun = true;
	
	private boolean bLoad = false;
	
	public VideoClipView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		mContext = context;
		mTimeBar = null;
		mVideoFileName = "";
		
		setClickable(true);
	}
	
	public void setVideoFile(String filename)
	{
		try {
			mVideoFileName = filename;
			
			// The previous strip is recycled before a new one replaces it, so its pixel memory is
			// released at once.
			if (mTimeBar != null)
			{
				mTimeBar.recycle();
				mTimeBar = null;
			}
			
			mDuration = GlobalFunc.getDuration(mVideoFileName);
			// The tiles are square and split the width into FRAMECOUNT parts, so an 800 px view
			// gives 100x100 tiles in a strip 100 px high.
			int nImageHeight = getWidth() / FRAMECOUNT;
			int nImageWidth = nImageHeight;
			
			mTimeBar = Bitmap.createBitmap(getWidth(), nImageHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(mTimeBar);
			for (int i = 0; i < FRAMECOUNT; i++)
			{
				// Dividing before multiplying makes each sample time a multiple of mDuration /
				// FRAMECOUNT. For example, 10000 ms gives 0, 1250, ..., 8750 ms, and the last
				// frame of the video is never sampled.
				int nTimeInMs = mDuration / FRAMECOUNT * i;
				Bitmap bm = GlobalFunc.videoFrame(mVideoFileName, nTimeInMs, nImageWidth, nImageHeight, true);
				// A frame that fails to load leaves its tile empty instead of aborting the strip.
				if (bm != null) {
					canvas.drawBitmap(bm, nImageWidth * i, 0, null);
				}
			}		
			
			// This is reached only when every step above completed, because a caught exception
			// skips it.
			mAction.finishLoading();
			
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}catch (RuntimeException re) {
			System.out.println(re.getMessage());
       	}	
	}
	
	public void setTimelineView(TimelineView timelineView)
	{
		mTimelineView = timelineView;
	}
	
	public void setImageScrolling(ImageView imageView)
	{
		HorizontalScrollView hsv = new HorizontalScrollView(mContext);
		hsv.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
		
		LinearLayout full = new LinearLayout(mContext);
		full.setLayoutParams(new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
		full.addView(imageView);
		
		hsv.addView(full);
	}
	
	public void setVideoEditAction(VideoEditAction action)
	{
		mAction = action;
	}
	
   @SuppressLint("ClickableViewAccessibility")
@Override
   public boolean onTouchEvent(MotionEvent event) {	
	   // The touch x maps linearly to a time. For example, x = 200 on an 800 px strip of a 60000
	   // ms video gives 15000 ms, which updates the marker and then the action.
	   int nChangedPosition = (int)(mDuration * event.getX() / getWidth());
	   mCurPos = nChangedPosition;
	   mTimelineView.setCurPos(mCurPos);
	   mTimelineView.invalidate();
	   mAction.changePos(mCurPos);
	   return super.onTouchEvent(event);
   }
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (mTimeBar != null)
			canvas.drawBitmap(mTimeBar, 0, 0, null);
	}
		
	@Override
	public void requestFrameLoad() {
		bLoad = true;
	}
}
