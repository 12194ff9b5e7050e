/*
 * Lets the user pick a medium or low output resolution and re-encodes the given video at that
 * scale. On OK it starts a VideoScaleRendering task and closes itself; the task names a new output
 * file, shows a progress dialog fed by FFMpegVideoRender's progress callbacks, and on success
 * opens VideoEditActivity on the new file and finishes the hosting activity, so the context must
 * be an Activity. The Stop button asks the renderer to quit and deletes the partial output.
 */
package com.jaltevik.veditor_arabic.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.jaltevik.veditor_arabic.R;
import com.jaltevik.veditor_arabic.VideoEditActivity;
import com.jaltevik.veditor_arabic.ffmpeg.FFMpegVideoRender;
import com.jaltevik.veditor_arabic.global.GlobalConstants;
import com.jaltevik.veditor_arabic.global.GlobalFunc;

import java.io.File;
import java.io.IOException;

public class ScaleDialog extends Dialog {

	Context mContext;
	
	RadioButton btnMediumResolution;
	RadioButton btnLowResolution;

	Typeface tf;
	String fontPath;
	String mFileName;
	boolean bFullResolution;
		
	public ScaleDialog(Context context, String path) {
		super(context);
		this.mContext = context;
		this.mFileName = path;
	}

	public ScaleDialog(Context context, int theme, String path) {
		super(context, theme);
		this.mContext = context;
		this.mFileName = path;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_scale);

		
		fontPath = "GE SS Two Medium.otf";
		// The typeface is loaded from the app's assets and applied to both choice buttons and the
		// OK button.
		tf = Typeface.createFromAsset(mContext.getAssets(), fontPath);
	
		bFullResolution = true;
		
		ImageButton btnClose = (ImageButton)findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		btnMediumResolution = (RadioButton)findViewById(R.id.btn_medium_resolution);
		btnMediumResolution.setTypeface(tf);
		// The two radio buttons are kept exclusive by hand: each click checks one and clears the
		// other.
		btnMediumResolution.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnMediumResolution.setChecked(true);
				btnLowResolution.setChecked(false);
			}
		});
		
		btnLowResolution = (RadioButton)findViewById(R.id.btn_low_resolution);
		btnLowResolution.setTypeface(tf);
		btnLowResolution.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnMediumResolution.setChecked(false);
				btnLowResolution.setChecked(true);
			}
		});
		
		Button btnOK = (Button)findViewById(R.id.btn_ok);
		btnOK.setTypeface(tf);
		btnOK.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Medium maps to scale 2; low, and also the case where neither button is checked,
				// maps to scale 3.
				if(btnMediumResolution.isChecked()){
					new VideoScaleRendering(2).execute();
				}else{
					new VideoScaleRendering(3).execute();
				}
				dismiss();
			}
		});
		
		// Both start unchecked, so pressing OK straight away renders at scale 3.
		btnMediumResolution.setChecked(false);
		btnLowResolution.setChecked(false);
	}
	
	/**
	 * Runs the scaling off the UI thread, passes the renderer's progress values to the dialog, and
	 * returns false if rendering threw.
	 */
	private class VideoScaleRendering extends AsyncTask<Void, Integer, Boolean> {
		
		ProgressDialog dialog;
		boolean isOk;
		String videoFile;
		int mScale;

		public VideoScaleRendering(int nScale) {
			mScale = nScale;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Any Throwable from the renderer becomes a false result instead of ending the
				// task with an exception.
				isOk = true;
				FFMpegVideoRender.getInstance().scaleVideo(mFileName, videoFile, mScale, new FFMpegVideoRender.OnProgressUpdate() {

					@Override
					public void onUpdate(int progress) {
						publishProgress(progress);
					}
				});
				
			}catch (Throwable t) {
				t.printStackTrace();
				isOk = false;
			}
		    // Returns the field, so a Stop press that cleared isOk before this point also yields
		    // false and the editor is not opened.
		    return isOk;
		}

		@Override
		protected void onPostExecute(Boolean bRet) {
			// The progress dialog was created in onPreExecute, which runs before this on the UI
			// thread.
			dialog.dismiss();
			if(bRet) {
				Intent editIntent = new Intent(mContext, VideoEditActivity.class);
				editIntent.putExtra(GlobalConstants.KEY_MEDIA_ITEM_PATH, videoFile);
				System.out.println("path2" + videoFile);
				mContext.startActivity(editIntent);
				((Activity)mContext).finish();
			}
			super.onPostExecute(bRet);
		}

		@Override
		protected void onPreExecute() {
			// The output path is chosen on the UI thread before rendering, so the Stop handler,
			// doInBackground and onPostExecute all share it.
			videoFile = GlobalFunc.makeVideoFileName();
			dialog = new ProgressDialog(mContext);
			dialog.setIndeterminate(false);
			// The bar runs from 0 to 100, and each value from onUpdate is set on it directly.
			dialog.setMax(100);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// Not cancelable, so during rendering the only way out is the Stop button.
			dialog.setCancelable(false);
			dialog.setMessage(mContext.getResources().getString(R.string.Scaling));
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getResources().getString(R.string.Stop), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						isOk = false;
						FFMpegVideoRender.getInstance().quitRendering();
						if (new File(videoFile).exists()) {
							new File(videoFile).delete();
						}
					} catch(IOException e){
						e.printStackTrace();
					}
				}
			});
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			dialog.setProgress(values[0]);
			super.onProgressUpdate(values);
		}
	}
	
}
