/*
 * Checks the first and later launches of the home screen. The first launch opens the tutorial and
 * copies a set of bundled assets into the app folder, then writes a marker file named after a
 * version. A later launch finds that marker and does neither. setUp and tearDown empty the app
 * folder, so every test starts as a first launch. The second test makes the copy fail, then checks
 * that an error dialog appears, that no marker is written and that OK closes home.
 */
package com.jaltevik.veditor_arabic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The home screen, the tutorial on the first run only, the bundled files copied once. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.clearAppFolder();
	}

	@After
	public void tearDown() throws Exception {
		TestSupport.clearAppFolder();
	}

	@Test
	public void firstLaunchShowsHomeOpensTutorialOnceAndCopiesBundledFiles() throws Exception {
		MainActivity home = TestSupport.launch();
		assertEquals(View.VISIBLE, home.findViewById(R.id.btn_video_gallery).getVisibility());
		// The tutorial is the first activity the home screen starts on a first launch.
		assertEquals(Information.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		File marker = new File(TestSupport.APP_FOLDER + "1.03");
		// The copy runs off the main thread. The marker is written after it, so waiting for the
		// marker means every file is in place.
		TestSupport.waitFor(marker::exists);
		for (String name : new String[] { "ffmpeg", "watermark.png", "logo_bg.png", "musicclips/clip1.mp3", "soundeffects/effect2.m4a" }) {
			try (InputStream asset = home.getAssets().open(name)) {
				// Each copied file must match its asset byte for byte.
				assertArrayEquals(name, asset.readAllBytes(), Files.readAllBytes(Paths.get(TestSupport.APP_FOLDER + name)));
			}
		}

		// The second launch neither opens the tutorial nor copies again for this version.
		new File(TestSupport.APP_FOLDER + "logo_bg.png").delete();
		MainActivity again = TestSupport.launch();
		Thread.sleep(500);
		// The sleep and the extra wait give any background copy time to run before the file is
		// checked.
		TestSupport.waitFor(() -> true);
		assertNull(shadowOf(again).getNextStartedActivity());
		assertFalse(new File(TestSupport.APP_FOLDER + "logo_bg.png").exists());
	}

	@Test
	public void copyOnAFullDeviceShowsTheErrorDialogWhoseOkClosesHome() throws Exception {
		// The device is full: writing the first bundled file fails for lack of space.
		Files.createSymbolicLink(Paths.get(TestSupport.APP_FOLDER + "ffmpeg"), Paths.get("/dev/full"));
		MainActivity home = TestSupport.launch();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("You don't have enough free space on your device!", shadowOf(dialog).getMessage().toString());
		// On a failed copy the version marker is never written, so the next launch tries again.
		assertFalse(new File(TestSupport.APP_FOLDER + "1.03").exists());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.waitFor(() -> true);
		// Pressing OK on the error dialog finishes the home activity.
		assertTrue(home.isFinishing());
	}
}
