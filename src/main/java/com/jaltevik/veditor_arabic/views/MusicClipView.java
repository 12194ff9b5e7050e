/*
 * Shows one music clip as a bar on the editing timeline, with the bar's left margin and width
 * proportional to the clip's start time and duration over the whole video, and a waveform of the
 * clip's audio inside it. Dragging the left or right tab changes the margin or the width in
 * pixels. reDraw then writes those values back to the clip in time units, snaps the pixels to the
 * stored values and asks the edit action to redraw. The sound file is decoded on a background
 * thread and handed to the waveform on the main thread through a Handler. Drags and flings on the
 * waveform move a horizontal offset, which updateDisplay eases or decelerates step by step on each
 * waveform draw.
 */
package com.jaltevik.veditor_arabic.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltevik.veditor_arabic.R;
import com.jaltevik.veditor_arabic.VideoEditAction;
import com.jaltevik.veditor_arabic.VideoEditActivity;
import com.jaltevik.veditor_arabic.clips.BaseClip;
import com.jaltevik.veditor_arabic.clips.MusicClip;
import com.jaltevik.veditor_arabic.soundfile.CheapSoundFile;

public class MusicClipView extends LinearLayout implements WaveformView.WaveformListener
{
    Context mContext;
    MusicClip mClip;
    /**
     * Length of the whole video in the same units as the clip's start time and duration; it is the
     * divisor in every pixel/time conversion here.
     */
    int mDuration;
	/**
	 * Narrowest width either tab drag may leave; each tab is drawn one third of this wide.
	 */
	float mMinWidth;
	/**
	 * Pixel width that stands for the whole duration; the right tab keeps margin plus width within
	 * it.
	 */
	float mMaxWidth;
    float mCurWidth;
    /**
     * Pixel offset of the clip start; together with mCurWidth it mirrors the clip's start time and
     * duration.
     */
    float mLeftMargin;
    VideoEditAction mAction;
    final int TEXTCOLOR = Color.BLACK;
    int mTextMaxSize = 20;
    TextView mTextViewContent;
    TextView mTextViewDescription;
    WaveformView mWaveformView;

    // touch state for the left/right resize tabs
    boolean bDownFlag;
    /**
     * Raw screen X of the previous event from either tab, so each MOVE applies only the distance
     * moved since then; both tabs also share bDownFlag.
     */
    float mBeforeX;

    // member variables for waveform view
    private CheapSoundFile mSoundFile;
    /**
     * Waveform pixel positions passed to setParameters; resetPositions sets them to 0 and 15
     * seconds.
     */
    private int mStartPos;
    private int mEndPos;
    private boolean mStartVisible;
    private boolean mEndVisible;

    /**
     * Current horizontal scroll of the waveform in pixels; updateDisplay eases it toward
     * mOffsetGoal or advances it by the decaying mFlingVelocity.
     */
    private int mOffset;
    private int mOffsetGoal;
    private int mFlingVelocity;
    private int mPlayStartMsec;
    private int mPlayEndMsec;
    private int mPlayStartOffset;
    /**
     * While true, updateDisplay leaves mOffset alone because waveformTouchMove sets it directly.
     */
    private boolean mTouchDragging;
    private float mTouchStart;
    private int mTouchInitialOffset;
    private int mTouchInitialStartPos;
    private int mTouchInitialEndPos;
    private long mWaveformTouchStartMsec;

    private int mWidth;
    /**
     * Largest waveform pixel position, read after the sound file loads; trap and the fling clamp
     * keep the offset within it.
     */
    private int mMaxPos;
    private int mLastDisplayedStartPos;
    private int mLastDisplayedEndPos;
    /**
     * Created on the constructing thread, so runnables posted to it run there rather than on the
     * decoder thread.
     */
    private Handler mHandler;
    
