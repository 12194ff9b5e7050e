/*
 * The owner supplies what is drawn: setSoundFile gives the per-frame levels, and setParameters
 * gives the selection and the offset in frames, which are also pixel columns. Nothing here calls
 * invalidate, so new parameters appear on the next draw the owner triggers. The gesture detector
 * sees each touch first, and only events it does not consume become raw touch calls.
 */
package com.jaltevik.veditor_arabic.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.jaltevik.veditor_arabic.soundfile.CheapSoundFile;

/**
 * Draws a sound file's level per frame, one pixel column a frame, from the offset on; frames
 * between the start and end positions are drawn darker. Touches, flings and double taps go to the
 * listener, and every finished draw calls waveformDraw.
 */
public class WaveformView extends View {

	public interface WaveformListener {
		public void waveformDraw();
		public void waveformTouchStart(float x);
		public void waveformTouchMove(float x);
		public void waveformTouchEnd();
		public void waveformFling(float x);
		public void waveformDoubleTap();
	}

	private CheapSoundFile mSoundFile;
	/**
	 * The gesture and touch paths call this without a null check, so it must be set before touches
	 * arrive; only onDraw checks it.
	 */
	private WaveformListener mListener;
	private int mSelectionStart;
	private int mSelectionEnd;
	private int mOffset;
	private Paint mSelectedPaint;
	private Paint mUnselectedPaint;
	private GestureDetector mGestureDetector;

	public WaveformView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mSelectedPaint = new Paint();
		mSelectedPaint.setColor(0xff1b5e20);
		mUnselectedPaint = new Paint();
		mUnselectedPaint.setColor(0xff66bb6a);

		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
				mListener.waveformFling(vx);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				mListener.waveformDoubleTap();
				return true;
			}
		});
	}

	public void setListener(WaveformListener listener) {
		mListener = listener;
	}

	public void setSoundFile(CheapSoundFile soundFile) {
		mSoundFile = soundFile;
	}

	public int maxPos() {
		return mSoundFile.getNumFrames();
	}

	public int secondsToPixels(double seconds) {
		// At 8000 samples a second and 200 per frame, one second is 40 pixels. Adding 0.5 before
		// the cast rounds: 1.26 s gives 50.4 + 0.5, then 50.
		return (int)(seconds * mSoundFile.getSampleRate() / mSoundFile.getSamplesPerFrame() + 0.5);
	}

	public void setParameters(int start, int end, int offset) {
		mSelectionStart = start;
		mSelectionEnd = end;
		mOffset = offset;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mGestureDetector.onTouchEvent(event))
			return true;

		// The mask drops the pointer index. Pointer-down and pointer-up still differ from DOWN and
		// UP and reach no listener, yet every event is reported as handled.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mListener.waveformTouchStart(event.getX());
			break;
		case MotionEvent.ACTION_MOVE:
			mListener.waveformTouchMove(event.getX());
			break;
		case MotionEvent.ACTION_UP:
			mListener.waveformTouchEnd();
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mSoundFile != null) {
			int[] gains = mSoundFile.getFrameGains();
			int center = getHeight() / 2;
			for (int x = 0; x < getWidth() && mOffset + x < gains.length; x++) {
				int frame = mOffset + x;
				// Scales the 0..255 level to half the view height: gain 255 on a 200-pixel view
				// gives 100, a full-height line, and gain 0 gives a single point.
				int half = gains[frame] * center / 255;
				// The selection end is exclusive: frames start through end minus one use the
				// darker paint.
				Paint paint = (frame >= mSelectionStart && frame < mSelectionEnd) ? mSelectedPaint : mUnselectedPaint;
				canvas.drawLine(x, center - half, x, center + half, paint);
			}
		}

		if (mListener != null)
			mListener.waveformDraw();
	}
}
