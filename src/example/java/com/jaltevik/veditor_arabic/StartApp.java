/*
 * Starts the app's launcher activity under Robolectric, waits for start-up to leave a marker file,
 * then draws the activity's window into a PNG. The activity class comes from the package manager's
 * launch intent, so it is whichever activity the manifest marks for the launcher. While the test
 * thread waits, it keeps draining the main looper, so work posted back to the main thread can
 * finish.
 */
package com.jaltevik.veditor_arabic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: Robolectric, as the host, launches the app the way the launcher does, lets its
 * start-up work (copying the bundled files) finish and writes the screen it shows to
 * target/start/screen.png. Run it with: mvn -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launcher).setup().get();

		File marker = new File("/data/data/com.jaltevik.veditor_arabic/1.03");
		// At most 600 rounds of 50 ms, about 30 seconds. If the marker never appears, the loop
		// just ends and the screen is captured as it stands.
		for (int i = 0; i < 600 && !marker.exists(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start/screen.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("The screen of " + main.getSimpleName() + " is in " + png.getAbsolutePath());
	}
}
