/*
 * Timeline block for an image or text clip. Its left margin and width in pixels stand for the
 * clip's start time and duration on a track mMaxWidth pixels wide spanning mDuration. Dragging the
 * left handle moves the start and keeps the right edge fixed; dragging the right handle changes
 * only the width. Each drag step calls reDraw, which applies the layout, writes start and duration
 * back into the clip, rescales the label text, and asks the VideoEditAction to redraw. The label
 * shows the clip's text, or a graphics label for image clips.
 */
package com.jaltevik.veditor_arabic.views;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.jaltevik.veditor_arabic.TextEditAction;
import com.jaltevik.veditor_arabic.VideoEditAction;
import com.jaltevik.veditor_arabic.clips.BaseClip;
import com.jaltevik.veditor_arabic.clips.TextClip;
import com.jaltevik.veditor_arabic.global.GlobalConstants;

public class ImageTextClipView extends LinearLayout implements TextEditAction {
	Context mContext;
	BaseClip mClip;

	float mLeftMargin;
	float mMaxWidth;
	float mMinWidth;
	float mCurWidth;
	/**
	 * Shared by both handles; it is set on press and cleared on release.
	 */
	boolean bDownFlag;
	/**
	 * Last raw X seen; it is updated on every event, so each move applies only the change since
	 * the previous event.
	 */
	float mBeforeX;
	VideoEditAction mAction;
	TextView mTextView;
	int mDuration;

	final int TEXTCOLOR = 0xff000000;
	int mTextMaxSize = 20;

	@SuppressLint("NewApi")
	public ImageTextClipView(Context context, BaseClip clip, int minwidth,
			int maxwidth, int duration, int textSize, VideoEditAction action) {
		super(context);
		mContext = context;
		mClip = clip;
		mDuration = duration;

		mMaxWidth = maxwidth;
		mMinWidth = minwidth;
		mAction = action;
		mTextMaxSize = textSize;
		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater
				.inflate(R.layout.layout_imagetextclip_timeline, this);

		ImageView btnLeft = (ImageView) root.findViewById(R.id.btn_left);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) btnLeft.getLayoutParams();
		// Each handle is one third of the minimum block width wide.
		lp.width = minwidth / 3;
		
		btnLeft.setLayoutParams(lp);
		btnLeft.setClickable(true);
		btnLeft.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					bDownFlag = true;
					break;
				case MotionEvent.ACTION_UP:
					bDownFlag = false;
					break;
				case MotionEvent.ACTION_MOVE:
					if (bDownFlag) {
						// Raw screen X is used so the delta isn't affected by the block itself
						// moving under the finger.
						float deltax = event.getRawX() - mBeforeX;
						float left = mLeftMargin + deltax;

						if (left < 0) {
							left = 0;
						}

						// Keeps the width at least mMinWidth; for example, margin 100, width 80
						// and minimum 30 cap left at 150, leaving width 30.
						if (left > mLeftMargin + mCurWidth - mMinWidth) {
							left = mLeftMargin + mCurWidth - mMinWidth;
						}

						// Adds what the margin lost to the width, so the right edge at mLeftMargin
						// + mCurWidth stays fixed.
						mCurWidth += mLeftMargin - left;
						mLeftMargin = left;
						reDraw();
					}
					break;
				}

				mBeforeX = event.getRawX();
				// Returning false lets the clickable handle's own touch handling run, which keeps
				// the rest of the gesture coming to this listener.
				return false;
			}
		});

		ImageView btnRight = (ImageView) root.findViewById(R.id.btn_right);
		RelativeLayout.LayoutParams lpRight = (RelativeLayout.LayoutParams) btnRight.getLayoutParams();
		lpRight.width = minwidth / 3;
		
		btnRight.setLayoutParams(lpRight);
		btnRight.setClickable(true);
		btnRight.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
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
						float deltax = event.getRawX() - mBeforeX;
						float width = mCurWidth + deltax;

						// Stops the right edge at the end of the track; for example, a track of
						// 1000 and margin 900 cap the width at 100.
						if (mLeftMargin + width > mMaxWidth) {
							width = mMaxWidth - mLeftMargin;
						}

						// Checked last, so the minimum width wins if it conflicts with the track
						// end.
						if (width < mMinWidth) {
							width = mMinWidth;
						}

						mCurWidth = width;
						reDraw();
					}
					break;
				}

				mBeforeX = event.getRawX();
				return false;
			}
		});

		mTextView = (TextView) root.findViewById(R.id.txt_content);

		// an image (graphics) clip, anything else is a text clip
		if (mClip.getClipType() == GlobalConstants.CLIPTYPE_IMAGE) {
			mTextView.setText(mContext.getText(R.string.timeline_graphics));

		} else {
			mTextView.setText(((TextClip) mClip).getText());
		}

		// Time to pixels; for example, a track of 1000 px, duration 20000 and start 5000 give a
		// margin of 250.
		mLeftMargin = mMaxWidth * (mClip.getStartTime()) / mDuration;
		mCurWidth = mMaxWidth * (mClip.getDuration()) / mDuration;
		mTextView.setTextAlignment(TEXT_ALIGNMENT_CENTER);
		// The label scales with the block's share of the track; for example, text size 20 and
		// width 250 of 1000 give 5 px.
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextMaxSize * mCurWidth / mMaxWidth);
	}

	public void reDraw() {
		// The cast needs this view to sit in a LinearLayout parent.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
		lp.leftMargin = (int) mLeftMargin;
		lp.width = (int) mCurWidth;

		setLayoutParams(lp);
		// Pixels back to time, truncated by the cast; for example, margin 250 on a 1000 px track
		// over 20000 gives 5000.
		mClip.setStartTime((int) (mDuration * mLeftMargin / mMaxWidth));
		mClip.setDuration((int) (mDuration * mCurWidth / mMaxWidth));
		mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextMaxSize * mCurWidth / mMaxWidth);
		mAction.reDrawView();
	}

	/**
	 * Makes the same layout and clip writes as reDraw, without rescaling the text or asking the
	 * action to redraw, and prints both values.
	 */
	public void startVideo() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
		lp.leftMargin = (int) mLeftMargin;
		lp.width = (int) mCurWidth;

		setLayoutParams(lp);
		mClip.setStartTime((int) (mDuration * mLeftMargin / mMaxWidth));
		System.out.println("StartTime"
				+ (int) (mDuration * mLeftMargin / mMaxWidth));
		mClip.setDuration((int) (mDuration * mCurWidth / mMaxWidth));
		System.out
				.println("Duration" + (int) (mDuration * mCurWidth / mMaxWidth));
	}

	@Override
	public void changeText(String text)
	{
		mTextView.setText(text);
	}
}
