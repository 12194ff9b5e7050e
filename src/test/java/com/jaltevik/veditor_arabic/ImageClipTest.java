/*
 * Covers how the editor turns a gallery picture or a bundled sticker into an image clip, and how
 * touch then handles it. setUp builds a one-second black video, opens it in the editor and opens
 * the images tab, so every test starts there. Each test reads the clip it added from the end of
 * the shared clip list, then checks that clip in three places: its fields, the screen pixel at its
 * position and the timeline. The sticker test runs its touches in a set order (select, move,
 * scale, turn, remove). Each step reads the clip's new position and size before the next one,
 * because the handles move with the clip.
 */
package com.jaltevik.veditor_arabic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltevik.veditor_arabic.clips.ImageClip;
import com.jaltevik.veditor_arabic.clips.TextClip;
import com.jaltevik.veditor_arabic.global.GlobalConstants;

import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** A gallery picture or a sticker becomes an image clip that touch moves, scales, turns and removes. */
@RunWith(RobolectricTestRunner.class)
public class ImageClipTest {

	/**
	 * Gives each test a new folder for the video and picture files it makes, and deletes the
	 * folder afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private VideoEditActivity editor;

	/**
	 * The one-second idle lets the images tab finish opening before a test taps its buttons.
	 */
	@Before
	public void setUp() throws Exception {
		TestSupport.home();
		editor = TestSupport.openEditor(TestSupport.makeVideo(folder.getRoot() + "/video.mp4", "color=c=black:s=320x240:r=25:d=1", 1));
		editor.findViewById(R.id.btn_images).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Assumes the newest clip is last in the shared list and is an image clip; the cast fails
	 * otherwise.
	 */
	private static ImageClip lastClip() {
		return (ImageClip) VideoEditActivity.gClipList.get(VideoEditActivity.gClipList.size() - 1);
	}

	/**
	 * Samples the rendered screen at the clip's x and y. The handle drags below work out from x ±
	 * w/2 and y ± h/2, so x and y are the clip's centre, where the picture's own colour shows.
	 */
	private int shownAt(ImageClip clip) throws Exception {
		return TestSupport.screen(editor).getPixel((int) clip.getX(), (int) clip.getY());
	}

	@Test
	public void aGalleryPictureBecomesAnImageClipOnTheVideoAndTheTimeline() throws Exception {
		String picture = folder.getRoot() + "/picture.png";
		// ffmpeg writes one 80x60 magenta frame, so the screen check below can look for magenta at
		// the clip's centre.
		TestSupport.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "color=c=magenta:s=80x60", "-frames:v", "1", picture);
		editor.findViewById(R.id.btn_add_images).performClick();
		IntentForResult gallery = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals("image/*", gallery.intent.getType());
		// Answers the gallery request as a picker would, with a content Uri for the file just
		// written.
		shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(TestSupport.MediaStoreStandIn.add(picture)));

		ImageClip clip = lastClip();
		assertEquals(picture, clip.getImageFile());
		assertTrue(TestSupport.near(shownAt(clip), 0xffff00ff));
		TextView block = (TextView) EditorTest.timeline(editor).findViewById(R.id.txt_content);
		// The timeline block of a picture is labelled with the graphics string, not with the file
		// name.
		assertEquals(editor.getString(R.string.timeline_graphics), block.getText().toString());

