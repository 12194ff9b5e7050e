/*
 * Volume panel for one music clip, bound through setClip, with a 0 to 100 seek bar, a back button
 * and a remove button. When the bar changes, its progress is stored as the clip's volume, and the
 * host VideoEditActivity is asked to play the clip's music file at volume / 100. Back closes the
 * panel through the activity. Remove first deletes the clip through the VideoEditAction, then
 * closes the panel. The context must be a VideoEditActivity for these casts.
 */
package com.jaltevik.veditor_arabic.views;

import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaltevik.veditor_arabic.R;
import com.jaltevik.veditor_arabic.VideoEditAction;
import com.jaltevik.veditor_arabic.VideoEditActivity;
import com.jaltevik.veditor_arabic.clips.MusicClip;

public class EditMusicLayout extends LinearLayout {

	Context mContext;
	VideoEditAction mAction;
	MusicClip mClip;
	SeekBar mSeekBar;
	TextView mTxtTitle;
	private MediaPlayer mMediaPlayer;
	String mTitle;
	int mCurPos;
	String fontPath;
	Typeface tf;
	TextView delete;

	/*
	 * Constructs a new EditMusicLayout with the given context and edit action.
	 * 
	 * @params context The Context the view is running in
	 */
	public EditMusicLayout(Context context, VideoEditAction action) {
		super(context);
		mContext = context;
		mAction = action;

		fontPath = "GE SS Two Medium.otf";
		tf = Typeface.createFromAsset(mContext.getAssets(), fontPath);

		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.layout_music_editing, this);

		mTxtTitle = (TextView) root.findViewById(R.id.txt_title);
		delete = (TextView) root.findViewById(R.id.btn_remove);
		mTxtTitle.setTypeface(tf);
		delete.setTypeface(tf);

		mSeekBar = (SeekBar) root.findViewById(R.id.seekbar);
		mSeekBar.setMax(100);
		// Full volume until a clip is bound.
		mSeekBar.setProgress(100);

		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				// Also runs when setClip changes the progress, so binding a clip with a different
				// volume starts playback too.
				if (mClip != null) {
					// The progress is taken directly as the volume; for example, 40 becomes 40 /
					// 100.0f = 0.4 for playback.
					mClip.setVolume(mSeekBar.getProgress());
					((VideoEditActivity) mContext).startPlay(
							mClip.getMusicFile(), mClip.getVolume() / 100.0f);
				}
			}
		});

		ImageButton btnBack = (ImageButton) root.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				((VideoEditActivity) mContext).showEditMusicLayout(false);
			}
		});
		// Same view as the delete field; it is looked up again here to attach the click handler.
		TextView txtRemove = (TextView) root.findViewById(R.id.btn_remove);
		txtRemove.setClickable(true);
		txtRemove.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Passes whatever mClip currently holds, which is null if no clip has been bound.
				mAction.removeClip(mClip);
				((VideoEditActivity) mContext).showEditMusicLayout(false);
			}
		});
	}

	public void setClip(MusicClip clip) {
		mClip = clip;
		if (mClip != null) {
			mSeekBar.setProgress(mClip.getVolume());
		}
	}

	public int getProgress() {
		return mSeekBar.getProgress();
	}

	public int getMax() {
		return mSeekBar.getMax();
	}

	public float getCurPos() {
		return (float) mSeekBar.getProgress() / mSeekBar.getMax();
	}

	/**
	 * The cast truncates; for example, 0.456 with max 100 gives progress 45.
	 */
	public void setCurPos(float curpos) {
		int pos = (int) (mSeekBar.getMax() * curpos);
		mSeekBar.setProgress(pos);
	}
}
