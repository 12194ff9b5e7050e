/*
 * Two bars keep themselves in order through their listeners. A move past the other bar is pushed
 * back to it, and that re-enters the listener with an allowed value. Only the start bar refreshes
 * the preview frame. The trim runs in VideoTrimming, an AsyncTask: onPreExecute names the output,
 * ffmpeg runs in the background and feeds a progress dialog, and success hands the path back and
 * finishes.
 */
package com.jaltevik.veditor_arabic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaltevik.veditor_arabic.ffmpeg.FFMpegVideoRender;
import com.jaltevik.veditor_arabic.global.GlobalConstants;
import com.jaltevik.veditor_arabic.global.GlobalFunc;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Shows the video at "media-item-path" and lets the user choose a start and an end within it
 * (milliseconds on two bars). Trim has ffmpeg write that span to a new file and returns its path
 * under the same key with RESULT_OK. Back leaves the result at RESULT_CANCELED.
 */
public class VideoTrimActivity extends Activity {

	String mSrcPath;
	/**
	 * Length of the source in milliseconds; it is also the maximum of both bars.
	 */
	int mDuration;
	ImageView mFrame;
	TextView mTxtRange;
	SeekBar mSeekStart, mSeekEnd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trim);

		mSrcPath = getIntent().getStringExtra(GlobalConstants.KEY_MEDIA_ITEM_PATH);
		mDuration = GlobalFunc.getDuration(mSrcPath);

		mFrame = (ImageView)findViewById(R.id.img_frame);
		mTxtRange = (TextView)findViewById(R.id.txt_range);

		mSeekStart = (SeekBar)findViewById(R.id.seek_start);
		mSeekStart.setMax(mDuration);
		mSeekStart.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The start stays at or before the end.
				if (progress > mSeekEnd.getProgress()) {
					// The nested call this triggers sees the end's value, passes the check and
					// refreshes the text and frame itself.
					mSeekStart.setProgress(mSeekEnd.getProgress());
					return;
				}
				showRange();
				mFrame.setImageBitmap(GlobalFunc.videoFrame(mSrcPath, progress));
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		mSeekEnd = (SeekBar)findViewById(R.id.seek_end);
		mSeekEnd.setMax(mDuration);
		// Set before its listener is attached, so the initial full span is shown by the showRange
		// call at the end of onCreate.
		mSeekEnd.setProgress(mDuration);
		mSeekEnd.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The end stays at or after the start.
				if (progress < mSeekStart.getProgress()) {
					mSeekEnd.setProgress(mSeekStart.getProgress());
					return;
				}
				showRange();
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		Button btnTrim = (Button)findViewById(R.id.btn_trim);
		btnTrim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int start = mSeekStart.getProgress();
				int end = mSeekEnd.getProgress();
				// Equal bars do nothing, since the listeners already stop start from passing end.
				// The length is end minus start: 500 and 1500 trim 1000 ms from 500.
				if (end > start) {
					new VideoTrimming(start, end - start).execute();
				}
			}
		});

		showRange();
		mFrame.setImageBitmap(GlobalFunc.videoFrame(mSrcPath, 0));
	}

	/**
	 * Shows the chosen span in seconds.
	 */
	private void showRange() {
		// Progress is milliseconds, so 500 and 1500 show as "0.5 - 1.5". Locale.US keeps the
		// decimal point a dot.
		mTxtRange.setText(String.format(Locale.US, "%.1f - %.1f", mSeekStart.getProgress() / 1000f, mSeekEnd.getProgress() / 1000f));
	}

	/**
	 * The output name is chosen on the UI thread before the background work begins, so the Stop
	 * button and onPostExecute both see the same file.
	 */
	private class VideoTrimming extends AsyncTask<Void, Integer, Boolean> {

		ProgressDialog dialog;
		boolean isOk;
		String videoFile;
		int mStart, mLength;

		public VideoTrimming(int start, int length) {
			mStart = start;
			mLength = length;
		}

		@Override
		protected void onPreExecute() {
			videoFile = GlobalFunc.makeVideoFileName();
			dialog = new ProgressDialog(VideoTrimActivity.this);
			dialog.setIndeterminate(false);
			dialog.setMax(100);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(false);
			dialog.setMessage(getResources().getString(R.string.Trimming));
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.Stop), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// Stop marks the run as failed, halts ffmpeg and removes the partial file.
						isOk = false;
						FFMpegVideoRender.getInstance().quitRendering();
						new File(videoFile).delete();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The Stop button may clear this from the UI thread while ffmpeg runs; the value
			// returned is read after trimVideo returns.
			isOk = true;
			try {
				FFMpegVideoRender.getInstance().trimVideo(mSrcPath, videoFile, mStart, mLength, new FFMpegVideoRender.OnProgressUpdate() {
					@Override
					public void onUpdate(int percentage) {
						publishProgress(percentage);
					}
				});
			} catch (RuntimeException e) {
				// Only runtime exceptions are caught here; they count as a failed run.
				e.printStackTrace();
				isOk = false;
			}
			return isOk;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			dialog.setProgress(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Boolean bRet) {
			dialog.dismiss();
			// On failure the dialog closes and the screen stays open, so no result is set yet.
			if (bRet) {
				Intent data = new Intent();
				data.putExtra(GlobalConstants.KEY_MEDIA_ITEM_PATH, videoFile);
				setResult(RESULT_OK, data);
				finish();
			}
			super.onPostExecute(bRet);
		}
	}
}
