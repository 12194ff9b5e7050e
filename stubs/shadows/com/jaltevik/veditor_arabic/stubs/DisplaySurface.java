/*
 * Frames drawn on a SurfaceView go into a bitmap kept for tests, instead of reaching a display.
 */
package com.jaltevik.veditor_arabic.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Stand-in for the device's display surface under Robolectric: a SurfaceView's holder locks a
 * canvas on a bitmap of the view's size, and the bitmap last posted is the surface's frame. The
 * window's calls (surfaceCreated, surfaceChanged) are left to whoever plays the window. A
 * VideoView is a SurfaceView too, so this keeps Robolectric's VideoView behaviour for DisplayVideo.
 */
@Implements(SurfaceView.class)
public class DisplaySurface extends ShadowVideoView {

	@RealObject
	private SurfaceView view;

	private final Holder holder = new Holder();

	@Implementation
	@Override
	protected SurfaceHolder getHolder() {
		return holder;
	}

	@Override
	public FakeSurfaceHolder getFakeSurfaceHolder() {
		return holder;
	}

	/** The frame last posted to the surface, or null before the first. */
	public Bitmap getFrame() {
		return holder.frame;
	}

	private class Holder extends FakeSurfaceHolder {
		private Bitmap locked;
		private Bitmap frame;

		@Override
		public Canvas lockCanvas() {
			if (view.getWidth() == 0 || view.getHeight() == 0) {
				return null;
			}
			locked = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			return new Canvas(locked);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			frame = locked;
		}
	}
}
