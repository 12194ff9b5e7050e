/*
 * Records each probed path's duration as media info, with zero preparation delay, before the
 * inherited setDataSource runs.
 */
package com.jaltevik.veditor_arabic.stubs;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

/**
 * Stand-in for the device's media player under Robolectric: a file set as data source gets its
 * real duration, probed with this machine's ffprobe, as Robolectric's media info; playback is
 * Robolectric's own simulation. A file that cannot be probed is refused as the device refuses it.
 */
@Implements(MediaPlayer.class)
public class FfprobeMediaPlayer extends ShadowMediaPlayer {

	@Implementation
	@Override
	protected void setDataSource(String path) throws IOException {
		String duration = FfmpegMediaRetriever.probe(path).get("duration");
		if (duration != null) {
			addMediaInfo(DataSource.toDataSource(path), new MediaInfo(Integer.parseInt(duration), 0));
		}
		super.setDataSource(path);
	}
}