	@SuppressLint("NewApi")
	public MusicClipView(Context context, BaseClip clip, int minwidth, int maxwidth, int duration, int textMaxSize, VideoEditAction action) 
    {
		super(context);
		
        mContext = context;
        mClip = (MusicClip)clip;
		mDuration = duration;
		mMaxWidth = maxwidth;
		mMinWidth = minwidth;
		mAction = action;
		mTextMaxSize = textMaxSize;
		mSoundFile = null;
        mHandler = new Handler();
		
		// Inflating with this as the root attaches the layout's views directly to this view.
		View v = LayoutInflater.from(context).inflate(R.layout.layout_musicclip_timeline, this);

		// left margin tab
        final ImageView btnLeft = (ImageView)v.findViewById(R.id.btn_left);
        RelativeLayout.LayoutParams paramLeft = (RelativeLayout.LayoutParams) btnLeft.getLayoutParams();
        // One third of the minimum width, so both tabs fit inside even the narrowest clip.
        paramLeft.width = minwidth / 3;
        btnLeft.setLayoutParams(paramLeft);
		btnLeft.setClickable(true);
		btnLeft.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Masking drops the pointer index bits so only the action code is compared.
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					bDownFlag = true;
					break;
				case MotionEvent.ACTION_UP:
					bDownFlag = false;
					break;
				case MotionEvent.ACTION_MOVE:
					if (bDownFlag) {
						// Raw screen coordinates are used because this view moves and resizes
						// during the drag, so view-relative X would shift under the finger.
						float dX = event.getRawX()
								- mBeforeX;

						float newLeftMargin = mLeftMargin + dX;
						if (newLeftMargin < 0)
						{
	                        newLeftMargin = 0;
						}
						// Keeps the right edge fixed while holding the width at least mMinWidth;
						// e.g. margin 100, width 200, min 60 caps the new margin at 240.
						if (newLeftMargin > (mLeftMargin + mCurWidth - mMinWidth))
						{
							newLeftMargin = mLeftMargin + mCurWidth - mMinWidth;
						}

						// Width changes by the opposite of the margin change so the right edge
						// stays put; moving the margin from 100 to 90 adds 10 to the width.
						mCurWidth += mLeftMargin - newLeftMargin;
						mLeftMargin = newLeftMargin;

						reDraw();
					}

					break;
				case MotionEvent.ACTION_OUTSIDE:
					break;
				}

				// Updated on every event, including DOWN, so the first MOVE measures from the
				// touch point.
				mBeforeX = event.getRawX();

