package com.jaltevik.veditor_arabic.clips;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.jaltevik.veditor_arabic.global.GlobalConstants;
import com.jaltevik.veditor_arabic.global.GlobalFunc;

public class MusicClip extends BaseClip {
	//////////// Necessary things of MusicClip
	/**
	 * Music file name
	 */
	private String mMusicFileName;
	/**
	 * The volume
	 */
	private int mVolume;
	/**
	 * Fade in duration
	 */
	private int mFadeIn;
	/**
	 * Fade out duration
	 */
	private int mFadeOut;
	/**
	 * Max duration of one music file
	 */
	private int mMaxDuration;
	
	private Bitmap mCurFrame;

	//////////// Methods of MusicClip
	public MusicClip() {
		super(0, 0, GlobalConstants.CLIPTYPE_MUSIC);
		init();
	}
	
	/**
	 * Init
	 */
	public void init() {
		super.init();

		// Defaults: volume 100, no fades, and no duration limit until a file is set.
		mMusicFileName = "";
		mVolume = 100;
		mFadeIn = 0;
		mFadeOut = 0;
		mMaxDuration = 0;
	}

	/**
	 * Free
	 */
	public void free() {
		super.free();
		
		if(mCurFrame != null)
		{
			mCurFrame.recycle();
			mCurFrame = null;
		}
	}
	
	/**
	 * Set music file data
	 */
	public void setMusicFile(String fileName)
	{
		mMusicFileName = fileName;
		// The duration limit is read from the new file and later caps setDuration.
		mMaxDuration = GlobalFunc.getDurationOfSound(fileName);

		// Any cached frame is released on a file change.
		if(mCurFrame != null)
		{
			mCurFrame.recycle();
			mCurFrame = null;
		}
	}
	
	@Override
	public void setDuration(int duration)
	{
		// Clamp the requested duration so that it and the fade-in together fit inside the file.
		// With mMaxDuration 10000 and mFadeIn 2000, a request of 9000 becomes 8000. The fade-in
		// set at the time of the call is used.
		if(mMaxDuration < duration)
			duration = mMaxDuration;
		
		if(mMaxDuration < duration + mFadeIn)
			duration = mMaxDuration - mFadeIn;
		
		super.setDuration(duration);
	}
	
	/**
	 * Get music file
	 */
	public String getMusicFile() {
		return mMusicFileName;
	}
	
	/**
	 * Set volume
	 */
	public void setVolume(int volume) {
		mVolume = volume;
	}
	
	/**
	 * Get volume
	 */
	public int getVolume() {
		return mVolume;
	}
	
	/**
	 * Set fade in
	 */
	public void setFadeIn(int fadeIn) {
		mFadeIn = fadeIn;
	}
	
	/**
	 * Get fade in
	 */
	public int getFadeIn() {
		return mFadeIn;
	}

	/**
	 * Set fade out
	 */
	public void setFadeOut(int fadeOut) {
		mFadeOut = fadeOut;
	}
	
	/**
	 * Get fade out
	 */
	public int getFadeOut() {
		return mFadeOut;
	}
	
	@Override
	public void drawClip(Canvas canvas, int curTime)
	{
		if(mCurFrame != null)
			canvas.drawBitmap(mCurFrame, mClipPosX, mClipPosY, null);
	}
	
	@Override
	public boolean touchClip(MotionEvent event)
	{
		// Touches are never consumed.
		return false;
	}
}
