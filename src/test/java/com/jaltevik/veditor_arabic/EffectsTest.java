/*
 * Opens the editor on a one-second green clip, opens the effects list and clicks every entry after
 * the first. After each click it waits until the first clip in gClipList points at a new file.
 * Each filtered file must keep the one-second length. For the entry tagged as negate, the editor's
 * centre and the strip's corner are also checked for negated green.
 */
package com.jaltevik.veditor_arabic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.ViewGroup;

import com.jaltevik.veditor_arabic.clips.VideoClip;
import com.jaltevik.veditor_arabic.global.GlobalConstants;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Each effect has ffmpeg write a filtered video that the editor and the timeline switch to. */
@RunWith(RobolectricTestRunner.class)
public class EffectsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** ffmpeg's green, negated. */
	private static final int NEGATED_GREEN = 0xffff82ff;

	@Test
	public void eachEffectWritesAFilteredVideoForTheEditorAndTimeline() throws Exception {
		TestSupport.home();
		VideoEditActivity editor = TestSupport.openEditor(
				TestSupport.makeVideo(folder.getRoot() + "/green.mp4", "color=c=green:s=160x120:r=25:d=1", 1));
		editor.findViewById(R.id.btn_effects).performClick();
		// Idles the main looper for one simulated second after opening the effects panel.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ViewGroup effects = (ViewGroup) editor.findViewById(R.id.filterlist_layout);
		VideoClip video = (VideoClip) VideoEditActivity.gClipList.get(0);
		// Kept so the last step can check that the first entry returns the clip to this file.
		String source = video.getVideoFile();

		// After "none" come black and white, mirror, flip, negate and edge detect.
		for (int i = 1; i < effects.getChildCount(); i++) {
			String before = video.getVideoFile();
			effects.getChildAt(i).performClick();
			// Waits for the path to change, so each effect is compared with the file the one
			// before it left.
			TestSupport.waitFor(() -> !video.getVideoFile().equals(before));
			assertEquals(1.0, TestSupport.duration(video.getVideoFile()), 0.1);
			if (effects.getChildAt(i).getTag().equals(GlobalConstants.FILTER_NEGATE)) {
				Bitmap screen = TestSupport.screen(editor);
				TestSupport.waitFor(() -> TestSupport.near(TestSupport.screen(editor).getPixel(screen.getWidth() / 2, screen.getHeight() / 2), NEGATED_GREEN));
				Bitmap strip = TestSupport.draw(EditorTest.timeline(editor).mVideoClipView);
				assertTrue(TestSupport.near(strip.getPixel(5, 5), NEGATED_GREEN));
			}
		}

		// Picking the effect already applied does nothing; "none" goes back to the source.
		String last = video.getVideoFile();
		// If no new dialog appears after the repeated click, no new render was started.
		Dialog shown = ShadowDialog.getLatestDialog();
		effects.getChildAt(effects.getChildCount() - 1).performClick();
		TestSupport.waitFor(() -> true);
		assertSame(shown, ShadowDialog.getLatestDialog());
		assertEquals(last, video.getVideoFile());
		effects.getChildAt(0).performClick();
		TestSupport.waitFor(() -> video.getVideoFile().equals(source));
	}
}
