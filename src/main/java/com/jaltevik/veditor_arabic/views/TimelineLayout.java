/*
 * Builds the editing timeline: a toggle button, a TimelineView for the video's duration, the video
 * clip strip, and a row with one view per overlay clip. Clip views are placed by scaling time to
 * pixels, so a clip's left margin is start·width/duration and its width is
 * duration·width/duration. The video strip is configured on a background thread after its first
 * layout pass, and the first entry of the activity's global clip list is linked to it for frame
 * loading. removeClip finds a clip's view by identity and removes it.
 */
package com.jaltevik.veditor_arabic.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaltevik.veditor_arabic.R;
import com.jaltevik.veditor_arabic.VideoEditAction;
import com.jaltevik.veditor_arabic.VideoEditActivity;
import com.jaltevik.veditor_arabic.clips.BaseClip;
import com.jaltevik.veditor_arabic.clips.TextClip;
import com.jaltevik.veditor_arabic.clips.VideoClip;
import com.jaltevik.veditor_arabic.global.GlobalConstants;
import com.jaltevik.veditor_arabic.global.GlobalFunc;

public class TimelineLayout extends LinearLayout
{
	public VideoClipView mVideoClipView;
	LinearLayout mClipListLayout;
	TimelineView mTimelineView;
	LinearLayout ll_thumbnailes;
	Context mContext;
	int mDuration;
	int mCurPos;
    VideoEditAction mAction;
    public ImageView mBtnTimeline;
    
