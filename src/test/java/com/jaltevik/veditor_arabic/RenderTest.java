/*
 * Checks that ffmpeg renders every clip into one video, for the preview screen or for sharing.
 * Each test makes a silent navy video and opens it in the editor. The preview test adds text, a
 * sticker and a sound effect, then renders. It finds pixels again by mapping editor view points
 * into video pixels with inVideo, and measures loudness with ffmpeg's volumedetect. render()
 * clicks a tab button and waits for whatever comes next: another dialog, or a started activity.
 * The stop test builds a long video so that a render can be stopped midway.
 */
package com.jaltevik.veditor_arabic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.VideoView;

import com.jaltevik.veditor_arabic.clips.BaseClip;
import com.jaltevik.veditor_arabic.clips.VideoClip;
import com.jaltevik.veditor_arabic.dialog.ShareDialog;
import com.jaltevik.veditor_arabic.global.GlobalFunc;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

/** ffmpeg renders all clips into one video for the preview screen or for sharing. */
@RunWith(RobolectricTestRunner.class)
public class RenderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		TestSupport.home();
	}

	/** A silent video of the given size and seconds, so that any sound in a render is the music's. */
	private String silentVideo(String name, int width, int height, double seconds) throws Exception {
		String path = folder.getRoot() + "/" + name;
		// anullsrc adds a silent mono track, so the video has audio and any sound measured later
		// comes from the music. Since anullsrc never ends, -t cuts both streams to the same
		// length.
		TestSupport.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=navy:s=" + width + "x" + height + ":r=25:d=" + seconds,
				"-f", "lavfi", "-i", "anullsrc=r=44100:cl=mono", "-t", String.valueOf(seconds), "-c:v", "libx264",
				"-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac", path);
		return path;
	}

	/** Renders through a tab button and waits until the editor starts or shows what comes of it. */
	private static void render(VideoEditActivity editor, int button) throws Exception {
		editor.findViewById(button).performClick();
		// The newest dialog at click time is the progress dialog, so any other dialog, or a
		// started activity, means the render has ended.
		Dialog progress = ShadowDialog.getLatestDialog();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != progress || shadowOf(editor).peekNextStartedActivity() != null);
	}

	/** Where a point of the editor's view lies in the video. */
	private static int[] inVideo(float x, float y) {
		VideoClip.VIDEOINFO info = ((VideoClip) VideoEditActivity.gClipList.get(0)).getVideoInfo();
		// Subtracts the shown video's offset inside the view, then scales by real over shown size.
		// With a 640-wide video shown 320 wide at offset 0, view x 100 gives video x 200.
		return new int[] { (int) ((x - info.offsetX) * info.realWidth / info.curWidth), (int) ((y - info.offsetY) * info.realHeight / info.curHeight) };
	}

	@Test
	public void previewRendersTextStickerMusicAndWatermarkIntoOneVideoAndPlaysIt() throws Exception {
		VideoEditActivity editor = TestSupport.openEditor(silentVideo("navy.mp4", 640, 480, 2));
		editor.findViewById(R.id.btn_text).performClick();
		((EditText) editor.findViewById(R.id.edit_text_add)).setText("Hi");
		BaseClip text = VideoEditActivity.gClipList.get(1);
		// Drawing the screen first lays out the video, so the offsets read next are set.
		TestSupport.screen(editor);
		VideoClip.VIDEOINFO shown = ((VideoClip) VideoEditActivity.gClipList.get(0)).getVideoInfo();
		// Moves the text from its start position to a third of the way down the shown video.
		TestSupport.drag(editor.mVideoEditView, text.getX(), text.getY(), text.getX(), shown.offsetY + shown.curHeight / 3f);
		editor.findViewById(R.id.btn_images).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		editor.findViewById(R.id.btn_add_graphics).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		GridView thumbs = TestSupport.find(VideoEditActivity.mViewPagerSticker, GridView.class);
		TestSupport.waitFor(() -> thumbs.getChildCount() > 0);
		thumbs.getChildAt(0).performClick();
		BaseClip sticker = VideoEditActivity.gClipList.get(VideoEditActivity.gClipList.size() - 1);
		editor.findViewById(R.id.btn_music).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		editor.findViewById(R.id.btn_sound_effects).performClick();
		ListView effects = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listMusics);
		// Builds row 0 through the adapter and taps its select button directly, adding the first
		// sound effect without a preview.
		effects.getAdapter().getView(0, null, effects).findViewById(R.id.btn_select).performClick();
		// A text clip with nothing typed yet draws nothing and does not stop the render.
		editor.findViewById(R.id.btn_text).performClick();
		TestSupport.screen(editor);

		render(editor, R.id.btn_preview);
		Intent preview = shadowOf(editor).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
		String rendered = preview.getStringExtra("media-item-path");
		// The render keeps the video's two seconds, within a tenth of a second.
		assertEquals(2.0, TestSupport.duration(rendered), 0.1);

		// Reads the frame at 500 ms to check what was drawn on top of the video.
		Bitmap frame = GlobalFunc.videoFrame(rendered, 500);
		int[] centre = inVideo(sticker.getX(), sticker.getY());
		assertTrue(TestSupport.near(frame.getPixel(centre[0], centre[1]), 0xffe53935));
		// A pixel 10 px in from the bottom right corner must be near a set colour, different from
		// the navy video.
		assertTrue(TestSupport.near(frame.getPixel(frame.getWidth() - 10, frame.getHeight() - 10), 0xffffeb3b));
		int[] words = inVideo(text.getX(), text.getY());
		int white = 0;
		// Counts white pixels in a 60x40 box around the text's centre in the video; more than 50
		// means the text was drawn.
		for (int x = words[0] - 30; x < words[0] + 30; x++) {
			for (int y = words[1] - 20; y < words[1] + 20; y++) {
				white += TestSupport.near(frame.getPixel(x, y), Color.WHITE) ? 1 : 0;
			}
		}
		assertTrue(white > 50);
		String sound = TestSupport.run("ffmpeg", "-i", rendered, "-af", "atrim=0:0.5,volumedetect", "-f", "null", "-");
		// Pulls the max_volume number, in dB, from ffmpeg's volumedetect output over the first
		// half second.
		float loudest = Float.parseFloat(sound.replaceAll("(?s).*max_volume: (-?[0-9.]+) dB.*", "$1"));
		// The source is silent, so a peak louder than -30 dB must come from the added sound
		// effect.
		assertTrue(loudest > -30);

		PreviewActivity player = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
		VideoView view = TestSupport.find(player.getWindow().getDecorView(), VideoView.class);
		assertEquals(rendered, shadowOf(view).getVideoPath());
		// The preview screen plays the rendered file as soon as it is set up.
		assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
	}

	@Test
	public void shareRendersThenOffersTheVideoToOtherAppsAndCloses() throws Exception {
		String video = silentVideo("navy.mp4", 160, 120, 1);
		VideoEditActivity editor = TestSupport.openEditor(video);
		render(editor, R.id.btn_share);
		Dialog share = ShadowDialog.getLatestDialog();
		assertTrue(share instanceof ShareDialog);

		share.findViewById(R.id.btn_share).performClick();
		Intent chooser = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps a SEND intent whose stream Uri points at the rendered file.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("video/mp4", send.getType());
		Uri file = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The shared file keeps the one-second source length, within 0.1 s.
		assertEquals(1.0, TestSupport.duration(file.getPath()), 0.1);

		share.findViewById(R.id.btn_close).performClick();
		assertFalse(share.isShowing());
	}

	@Test
	public void stopDuringARenderQuitsFfmpegAndOpensNothing() throws Exception {
		// Five minutes of video, long enough to be stopped midway: a short clip copied over and over.
		String clip = silentVideo("clip.mp4", 640, 480, 2);
		String video = folder.getRoot() + "/long.mp4";
		// -stream_loop 150 repeats the input 150 more times: 151 × 2 s = 302 s, copied without
		// re-encoding.
		TestSupport.run("ffmpeg", "-v", "error", "-stream_loop", "150", "-i", clip, "-c", "copy", video);
		VideoEditActivity editor = TestSupport.openEditor(video);

		ProgressDialog progress = TestSupport.stopMidway(editor.findViewById(R.id.btn_preview), video);
		// A stopped render starts no activity, and no newer dialog replaces the progress one.
		assertNull(shadowOf(editor).getNextStartedActivity());
		assertEquals(progress, ShadowDialog.getLatestDialog());
		// Stopping leaves the source video in place.
		assertTrue(new File(video).exists());
	}
}
