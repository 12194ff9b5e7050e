/*
 * Helpers the Robolectric tests share for driving the app against real media. Host commands
 * (ffmpeg, ffprobe, sh) go through run, which fails the test on a non-zero exit. home resets
 * MediaStoreStandIn's static list, registers it as the media provider and launches the app, and
 * the other helpers act on that launch. All waiting is done in waitFor, which keeps running the
 * main looper while background threads work.
 */
package com.jaltevik.veditor_arabic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.jaltevik.veditor_arabic.dialog.ScaleDialog;
import com.jaltevik.veditor_arabic.stubs.DisplaySurface;
import com.jaltevik.veditor_arabic.views.VideoEditView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What the tests share: the device folder, real media made with ffmpeg, and waiting for work. */
final class TestSupport {
	static final String APP_FOLDER = "/data/data/com.jaltevik.veditor_arabic/";

	private TestSupport() {
	}

	/** Runs the main looper until the condition holds; background work goes on meanwhile. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is sixty seconds from now. It is checked only after the condition is false,
		// so a condition that holds at once never times out.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// Runs what is posted to the main looper, then sleeps 20 ms so background threads can
			// get on before the condition is tried again.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One more run after the condition holds handles what was posted meanwhile; waitFor(() ->
		// true) therefore just runs the looper once.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs a command of this machine and fails the test when it fails. */
	static String run(String... command) throws IOException, InterruptedException {
		// Standard error is merged into the output, and the output is read to its end before
		// waitFor, so a command that prints a lot cannot block on a full pipe.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes());
		assertEquals(out, 0, process.waitFor());
		return out.trim();
	}

	/** A real test video at path: colour bars of the given size and seconds with a sine sound. */
	static String makeVideo(String path, int width, int height, double seconds) throws Exception {
		// For example, 320, 240 and 1.0 give the graph testsrc=s=320x240:r=25:d=1.0.
		return makeVideo(path, "testsrc=s=" + width + "x" + height + ":r=25:d=" + seconds, seconds);
	}

