/*
 * Shows one decoded frame of a video file, centered on the screen, as a clip in the edit view.
 * Callers set the file, the screen size and a position; a background thread started by init polls
 * for a change of position, decodes that frame through GlobalFunc.videoFrame, swaps it in under
 * mFrameObject, recenters the clip and records the layout in mVideoInfo. It then asks the edit
 * view to redraw and notifies the FrameLoadAction. drawClip paints the current frame under the
 * same lock, and free recycles the frame and ends the loop.
 */
package com.jaltevik.veditor_arabic.clips;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.jaltevik.veditor_arabic.FrameLoadAction;
import com.jaltevik.veditor_arabic.VideoEditActivity;
import com.jaltevik.veditor_arabic.global.GlobalConstants;
import com.jaltevik.veditor_arabic.global.GlobalFunc;

public class VideoClip extends BaseClip {
	
	/**
	 * Layout of the last loaded frame: the offset is the top-left corner that centers it, cur* is
	 * its decoded size and screen* the area it was centered in; realWidth and realHeight are not
	 * set in this class.
	 */
	public static class VIDEOINFO {
		public int offsetX;
		public int offsetY;
		public int realWidth;
		public int realHeight;
		public int curWidth;
		public int curHeight;
		public int screenWidth;
		public int screenHeight;
	}
	
	/**
	 * Requested frame position; -1 means none yet, and drawClip draws nothing then.
	 */
	private int mCurPos;
	private Bitmap mCurFrame;
	private String mVideoFileName;
	private FrameLoadAction mAction;
	private int mScreenWidth;
	private int mScreenHeight;
	private VIDEOINFO[] mVideoInfo;
	private Object mFrameObject = new Object();
	private boolean mRun;
	/**
	 * Position the loader last decoded; whenever it differs from mCurPos a new frame is loaded, so
	 * setting it to -1 forces a reload.
	 */
	private int mBeforePos;
	
	public VideoClip() {
		super(0, 0, GlobalConstants.CLIPTYPE_VIDEO);
		init();
	}
	
	@Override
	public void init() {
		super.init();
		mCurPos = -1;
		mCurFrame = null;
		mScreenWidth = 0;
		mScreenHeight = 0;
		// Kept as a one-element array that is handed to GlobalFunc.videoFrame on each load;
		// getVideoInfo returns its single element.
		mVideoInfo = new VIDEOINFO[1];
		mVideoInfo[0] = new VIDEOINFO();
		mRun = true;
		mBeforePos = -1;

		// Background loader: decodes a new frame whenever the requested position changes
		new Thread() {
			public void run() {
				while (mRun){
					if(mBeforePos != mCurPos){
						// Recorded before decoding, so a position set while a decode is running
						// still differs afterwards and gets its own load.
						mBeforePos = mCurPos;
						Bitmap bmp = GlobalFunc.videoFrame(mVideoFileName, mCurPos, mScreenWidth, mScreenHeight, mVideoInfo);
						synchronized (mFrameObject) {
							if(mCurFrame != null) {
								mCurFrame.recycle();
								mCurFrame = null;
							}
							mCurFrame = bmp;
							// When decoding yields no frame, the loader waits for the next
							// position change.
							if(mCurFrame == null) continue;

							// Centers the frame: a 1080-wide screen and a 720-wide frame give an X
							// of (1080 - 720) / 2 = 180.
							mClipPosX = (mScreenWidth - mCurFrame.getWidth()) / 2;
							mClipPosY = (mScreenHeight - mCurFrame.getHeight()) / 2;
							
							mVideoInfo[0].offsetX = (int)mClipPosX;
							mVideoInfo[0].offsetY = (int)mClipPosY;
							mVideoInfo[0].curWidth = mCurFrame.getWidth();
							mVideoInfo[0].curHeight = mCurFrame.getHeight();
							mVideoInfo[0].screenWidth = mScreenWidth;
							mVideoInfo[0].screenHeight = mScreenHeight;
							
							// The redraw goes through the activity's static instance, so that
							// activity must exist before a frame finishes loading.
							VideoEditActivity.gInstance.mVideoEditView.reDraw();
							if(mAction != null){
								mAction.requestFrameLoad();
							}
						}
						
						try {
							sleep(1);
						} catch (Exception e) {
						}
					}else{
						try {
							sleep(50);
						} catch (Exception e) {
						}
					}
				}
			}
		}.start();
	}
	
	@Override
	public void free() {
		super.free();
		
		synchronized (mFrameObject) {
			if(mCurFrame != null) {
				mCurFrame.recycle();
				mCurFrame = null;
			}
		}
		
		// Ends the loader loop; the thread exits at its next check of mRun.
		mRun = false;
	}
	
	public void setFrameLoadAction(FrameLoadAction action) {
		mAction = action;
	}
	
	public void setVideoFile(String path) {
		mVideoFileName = path;
	}
	
	public String getVideoFile() {
		return mVideoFileName;
	}
	
	public void setCurPos(int pos) {
		setCurPos(pos, false);
	}

	/**
	 * With bChange true the frame is reloaded even at the same position, because mBeforePos = -1
	 * differs from any position other than -1.
	 */
	public void setCurPos(int pos, boolean bChange) {
		if (mCurPos != pos || bChange){
			mCurPos = pos;
			if (bChange){
				mBeforePos = -1;
			}
		}
	}
	
	public void setScreenSize(int width, int height) {
		mScreenWidth = width;
		mScreenHeight = height;
	}
	
	public int getStepX() {
		return (int) mClipPosX;
	}
	
	public int getStepY() {
		return (int) mClipPosY;
	}
	
	@Override
	public float getWidth() {
		return mCurFrame != null ? mCurFrame.getWidth() : 0;
	}

	@Override
	public float getHeight() {
		return mCurFrame != null ? mCurFrame.getHeight() : 0;
	}
	
	public VIDEOINFO getVideoInfo() {
		return mVideoInfo[0];
	}
	
	@Override
	public void drawClip(Canvas canvas, int curTime) {
		// Quick exit without taking the lock when there is no position or no frame yet.
		if(mCurPos == -1 || mCurFrame == null) return;
		synchronized (mFrameObject) {
			// Checked again under the lock, as the loader may have cleared the frame since.
			if(mCurFrame != null)
				canvas.drawBitmap(mCurFrame, mClipPosX, mClipPosY, null);
		}
	}
	
	@Override
	public boolean touchClip(MotionEvent event) {
		return false;
	}
}
