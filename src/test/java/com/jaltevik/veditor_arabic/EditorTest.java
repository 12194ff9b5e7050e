/*
 * Each test starts from home through TestSupport and opens VideoEditActivity on a generated clip.
 * It checks the drawing by sampling pixels against expected colours. VideoEditActivity.gClipList
 * is static, so what one editor leaves there is seen by the next editor in the same test, and the
 * tests check when it is kept and when emptied.
 */
package com.jaltevik.veditor_arabic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaltevik.veditor_arabic.clips.BaseClip;
import com.jaltevik.veditor_arabic.views.TimelineLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The editor opens on its video, the timeline works, back leaves. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** ffmpeg's green. */
	private static final int GREEN = 0xff008000;

	/** Green for its first second, blue for its second. */
	private String video;

	@Before
	public void setUp() throws Exception {
		TestSupport.home();
		// An ffmpeg filter graph makes a green 160x120 source at 25 frames a second for 2 seconds,
		// with a blue fill enabled from t=1.
		video = TestSupport.makeVideo(folder.getRoot() + "/green-blue.mp4",
				"color=c=green:s=160x120:r=25:d=2,drawbox=c=blue:t=fill:enable='gte(t,1)'", 2);
	}

	/**
	 * Finds the timeline by type among the direct children of videoedit_layout. It is
	 * package-level and static so EffectsTest can use it.
	 */
	static TimelineLayout timeline(VideoEditActivity editor) {
		ViewGroup layout = (ViewGroup) editor.findViewById(R.id.videoedit_layout);
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof TimelineLayout) {
				return (TimelineLayout) layout.getChildAt(i);
			}
		}
		throw new AssertionError("no timeline");
	}

	private static int centre(Bitmap screen) {
		return screen.getPixel(screen.getWidth() / 2, screen.getHeight() / 2);
	}

	@Test
	public void theEditorShowsItsVideoAndTheStripEvenWhenOpenedAgainOnAnother() throws Exception {
		VideoEditActivity editor = TestSupport.openEditor(video);
		assertTrue(TestSupport.near(centre(TestSupport.screen(editor)), GREEN));
		Bitmap strip = TestSupport.draw(timeline(editor).mVideoClipView);
		// The strip is sampled in eight equal slots: the middle of slot 0 falls in the green first
		// second, and slot 7 in the blue second.
		int slot = strip.getWidth() / 8;
		assertTrue(TestSupport.near(strip.getPixel(slot / 2, slot / 2), GREEN));
		assertTrue(TestSupport.near(strip.getPixel(7 * slot + slot / 2, slot / 2), Color.BLUE));

		editor.onBackPressed();
		String red = TestSupport.makeVideo(folder.getRoot() + "/red.mp4", "color=c=red:s=160x120:r=25:d=1", 1);
		VideoEditActivity again = TestSupport.openEditor(red);
		assertTrue(TestSupport.near(centre(TestSupport.screen(again)), Color.RED));
		// Opening the editor again leaves a single clip, rather than adding to those the first
		// editor left in the static list.
		assertEquals(1, VideoEditActivity.gClipList.size());
	}

	@Test
	public void theTimelineSlidesItsStripMovesThePositionAndHandlesChangeAClip() throws Exception {
		VideoEditActivity editor = TestSupport.openEditor(video);
		TimelineLayout timeline = timeline(editor);
		ImageView button = timeline.mBtnTimeline;
		button.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Slid up, the timeline moves by its height less a tenth of its width, within one pixel;
		// the second click brings it back to 0.
		assertEquals(-(timeline.getHeight() - timeline.getWidth() / 10), timeline.getTranslationY(), 1);
		assertEquals(R.drawable.linetime_dawn, shadowOf(button.getDrawable()).getCreatedFromResId());
		button.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(0, timeline.getTranslationY(), 1);
		assertEquals(R.drawable.linetime_up, shadowOf(button.getDrawable()).getCreatedFromResId());

		// A text clip over the whole video gets a block as wide as the timeline.
		editor.findViewById(R.id.btn_text).performClick();
		BaseClip clip = VideoEditActivity.gClipList.get(VideoEditActivity.gClipList.size() - 1);
		ViewGroup block = (ViewGroup) ((ViewGroup) timeline.findViewById(R.id.cliplist_layout)).getChildAt(0);
		int width = timeline.getWidth();
		// Dragging the right handle from full width to three quarters ends the clip at 1500 of
		// 2000 ms. Dragging the left handle from 0 to an eighth moves the start to 250, leaving
		// 1250.
		TestSupport.drag(block.findViewById(R.id.btn_right), width, 5, width * 3 / 4f, 5);
		assertEquals(0, clip.getStartTime());
		assertEquals(1500, clip.getDuration(), 10);
		TestSupport.drag(block.findViewById(R.id.btn_left), 0, 5, width / 8f, 5);
		assertEquals(250, clip.getStartTime(), 10);
		assertEquals(1250, clip.getDuration(), 10);

		// Touching three quarters along the strip moves the position there: the frame turns blue
		// and the timeline's red bar stands there.
		View strip = timeline.mVideoClipView;
		TestSupport.touch(strip, android.view.MotionEvent.ACTION_DOWN, strip.getWidth() * 3 / 4f, 5);
		// Polls until the centre turns blue, rather than checking once.
		TestSupport.waitFor(() -> TestSupport.near(centre(TestSupport.screen(editor)), Color.BLUE));
		Bitmap bar = TestSupport.draw(timeline.findViewById(R.id.timelineview_layout));
		// Sampled two pixels above the bottom edge: red at three quarters but not at one quarter,
		// so the bar stands only at the new position.
		assertTrue(TestSupport.near(bar.getPixel(bar.getWidth() * 3 / 4, bar.getHeight() - 2), Color.RED));
		assertFalse(TestSupport.near(bar.getPixel(bar.getWidth() / 4, bar.getHeight() - 2), Color.RED));
	}

	@Test
	public void theBackButtonFreesTheClipsAndTheSystemBackOpensHome() throws Exception {
		VideoEditActivity editor = TestSupport.openEditor(video);
		// The system back starts MainActivity and finishes but leaves the clips in the static
		// list; the editor's own back button finishes and empties it.
		editor.onBackPressed();
		assertEquals(MainActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
		assertTrue(editor.isFinishing());
		assertFalse(VideoEditActivity.gClipList.isEmpty());

		VideoEditActivity again = TestSupport.openEditor(video);
		again.findViewById(R.id.btn_back).performClick();
		assertTrue(again.isFinishing());
		assertTrue(VideoEditActivity.gClipList.isEmpty());
	}
}