				// Returning false lets the clickable ImageView's own touch handling consume the
				// event, which keeps the later MOVE and UP events arriving here.
				return false;
			}
		});

		final ImageView btnRight = (ImageView)v.findViewById(R.id.btn_right);
        RelativeLayout.LayoutParams paramRight = (RelativeLayout.LayoutParams) btnRight.getLayoutParams();
        paramRight.width = minwidth / 3;
        btnRight.setLayoutParams(paramRight);
		btnRight.setClickable(true);
		btnRight.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					Log.e("DOWN", "event.getX()=" + event.getX());
					bDownFlag = true;
					break;
				case MotionEvent.ACTION_UP:
					bDownFlag = false;
					break;
				case MotionEvent.ACTION_MOVE:
					if (bDownFlag) {
						float dX = event.getRawX()
								- mBeforeX;

						float newWidth = mCurWidth + dX;
						// The right edge is clamped to mMaxWidth first and the minimum width is
						// applied last, so the minimum wins when the two conflict.
						if ((mLeftMargin + newWidth) > mMaxWidth)
						{
                            newWidth = mMaxWidth - mLeftMargin;
						}
                        if (newWidth < mMinWidth)
                        {
                            newWidth = mMinWidth;
                        }

                        mCurWidth = newWidth;
                        reDraw();
					}

					break;
				case MotionEvent.ACTION_OUTSIDE:
					break;
				}

				mBeforeX = event.getRawX();

				return false;
			}
		});

		mTextViewContent  = (TextView) v.findViewById(R.id.txt_content);
		mTextViewContent.setText(mContext.getText(R.string.timeline_musicclip));
		// Initial pixels come from the clip; e.g. max width 1000, start 3000 and duration 12000
		// give a margin of 250.
		mLeftMargin =  (mMaxWidth* mClip.getStartTime())/mDuration;
		mCurWidth =  (mMaxWidth* mClip.getDuration())/mDuration;
		mTextViewContent.setTextAlignment(View.TEXT_ALIGNMENT_GRAVITY);
        // The text scales with the clip's share of the full width, e.g. max 20
        // at 500/1000 gives 10 px; the description uses two thirds of that.
        mTextViewContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextMaxSize* mCurWidth / mMaxWidth);

		mTextViewDescription  = (TextView) v.findViewById(R.id.txt_description);
		mTextViewDescription.setText(mContext.getText(R.string.timeline_musicclip_desc));
		mTextViewDescription.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        mTextViewDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextMaxSize* mCurWidth / mMaxWidth / 3 * 2 );

        mWaveformView = (WaveformView) v.findViewById(R.id.waveform);
        mWaveformView.setListener(this);

        if (mSoundFile != null) {
            mWaveformView.setSoundFile(mSoundFile);
        }

        {
            // Decoding runs off the UI thread; if create returns null or throws, run returns early
            // and the waveform never receives a sound file.
            new Thread() {
                public void run() {
                    try {
                        mSoundFile = CheapSoundFile.create(mClip.getMusicFile(), null);

                        if (mSoundFile == null) {
                            String name = mClip.getMusicFile().toLowerCase();
                            String[] components = name.split("\\.");
                            if (components.length < 2) {
                                String err = getResources().getString(R.string.no_extension_error);
                                return;
                            }
                            String err = getResources().getString(R.string.bad_extension_error);
                            err += " " + components[components.length - 1];
                            return;
                        }
                    } catch (Exception e) {
                        return;
                    }
                    
                    Runnable runnable = new Runnable() {
                        public void run() {
                            // Update the page
                            finishOpeningSoundFile();
                        }
                    };
                    // Posting makes finishOpeningSoundFile touch the views on the Handler's
                    // thread.
                    mHandler.post(runnable);
                }
            }.start();
            
        }

	}

    /**
     * Stores the pixel geometry on the clip as whole time units, then recomputes the pixels from
     * the stored values so the bar matches the clip. With a duration of 7 and a max width of 1000,
     * a margin of 500 becomes start 3 and snaps back to about 428.6. The layout params it then
     * changes are the LinearLayout params TimelineLayout adds this view with.
     */
    public void reDraw()
	{
		mClip.setStartTime((int)(mDuration*mLeftMargin/mMaxWidth));
		mClip.setDuration((int)(mDuration*mCurWidth/mMaxWidth));

		mLeftMargin =  (mMaxWidth* mClip.getStartTime())/mDuration;
		mCurWidth =  (mMaxWidth* mClip.getDuration())/mDuration;

		LinearLayout.LayoutParams paramView = (LinearLayout.LayoutParams) MusicClipView.this.getLayoutParams();
		paramView.leftMargin = (int)mLeftMargin;
		paramView.width = (int)mCurWidth;
		MusicClipView.this.setLayoutParams(paramView);
        mTextViewContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextMaxSize* mCurWidth / mMaxWidth);
        mTextViewDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextMaxSize* mCurWidth / mMaxWidth / 3 * 2 );

		mAction.reDrawView();		
	}

    /**
     * Gives the decoded file to the waveform and resets all scroll and fling state to zero before
     * the first display.
     */
    private void finishOpeningSoundFile() {
        mWaveformView.setSoundFile(mSoundFile);
        mMaxPos = mWaveformView.maxPos();
        mLastDisplayedStartPos = -1;
        mLastDisplayedEndPos = -1;


        mTouchDragging = false;

        mOffset = 0;
        mOffsetGoal = 0;
        mFlingVelocity = 0;

        resetPositions();
        // Clamps the 15-second end position so a shorter sound does not end past the waveform.
        if (mEndPos > mMaxPos)
            mEndPos = mMaxPos;

        updateDisplay();
    }
    
    /**
     * Converts 0 and 15 seconds to pixels using the waveform's own scale.
     */
    private void resetPositions() 
    {
        mStartPos = mWaveformView.secondsToPixels(0.0);
        mEndPos = mWaveformView.secondsToPixels(15.0);
    }

    //
    // WaveformListener
    //

    /**
     * Every time we get a message that our waveform drew, see if we need to
     * animate and trigger another redraw.
     */
    public void waveformDraw() {
        // Caches the measured width for the fling clamp. Each updateDisplay invalidates the
        // waveform, whose next draw calls back here, so the animation keeps running until the
        // offset reaches its goal and the fling stops.
        mWidth = mWaveformView.getMeasuredWidth();
        if (mOffsetGoal != mOffset)
            updateDisplay();
        else if (mFlingVelocity != 0) {
            updateDisplay();
        }
    }

    /**
     * Called when the user starts a drag.
     */
    public void waveformTouchStart(float x) {
    	mTouchDragging = true;
        mTouchStart = x;
        mTouchInitialOffset = mOffset;
        mFlingVelocity = 0;
        mWaveformTouchStartMsec = System.currentTimeMillis();
    }

    /**
     * Called when the user drags the waveform.
     */
    public void waveformTouchMove(float x) {
        // Dragging left (smaller x) raises the offset, scrolling the waveform with the finger;
        // trap keeps the offset in range.
        mOffset = trap((int)(mTouchInitialOffset + (mTouchStart - x)));
        updateDisplay();
    }

    /**
     * Called when the drag is finished.
     */
    public void waveformTouchEnd() {
        mTouchDragging = false;
        // Setting the goal to the current offset leaves nothing for the easing branch to animate
        // after the drag.
        mOffsetGoal = mOffset;
    }

    /**
     * Called when the user tells us that he wants to fling.
     */
    public void waveformFling(float vx) {
        mTouchDragging = false;
        mOffsetGoal = mOffset;
        // The velocity is negated so a fling scrolls in the same direction as a drag.
        mFlingVelocity = (int)(-vx);
        updateDisplay();
    }

    /**
     * Called from various touch events and redraws, so synchronize.
     */
    synchronized private void updateDisplay() {

        if (!mTouchDragging) {
            int offsetDelta;

            if (mFlingVelocity != 0) {
                // Each step moves by a thirtieth of the velocity, which then shrinks by 80 until
                // it is within ±80 and drops to 0; starting at 300, the steps are 10, 7, 4 and 2.
                offsetDelta = mFlingVelocity / 30;
                if (mFlingVelocity > 80) {
                    mFlingVelocity -= 80;
                } else if (mFlingVelocity < -80) {
                    mFlingVelocity += 80;
                } else {
                    mFlingVelocity = 0;
                }

                mOffset += offsetDelta;

                // Stops the fling when the waveform centre would pass mMaxPos or the offset would
                // go below 0; the second check also catches a negative result from the first.
                if (mOffset + (mWidth / 2) > mMaxPos) {
                    mOffset = mMaxPos - (mWidth / 2);
                    mFlingVelocity = 0;
                }
                if (mOffset < 0) {
                    mOffset = 0;
                    mFlingVelocity = 0;
                }
                // The goal follows the offset so the easing branch does not pull it back once the
                // fling ends.
                mOffsetGoal = mOffset;
            } else {
                offsetDelta = mOffsetGoal - mOffset;

                // Moves a tenth of the remaining distance while more than 10 pixels away, then
                // single pixels; from 55 away the steps are 5, 5, 4, … down to the last few of 1.
                if (offsetDelta > 10)
                    offsetDelta = offsetDelta / 10;
                else if (offsetDelta > 0)
                    offsetDelta = 1;
                else if (offsetDelta < -10)
                    offsetDelta = offsetDelta / 10;
                else if (offsetDelta < 0)
                    offsetDelta = -1;
                else
                    offsetDelta = 0;

                mOffset += offsetDelta;
            }
        }

        // Positions are pushed on every call, even with no movement, and invalidate schedules the
        // draw that calls waveformDraw again.
        mWaveformView.setParameters(mStartPos, mEndPos, mOffset);
        mWaveformView.invalidate();

    }

    
    /**
     * Clamps a scroll position to the range 0 to mMaxPos.
     */
    private int trap(int pos) {
        if (pos < 0)
            return 0;
        if (pos > mMaxPos)
            return mMaxPos;
        return pos;
    }

	/**
	 * Opens the music edit layout when the view is double tapped
	 */
	@Override
	public void waveformDoubleTap() {
		((VideoEditActivity)mContext).showEditMusicLayout(mClip);
	}
}
