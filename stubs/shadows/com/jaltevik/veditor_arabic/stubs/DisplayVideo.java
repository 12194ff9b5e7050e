/*
 * VideoView only records its path and state here; nothing is played.
 */
package com.jaltevik.veditor_arabic.stubs;

import android.widget.VideoView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's video view under Robolectric: Robolectric's own VideoView behaviour
 * (the path set, the state) on the display surface of DisplaySurface. Robolectric looks up the
 * methods of the class registered for VideoView, so the ones the app calls are declared here.
 */
@Implements(VideoView.class)
public class DisplayVideo extends DisplaySurface {

	@Implementation
	@Override
	protected void setVideoPath(String path) {
		super.setVideoPath(path);
	}

	@Implementation
	@Override
	protected void start() {
		super.start();
	}
}
