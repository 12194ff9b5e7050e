/*
 * Renders the editor preview on a SurfaceView by drawing every clip in the shared
 * VideoEditActivity.gClipList at the current position, and handles adding, selecting and
 * text-editing clips. Each change to the list happens inside VideoEditActivity.gClipObject and is
 * followed by reDraw, which posts a single redraw runnable and drops any that is still pending.
 * The first list entry is the VideoClip built by initVideoFrame once the surface size is known.
 * Overlays added later start at the current position and last until the end of the video. A single
 * EditText is laid over the selected text clip to take typing.
 */
package com.jaltevik.veditor_arabic.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.jaltevik.veditor_arabic.VideoEditActivity;
import com.jaltevik.veditor_arabic.clips.BaseClip;
import com.jaltevik.veditor_arabic.clips.ImageClip;
import com.jaltevik.veditor_arabic.clips.MusicClip;
import com.jaltevik.veditor_arabic.clips.TextClip;
import com.jaltevik.veditor_arabic.clips.VideoClip;
import com.jaltevik.veditor_arabic.global.GlobalConstants;
import com.jaltevik.veditor_arabic.global.GlobalFunc;

import java.io.File;

public class VideoEditView extends SurfaceView implements SurfaceHolder.Callback
{
	private String mVideoFileName;

	private SurfaceHolder mHolder;
	
	private int mDuration;
	
    private Handler mHandler;
    
    private int mWidth;
    
    private int mHeight;
	
	private int mCurPos;
	
	private BaseClip mCurSelClip;
	
	private Context mContext;
	
	EditText mEditTextAdd;
	
	/**
	 * Draws while holding the mHolder lock: it fills the background, then draws each clip in list
	 * order, so later entries cover earlier ones. lockCanvas returns null while the surface is
	 * unavailable, and the frame is then skipped. Any exception is swallowed, so a failed frame
	 * leaves the view running.
	 */
	private final Runnable mRedrawRunnable = new Runnable()
    {
		public void run()
		{
            try
			{
                synchronized(mHolder)
				{
                    Canvas canvas = mHolder.lockCanvas();
                    if (canvas != null)
					{
                        canvas.drawColor(0xffd0d2d2);
                        
                        synchronized (VideoEditActivity.gClipObject) {
                        	for (int i = 0; i < VideoEditActivity.gClipList.size(); i++) {
                        		BaseClip clip = VideoEditActivity.gClipList.get(i);
                        		clip.drawClip(canvas, mCurPos);
                        	}
                        }
                       
                        mHolder.unlockCanvasAndPost(canvas);
                    }
                }
            } catch (Exception e) {

			}
        }
    };
    
    public VideoEditView(Context context, AttributeSet attrs)
    {
    	super(context, attrs);
    	
    	mHolder = getHolder();
		mHolder.addCallback(this);
		
		mContext = context;
		mVideoFileName = "";
		mCurPos = 0;
		mCurSelClip = null;
		mDuration = 0;
		
    	setFocusable(true);
    }
    
    public void setVideoFileName(String strVideoFileName)
    {
    	mVideoFileName = strVideoFileName;
    	mDuration = GlobalFunc.getDuration(mVideoFileName);
    	
    	// With an empty list nothing is built here, and surfaceChanged creates the video clip
    	// later through initVideoFrame.
    	if (VideoEditActivity.gClipList.size() > 0)
    		initVideoFrame(mWidth, mHeight);
    }
    
