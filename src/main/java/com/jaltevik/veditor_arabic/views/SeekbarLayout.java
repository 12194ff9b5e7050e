/*
 * A titled panel whose 0–100 seek bar edits one property of a TextClip, chosen by the type code
 * given to setClip. setClip loads the clip's current value into the bar. Each progress change
 * writes the value back, using the raw progress for font size and the 0–1 fraction for opacity and
 * reflection, then asks the activity's edit view to redraw. Types without a case leave the clip
 * unchanged but still trigger the redraw. The back button hides the panel.
 */
package com.jaltevik.veditor_arabic.views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jaltevik.veditor_arabic.R;
import com.jaltevik.veditor_arabic.VideoEditActivity;
import com.jaltevik.veditor_arabic.clips.TextClip;

public class SeekbarLayout extends LinearLayout
{
    Context mContext;
    public static final int SEEKBAR_TYPE_NONE = 0; 
    public static final int SEEKBAR_TYPE_FONTSIZE = 1; 
    public static final int SEEKBAR_TYPE_TEXTCOLORBRIGHTNESS = 2; 
    public static final int SEEKBAR_TYPE_BACKCOLORBRIGHTNESS = 3;
    public static final int SEEKBAR_TYPE_OPACITY = 4;
    public static final int SEEKBAR_TYPE_REFLECTION = 5;
    int mType = SEEKBAR_TYPE_NONE;
    int mCurPos;
    
    TextView mTxtTitle;
    String mTitle;
    SeekBar mSeekBar;
    TextClip mClip;
	String fontPath ;
	Typeface tf;

    public SeekbarLayout(Context context, String title) 
	{
		super(context);
		mContext = context;
        mTitle = title;
		
		View v = LayoutInflater.from(context).inflate(R.layout.layout_seekbar, this);

		mTxtTitle = (TextView)v.findViewById(R.id.txt_title);
		mTxtTitle.setText(title);
		fontPath= "GE SS Two Medium.otf";
		// The title typeface is loaded from the app's assets by file name.
		tf=Typeface.createFromAsset(mContext.getAssets(),fontPath);
		
		mTxtTitle.setTypeface(tf);
		mSeekBar = (SeekBar) v.findViewById(R.id.seekbar);
		// A maximum of 100 makes getCurPos a fraction in hundredths.
		mSeekBar.setMax(100);
	    mSeekBar.setProgress(50);
	    mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	    	   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	    		     // The listener also fires when setClip changes the progress from code, so
	    		     // loading a value writes it straight back and redraws.
	    		     if(mClip != null)
	    		     {
	    		    	switch(mType)
	    		    	{
	    		    	case SEEKBAR_TYPE_FONTSIZE:
		    		        mClip.setFontSize(progress);
	    		    		break;
	    		    	case SEEKBAR_TYPE_OPACITY:
		    		        mClip.setOpacity(getCurPos());
	    		    		break;
	    		    	case SEEKBAR_TYPE_REFLECTION:
		    		        mClip.setReflection(getCurPos());
	    		    		break;
	    		    	}

	    		    	((VideoEditActivity)mContext).mVideoEditView.reDraw();
	    		    }
	    		     
	    	   }

	    	   public void onStartTrackingTouch(SeekBar seekBar) {
	    	   }

	    	   public void onStopTrackingTouch(SeekBar seekBar) {
	    	   }
	    	   });

		ImageButton btnBack = (ImageButton) v.findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SeekbarLayout.this.setVisibility(View.INVISIBLE);
			}
		});
	}

    public void setClip(TextClip clip,int type)
	{
	    mClip = clip;
	    mType = type;
	    
	    if(mClip!= null)
	    {
	    	switch(mType)
	    	{
	    	case SEEKBAR_TYPE_FONTSIZE:
	    		// The font size goes in as raw progress, so values outside 0–100 are clamped by
	    		// the seek bar.
	    		mSeekBar.setProgress(mClip.getFontSize());
	    		break;
	    	case SEEKBAR_TYPE_OPACITY:
		        setCurPos(mClip.getOpacity());
		        break;
	    	case SEEKBAR_TYPE_REFLECTION:
		        setCurPos(mClip.getReflection());
	    		break;
	    	}
	   	 
	    }
	}

    public int getProgress() {
        return mSeekBar.getProgress();
    }

    public int getMax() {
        return mSeekBar.getMax();
    }

    public float getCurPos() {
        // Progress as a fraction of the maximum; 37 of 100 gives 0.37.
        return ((float)mSeekBar.getProgress())/mSeekBar.getMax();
    }

    public void setCurPos(float curpos) {
        // Truncates toward zero, so 0.379 of 100 sets progress 37.
        int progress = (int) (mSeekBar.getMax() * curpos);
        mSeekBar.setProgress(progress);
    }

}
