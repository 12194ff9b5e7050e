/*
 * Color panel for a text clip: a row of fixed swatches, a brightness seek bar, and two tabs that
 * switch between text color and background (highlight) color. mState records the active tab and
 * routes swatch clicks and bar changes to the matching clip setter; after each change the host
 * activity's edit view is redrawn. Brightness maps to the bar as brightness / 255 + 0.5, so
 * brightness 0 sits at progress 50 of 100. setClip binds the clip and moves the bar to its
 * brightness. The context must be a VideoEditActivity, because the redraw calls cast to it.
 */
package com.jaltevik.veditor_arabic.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaltevik.veditor_arabic.R;
import com.jaltevik.veditor_arabic.VideoEditActivity;
import com.jaltevik.veditor_arabic.clips.TextClip;
import com.jaltevik.veditor_arabic.global.GlobalConstants;

public class ColorLayout extends LinearLayout {
	private final int MODE_TYPE = 0, MODE_HIGHLIGHT = 1;

	Context mContext;
	TextClip mClip;
	SeekBar mSeekBar;
	TextView mTxtType, mTxtHighlight;
	int mState = MODE_TYPE;

	LinearLayout mColorList;

	int nSize;

	/**
	 * Each entry becomes one swatch, and the same int is stored as that swatch's tag for the click
	 * handler.
	 */
	int[] colors = { -4249811, -1091036, -680418, -414149, -332767,
			-2630111, -7683009, -12995766, -16740283, -16750537,
			-14503053, -16734309, -14046752, -16748102, -13749872,
			-15178732, -10080881, -7264371, -6553507, -3009446,
			-1368455, -3821417, -6847371, -9215145, -11319487,
			-16777216, -11711155, -10066330, -6842473, -5131855,
			-2829100, -1 };

	String fontPath = "GE SS Two Medium.otf";
	Typeface tf;

	/*
	 * Constructs a new ColorLayout with the given context.
	 * 
	 * @params context The Context the view is running in
	 */
	public ColorLayout(Context context) {
		super(context);
		mContext = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		View root = inflater.inflate(R.layout.layout_color_list, this);

		// Each swatch is a square one tenth of the screen width; for example, a width of 1080
		// gives 108 px.
		nSize = GlobalConstants.SCREEN_WIDTH / 10;

		tf = Typeface.createFromAsset(mContext.getAssets(), fontPath);

		mTxtType = (TextView) root.findViewById(R.id.txt_type);

		mTxtType.setTypeface(tf);
		mTxtType.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Leaving highlight mode removes the "none" entry that the highlight tab inserted
				// at index 0.
				if (mState != MODE_TYPE) {
					mState = MODE_TYPE;
					mColorList.removeViewAt(0);

					try {
						// Moves the bar to the text brightness; with no clip bound, the
						// NullPointerException is caught and the bar stays where it was.
						setCurPos((mClip.getTextColorBrightness() / 255.0f) + 0.5f);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			}
		});

		TextView txtBrightness = (TextView) root.findViewById(R.id.brightness);
		txtBrightness.setTypeface(tf);

		mTxtHighlight = (TextView) root.findViewById(R.id.txt_highlight);
		mTxtHighlight.setTypeface(tf);
		mTxtHighlight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mState != MODE_HIGHLIGHT) {
					mState = MODE_HIGHLIGHT;

					// The "none" entry carries tag 0, so clicking it sets the clip's background
					// color to 0.
					TextView txt = new TextView(mContext);
					txt.setBackgroundColor(Color.TRANSPARENT);
					txt.setTag(0);
					txt.setText("none");
					txt.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (mClip != null) {
								mClip.setBackgroundColor((Integer) v.getTag());
								((VideoEditActivity) mContext).mVideoEditView
										.reDraw();
							}
						}
					});

					try {
						// Inserted at index 0, where the type tab expects to find it when
						// switching back.
						mColorList.addView(txt, 0);
						setCurPos((mClip.getBackgroundBrightness() / 255.0f) + 0.5f);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								nSize, nSize);
						txt.setLayoutParams(lp);
					} catch (NullPointerException e) {
					}
				}
			}
		});

		mColorList = (LinearLayout) root.findViewById(R.id.colorlist_layout);

		// Builds one swatch button per color.
		for (int i = 0; i < colors.length; i++) {
			Button button = new Button(mContext);
			button.setBackgroundColor(colors[i]);
			button.setTag(colors[i]);
			button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mClip != null) {
						if (mState == MODE_TYPE) {
							mClip.setTextColor((Integer) v.getTag());
						} else {
							mClip.setBackgroundColor((Integer) v.getTag());
						}

						((VideoEditActivity) mContext).mVideoEditView
								.reDraw();
					}
				}
			});

			mColorList.addView(button);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(nSize,
					nSize);
			button.setLayoutParams(lp);
		}

		mSeekBar = (SeekBar) root.findViewById(R.id.seekbar);
		// On a 0 to 100 scale, 50 means brightness 0; for example, progress 75 gives (0.75 - 0.5)
		// * 255 = 63.75.
		mSeekBar.setMax(100);
		mSeekBar.setProgress(50);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// This also runs for setProgress calls from setCurPos, because fromUser is
				// not checked. The clip then receives the bar's truncated value.
				if (mClip != null) {
					if (mState == MODE_TYPE) {
						mClip.setTextColorBrightness((getCurPos() - 0.5f) * 255);
					} else {
						mClip.setBackgroundColorBrightness((getCurPos() - 0.5f) * 255);
					}
					((VideoEditActivity) mContext).mVideoEditView.reDraw();
				}
			}
		});

		ImageButton btnBack = (ImageButton) root.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// INVISIBLE hides the panel but keeps its space in the layout.
				setVisibility(View.INVISIBLE);
			}
		});
	}

	public void setClip(TextClip clip) {
		mClip = clip;
		if (mClip != null) {
			// The bar shows the brightness of the mode that the panel is in.
			setCurPos(((mState == MODE_TYPE ? mClip.getTextColorBrightness() : mClip.getBackgroundBrightness()) / 255.0f) + 0.5f);
		}
	}

	public int getProgress() {
		return mSeekBar.getProgress();
	}

	public int getMax() {
		return mSeekBar.getMax();
	}

	/**
	 * Fraction of the bar from 0 to 1; for example, progress 50 of 100 gives 0.5.
	 */
	public float getCurPos() {
		return (float) mSeekBar.getProgress() / mSeekBar.getMax();
	}

	public void setCurPos(float curpos) {
		// The cast truncates; for example, curpos 0.749 with max 100 gives progress 74.
		int pos = (int) (mSeekBar.getMax() * curpos);
		mSeekBar.setProgress(pos);
	}
}