	/** A real test video at path: the picture of an ffmpeg lavfi graph with a sine sound. */
	static String makeVideo(String path, String picture, double seconds) throws Exception {
		// Both inputs last the given seconds, and -shortest ends the output with the shorter one.
		// -y overwrites any file already at path.
		run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", picture, "-f", "lavfi", "-i", "sine=f=440:d=" + seconds,
				"-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", path);
		return path;
	}

	/** Width x height of a video's first stream, from ffprobe. */
	static String size(String path) throws Exception {
		return run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", "stream=width,height", "-of", "csv=s=x:p=0", path);
	}

	/** Seconds of a media file, from ffprobe. */
	static double duration(String path) throws Exception {
		return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path));
	}

	/** Starts the app as the launcher does. */
	static MainActivity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.jaltevik.veditor_arabic");
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	/** The home screen once its bundled files are in the app folder, with the tutorial start taken. */
	static MainActivity home() throws Exception {
		// MediaStoreStandIn keeps its files and noPath in static fields, so they are reset before
		// each launch.
		MediaStoreStandIn.files.clear();
		MediaStoreStandIn.noPath = false;
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		MainActivity home = launch();
		waitFor(() -> new File(APP_FOLDER + "1.03").exists());
		// Drops the activity starts the launch made, so a test's getNextStartedActivity sees only
		// its own.
		shadowOf(home).clearNextStartedActivities();
		return home;
	}

	/**
	 * Chooses the resolution button (0: none) in the scale dialog now shown, presses OK and waits
	 * for the editor that the scaling starts; returns the scaled file it is started on.
	 */
	static String scale(Activity host, int resolution) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ScaleDialog);
		if (resolution != 0) {
			dialog.findViewById(resolution).performClick();
		}
		dialog.findViewById(R.id.btn_ok).performClick();
		waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		Intent editor = shadowOf(host).getNextStartedActivity();
		assertEquals(VideoEditActivity.class.getName(), editor.getComponent().getClassName());
		assertTrue(host.isFinishing());
		return editor.getStringExtra("media-item-path");
	}

	/**
	 * Opens the editor on a video as the scale dialog does, plays the window's part (the surface is
	 * created with the view's laid-out size) and waits until the frame and the strip are loaded.
	 */
	static VideoEditActivity openEditor(String video) throws Exception {
		VideoEditActivity editor = Robolectric.buildActivity(VideoEditActivity.class,
				new Intent().putExtra("media-item-path", video)).setup().get();
		// Taken right after setup, before the looper runs anything more; its hiding is one of the
		// signs waited for below.
		Dialog loading = ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idle();
		VideoEditView view = editor.mVideoEditView;
		SurfaceHolder holder = view.getHolder();
		// The callbacks are copied first, so callbacks that add or remove others while being
		// called cannot disturb the loop. Each one gets the size from setup's layout pass and the
		// view's own holder.
		for (SurfaceHolder.Callback callback : new ArrayList<>(((DisplaySurface) Shadow.extract(view)).getFakeSurfaceHolder().getCallbacks())) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		}
		waitFor(() -> !loading.isShowing() && VideoEditActivity.gClipList.get(0).getWidth() > 0);
		return editor;
	}

	/** What the editor's surface shows now. */
	static Bitmap screen(VideoEditActivity editor) throws Exception {
		waitFor(() -> true);
		return ((DisplaySurface) Shadow.extract(editor.mVideoEditView)).getFrame();
	}

	/** Draws a view as the window would and returns the picture. */
	static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** The first view of a type in a view's tree, depth first. */
	static <T extends View> T find(View root, Class<T> type) {
		// The root itself counts, so a matching root is returned before its children are searched.
		// The result is null when nothing in the tree matches.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Whether a colour is within 40 of the expected one in each of red, green and blue. */
	static boolean near(int colour, int expected) {
		// Alpha is not compared. For example, rgb(200, 100, 50) against rgb(230, 80, 50) differs
		// by 30, 20 and 0, so it is near; a difference of exactly 40 in any channel is not.
		return Math.abs(Color.red(colour) - Color.red(expected)) < 40 && Math.abs(Color.green(colour) - Color.green(expected)) < 40
				&& Math.abs(Color.blue(colour) - Color.blue(expected)) < 40;
	}

	/** One touch event on a view at x, y, given as raw screen x and y too. */
	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// The event goes back to the pool after dispatch. The looper run then handles what the
		// view posted in response, such as a click.
		event.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A finger's tap on a view: down and up through its window's decor view at the middle of the
	 * view, which must lie on the host screen.
	 */
	static void tap(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		// Middle of the view on screen: an 80 by 40 view at 100, 200 gives 140, 220.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		DisplayMetrics screen = view.getResources().getDisplayMetrics();
		assertTrue("off the screen: " + x + "," + y, x >= 0 && x < screen.widthPixels && y >= 0 && y < screen.heightPixels);
		// The decor view dispatches in window coordinates, so the point is taken again from the
		// view's location in the window.
		view.getLocationInWindow(at);
		x = at[0] + view.getWidth() / 2f;
		y = at[1] + view.getHeight() / 2f;
		touch(view.getRootView(), MotionEvent.ACTION_DOWN, x, y);
		touch(view.getRootView(), MotionEvent.ACTION_UP, x, y);
	}

	/** A drag on a view from one point to another: down, one move, up. */
	static void drag(View view, float fromX, float fromY, float toX, float toY) {
		touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
		touch(view, MotionEvent.ACTION_MOVE, toX, toY);
		touch(view, MotionEvent.ACTION_UP, toX, toY);
	}

	/** Two taps in quick succession on a view at x, y. */
	static void doubleTap(View view, float x, float y) {
		for (int i = 0; i < 2; i++) {
			touch(view, MotionEvent.ACTION_DOWN, x, y);
			// idleFor moves the looper's clock on by 50 ms, so by SystemClock the second down
			// comes 100 ms after the first, within the platform's double-tap timeout.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			touch(view, MotionEvent.ACTION_UP, x, y);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
	}

	/**
	 * Presses the button that starts ffmpeg work on the video, then Stop on its progress dialog
	 * once it has made progress. ffmpeg must end within half the time that the rest would take at
	 * the pace so far; returns the dialog once the work is over.
	 */
	static ProgressDialog stopMidway(View button, String video) throws Exception {
		long started = System.currentTimeMillis();
		button.performClick();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> progress.getProgress() > 0);

		long stopped = System.currentTimeMillis();
		// This is the time the rest of the work would take at the pace so far. For example,
		// progress 20 after 4000 ms gives 4000 × 80 / 20 = 16000 ms, so Stop must end ffmpeg
		// within 8000 ms.
		long rest = (stopped - started) * (100 - progress.getProgress()) / progress.getProgress();
		progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Done once no host process has the video's path on its command line; a process whose
		// command line cannot be read counts as not matching.
		waitFor(() -> ProcessHandle.allProcesses().noneMatch(p -> p.info().commandLine().orElse("").contains(video)));
		assertTrue(System.currentTimeMillis() - stopped < rest / 2);
		// A short real pause, then a looper run, so what the app's background work posts as it
		// ends is handled before the dialog is returned.
		Thread.sleep(300);
		waitFor(() -> true);
		return progress;
	}

	/** Removes what a launch copies into the app folder, so the next launch copies again. */
	static void clearAppFolder() throws Exception {
		// Runs through sh so that the * glob expands; like any * glob, it skips names that start
		// with a dot.
		run("sh", "-c", "rm -rf " + APP_FOLDER + "* ");
	}

	/**
	 * The device's media provider, which the gallery's picks and the framework's scans of camera
	 * output files go through: a row for each real file, answering its DATA column and opening as
	 * that file.
	 */
	public static class MediaStoreStandIn extends ContentProvider {
		static final List<String> files = new ArrayList<>();
		/** Whether the DATA column gives null, as for a file the provider holds no path for. */
		static boolean noPath;

		/** The gallery's part: a content Uri for a picked file. */
		static Uri add(String path) {
			files.add(path);
			return Uri.parse("content://media/external/file/" + files.size());
		}

		static String path(Uri uri) {
			// Undoes add: the last segment minus 1 indexes files. A number past the list throws
			// IndexOutOfBoundsException, and a non-numeric one throws NumberFormatException.
			return files.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Whatever the method, arg is taken as a file path and handed back as a new Uri under
			// EXTRA_STREAM.
			out.putParcelable(Intent.EXTRA_STREAM, add(arg));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The row holds one value, so the caller's projection must name exactly one column, or
			// MatrixCursor rejects the row. Selection, args and order are ignored.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { noPath ? null : path(uri) });
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(new File(path(uri)), ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
