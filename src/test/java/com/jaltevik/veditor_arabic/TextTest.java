/*
 * Exercises text clips in the editor on a one-second dark video made with ffmpeg. The Text button
 * appends a TextClip to the static gClipList. The field, the panels' bars and the colour swatches
 * change that clip, and touches on the surface move, turn and remove it. Results come from the
 * clip's getters and from pixels of the surface frame and the exported image.
 */
package com.jaltevik.veditor_arabic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaltevik.veditor_arabic.clips.TextClip;
import com.jaltevik.veditor_arabic.data.FontNames;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A text clip is added, typed, styled, moved, rotated and removed. */
@RunWith(RobolectricTestRunner.class)
public class TextTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The bar of the editor's panel whose title is the given string. */
	private static SeekBar bar(VideoEditActivity editor, int title) {
		// Each child of edit_main_layout is a panel. The one whose txt_title text equals the
		// string gives its seekbar, and if none matches the test fails.
		ViewGroup main = (ViewGroup) editor.findViewById(R.id.edit_main_layout);
		for (int i = 0; i < main.getChildCount(); i++) {
			TextView titleView = (TextView) main.getChildAt(i).findViewById(R.id.txt_title);
			if (titleView != null && titleView.getText().toString().equals(editor.getString(title))) {
				return (SeekBar) main.getChildAt(i).findViewById(R.id.seekbar);
			}
		}
		throw new AssertionError("no panel " + editor.getString(title));
	}

	private static int whitePixels(Bitmap screen) {
		int count = 0;
		// Samples every second pixel in each direction, a quarter of the frame, and counts only
		// exact white.
		for (int y = 0; y < screen.getHeight(); y += 2) {
			for (int x = 0; x < screen.getWidth(); x += 2) {
				count += screen.getPixel(x, y) == Color.WHITE ? 1 : 0;
			}
		}
		return count;
	}

	/** The editor on a dark grey video, from the home screen. */
	private VideoEditActivity openEditor() throws Exception {
		// home runs first, so the app folder is filled and the media provider registered before
		// the editor opens.
		TestSupport.home();
		return TestSupport.openEditor(
				TestSupport.makeVideo(folder.getRoot() + "/video.mp4", "color=c=0x202020:s=320x240:r=25:d=1", 1));
	}

	@Test
	public void aSecondTextClipLeavesTheFirstItsTextAndSize() throws Exception {
		VideoEditActivity editor = openEditor();
		EditText field = (EditText) editor.findViewById(R.id.edit_text_add);
		editor.findViewById(R.id.btn_text).performClick();
		// Text appends the new clip, so the last entry of the static list is the new clip.
		TextClip first = (TextClip) VideoEditActivity.gClipList.get(VideoEditActivity.gClipList.size() - 1);
		field.setText("Hello");
		editor.findViewById(R.id.btn_fontsize).performClick();
		bar(editor, R.string.font_size_seekbar_title).setProgress(40);

		// A tap away from the text ends its editing; Text then adds a new clip.
		View surface = editor.mVideoEditView;
		// A drag with no movement, 5 pixels in from the surface's bottom left corner, acts as a
		// tap.
		TestSupport.drag(surface, 5, surface.getHeight() - 5, 5, surface.getHeight() - 5);
		editor.findViewById(R.id.btn_text).performClick();
		TextClip second = (TextClip) VideoEditActivity.gClipList.get(VideoEditActivity.gClipList.size() - 1);
		field.setText("Yo");
		assertEquals("Hello", first.getText());
		// Font size progress 40 gave the first clip 70; the second clip, not resized, keeps 50.
		assertEquals(70, first.getFontRealSize());
		assertEquals("Yo", second.getText());
		assertEquals(50, second.getFontRealSize());
	}

	@Test
	public void aTextClipIsTypedStyledMovedRotatedAndRemoved() throws Exception {
		VideoEditActivity editor = openEditor();
		editor.findViewById(R.id.btn_text).performClick();
		TextClip clip = (TextClip) VideoEditActivity.gClipList.get(VideoEditActivity.gClipList.size() - 1);
		EditText field = (EditText) editor.findViewById(R.id.edit_text_add);
		assertEquals(View.VISIBLE, field.getVisibility());
		field.setText("Hello");
		assertEquals("Hello", clip.getText());
		assertEquals("Hello", ((TextView) EditorTest.timeline(editor).findViewById(R.id.txt_content)).getText().toString());
		int white = whitePixels(TestSupport.screen(editor));
		// The typed text is drawn in white on the dark frame, giving more than 50 white samples.
		assertTrue(white > 50);

		editor.findViewById(R.id.btn_fontsize).performClick();
		bar(editor, R.string.font_size_seekbar_title).setProgress(40);
		assertEquals(70, clip.getFontRealSize());
		assertTrue(whitePixels(TestSupport.screen(editor)) > white);

		editor.findViewById(R.id.btn_fontname).performClick();
		// A second of looper time lets the font pager lay out its grid before its first cell is
		// tapped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		GridView fonts = TestSupport.find(VideoEditActivity.mViewPagerFont, GridView.class);
		FontNames names = FontNames.newInstance(editor);
		assertNotEquals(names.getFontNameWithIndex(0), clip.getFontName());
		// Tapped through the window's decor view, as a finger would, rather than with
		// performClick.
		TestSupport.tap(fonts.getChildAt(0));
		assertEquals(names.getFontNameWithIndex(0), clip.getFontName());

		editor.findViewById(R.id.btn_color).performClick();
		ViewGroup swatches = (ViewGroup) editor.findViewById(R.id.colorlist_layout);
		swatches.getChildAt(0).performClick();
		// A swatch's tag holds its colour.
		assertEquals(swatches.getChildAt(0).getTag(), clip.getTextColor());
		// Highlight mode makes the next swatch set the background colour instead of the text
		// colour.
		editor.findViewById(R.id.txt_highlight).performClick();
		swatches.getChildAt(1).performClick();
		assertEquals(swatches.getChildAt(1).getTag(), clip.getBackgroundColor());
		View colourPanel = (View) swatches.getParent().getParent();
		((SeekBar) colourPanel.findViewById(R.id.seekbar)).setProgress(75);
		assertEquals(63.75f, clip.getBackgroundBrightness(), 0.01f);
		// Opened again in highlight mode, the panel keeps the highlight's brightness.
		editor.findViewById(R.id.btn_color).performClick();
		assertEquals(63.75f, clip.getBackgroundBrightness(), 0.01f);

		editor.findViewById(R.id.btn_opacity).performClick();
		// Bar progress is a percent: 30 gives 0.3, and 50 below gives 0.5.
		bar(editor, R.string.opacity_seekbar_title).setProgress(30);
		assertEquals(0.3f, clip.getOpacity(), 0.001f);
		editor.findViewById(R.id.btn_reflection).performClick();
		bar(editor, R.string.reflection_seekbar_title).setProgress(50);
		assertEquals(0.5f, clip.getReflection(), 0.001f);
		editor.findViewById(R.id.btn_default).performClick();
		// Default is a static flag that the button toggles; the second press brings it back to
		// true.
		assertFalse(TextClip.gDefault);
		editor.findViewById(R.id.btn_default).performClick();
		assertTrue(TextClip.gDefault);

		// Touch on the editor's surface: drag the text, turn it by its top right corner, tap its
		// top left corner to remove it.
		View surface = editor.mVideoEditView;
		// Running the looper first makes position and size those of the frame just drawn.
		TestSupport.screen(editor);
		float x = clip.getX(), y = clip.getY(), w = clip.getWidth(), h = clip.getHeight();
		// x and y are the clip's centre, so the drag from there moves the clip by 20 and 10.
		TestSupport.drag(surface, x, y, x + 20, y + 10);
		assertEquals(x + 20, clip.getX(), 0.01f);
		assertEquals(y + 10, clip.getY(), 0.01f);

		// Out of editing, without its cursor, the text is narrower. It is measured in its own
		// font, as it is drawn.
		TestSupport.screen(editor);
		assertEquals(clip.textToBitmap().getWidth(), clip.getTextViewRect().width(), 1);
		x = clip.getX();
		y = clip.getY();
		w = clip.getWidth();
		h = clip.getHeight();
		// Dragging from the top right corner to the bottom right, seen from the centre, sweeps
		// twice the corner's angle. For example, w 200 and h 100 give 2 × atan(50 / 100) ≈ 53.1°,
		// so the angle is expected near 306.9.
		TestSupport.drag(surface, x + w / 2, y - h / 2, x + w / 2, y + h / 2);
		double turn = 2 * Math.toDegrees(Math.atan2(h / 2, w / 2));
		assertEquals(360 - turn, clip.getAngle(), 1);

		// Turned on by half a turn, the exported picture has the reflection above the text, as
		// the surface shows it.
		Point corner = clip.getTransformPoint(new Point((int) (x + w / 2), (int) (y - h / 2)));
		// The rotated top right corner is dragged to its mirror through the centre, turning the
		// clip half a turn further.
		TestSupport.drag(surface, corner.x, corner.y, 2 * x - corner.x, 2 * y - corner.y);
		Bitmap export = BitmapFactory.decodeFile(clip.getRenderImagePath());
		// Counts opaque pixels in the top and bottom thirds of the exported image, a column at a
		// time.
		int third = export.getHeight() / 3, above = 0, below = 0;
		for (int i = 0; i < export.getWidth(); i++) {
			for (int j = 0; j < third; j++) {
				above += Color.alpha(export.getPixel(i, j)) > 0 ? 1 : 0;
				below += Color.alpha(export.getPixel(i, export.getHeight() - 1 - j)) > 0 ? 1 : 0;
			}
		}
		assertTrue(above > 2 * below);

		// The top left corner, mapped through the clip's rotation; a drag that does not move is a
		// tap there.
		Point remove = clip.getTransformPoint(new Point((int) (x - w / 2), (int) (y - h / 2)));
		TestSupport.drag(surface, remove.x, remove.y, remove.x, remove.y);
		assertFalse(VideoEditActivity.gClipList.contains(clip));
		assertEquals(0, ((ViewGroup) EditorTest.timeline(editor).findViewById(R.id.cliplist_layout)).getChildCount());
	}
}
