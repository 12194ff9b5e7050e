/*
 * Records microphone audio to a new file, shows the elapsed time while recording, plays the take
 * back and hands the file to VideoEditActivity. onCreate prepares a MediaRecorder at once; Record
 * starts it together with a timer thread that posts ticks to mHandler, Play stops recording and
 * replays the file, and Select dismisses and passes the file name on. dismiss stops and releases
 * both the recorder and the player, so neither is usable after the dialog closes.
 */
package com.jaltevik.veditor_arabic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaltevik.veditor_arabic.R;
import com.jaltevik.veditor_arabic.VideoEditActivity;
import com.jaltevik.veditor_arabic.global.GlobalFunc;

import java.io.File;
import java.io.IOException;

public class SoundRecordDialog extends Dialog {

	Context mContext;
	boolean bRecording;
	private MediaRecorder mMediaRecorder;
	private MediaPlayer mMediaPlayer;
	private File recAudioFile;
    
	String mFileName;
	TextView mRecordTime;
	/**
	 * Message code the timer thread sends to refresh the time label.
	 */
	private final int RECORDINGTIME = 1;
	int time;
	/**
	 * Created with no Looper argument, so it runs on the thread that builds the dialog, and the
	 * label is updated there, not on the timer thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case RECORDINGTIME:
					mRecordTime.setText(timeToString(time));
					break;
			}
			super.handleMessage(msg);
		}
	};
	
	public SoundRecordDialog(Context context) {
		super(context);
		this.mContext = context;
	}

	public SoundRecordDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
	}
	
	/**
	 * Formats milliseconds as seconds and hundredths: 12345 gives 12 seconds and (12345 - 12000) /
	 * 10 = 34 hundredths, shown as "12:34".
	 */
	private String timeToString(int time) {
		long seconds = time / 1000;
		long hundredths = (time - seconds * 1000) / 10;
		return String.format("%02d:%02d", seconds, hundredths);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_sound_recorder);
		
		bRecording = false;
		time = 0;
		mMediaPlayer = new MediaPlayer();
		mFileName = GlobalFunc.makeAudioFileName();
		recAudioFile = new File(mFileName);
		mMediaRecorder = new MediaRecorder();
		
		// Removes any leftover file with the new name before recording to it.
		if (recAudioFile.exists()) {
            recAudioFile.delete();
        }
		
		try {
			// A failed prepare is only logged here.
			prepareRecording();
		} catch (IOException e) {
			e.printStackTrace();
		}

		ImageButton btnClose = (ImageButton)findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		ImageButton btnRecord = (ImageButton)findViewById(R.id.btn_record);
		btnRecord.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					mMediaRecorder.start();
					bRecording = true;

					// The timer adds 100 ms before each 100 ms sleep, so the label advances in
					// tenths of a second until bRecording is cleared.
					new Thread() {
						public void run() {
							while(bRecording){
								try {
									time += 100;
									sleep(100);
									Message msg = mHandler.obtainMessage();
									msg.what = RECORDINGTIME;
									mHandler.sendMessage(msg);	
								} catch(Exception e){
								}	
							}
						}
					}.start();
				} catch (IllegalStateException e) {
				} catch(RuntimeException e) {
					e.printStackTrace();
				}
			}
		});
		
		ImageButton btnPlay = (ImageButton)findViewById(R.id.btn_play);
		btnPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An active recording is stopped first so that the file is complete before it is
				// read back.
				if(bRecording) {
					bRecording = false;
					mMediaRecorder.stop();
				}
				try {
					playSound();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		ImageButton btnSelect = (ImageButton)findViewById(R.id.btn_select);
		btnSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// dismiss runs first and stops the recorder, so the file is closed before the
				// activity adds it.
				dismiss();
				((VideoEditActivity)mContext).addRecordMusic(mFileName);
			}
		});
		
		mRecordTime = (TextView)findViewById(R.id.txt_recordtime);
	}
	
	@Override
	public void dismiss() {
		if(bRecording) {
			bRecording = false;
			mMediaRecorder.stop();
		}
		// The recorder is released whether or not recording ever started.
		mMediaRecorder.release();
		mMediaPlayer.stop();
		mMediaPlayer.reset();
		mMediaPlayer.release();

		super.dismiss();
	}
	
	public void prepareRecording() throws IOException {
		// MediaRecorder needs the source set before the output format and the encoder after it,
		// with prepare last; the result is AAC in an MPEG-4 container at 44.1 kHz and 96 kbit/s.
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediaRecorder.setAudioSamplingRate(44100);
		mMediaRecorder.setAudioEncodingBitRate(96000);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		mMediaRecorder.setOutputFile(mFileName);
		mMediaRecorder.prepare();
	}

	public void playSound() throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		// Back to Idle, so that the source can be set again on a later press.
		mMediaPlayer.reset();
		mMediaPlayer.setDataSource(mFileName);
		
		AudioManager audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
		// Plays on the alarm stream, and only when that stream's volume is not zero; otherwise
		// nothing is prepared or started.
		if(audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			mMediaPlayer.setLooping(false);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		}
	}
}
