/*
 * Metadata and frames come from running ffprobe and ffmpeg on the real file.
 */
package com.jaltevik.veditor_arabic.stubs;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the device's media framework under Robolectric: MediaMetadataRetriever answers the
 * duration, the video's width, height and rotation, and the frame at a given time from the real
 * file, through this machine's ffprobe and ffmpeg.
 */
@Implements(MediaMetadataRetriever.class)
public class FfmpegMediaRetriever {

	private String path;

	@Implementation
	protected void setDataSource(String path) {
		if (!new File(path).isFile()) {
			throw new IllegalArgumentException("no such file: " + path);
		}
		this.path = path;
	}

	@Implementation
	protected String extractMetadata(int keyCode) {
		// Only four keys are answered and any other gives null here, unlike the real retriever,
		// which also answers keys such as the MIME type.
		switch (keyCode) {
			case MediaMetadataRetriever.METADATA_KEY_DURATION:
				return probe(path).get("duration");
			case MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH:
				return probe(path).get("width");
			case MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT:
				return probe(path).get("height");
			case MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION:
				return probe(path).get("rotation");
			default:
				return null;
		}
	}

	/**
	 * The option is ignored and the frame is taken at the exact time, unlike the real retriever,
	 * which uses the option to choose, say, the nearest sync frame.
	 */
	@Implementation
	protected Bitmap getFrameAtTime(long timeUs, int option) {
		try {
			File png = File.createTempFile("frame", ".png");
			try {
				run("ffmpeg", "-v", "error", "-y", "-ss", String.format(Locale.US, "%.3f", timeUs / 1e6),
						"-i", path, "-frames:v", "1", png.getPath());
				if (png.length() == 0) {
					// Past the last frame the device answers with the last one.
					run("ffmpeg", "-v", "error", "-y", "-sseof", "-1", "-i", path, "-update", "1", png.getPath());
				}
				// The device's frames are mutable bitmaps.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inMutable = true;
				return BitmapFactory.decodeFile(png.getPath(), options);
			} finally {
				png.delete();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The file's duration in milliseconds and, for its first video stream, width, height and
	 * clockwise rotation; keys that the file has no answer for are absent.
	 */
	public static Map<String, String> probe(String path) {
		Map<String, String> info = new HashMap<>();
		String out;
		try {
			out = run("ffprobe", "-v", "error", "-show_entries",
					"format=duration:stream=codec_type,width,height:stream_side_data=rotation",
					"-of", "default=nw=1", path);
		} catch (IOException e) {
			return info;
		}
		String stream = "";
		for (String line : out.split("\n")) {
			String[] pair = line.trim().split("=", 2);
			if (pair.length < 2 || pair[1].equals("N/A")) {
				continue;
			}
			if (pair[0].equals("codec_type")) {
				stream = pair[1];
				if (stream.equals("video") && !info.containsKey("rotation")) {
					info.put("rotation", "0");
				}
			} else if (pair[0].equals("duration")) {
				info.put("duration", String.valueOf(Math.round(Double.parseDouble(pair[1]) * 1000)));
			} else if (stream.equals("video") && pair[0].equals("rotation")) {
				// ffprobe gives the display matrix angle counter-clockwise.
				info.put("rotation", String.valueOf(((-Integer.parseInt(pair[1])) % 360 + 360) % 360));
			} else if (stream.equals("video") && !info.containsKey(pair[0])) {
				info.put(pair[0], pair[1]);
			}
		}
		return info;
	}

	static String run(String... command) throws IOException {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = process.getInputStream()) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
			}
			process.waitFor();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		return out.toString("UTF-8");
	}
}