	public TimelineLayout(Context context, String videoFileName, VideoEditAction action) 
    {
        super(context);
        
		mContext = context;
		mAction = action;
        
        // The video's duration becomes the divisor for every clip placement below.
        mDuration = GlobalFunc.getDuration(videoFileName);
        mCurPos = 0;

        View v = LayoutInflater.from(context).inflate(R.layout.layout_timeline, this);        

        // timeline button
        mBtnTimeline = (ImageView)v.findViewById(R.id.btn_timeline);
        mBtnTimeline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAction.showTimeline();
			}
		});

        // timeline view
        mTimelineView = (TimelineView)v.findViewById(R.id.timelineview_layout);
        mTimelineView.setDuration(mDuration);
        mTimelineView.setCurPos(mCurPos);
		
        // The listener removes itself at the first layout pass and does nothing else.
        mTimelineView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout()
			{
				mTimelineView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
        	
        });
        
        // video clip
        mVideoClipView = (VideoClipView) v.findViewById(R.id.videoclip);
        mClipListLayout = (LinearLayout)v.findViewById(R.id.cliplist_layout);

        LinearLayout.LayoutParams  param = (LayoutParams) mVideoClipView.getLayoutParams();
        // Edits the params object in place before the strip is first laid out.
        param.height = 100;

        // drawing video clip image : thread
        mVideoClipView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout()
			{
				mVideoClipView.getViewTreeObserver().removeOnGlobalLayoutListener(this);


		        // Setup runs on a new thread, and any exception inside it is caught and ignored.
		        new Thread(new Runnable()
				{
					@Override
					public void run() 
					{
						try
						{
							mVideoClipView.setVideoEditAction(action);
							mVideoClipView.setTimelineView(mTimelineView);
							mVideoClipView.setVideoFile(videoFileName);
							mVideoClipView.setImageScrolling(mVideoClipView);
							// The first entry of the global list is cast to VideoClip, so that
							// entry must be one.
							if(VideoEditActivity.gClipList.size() > 0)
							{
								((VideoClip)VideoEditActivity.gClipList.get(0)).setFrameLoadAction(mVideoClipView);
							}
						}catch(Exception e){};
					}
				
				}).start();
			}
        	
        });
        
    }

	/**
	 * Recomputes the duration that later addClip calls divide by, and reloads the strip.
	 */
	public void setVideoFileName(String videoFileName)
	{
        mDuration = GlobalFunc.getDuration(videoFileName);
        mTimelineView.setDuration(mDuration);
		mVideoClipView.setVideoFile(videoFileName);
	}
	
	/**
	 * Splits the parent height: the button gets h and the timeline gets the rest; 400 and 80 leave
	 * 320.
	 */
	public void setTopButtonHeight(int parentHeight, int h)
	{
		LinearLayout.LayoutParams paramBtn = (LinearLayout.LayoutParams)mBtnTimeline.getLayoutParams();
		paramBtn.height = h;
		mBtnTimeline.setLayoutParams(paramBtn);

		LinearLayout.LayoutParams paramTimeline = (LinearLayout.LayoutParams)mTimelineView.getLayoutParams();
		paramTimeline.height = parentHeight - h;
		mTimelineView.setLayoutParams(paramTimeline);
	}
	
	/**
	 * Places a clip view for explicit row height h and timeline width w. The minimum width is
	 * 1.5·h and the text size h/2, so h = 60 gives 90 and 30. It returns before building anything
	 * when h is 0 or the duration is not positive.
	 */
	public void addClip(BaseClip clip, int h, int w)
	{
		int minwidth = h*3/2;
		int textsize = h/2;
		
		if ((h == 0) || (mDuration <= 0))
		{
			return;
		}
		
		try
		{
			if(clip.getClipType() == GlobalConstants.CLIPTYPE_MUSIC)
			{
				MusicClipView clipView = new MusicClipView(mContext, clip, minwidth, w, mDuration, textsize, mAction);

				LinearLayout.LayoutParams paramView = new LinearLayout.LayoutParams(clip.getDuration()*w/mDuration, h);
				// The start is widened to long before multiplying; start 30000, w 1080 and
				// duration 120000 give a margin of 270.
				paramView.leftMargin = (int)(((long)clip.getStartTime()*w)/mDuration);
				// Pads a twelfth of the row height above and below; h = 60 gives 5 pixels each.
				clipView.setPadding(0, h/12, 0, h/12);

				mClipListLayout.addView(clipView, paramView);
			}else
			{
				// Every clip type except music uses ImageTextClipView; text clips also register
				// that view as their edit-text action.
				ImageTextClipView clipView = new ImageTextClipView(mContext, clip, minwidth, w, mDuration, textsize, mAction);

				LinearLayout.LayoutParams paramView = new LinearLayout.LayoutParams(clip.getDuration()*w/mDuration, h);
				paramView.leftMargin = (int)(((long)clip.getStartTime()*w)/mDuration);
				clipView.setPadding(0, h/12, 0, h/12);

				mClipListLayout.addView(clipView, paramView);
				if(clip.getClipType() == GlobalConstants.CLIPTYPE_TEXT)
				{
					TextClip textClip = (TextClip)clip;
					textClip.setEditTextAction(clipView);
				}
			}
		}catch(ArithmeticException e){};

	}
	
	/**
	 * Same placement as the explicit overload, but h is a quarter of the timeline's height and w
	 * its width. Before the timeline has been laid out, h is 0 and no view is added.
	 */
	public void addClip(BaseClip clip)
	{
        int h = mTimelineView.getHeight()/4;;
		int minwidth = h*3/2;
        int w =  mTimelineView.getWidth();
		int textsize = h/2;
		if ((h == 0) || (mDuration <= 0))
		{
			return;
		}
		
		try
		{
			if(clip.getClipType() == GlobalConstants.CLIPTYPE_MUSIC)
			{
				MusicClipView clipView = new MusicClipView(mContext, clip, minwidth, w, mDuration, textsize, mAction);

				LinearLayout.LayoutParams paramView = new LinearLayout.LayoutParams(clip.getDuration()*w/mDuration, h);
				paramView.leftMargin = (int)(((long)clip.getStartTime()*w)/mDuration);
				clipView.setPadding(0, h/12, 0, h/12);

				mClipListLayout.addView(clipView, paramView);
			}else
			{
				ImageTextClipView clipView = new ImageTextClipView(mContext, clip, minwidth, w, mDuration, textsize, mAction);

				LinearLayout.LayoutParams paramView = new LinearLayout.LayoutParams(clip.getDuration()*w/mDuration, h);
				paramView.leftMargin = (int)(((long)clip.getStartTime()*w)/mDuration);
				clipView.setPadding(0, h/12, 0, h/12);

				mClipListLayout.addView(clipView, paramView);
				if(clip.getClipType() == GlobalConstants.CLIPTYPE_TEXT)
				{
					TextClip textClip = (TextClip)clip;
					textClip.setEditTextAction(clipView);
				}
			}
		}catch(ArithmeticException e){};

	}
	
	/**
	 * Matches views by clip reference, removing only the first match and stopping at once, so the
	 * index shift after removal never matters; children of other types are skipped.
	 */
	public void removeClip(BaseClip clip)
	{
		for(int i=0; i<mClipListLayout.getChildCount(); i++)
		{
			if(mClipListLayout.getChildAt(i) instanceof ImageTextClipView)
			{
				ImageTextClipView clipView = (ImageTextClipView)mClipListLayout.getChildAt(i);
				if(clipView.mClip == clip)
				{
					mClipListLayout.removeViewAt(i);
					break;
				}
			}else if(mClipListLayout.getChildAt(i) instanceof MusicClipView)
			{
				MusicClipView clipView = (MusicClipView)mClipListLayout.getChildAt(i);
				if(clipView.mClip == clip)
				{
					mClipListLayout.removeViewAt(i);
					break;
				}
			}
		}
	}
}