    public void setEditTextView(EditText editText)
    {
    	mEditTextAdd = editText;
    	
    	mEditTextAdd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @SuppressLint("NewApi")
			@Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On losing focus, an empty field means the selected clip is removed from the
                // activity and the selection is cleared. In every case the field is then hidden
                // and the soft keyboard closed.
                if(!hasFocus) {
                    if (mEditTextAdd.getText().toString().isEmpty()) {
                    	synchronized (VideoEditActivity.gClipObject) {                  		
		                    VideoEditActivity.gInstance.removeClip(mCurSelClip);
		                    mCurSelClip = null;
                    	}
	                    
	                    reDraw();
					}
                    
                    mEditTextAdd.setVisibility(INVISIBLE);
                    
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mEditTextAdd.getWindowToken(), 0 ); 
                }
            }
        });
    	
    	mEditTextAdd.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable e) {
            	// Typing goes to the selected clip only when it is a text clip.
            	if (mCurSelClip instanceof TextClip) {	            	
	            	TextClip curTextClip = (TextClip)mCurSelClip;
	            	curTextClip.setText(e.toString());
            	}
            	
            	// The preview is redrawn on every edit so it follows the typing.
            	reDraw();
            }
            @Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        });
    	
    }
    
    private void initVideoFrame(int nWidth, int nHeight)
    {
    	VideoClip videoClip = null;
    	
    	synchronized (VideoEditActivity.gClipObject) {
	    	// The first call creates the video clip at entry 0. Later calls reuse entry 0 as that
	    	// VideoClip and refresh its file, screen size, position and duration.
	    	if (VideoEditActivity.gClipList.size() == 0) {
				videoClip = new VideoClip();
				VideoEditActivity.gClipList.add(videoClip);
			} else {
				videoClip = (VideoClip)VideoEditActivity.gClipList.get(0);
			}
			
			videoClip.setVideoFile(mVideoFileName);
	    	videoClip.setScreenSize(nWidth, nHeight);
	    	videoClip.setCurPos(mCurPos, true);
	    	videoClip.setDuration(mDuration);		
    	}
	
    	reDraw();
    }
    
    public void addSticker(String strName) {
    	synchronized (VideoEditActivity.gClipObject) {
			ImageClip stickerClip = new ImageClip();
			VideoEditActivity.gClipList.add(stickerClip);
			
			stickerClip.setImageFile(strName, true, mWidth, mHeight);
			// Overlays start at the horizontal centre, two-thirds of the way down. For example, a
			// 1080x1920 surface gives (540, 1280).
			stickerClip.setX(mWidth / 2);
			stickerClip.setY(mHeight * 2 / 3);
			stickerClip.setStartTime(mCurPos);
			// The clip runs from the current position to the end of the video: at 4000 ms of a
			// 10000 ms video, the duration is 6000 ms.
			stickerClip.setDuration(mDuration - mCurPos);
			
			VideoEditActivity.gInstance.addClip(stickerClip);			
    	}
		
		reDraw();
    }
    
    public void addImage(String strName) {
    	// The short form passes -1 for both counts, whereas a pending import in surfaceChanged
    	// passes a tenth of the width and the width.
    	addImage(strName, -1, -1);
    }
    
    public void addImage(String strName, int overlay_count, int total_count) {
    	synchronized (VideoEditActivity.gClipObject) {
			ImageClip imageClip = new ImageClip();
			VideoEditActivity.gClipList.add(imageClip);
			
			imageClip.setImageFile(strName, false, mWidth, mHeight);
			imageClip.setX(mWidth / 2);
			imageClip.setY(mHeight * 2 / 3);
			imageClip.setStartTime(mCurPos);
			imageClip.setDuration(mDuration - mCurPos);
			
			VideoEditActivity.gInstance.addClip(imageClip, overlay_count, total_count);		
    	}
		
		reDraw();
    }
    
    public void addMusic(String strName) {
    	addMusic(strName, -1, -1);
    }
    
    public void addMusic(String strName, int overlay_count, int total_count) {
    	synchronized (VideoEditActivity.gClipObject) {
			MusicClip musicClip = new MusicClip();
			// A music clip gets no position or size, and no reDraw follows it, unlike the visual
			// clip methods.
			VideoEditActivity.gClipList.add(musicClip);
			
			musicClip.setMusicFile(strName);
			musicClip.setStartTime(mCurPos);
			musicClip.setDuration(mDuration - mCurPos);
			
			VideoEditActivity.gInstance.addClip(musicClip, overlay_count, total_count);
    	}
    }
    
    public void addText() {
    	synchronized (VideoEditActivity.gClipObject) {
			TextClip textClip = new TextClip(getContext());
			VideoEditActivity.gClipList.add(textClip);
			
			// The new clip becomes the selection before the edit field opens. Typing therefore
			// goes straight to it, and leaving the field empty removes it again.
			mCurSelClip = textClip;
			
			textClip.setClipSize();
			textClip.setX(mWidth / 2);
			// It is placed two control-icon heights below the top edge.
			textClip.setY(GlobalConstants.CLIP_CONTROL_ICON_HEIGHT * 2);
			textClip.setState(BaseClip.STATE_EDIT);
			
			showEditView(textClip);

			textClip.setStartTime(mCurPos);
			textClip.setDuration(mDuration - mCurPos);

			VideoEditActivity.gInstance.addClip(textClip);
    	}
		
		reDraw();
    }
    
    @SuppressLint("NewApi")
	public void showEditView(TextClip textClip)
	{
    	((VideoEditActivity)mContext).showTextEditLayout();

		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)mEditTextAdd.getLayoutParams();
		textClip.getTextViewRect();
		
		// The text size is set in raw pixels to the clip's real font size so the field matches the
		// rendered text.
		mEditTextAdd.setTextSize(TypedValue.COMPLEX_UNIT_PX, textClip.getFontRealSize());
		
		mEditTextAdd.setTextColor(Color.BLACK);
		
		// The typeface is loaded from the assets fonts folder using the clip's font name.
		Typeface type = Typeface.createFromAsset(mContext.getAssets(), GlobalConstants.ASSETS_FONTS + File.separator + textClip.getFontName());
		mEditTextAdd.setTypeface(type);
		
		params.leftMargin = 0;
		params.topMargin = 0;
		params.width = 2;
		params.height = 2;
		
		mEditTextAdd.setLayoutParams(params);
		mEditTextAdd.setText(textClip.getText());
		
		// The field takes the clip's angle, negated, and copies the clip's x and y scale.
		mEditTextAdd.setRotation(-textClip.getAngle());
		PointF scale = textClip.getTextViewScale();
		mEditTextAdd.setScaleX(scale.x);
		mEditTextAdd.setScaleY(scale.y);
		
		mEditTextAdd.setBackgroundColor(0x80ffffff);
		mEditTextAdd.setVisibility(VISIBLE);
		mEditTextAdd.setFocusable(true);
		
		InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mEditTextAdd, InputMethodManager.SHOW_IMPLICIT);
	}
    
    public TextClip getSelectedTextClip()
    {
    	// The selection is returned only when it is a text clip whose state is not STATE_NONE;
    	// otherwise the result is null.
    	if (mCurSelClip != null && mCurSelClip.getClipType() == GlobalConstants.CLIPTYPE_TEXT && mCurSelClip.getState() != BaseClip.STATE_NONE) {
    		return (TextClip)mCurSelClip;
    	} else {
    		return null;
    	}
    }
    
    public void setCurPos(int nCurPos) {
    	// A repeated position is ignored, so there is no redundant redraw. Otherwise entry 0 is
    	// updated as the VideoClip.
    	if (mCurPos != nCurPos) {
	    	mCurPos = nCurPos;
	    	
	    	if (VideoEditActivity.gClipList.size() > 0) {
	    		VideoClip videoClip = (VideoClip)VideoEditActivity.gClipList.get(0);
		    	videoClip.setCurPos(mCurPos);	
	    	}
	    	
	    	reDraw();
    	}
    }
    
	@Override
	public void onDraw(Canvas canvas)
	{
		// Painting is left to the posted runnable, which draws on the surface's own locked canvas
		// instead of the one passed in.
		reDraw();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
    	boolean bFound = false;
    	
    	synchronized (VideoEditActivity.gClipObject) {
	    	// The search runs from the end, where the last-drawn clip sits, so the topmost clip
	    	// wins when clips overlap.
	    	for (int i = VideoEditActivity.gClipList.size() - 1; i >= 0; i--) {
	    		BaseClip baseClip = VideoEditActivity.gClipList.get(i);
	    		if (baseClip.touchClip(event) == true) {
	    			// move the touched clip to the top of the drawing order
	    			VideoEditActivity.gClipList.remove(i);
	    			VideoEditActivity.gClipList.add(baseClip);
	    			bFound = true;
	    			mCurSelClip = baseClip;
	    			break;
	    		}
	    	}
    	}
		
		reDraw();
    	
    	// A touch that hits no clip clears the selection and calls the activity's hideAll.
    	if (!bFound) {
    		VideoEditActivity.gInstance.hideAll();
    		mCurSelClip = null;
    	} else {
    		// A text clip already in edit state reopens the edit field over it.
    		if (mCurSelClip.getClipType() == GlobalConstants.CLIPTYPE_TEXT && mCurSelClip.getState() == BaseClip.STATE_EDIT) {
    			TextClip textClip = (TextClip)mCurSelClip;
    			showEditView(textClip);
    		}
    	}
		
		// Returning true consumes the event, so the rest of the gesture keeps arriving here even
		// when nothing was hit.
		return true;
	}
	
	public void reDraw()
	{
		// Removing the pending runnable first merges a burst of calls into a single draw.
		removeCallbacks(mRedrawRunnable);
		post(mRedrawRunnable);
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Zero sizes are skipped. The stored size positions every later overlay, and
		// initVideoFrame then builds or refreshes the video clip at entry 0.
		if (width != 0 && height != 0) {
			mWidth = width;
			mHeight = height;
			initVideoFrame(width, height);
			// pending import: 1 = image, 2 = music
			if (VideoEditActivity.gImportData == 1) {
				addImage(VideoEditActivity.gImportDataUrl, mWidth / 10, mWidth);
				// The flag is cleared after the import so a later size change does not add the
				// same file again.
				VideoEditActivity.gImportData = 0;
			} else if (VideoEditActivity.gImportData == 2) {
				addMusic(VideoEditActivity.gImportDataUrl, mWidth / 10, mWidth);
				VideoEditActivity.gImportData = 0;
			}
		}
		
		reDraw();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Draws the current clips as soon as the surface exists.
		reDraw();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
