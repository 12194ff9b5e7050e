/*
 * create filters by extension, then readFile runs ffmpeg and reads its raw output as 16-bit pairs,
 * reducing every 200 samples to one peak. At 8000 samples a second, a frame covers 25 ms, so one
 * second gives 40 frames. The listener is asked once per second of sound and can stop the read,
 * which leaves a shorter gain array.
 */
package com.jaltevik.veditor_arabic.soundfile;

import com.jaltevik.veditor_arabic.global.GlobalConstants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * A sound file read into one level a frame, for the waveform. The app's own ffmpeg decodes it to
 * 16-bit mono samples at SAMPLE_RATE, and each frame of SAMPLES_PER_FRAME samples keeps its peak,
 * scaled to 0..255.
 */
public class CheapSoundFile {

	public interface ProgressListener {
		/**
		 * Seconds of sound read so far; returning false stops the reading.
		 */
		boolean reportProgress(double seconds);
	}

	private static final String[] EXTENSIONS = { "mp3", "aac", "m4a", "mp4", "3gp", "amr", "wav", "ogg" };
	private static final int SAMPLE_RATE = 8000;
	private static final int SAMPLES_PER_FRAME = 200;

	private int[] mFrameGains;

	/**
	 * Returns null for a file with no extension or one that is not read here.
	 */
	public static CheapSoundFile create(String fileName, ProgressListener listener) throws IOException {
		// Only the last dot-separated part counts, lower-cased: "Clip.MP3" gives "mp3". A name
		// without a dot splits into one part and is rejected.
		String[] components = fileName.toLowerCase().split("\\.");
		if (components.length < 2 || !Arrays.asList(EXTENSIONS).contains(components[components.length - 1]))
			return null;
		if (!new File(fileName).isFile())
			throw new FileNotFoundException(fileName);

		CheapSoundFile soundFile = new CheapSoundFile();
		soundFile.readFile(fileName, listener);
		return soundFile;
	}

	private void readFile(String fileName, ProgressListener listener) throws IOException {
		String ffmpeg = GlobalConstants.PACKAGEPATH + "ffmpeg";
		try {
			// The binary is made executable first, as before every ffmpeg run.
			new ProcessBuilder("/system/bin/chmod", "755", ffmpeg).start().waitFor();
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
		Process p = new ProcessBuilder(ffmpeg, "-v", "quiet", "-i", fileName, "-f", "s16le", "-ac", "1",
				"-ar", String.valueOf(SAMPLE_RATE), "-").start();
		InputStream in = new BufferedInputStream(p.getInputStream());
		ArrayList<Integer> gains = new ArrayList<Integer>();
		int peak = 0, samples = 0;
		int lo;
		while ((lo = in.read()) != -1) {
			int hi = in.read();
			if (hi == -1)
				break;
			// s16le puts the low byte first. The cast to short restores the sign: bytes 0x00, 0x80
			// give -32768, and its absolute value in int is 32768.
			peak = Math.max(peak, Math.abs((short)((hi << 8) | lo)));
			if (++samples % SAMPLES_PER_FRAME == 0) {
				// 32768 maps to 255 and 16384 to 127. A trailing frame of fewer than 200 samples
				// is never added.
				gains.add(peak * 255 / 32768);
				peak = 0;
				// Checked only on frame boundaries that also fall on whole seconds, that is every
				// 40th frame.
				if (samples % SAMPLE_RATE == 0 && listener != null && !listener.reportProgress((double)samples / SAMPLE_RATE))
					break;
			}
		}
		p.destroy();

		mFrameGains = new int[gains.size()];
		for (int i = 0; i < mFrameGains.length; i++)
			mFrameGains[i] = gains.get(i);
	}

	public int getNumFrames() {
		return mFrameGains.length;
	}

	public int[] getFrameGains() {
		return mFrameGains;
	}

	public int getSampleRate() {
		return SAMPLE_RATE;
	}

	public int getSamplesPerFrame() {
		return SAMPLES_PER_FRAME;
	}
}
