package com.jaltevik.veditor_arabic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

/** What the tests share: the device folder, real media made with ffmpeg, and waiting for work. */
final class TestSupport {
	static final String APP_FOLDER = "/data/data/com.jaltevik.veditor_arabic/";

	private TestSupport() {
	}

	/** Runs the main looper until the condition holds; background work goes on meanwhile. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs a command of this machine and fails the test when it fails. */
	static String run(String... command) throws IOException, InterruptedException {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes());
		assertEquals(out, 0, process.waitFor());
		return out.trim();
	}

	/** A real test video: colour bars of the given size and seconds with a sine sound. */
	static String makeVideo(File folder, String name, int width, int height, double seconds) throws Exception {
		File file = new File(folder, name);
		run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "testsrc=s=" + width + "x" + height + ":r=25:d=" + seconds,
				"-f", "lavfi", "-i", "sine=f=440:d=" + seconds, "-c:v", "libx264", "-pix_fmt", "yuv420p",
				"-c:a", "aac", "-shortest", file.getPath());
		return file.getPath();
	}

	/** Seconds of a media file, from ffprobe. */
	static double duration(String path) throws Exception {
		return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path));
	}

	/** Removes what a launch copies into the app folder, so the next launch copies again. */
	static void clearAppFolder() throws Exception {
		run("sh", "-c", "rm -rf " + APP_FOLDER + "* ");
	}
}
