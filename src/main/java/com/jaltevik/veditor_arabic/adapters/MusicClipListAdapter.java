/*
 * Lists music clips or sound effects as inflated rows with an icon, a title and two buttons; the
 * select and play buttons each report the row position and an action code to the hosting activity
 * through VideoEditAction.selectItem, and the icon id given to the constructor decides which
 * family of codes is sent.
 */
package com.jaltevik.veditor_arabic.adapters;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltevik.veditor_arabic.R;
import com.jaltevik.veditor_arabic.VideoEditAction;
import com.jaltevik.veditor_arabic.data.MusicClipEffectNames;
import com.jaltevik.veditor_arabic.global.GlobalConstants;

public class MusicClipListAdapter extends BaseAdapter {

	private Context context;
	MediaPlayer mPlayer = new MediaPlayer();
	private MusicClipEffectNames clipnames = null;
	private VideoEditAction itemAdd;
	/**
	 * Only R.drawable.ic_sound_effect maps clicks to the sound effect codes (ADDTYPE_SOUNDEFFECT,
	 * ADDTYPE_PLAYSOUNDEFFECT). Any other icon id gives the music clip codes.
	 */
	private int iconId = 0;

	public MusicClipListAdapter(Context c, MusicClipEffectNames clipnames,
			int nImageId) {
		this.context = c;
		this.clipnames = clipnames;
		iconId = nImageId;
		// The context must implement VideoEditAction, and getView also casts it to Activity to
		// reach its layout inflater.
		itemAdd = (VideoEditAction) c;
	}

	@Override
	public int getCount() {
		// The row count comes from the clip names, so the title array read in getView must hold at
		// least this many entries or indexing it throws.
		return clipnames.getFileCount();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// clipName is only printed; the shown title comes from a string resource indexed by the
		// same position.
		String clipName = clipnames.getClipNameWithIndex(position);
		System.out.println(clipName);

		// A new row is inflated on every call and convertView is never reused, so each row carries
		// its own listeners bound to its own position.
		RelativeLayout layout = (RelativeLayout) ((Activity) context)
				.getLayoutInflater().inflate(R.layout.layout_music_clip, null);

		// set the icon
		ImageView imageView = (ImageView) layout.findViewById(R.id.img_icon);
		imageView.setImageResource(iconId);

		// set the title
		TextView txtTitle = (TextView) layout.findViewById(R.id.txt_title);
		txtTitle.setText(context.getResources().getStringArray(
				R.array.arabic_clip)[position]);

		// create select button
		ImageButton btnSelect = (ImageButton) layout
				.findViewById(R.id.btn_select);
		btnSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (iconId == R.drawable.ic_sound_effect)
					itemAdd.selectItem(position, GlobalConstants.ADDTYPE_SOUNDEFFECT);
				else
					itemAdd.selectItem(position, GlobalConstants.ADDTYPE_MUSICCLIP);
			}
		});

		ImageButton btnPlay = (ImageButton) layout.findViewById(R.id.btn_play);
		btnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (iconId == R.drawable.ic_sound_effect)
					itemAdd.selectItem(position, GlobalConstants.ADDTYPE_PLAYSOUNDEFFECT);
				else
					itemAdd.selectItem(position, GlobalConstants.ADDTYPE_PLAYMUSICCLIP);
			}
		});

		return layout;
	}

}
