/*
 * Drives MainActivity's gallery and camera buttons and answers the other apps' side by hand
 * through Robolectric's receiveResult, then checks what home starts next. The pick helper covers
 * the gallery side that four tests share. Trim and scale then run through ffmpeg and are checked
 * by duration and frame size.
 */
package com.jaltevik.veditor_arabic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.SeekBar;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.jaltevik.veditor_arabic.global.GlobalConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** A picked video goes through the trim screen, a recorded one straight on, to scaling. */
@RunWith(RobolectricTestRunner.class)
public class GetVideoTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Picks the video in the gallery; returns the home screen's request to the trim screen. */
	private IntentForResult pick(MainActivity home, String video) {
		home.findViewById(R.id.btn_video_gallery).performClick();
		IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		assertEquals("video/*", gallery.intent.getType());
		// Registers the video through TestSupport and returns its Uri as the gallery's answer.
		Uri picked = TestSupport.MediaStoreStandIn.add(video);
		shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult trim = shadowOf(home).getNextStartedActivityForResult();
		// Cleared so later reads of started activities see only what follows the pick.
		shadowOf(home).clearNextStartedActivities();
		return trim;
	}

	@Test
	public void aPickedVideoReachesTheTrimScreen() throws Exception {
		MainActivity home = TestSupport.home();
		String video = TestSupport.makeVideo(folder.getRoot() + "/picked.mp4", 192, 144, 2);

		Intent trim = pick(home, video).intent;
		assertEquals(VideoTrimActivity.class.getName(), trim.getComponent().getClassName());
		assertEquals(video, trim.getStringExtra("media-item-path"));
		// The path travels both as an extra and as a file Uri in the intent's data.
		assertEquals(Uri.parse("file://" + video), trim.getData());
	}

	@Test
	public void aPickedVideoThatTheGalleryGivesNoPathForIsCopiedForTheTrimScreen() throws Exception {
		MainActivity home = TestSupport.home();
		String video = TestSupport.makeVideo(folder.getRoot() + "/picked.mp4", 192, 144, 2);
		// Set before picking, so the answer resolves to no file path and home copies the content
		// under gBaseFolderPath; the copy must match byte for byte.
		TestSupport.MediaStoreStandIn.noPath = true;

		String copy = pick(home, video).intent.getStringExtra("media-item-path");
		assertTrue(copy.startsWith(GlobalConstants.gBaseFolderPath));
		assertArrayEquals(Files.readAllBytes(Paths.get(video)), Files.readAllBytes(Paths.get(copy)));
	}

	@Test
	public void trimWritesTheChosenSpanWhichHomeThenScales() throws Exception {
		MainActivity home = TestSupport.home();
		String video = TestSupport.makeVideo(folder.getRoot() + "/picked.mp4", 192, 144, 2);
		IntentForResult request = pick(home, video);

		VideoTrimActivity trim = Robolectric.buildActivity(VideoTrimActivity.class, request.intent).setup().get();
		((SeekBar) trim.findViewById(R.id.seek_start)).setProgress(500);
		((SeekBar) trim.findViewById(R.id.seek_end)).setProgress(1500);
		trim.findViewById(R.id.btn_trim).performClick();
		// The trim runs in an AsyncTask, so the test polls until the activity finishes, which
		// happens only on success.
		TestSupport.waitFor(trim::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(trim).getResultCode());
		Intent result = shadowOf(trim).getResultIntent();
		String trimmed = result.getStringExtra("media-item-path");
		assertEquals(1.0, TestSupport.duration(trimmed), 0.1);

		// Home gets the trim screen's real result, and scaling keeps the trimmed one-second
		// length.
		shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, result);
		String scaled = TestSupport.scale(home, 0);
		assertEquals(1.0, TestSupport.duration(scaled), 0.1);
	}

	@Test
	public void backingOutOfTrimScalesTheWholeVideo() throws Exception {
		MainActivity home = TestSupport.home();
		String video = TestSupport.makeVideo(folder.getRoot() + "/picked.mp4", 192, 144, 2);
		IntentForResult request = pick(home, video);

		VideoTrimActivity trim = Robolectric.buildActivity(VideoTrimActivity.class, request.intent).setup().get();
		trim.onBackPressed();
		assertTrue(trim.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(trim).getResultCode());

		// A cancelled trim with no data still leads to scaling, and the scaled file keeps the full
		// two seconds.
		shadowOf(home).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertEquals(2.0, TestSupport.duration(TestSupport.scale(home, 0)), 0.1);
	}

	@Test
	public void aRecordedVideoReachesScalingThroughShowScaleDialog() throws Exception {
		MainActivity home = TestSupport.home();
		home.findViewById(R.id.btn_video_record).performClick();
		IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, camera.intent.getAction());

		// The camera's part: it records into the output it was given.
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		String recording = TestSupport.makeVideo(folder.getRoot() + "/recording.mp4", 192, 144, 1);
		// Writes the recording through the content resolver into the Uri that home gave the
		// camera.
		try (OutputStream out = home.getContentResolver().openOutputStream(output)) {
			out.write(Files.readAllBytes(Paths.get(recording)));
		}
		// Cleared first so the next started activity read is the one the camera result leads to.
		shadowOf(home).clearNextStartedActivities();
		shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);

		Intent show = shadowOf(home).getNextStartedActivity();
		assertEquals(ShowScaleDialog.class.getName(), show.getComponent().getClassName());
		// Home finishes and hands the recording to ShowScaleDialog, which is built here as its own
		// activity from that intent.
		assertTrue(home.isFinishing());
		ShowScaleDialog host = Robolectric.buildActivity(ShowScaleDialog.class, show).setup().get();
		String scaled = TestSupport.scale(host, 0);
		// Choice 0 on a 192x144 recording gives 64x48, a third of each side.
		assertEquals("64x48", TestSupport.size(scaled));
		assertEquals(1.0, TestSupport.duration(scaled), 0.1);
	}
}