		// A picture that the gallery gives no path for is copied into the app folder first.
		TestSupport.MediaStoreStandIn.noPath = true;
		editor.findViewById(R.id.btn_add_images).performClick();
		gallery = shadowOf(editor).getNextStartedActivityForResult();
		shadowOf(editor).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(TestSupport.MediaStoreStandIn.add(picture)));
		// The copy lands under the app's base folder, so the clip's path starts with it rather
		// than with the picked path.
		assertTrue(lastClip().getImageFile().startsWith(GlobalConstants.gBaseFolderPath));
		assertTrue(TestSupport.near(shownAt(lastClip()), 0xffff00ff));

		// With the text field still open, a tap selects the picture; typing then leaves it be.
		ImageClip copy = lastClip();
		editor.findViewById(R.id.btn_text).performClick();
		TextClip text = (TextClip) VideoEditActivity.gClipList.get(VideoEditActivity.gClipList.size() - 1);
		EditText field = (EditText) editor.findViewById(R.id.edit_text_add);
		field.setText("Hi");
		// A drag that starts and ends on the clip's centre is a tap, which selects the picture.
		TestSupport.drag(editor.mVideoEditView, copy.getX(), copy.getY(), copy.getX(), copy.getY());
		field.setText("Hi!");
		// The text clip keeps "Hi", so once the picture is selected the field no longer feeds that
		// text clip.
		assertEquals("Hi", text.getText());
	}

	@Test
	public void aStickerIsAddedFromItsThumbAndTouchMovesScalesTurnsAndRemovesIt() throws Exception {
		editor.findViewById(R.id.btn_add_graphics).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		GridView thumbs = TestSupport.find(VideoEditActivity.mViewPagerSticker, GridView.class);
		// Waits for more than one thumb to be laid out, so that child 0 is a real, drawn sticker.
		TestSupport.waitFor(() -> thumbs.getChildCount() > 1);
		Bitmap thumb = ((BitmapDrawable) ((ImageView) thumbs.getChildAt(0)).getDrawable()).getBitmap();
		// The thumb's centre colour is the colour the sticker's centre should show on the video.
		int colour = thumb.getPixel(thumb.getWidth() / 2, thumb.getHeight() / 2);
		TestSupport.tap(thumbs.getChildAt(0));

		ImageClip clip = lastClip();
		// Stickers are kept as asset paths, not copied files, so the first thumb maps to its asset
		// file.
		assertEquals("stickers/stickers/itemOrg1.png", clip.getImageFile());
		assertTrue(TestSupport.near(shownAt(clip), colour));

		// Tap to select, drag to move, drag the bottom right handle to scale, the top right icon
		// to turn, then tap the top left icon to remove.
		View surface = editor.mVideoEditView;
		float x = clip.getX(), y = clip.getY(), w = clip.getWidth(), h = clip.getHeight();
		// A zero-length drag at the centre is a tap, which selects the clip so that the handles
		// respond.
		TestSupport.drag(surface, x, y, x, y);
		TestSupport.drag(surface, x, y, x - 30, y - 20);
		assertEquals(x - 30, clip.getX(), 0.01f);
		assertEquals(y - 20, clip.getY(), 0.01f);
		// The moved centre becomes the base for the handle positions that follow.
		x -= 30;
		y -= 20;

		// The bottom right corner is dragged by (10, 6), and width and height each grow by exactly
		// that, not by twice it. The centre may shift, so all four values are read again
		// afterwards.
		TestSupport.drag(surface, x + w / 2, y + h / 2, x + w / 2 + 10, y + h / 2 + 6);
		assertEquals(w + 10, clip.getWidth(), 0.01f);
		assertEquals(h + 6, clip.getHeight(), 0.01f);
		x = clip.getX();
		y = clip.getY();
		w = clip.getWidth();
		h = clip.getHeight();

		// Turns the clip by dragging from the top right corner to the bottom right corner around
		// the centre. The swept angle is twice atan2(h/2, w/2), and the clip reports 360 minus it;
		// for a square clip that is 360 - 2 × 45 = 270, within 1 degree.
		TestSupport.drag(surface, x + w / 2, y - h / 2, x + w / 2, y + h / 2);
		assertEquals(360 - 2 * Math.toDegrees(Math.atan2(h / 2, w / 2)), clip.getAngle(), 1);
		// A turn that ends on the centre, which has no direction, leaves the angle as it was.
		float angle = clip.getAngle();
		// getTransformPoint maps the unturned corner to where it now lies on screen, so the drag
		// starts on the turn icon.
		Point turn = clip.getTransformPoint(new Point((int) (x + w / 2), (int) (y - h / 2)));
		TestSupport.drag(surface, turn.x, turn.y, x, y);
		assertEquals(angle, clip.getAngle(), 0.01f);

		// The remove icon sits at the top left corner, mapped through the current turn in the same
		// way.
		Point remove = clip.getTransformPoint(new Point((int) (x - w / 2), (int) (y - h / 2)));
		TestSupport.drag(surface, remove.x, remove.y, remove.x, remove.y);
		assertFalse(VideoEditActivity.gClipList.contains(clip));
		// Removing the clip also removes its block, leaving the timeline's clip layout empty.
		assertEquals(0, ((ViewGroup) EditorTest.timeline(editor).findViewById(R.id.cliplist_layout)).getChildCount());
	}
}
