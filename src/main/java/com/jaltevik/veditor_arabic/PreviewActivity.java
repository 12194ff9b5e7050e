/*
 * Builds its only view in code: a VideoView that fills the activity. Playback starts at once from
 * the intent's path, with no layout or playback controls.
 */
package com.jaltevik.veditor_arabic;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

import com.jaltevik.veditor_arabic.global.GlobalConstants;

/**
 * Plays the rendered video it gets under "media-item-path".
 */
public class PreviewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setVideoPath(getIntent().getStringExtra(GlobalConstants.KEY_MEDIA_ITEM_PATH));
		videoView.start();
	}
}
