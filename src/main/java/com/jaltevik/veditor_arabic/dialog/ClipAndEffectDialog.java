/*
 * Dialog that shows the music clip sounds list through an adapter supplied by the caller, with a
 * close button wired to the caller's click listener. Its context must implement VideoEditAction:
 * each call to dismiss first reports the close to it through selectItem with the close-dialog
 * type, then closes the dialog.
 */
package com.jaltevik.veditor_arabic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.jaltevik.veditor_arabic.R;
import com.jaltevik.veditor_arabic.VideoEditAction;
import com.jaltevik.veditor_arabic.adapters.MusicClipListAdapter;
import com.jaltevik.veditor_arabic.global.GlobalConstants;

public class ClipAndEffectDialog extends Dialog {
	
	Context context;
	View.OnClickListener mListener;
	MusicClipListAdapter mMusicClipListAdapter;
	ListView mMusicClipSoundList;
	
	public ClipAndEffectDialog(Context context, View.OnClickListener listener, MusicClipListAdapter listadapter) {
		super(context);
		this.context = context;
		this.mListener = listener;
		this.mMusicClipListAdapter = listadapter;
	}
	
	public ClipAndEffectDialog(Context context, int theme, View.OnClickListener listener, MusicClipListAdapter adapter) {
		super(context, theme);
		this.context = context;
		this.mListener = listener;
		this.mMusicClipListAdapter = adapter;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_music_clip_sound_add);
		
		ImageButton btnClose;
		
		btnClose         = (ImageButton)findViewById(R.id.btn_close);
						
		// The close button does not dismiss by itself; the caller's listener decides what happens.
		btnClose.setOnClickListener(mListener);
		mMusicClipSoundList = (ListView)findViewById(R.id.listMusics);
		// The adapter is attached only here in onCreate, so it has to be passed in the constructor
		// before the dialog is first shown.
		mMusicClipSoundList.setAdapter(mMusicClipListAdapter);
	}
	
	@Override
	public void dismiss() {
		((VideoEditAction)this.context).selectItem(0, GlobalConstants.TYPE_MUSICCLIPDIALOG_CLOSE);
		super.dismiss();
	}
}
