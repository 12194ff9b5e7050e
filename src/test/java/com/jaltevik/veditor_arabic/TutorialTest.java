/*
 * Drives the Information activity's ViewPager with fake drags and reads the left and right arrows
 * through Information's static fields. Both the Start button and Back must start MainActivity and
 * finish the tutorial.
 */
package com.jaltevik.veditor_arabic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tutorial pages swipe, the arrows show where more pages lie, Start and Back go home. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

	/** A drag to the left; the display's part is drawing the window until the page settles. */
	private static void swipeToNextPage(Activity activity, ViewPager pager) {
		// Dragged 70% of the pager's width to the left and released, the pager settles on the next
		// page.
		pager.beginFakeDrag();
		pager.fakeDragBy(-pager.getWidth() * 0.7f);
		pager.endFakeDrag();
		View window = activity.getWindow().getDecorView();
		Canvas frame = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
		// Runs 30 frames of 16 ms, about half a second. The window is drawn each frame because the
		// pager's settling scroll advances as it is drawn.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			window.draw(frame);
		}
	}

	private static void assertArrows(int left, int right) {
		assertEquals(left, Information.left_arrow.getVisibility());
		assertEquals(right, Information.right_arrow.getVisibility());
	}

	private static void assertOpensHome(Activity activity) {
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void swipingTurnsThePagesAndTheArrowsAndStartOpensHome() {
		Information tutorial = Robolectric.buildActivity(Information.class).setup().get();
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.toturial_pager);
		// Page 0 hides the left arrow, and the last page, 2, hides the right one.
		assertArrows(View.INVISIBLE, View.VISIBLE);

		swipeToNextPage(tutorial, pager);
		assertEquals(1, pager.getCurrentItem());
		assertArrows(View.VISIBLE, View.VISIBLE);

		swipeToNextPage(tutorial, pager);
		assertEquals(2, pager.getCurrentItem());
		assertArrows(View.VISIBLE, View.INVISIBLE);

		tutorial.findViewById(R.id.Start).performClick();
		assertOpensHome(tutorial);
	}

	@Test
	public void backOpensHome() {
		Information tutorial = Robolectric.buildActivity(Information.class).setup().get();
		// Calls onBackPressed directly, with no key event.
		tutorial.onBackPressed();
		assertOpensHome(tutorial);
	}
}
