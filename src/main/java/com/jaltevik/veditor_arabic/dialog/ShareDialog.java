/*
 * A dialog inflated from dialog_share with close and share buttons. Share wraps the stored path in
 * a file Uri and sends it as an mp4 stream through a chooser, started from the context given at
 * construction.
 */
package com.jaltevik.veditor_arabic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.jaltevik.veditor_arabic.R;

import java.io.File;

/**
 * Shown after a render: share offers the rendered video at mFileName to other apps through the
 * chooser, close dismisses.
 */
public class ShareDialog extends Dialog {

	Context mContext;
	String mFileName;

	public ShareDialog(Context context, int theme, String path) {
		super(context, theme);
		this.mContext = context;
		this.mFileName = path;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_share);

		ImageButton btnClose = (ImageButton)findViewById(R.id.btn_close);
		btnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		ImageButton btnShare = (ImageButton)findViewById(R.id.btn_share);
		btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("video/mp4");
				// The Uri points straight at the path given to the constructor; the receiving app
				// reads the file through it.
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mFileName)));
				mContext.startActivity(Intent.createChooser(intent, mContext.getString(R.string.share_video)));
			}
		});
	}
}
