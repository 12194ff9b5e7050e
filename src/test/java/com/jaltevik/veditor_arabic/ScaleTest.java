/*
 * Checks the scale dialog hosted by ShowScaleDialog, which gets its video path from the
 * "video_uri" extra. Medium makes the video half size and low makes it a third. Stop quits ffmpeg
 * partway through and leaves no output; close only dismisses the dialog. showScale builds a new
 * host each time, so every case starts from a fresh dialog.
 */
package com.jaltevik.veditor_arabic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.jaltevik.veditor_arabic.global.GlobalConstants;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Medium halves and low thirds the video through ffmpeg, Stop quits it, close dismisses. */
@RunWith(RobolectricTestRunner.class)
public class ScaleTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private static ShowScaleDialog showScale(String video) {
		return Robolectric.buildActivity(ShowScaleDialog.class, new Intent().putExtra("video_uri", video)).setup().get();
	}

	@Test
	public void mediumHalvesAndLowThirdsTheVideoForTheEditor() throws Exception {
		TestSupport.home();
		String video = TestSupport.makeVideo(folder.getRoot() + "/video.mp4", 640, 480, 1);
		// Medium halves each side: 640x480 becomes 320x240.
		assertEquals("320x240", TestSupport.size(TestSupport.scale(showScale(video), R.id.btn_medium_resolution)));

		// Low after medium unchecks medium; a third of 640 is taken down to an even 212.
		ShowScaleDialog host = showScale(video);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_medium_resolution).performClick();
		// A third of 640 is 213.33 and becomes 212, the even value below it; 480 / 3 is exactly
		// 160.
		assertEquals("212x160", TestSupport.size(TestSupport.scale(host, R.id.btn_low_resolution)));
	}

	@Test
	public void stopQuitsFfmpegAndOpensNothing() throws Exception {
		TestSupport.home();
		// Five minutes of video, long enough to be stopped midway: a short clip copied over and over.
		String clip = TestSupport.makeVideo(folder.getRoot() + "/clip.mp4", 640, 480, 2);
		String video = folder.getRoot() + "/long.mp4";
		// -stream_loop 150 gives 151 copies of the two-second clip, about five minutes, long
		// enough to stop midway.
		TestSupport.run("ffmpeg", "-v", "error", "-stream_loop", "150", "-i", clip, "-c", "copy", video);
		ShowScaleDialog host = showScale(video);
		ProgressDialog progress = TestSupport.stopMidway(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok), video);
		assertNull(shadowOf(host).getNextStartedActivity());
		assertFalse(host.isFinishing());
		// A stopped scale leaves no "video_" file in the base folder, starts nothing and keeps the
		// host open.
		assertEquals(0, new File(GlobalConstants.gBaseFolderPath).listFiles((dir, name) -> name.startsWith("video_")).length);
	}

	@Test
	public void closeDismissesTheDialog() {
		// Close works without a real video, so a path with no file behind it is enough.
		showScale("/nowhere.mp4");
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_close).performClick();
		assertFalse(dialog.isShowing());
	}
}
