/*
 * Renders a text overlay clip and handles its on-screen editing. textToBitmap lays the text out
 * line by line into a bitmap with a filled background, brightness-shifted colours and a side
 * margin. getTextRect repeats the same measurement without drawing, and the clip size, scale
 * ratios and render bounds are all derived from it. drawClip and getRenderImagePath both draw that
 * bitmap, with its optional fading reflection, under the inverse of the clip's rotation and scale,
 * and drawClip also rewrites mClipWidth and mClipHeight from the bitmap. touchClip moves the clip
 * between idle, selected, edit, remove, rotate and edge-scaling states, changing the position and
 * size that the next draw reads.
 */
package com.jaltevik.veditor_arabic.clips;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.MotionEvent;

import com.jaltevik.veditor_arabic.R;
import com.jaltevik.veditor_arabic.TextEditAction;
import com.jaltevik.veditor_arabic.VideoEditActivity;
import com.jaltevik.veditor_arabic.global.GlobalConstants;
import com.jaltevik.veditor_arabic.global.GlobalFunc;

import java.io.File;

/**
 * Each TextClip keeps its own text, font and colours, which textToBitmap reads directly.
 */
public class TextClip extends BaseClip {
	private String mStrText;
	private String mFontName;
	/**
	 * Real point size used by the paint; it already includes mFontMinSize, which getFontSize
	 * subtracts and setFontSize adds back.
	 */
	private int mFontSize;
	private int mTextColor;
	/**
	 * Added to each of red, green and blue by a colour matrix in textToBitmap, so it is an offset
	 * in 0 to 255 channel units rather than a factor.
	 */
	private float mTextColorBrightness;
	private int mBackgroundColor;
	private float mBackgroundColorBrightness;
	/**
	 * Multiplied by 255 to form the paint alpha used for both the text bitmap and its reflection.
	 */
	private float mOpacity;
	/**
	 * Fraction of the text bitmap's height mirrored below it; 0 turns the reflection off.
	 */
	private float mReflection;
	/**
	 * Margin added to the measured text size to give the clip frame; init sets it to a third of
	 * the minimum clip size.
	 */
	private float mClipMinGapWidth; 
	private float mClipMinGapHeight;
	private int mFontMinSize;
	/**
	 * Shared by every TextClip; while false, drawClip also draws round handles on the frame.
	 */
	public static boolean gDefault = true;
	/**
	 * Released and cleared in free.
	 */
	private Bitmap mCurFrame;

    /**
     * Receives the new text on every setText call once set; null until setEditTextAction.
     */
    private TextEditAction mTextEditAction;
    Context mContext;
	
	/**
	 * A new TextClip starts with empty text and, through init, the default font and colours.
	 */
	public TextClip(Context context) {
		super(0, 0, GlobalConstants.CLIPTYPE_TEXT);
		mStrText = "";
		init();
		mTextEditAction = null;
		mContext = context;
	}
	
	/**
	 * Restores the default font and colours, then sizes the clip to its minimum. The gaps are a
	 * third of the minimum clip size, so a minimum width of 90 gives a horizontal gap of 30.
	 */
	public void init() {
		super.init();
		mFontMinSize = GlobalConstants.DEFAULT_TEXT_MINFONTSIZE;
		mFontName = GlobalConstants.DEFAULT_TEXT_FONTNAME;
		// Stored as the real size: the default user size plus the minimum.
		mFontSize = mFontMinSize + GlobalConstants.DEFAULT_TEXT_FONTSIZE;
		mTextColor = GlobalConstants.DEFAULT_TEXT_COLOR;
		mTextColorBrightness = GlobalConstants.DEFAULT_TEXT_COLOR_BRIGHTNESS;
		mBackgroundColor = GlobalConstants.DEFAULT_TEXT_BGCOLOR;
		mBackgroundColorBrightness = GlobalConstants.DEFAULT_TEXT_BGCOLOR_BRIGHTNESS;
		mOpacity = GlobalConstants.DEFAULT_TEXT_OPACITY;
		mReflection = GlobalConstants.DEFAULT_TEXT_REFLECTION;
		mClipMinGapWidth = mClipMinWidth/3.0f; 
		mClipMinGapHeight = mClipMinHeight/3.0f;
		mClipWidth = mClipMinWidth; 
		mClipHeight = mClipMinHeight;
	}
	
	/**
	 * Releases base resources, then the cached frame bitmap if present, leaving the field null so
	 * a second call does nothing more here.
	 */
	public void free() {
		super.free();
		if (mCurFrame != null) {
			mCurFrame.recycle();
			mCurFrame = null;
		}
	}
	
	public void setEditTextAction (TextEditAction cb) {
		mTextEditAction = cb;
	}

	/**
	 * Stores the text as given, including null, which drawClip then skips; the callback receives
	 * the same string.
	 */
	public void setText(String text) {
		mStrText = text;
        if (mTextEditAction != null) {
        	mTextEditAction.changeText(mStrText);
        }
	}
	
	public String getText() {
		return mStrText;
	}
	
	public void setFontName(String fontname) {
		mFontName = fontname;
	}
	
	public String getFontName() {
		return mFontName;
	}
	
	/**
	 * Takes a size relative to mFontMinSize. The view is rescaled by new real size over old before
	 * mFontSize changes, because changeTextViewScale measures the text at the old size. With a
	 * minimum of 10 and a real size of 30, setFontSize(40) scales by 50/30 and stores 50.
	 */
	public void setFontSize(int size) {
		changeTextViewScale((float)(size+mFontMinSize)/mFontSize);
		mFontSize = mFontMinSize + size;
	}
	
	public int getFontSize() {
		return (mFontSize-mFontMinSize);
	}
	
	public int getFontRealSize() {
		return mFontSize;
	}
	
	public void setTextColor(int color) {
		mTextColor = color;
	}
	
	public int getTextColor() {
		return mTextColor;
	}
	
	public void setTextColorBrightness(float brightness) {
		mTextColorBrightness = brightness;
	}
	
	public float getTextColorBrightness() {
		return mTextColorBrightness;
	}
	
	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}
	
	public int getBackgroundColor() {
		return mBackgroundColor;
	}
	
	public void setBackgroundColorBrightness(float brightness) {
		mBackgroundColorBrightness = brightness;
	}
	
	public float getBackgroundBrightness() {
		return mBackgroundColorBrightness;
	}
	
	public void setOpacity(float opacity) {
		mOpacity = opacity;
	}
	
	public float getOpacity() {
		return mOpacity;
	}
	
	public void setReflection(float reflection) {
		mReflection = reflection;
	}
	
	public float getReflection() {
		return mReflection;
	}
	
	/**
	 * Resets the clip frame to the unscaled text size plus the gaps, dropping any stretch from
	 * edge drags.
	 */
	public void setClipSize() {
		Rect rc = getTextRect();
		mClipWidth = rc.width() + mClipMinGapWidth;
		mClipHeight = rc.height() + mClipMinGapHeight;
	}
	/**
	 * Draws the text into a new ARGB bitmap the caller owns and must recycle, or returns null for
	 * empty text outside editing or on any exception. Each newline starts a new line one
	 * textHeight below the last, left-aligned after a margin of a tenth of the widest line's
	 * width.
	 */
	@SuppressLint("NewApi") 
	public Bitmap textToBitmap() {
		
		Bitmap bitmap = null;
		
		try {
			String txt = mStrText;
			Rect rc = new Rect();
			
			ColorMatrix cmText = new ColorMatrix();
			ColorMatrix cmBg = new ColorMatrix();

			Paint paint = new Paint();
			Paint paintBg = new Paint();
			// While the text is being edited a cursor is appended
			if (mState == STATE_EDIT) {
				txt = txt + "|";
			} else {
		    	// Outside edit mode empty text yields no bitmap, while in edit mode the cursor
		    	// alone still produces one.
		    	if (txt.isEmpty()) {
		    		return null;
		    	}
			}
			
			paint.setColor(mTextColor);
			// Identity matrix plus a brightness offset on red, green and blue with alpha
			// untouched, so a brightness of 40 turns a channel of 100 into 140, clamped at 255.
			cmText.set(new float[] {
				1.0f, 0.0f, 0.0f, 0.0f, mTextColorBrightness,
				0.0f, 1.0f, 0.0f, 0.0f, mTextColorBrightness,
				0.0f, 0.0f, 1.0f, 0.0f, mTextColorBrightness, 
				0.0f, 0.0f, 0.0f, 1.0f, 0.0f} );
			paint.setColorFilter(new ColorMatrixColorFilter(cmText));
		    
			paintBg.setColor(mBackgroundColor);
			// Same brightness shift, applied to the background fill.
			cmBg.set(new float[] {
					1.0f, 0.0f, 0.0f, 0.0f, mBackgroundColorBrightness,
					0.0f, 1.0f, 0.0f, 0.0f, mBackgroundColorBrightness,
					0.0f, 0.0f, 1.0f, 0.0f, mBackgroundColorBrightness, 
					0.0f, 0.0f, 0.0f, 1.0f, 0.0f} );
				paintBg.setColorFilter(new ColorMatrixColorFilter(cmBg));
				
		    paint.setAntiAlias(true);
		    paint.setTextSize(mFontSize);
		    paint.setTextAlign(Paint.Align.LEFT);
		    // The font file is loaded from assets on every call; a font that cannot be loaded
		    // throws, and the method returns null.
		    Typeface tf = Typeface.createFromAsset(VideoEditActivity.gInstance.getAssets(),
					GlobalConstants.ASSETS_FONTS+File.separator+mFontName);
		    paint.setTypeface(tf);
		    
		    // split drops trailing empty strings, so "a\n" gives one line; in edit mode the
		    // appended cursor keeps the final line, "a\n|" giving two.
		    String sTexts[]=txt.split("\n");
		    int padding = 0;
		    // With ascent -28.3 and descent 7.2, baseline is 29 and textHeight 37, so each line
		    // occupies 37 rows.
		    int baseline = (int) Math.ceil(-paint.ascent());
		    int textHeight=baseline + (int) Math.ceil(paint.descent());
		    // With padding 0 this difference is zero, so nTop ends up as the first baseline.
		    int nTop=(((sTexts.length*textHeight) -((sTexts.length-1)*padding))-((sTexts.length*textHeight)))/2;
		    int nWidth=0;
		    nTop += baseline;

		    // The bitmap width follows the widest line's bounds rather than its advance width.
		    for(int k=0;k<sTexts.length;k++){
		    	paint.getTextBounds(sTexts[k], 0, sTexts[k].length(), rc);
		        if(nWidth<rc.width())
		        	nWidth=rc.width();
		    }
		    paint.getTextBounds(txt, 0, txt.length(), rc);
		    
		    // Width is the widest line plus 20 percent and height is one textHeight per line; a
		    // widest line of 200 gives 240 pixels. A zero width makes createBitmap throw, which
		    // the catch turns into null.
		    bitmap = Bitmap.createBitmap((int)(nWidth*1.2), textHeight*sTexts.length, Bitmap.Config.ARGB_8888);
		    Canvas canvas = new Canvas(bitmap);
		    canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paintBg);
		    // The 10 percent left margin centres the text in the extra width: 20 of the 240 pixels
		    // on each side.
		    int nLeft = (int) (nWidth*0.1);
		    for(int i=0;i<sTexts.length;i++){
				canvas.drawText(sTexts[i], nLeft, nTop, paint);
				nTop += textHeight-padding;
			}
		} catch (Exception e) {
			bitmap = null;
		}
		
		return bitmap;
	}
	
	/**
	 * Builds a mirrored, fading copy of the bottom of originalImage, mReflection of its height
	 * tall. With height 100 and mReflection 0.3, rows 70 to 99 are flipped into a 30-row bitmap.
	 * Returns null when that rounds to 0 rows or when creation throws, as it does for mReflection
	 * above 1; otherwise the caller must recycle the result.
	 */
	private Bitmap reflectionBitmap(Bitmap originalImage) {
		Bitmap bitmap = null;
		try {
			// Gets the dimensions from the original bitmap
			int width = originalImage.getWidth();
			int height = originalImage.getHeight();
			int reflectionHeight = (int)(height * mReflection);
			
			if (reflectionHeight == 0) {
				return null;
			}
			// This will not scale but will flip on the Y axis
			Matrix matrix = new Matrix();
			matrix.preScale(1, -1);
	
			// Create a Bitmap with the flip matrix applied to it.
			// We only want the bottom part of the image, as tall as the reflection
			Bitmap reflectionImage = Bitmap.createBitmap(originalImage, 0,
					height - reflectionHeight, width, reflectionHeight, matrix,
					false);
	
			// Create a new bitmap with the same width, as tall as the reflection
			bitmap = Bitmap.createBitmap(width, reflectionHeight,
					Bitmap.Config.ARGB_8888);
	
			Canvas canvas = new Canvas(bitmap);
			// Draw in the flipped image
			canvas.drawBitmap(reflectionImage, 0, 0, null);
			// Create a shader that is a linear gradient that covers the reflection
			Paint paint = new Paint();
			// Alpha runs from 0x70 at the top, next to the text, down to 0; DST_IN scales the
			// drawn pixels by that alpha, so the copy fades out away from the text.
			LinearGradient shader = new LinearGradient(0, 0, 0, bitmap.getHeight(), 0x70ffffff,
					0x00ffffff, Shader.TileMode.CLAMP);
			// Set the paint to use this shader (linear gradient)
			paint.setShader(shader);
			// Set the Transfer mode to be porter duff and destination in
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			// Draw a rectangle using the paint with our linear gradient
			canvas.drawRect(0, 0, width, reflectionHeight, paint);
			// The flipped intermediate is no longer needed once drawn into the result.
			reflectionImage.recycle();
		} catch (Exception e) {
			bitmap = null;
		}
		
		return bitmap;
	}
	/**
	 * Measures the text the same way as textToBitmap, but without the edit cursor and without
	 * drawing, returning a rectangle at the origin. Empty text still counts as one line, giving
	 * width 0 and a height of one textHeight.
	 */
	private Rect getTextRect() {
		Paint paint = new Paint();
		String txt = mStrText;
		Rect rc = new Rect();
		
		paint.setAntiAlias(true);
		paint.setColor(mTextColor);
		paint.setTextSize(mFontSize);
		paint.setTextAlign(Paint.Align.LEFT);
		// Loads the font from assets on every call like textToBitmap, but here an exception is not
		// caught.
		paint.setTypeface(Typeface.createFromAsset(VideoEditActivity.gInstance.getAssets(), GlobalConstants.ASSETS_FONTS+File.separator+mFontName));
	    String sTexts[]=txt.split("\n");
	    int padding = 0;
	    int baseline = (int) Math.ceil(-paint.ascent());
	    int textHeight=baseline + (int) Math.ceil(paint.descent());
	    int nTop=(((sTexts.length*textHeight) -((sTexts.length-1)*padding))-((sTexts.length*textHeight)))/2;
	    int nWidth=0;
	    nTop += baseline;
	    for(int k=0;k<sTexts.length;k++){
	    	paint.getTextBounds(sTexts[k], 0, sTexts[k].length(), rc);
	        if(nWidth<rc.width())
	        	nWidth=rc.width();
	    }
	    paint.getTextBounds(txt, 0, txt.length(), rc);
	    return new Rect(0, 0, (int)(nWidth*1.2), textHeight*sTexts.length);
	}

	/**
	 * Centres the unscaled text rectangle on the clip position, ignoring rotation and scale;
	 * integer halving of an odd width of 241 gives 120 on each side.
	 */
	public Rect getTextViewRect() {
		Rect rc = getTextRect();
		int l = (int)(mClipPosX - rc.width()/2);
		int t = (int)(mClipPosY - rc.height()/2);
		int r = (int)(mClipPosX + rc.width()/2);
		int b = (int)(mClipPosY + rc.height()/2);
		return new Rect(l, t, r, b);
	}
	
	/**
	 * Keeps the clip's current stretch relative to its text, multiplies it by scale and adds the
	 * gaps back. It must run while the text is still measured at the old size, as setFontSize
	 * arranges.
	 */
	private void changeTextViewScale(float scale) {
		Rect rc = getTextRect();
		PointF point = getTextViewScale();
		mClipWidth = point.x*rc.width()*scale + mClipMinGapWidth;
		mClipHeight = point.y*rc.height()*scale + mClipMinGapHeight;
	}
	
	/**
	 * Per-axis ratio of clip size without gaps to measured text size; a clip 280 wide with gap 40
	 * over text 240 wide gives 1.0.
	 */
	public PointF getTextViewScale() {
		Rect rc = getTextRect();
		return new PointF((mClipWidth - mClipMinGapWidth)/rc.width(), (mClipHeight - mClipMinGapHeight)/rc.height());
	}
	
	/**
	 * Takes the text rectangle at the clip position, triples its height about the centre, maps the
	 * four corners with getTransformPoint and returns the bounding box of the resulting shape. For
	 * 240 by 40 text at (500, 300), the left, top, right and bottom before mapping are 380, 240,
	 * 620 and 360.
	 */
	public RectF getRenderRect() {
		Rect rc = getTextRect();
		int scale = 3;
		int l = (int)(mClipPosX - rc.width()/2);
		int t = (int)(mClipPosY - scale*rc.height()/2);
		int r = (int)(mClipPosX + rc.width()/2);
		int b = (int)(mClipPosY + scale*rc.height()/2);
		
		Point p1 = getTransformPoint(new Point(l, t));
		Point p2 = getTransformPoint(new Point(l, b));
		Point p3 = getTransformPoint(new Point(r, t));
		Point p4 = getTransformPoint(new Point(r, b));

		Path path = new Path();
		path.moveTo(p1.x, p1.y);
		path.lineTo(p2.x, p2.y);
		path.lineTo(p4.x, p4.y);
		path.lineTo(p3.x, p3.y);
		path.lineTo(p1.x, p1.y);
		path.close();
		RectF rectF = new RectF();
		path.computeBounds(rectF, true);
		
		return rectF;
	}
	
	/**
	 * Draws the clip as drawClip does, but centred in a transparent bitmap the size of
	 * getRenderRect, and passes it to GlobalFunc.writeFilePNG, returning its result. With no text
	 * bitmap, only the empty canvas is written.
	 */
	public String getRenderImagePath() {
		RectF rc = getRenderRect();
		int w = (int)rc.width();
		int h = (int)rc.height();
		
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		int nSave = canvas.save();
		
		// The inverse turn and scale about the bitmap centre match what drawClip does about the
		// clip position.
		canvas.rotate(-mAngle, w/2, h/2);
		canvas.scale(1/mScaleX, 1/mScaleY, w/2, h/2);
		
		Bitmap txt = textToBitmap();
		int l, t, r, b;
		if (txt != null) {
			l = w/2 - txt.getWidth()/2; 
			t = h/2 - txt.getHeight()/2;
			r = w/2 + txt.getWidth()/2; 
	        b = h/2 + txt.getHeight()/2;
	        
	    	Paint txtPaint = new Paint();
	    	// Opacity 0.5 gives alpha 127; the same paint also fades the reflection.
	    	txtPaint.setAlpha((int)(mOpacity*255));
	        canvas.drawBitmap(txt, null, new Rect(l, t, r, b), txtPaint);
	       
	        if (mReflection > 0) {
			    Bitmap reflectionBitmap = reflectionBitmap(txt);
			    if (reflectionBitmap != null) {
			    	canvas.drawBitmap(reflectionBitmap, null, new Rect(l, (int)(b + mClipMinGapHeight), r, (int)(b + mClipMinGapHeight + reflectionBitmap.getHeight())), txtPaint);
			    	reflectionBitmap.recycle();
			    }
	        }
	        
	        // This pops the inverse rotation and scale only after the reflection, so that it turns
	        // and scales with the text, as drawClip draws it.
	        canvas.restore();
	        txt.recycle();
		}
		
		canvas.scale(mScaleX, mScaleY, w/2, h/2);
		canvas.rotate(mAngle, w/2, h/2);
		canvas.restoreToCount(nSave);
		
		return GlobalFunc.writeFilePNG(bitmap);
	}
	
	/**
	 * Draws the text and reflection centred on the clip position under the inverse rotation and
	 * scale, then undoes that transform and, in any state but STATE_NONE, draws the frame and
	 * control icons at corners mapped by getTransformPoint. It also rewrites mClipWidth and
	 * mClipHeight from the text bitmap, so sizes changed by touchClip drags last only until the
	 * next draw.
	 */
	public void drawClip(Canvas canvas, int curTime) {

		// Nothing is drawn for null text or when the clip is not playable at curTime.
		if ((mStrText == null)||(!isPlayable(curTime))) {
			return;
		}
		
		int nSave = canvas.save();
		
		canvas.rotate(-mAngle, mClipPosX, mClipPosY);
		canvas.scale(1/mScaleX, 1/mScaleY, mClipPosX, mClipPosY);
		// w and h stay 0 when no bitmap is made, shrinking the frame to the gaps alone.
		int w = 0, h = 0;
		int clipLeft = (int) (mClipPosX - mClipWidth/2 + mClipMinGapWidth/2);
		int clipTop = (int) (mClipPosY - mClipHeight/2 + mClipMinGapHeight/2);
		int clipRight = (int) (mClipPosX + mClipWidth/2 - mClipMinGapWidth/2);
		int clipBottom = (int) (mClipPosY + mClipHeight/2 - mClipMinGapHeight/2);
		
		int l, t, r, b;
		// A fresh bitmap is rendered on every draw and recycled below.
		Bitmap txt = textToBitmap();
		if (txt != null) {
			w = txt.getWidth();
			h = txt.getHeight();
			l = (int) (mClipPosX - txt.getWidth()/2);
			t = (int) (mClipPosY - txt.getHeight()/2);
			r = (int) (mClipPosX + txt.getWidth()/2);
	        b = (int) (mClipPosY + txt.getHeight()/2);
	        
	    	Paint txtPaint = new Paint();
	    	txtPaint.setAlpha((int)(mOpacity*255));
	        canvas.drawBitmap(txt, null, new Rect(l, t, r, b), txtPaint);
	        
	        if (mReflection > 0) {
			    Bitmap reflectionBitmap = reflectionBitmap(txt);
			    if (reflectionBitmap != null) {
			    	// The reflection sits one vertical gap below the bottom of the text, as wide
			    	// as the text and as tall as the reflection bitmap.
			    	canvas.drawBitmap(reflectionBitmap, null, new Rect(l, (int)(b + mClipMinGapHeight), r, (int)(b + mClipMinGapHeight + reflectionBitmap.getHeight())), txtPaint);
			    	reflectionBitmap.recycle();
			    }
	        }
	        txt.recycle();
		}
		
		// Reverses the two calls above in the opposite order, so the frame is drawn in the
		// canvas's own coordinates.
		canvas.scale(mScaleX, mScaleY, mClipPosX, mClipPosY);
		canvas.rotate(mAngle, mClipPosX, mClipPosY);

		l = (int)(mClipPosX - w/2 - mClipMinGapWidth/2);
		t = (int)(mClipPosY - h/2 - mClipMinGapHeight/2);
		r = (int) (mClipPosX + w/2 + mClipMinGapWidth/2);
		b = (int) (mClipPosY + h/2 + mClipMinGapHeight/2);
		// With a 240 by 40 bitmap and gaps 30 and 10, the clip becomes 270 by 50.
		mClipWidth = r - l;
		mClipHeight = b - t;
		// Frame and handles are drawn only while the clip is not idle.
		if (mState != STATE_NONE) {
			// p1 to p4 come from the top-left, bottom-left, top-right and bottom-right corners.
			Point p1 = getTransformPoint(new Point(l, t));
			Point p2 = getTransformPoint(new Point(l, b));
			Point p3 = getTransformPoint(new Point(r, t));
			Point p4 = getTransformPoint(new Point(r, b));
	
			Paint paint = new Paint();
	        paint.setColor(Color.WHITE);
	        paint.setStrokeWidth(GlobalConstants.CLIP_CONTROL_ICON_WIDTH/20);
			canvas.drawLine(p1.x, p1.y, p3.x, p3.y, paint);
			canvas.drawLine(p3.x, p3.y, p4.x, p4.y, paint);
			canvas.drawLine(p4.x, p4.y, p2.x, p2.y, paint);
			canvas.drawLine(p2.x, p2.y, p1.x, p1.y, paint);
	
			if (gDefault == false) {
				// The largest circle goes on the bottom-right corner, a smaller one on the
				// bottom-left, and the smallest on each edge midpoint.
				canvas.drawCircle(p4.x, p4.y, GlobalConstants.CLIP_CONTROL_ICON_WIDTH/3, paint);
				canvas.drawCircle(p2.x, p2.y, GlobalConstants.CLIP_CONTROL_ICON_WIDTH/6, paint);
				canvas.drawCircle((p1.x+p2.x)/2, (p1.y+p2.y)/2, GlobalConstants.CLIP_CONTROL_ICON_WIDTH/12, paint);
				canvas.drawCircle((p2.x+p4.x)/2, (p2.y+p4.y)/2, GlobalConstants.CLIP_CONTROL_ICON_WIDTH/12, paint);
				canvas.drawCircle((p3.x+p4.x)/2, (p3.y+p4.y)/2, GlobalConstants.CLIP_CONTROL_ICON_WIDTH/12, paint);
				canvas.drawCircle((p1.x+p3.x)/2, (p1.y+p3.y)/2, GlobalConstants.CLIP_CONTROL_ICON_WIDTH/12, paint);
			}
			// The canvas is turned by -mAngle about p1 to draw the remove icon centred on that
			// corner, and the matching rotate afterwards restores it for the next icon.
			canvas.rotate(-mAngle, p1.x, p1.y);
			try {
				// A failed decode or draw only skips the icon.
				Bitmap bmpRemove = BitmapFactory.decodeResource(VideoEditActivity.gInstance.getResources(), R.drawable.ic_remove);
				canvas.drawBitmap(bmpRemove, new Rect(0, 0, bmpRemove.getWidth(), bmpRemove.getHeight()), new Rect(p1.x-GlobalConstants.CLIP_CONTROL_ICON_WIDTH/2, 
				p1.y-GlobalConstants.CLIP_CONTROL_ICON_HEIGHT/2, p1.x+GlobalConstants.CLIP_CONTROL_ICON_WIDTH/2, p1.y+GlobalConstants.CLIP_CONTROL_ICON_HEIGHT/2), null);
				bmpRemove.recycle();
			} catch (Exception e) {
			}
			canvas.rotate(mAngle, p1.x, p1.y);
			
			// The rotate icon is drawn the same way, centred on the top-right corner.
			canvas.rotate(-mAngle, p3.x, p3.y);
			try {
				Bitmap bmpRotate = BitmapFactory.decodeResource(VideoEditActivity.gInstance.getResources(), R.drawable.ic_rotate);
				canvas.drawBitmap(bmpRotate, new Rect(0, 0, bmpRotate.getWidth(), bmpRotate.getHeight()), new Rect(p3.x-GlobalConstants.CLIP_CONTROL_ICON_WIDTH/2, 
						p3.y-GlobalConstants.CLIP_CONTROL_ICON_HEIGHT/2, p3.x+GlobalConstants.CLIP_CONTROL_ICON_WIDTH/2, p3.y+GlobalConstants.CLIP_CONTROL_ICON_HEIGHT/2), null);
				bmpRotate.recycle();
			} catch (Exception e) {
			}
			
			canvas.rotate(mAngle, p3.x, p3.y);
		}
		canvas.restoreToCount(nSave);
	}
	
	/**
	 * Handles one touch event. It returns true for a tap that selects an idle clip or starts
	 * editing, and for any other up while active except a removing tap; downs, moves and other ups
	 * return false. tx and ty are the movement since the previous event, because mBeforePoint is
	 * reset on each down and move.
	 */
	public boolean touchClip(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		float tx = x-mBeforePoint.x;
		float ty = y-mBeforePoint.y;
	    switch (event.getAction() & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:
	    		if (mState == STATE_NONE) {
	    			// An idle clip only records whether the down landed inside it; its state stays
	    			// unchanged.
	    			mDownFlag = isContainInClip((int)x, (int)y);
	    		} else {
	    			// When the clip is already active, the touched part decides the new state, and
	    			// only STATE_NONE marks a plain down.
	    			mState = getTouchStateInClip((int)x, (int)y);
	    			if (mState == STATE_NONE) {
	        			mDownFlag = true;
	    			} else {
	    				mDownFlag = false;
	    			}
	    		}
        		// Both points restart here, so the tap test on up and the first move's delta
        		// measure from this down.
        		mDownPoint = new PointF(x, y);
        		mBeforePoint = new PointF(x, y);
	            break;
	        case MotionEvent.ACTION_UP:
	    		if (mState == STATE_NONE) {
	    			// The tap must both start and end inside the clip.
	    			if (isContainInClip((int)x, (int)y) && mDownFlag == true) {
	        			float dx = Math.abs(x - mDownPoint.x);
	        			float dy = Math.abs(y - mDownPoint.y);
	    				// Movement under 5px on both axes counts as a tap. Here an idle clip
	    				// becomes selected.
	    				if (dx<MINSINGLETAPGAP && dy<MINSINGLETAPGAP) {
	    					mState = STATE_MOVE;
	    					return true;
	    				}
	    			}
	    			return false;
	    		}
	    		if (mState == STATE_REMOVE) {
        			float dx = Math.abs(x - mDownPoint.x);
        			float dy = Math.abs(y - mDownPoint.y);
    				if (dx<MINSINGLETAPGAP && dy<MINSINGLETAPGAP) {
    					// A tap in STATE_REMOVE removes the clip. Returning false skips mDownFlag being
    					// cleared.
    					VideoEditActivity.gInstance.removeClip(TextClip.this);
    					return false;
    				}
	    		} else if (mState == STATE_MOVE) {
        			float dx = Math.abs(x - mDownPoint.x);
        			float dy = Math.abs(y - mDownPoint.y);
    				if (dx<MINSINGLETAPGAP && dy<MINSINGLETAPGAP) {
    					// A tap on a selected clip enters text editing, which adds the
    					// cursor in textToBitmap.
    					mState = STATE_EDIT;
    					return true;
    				}
	    		}
	    		// Reached for any other up while active, drags included; the state itself is kept.
	    		mDownFlag = false;
	            return true;
	        // Additional fingers are ignored.
	        case MotionEvent.ACTION_POINTER_DOWN:
      			break;
	        case MotionEvent.ACTION_POINTER_UP:
                break;
	        case MotionEvent.ACTION_MOVE:
                if (mState != STATE_NONE) {
    				if (mState == STATE_ROTATE) {
            			// setAngle receives the previous and current points, so the angle follows
            			// each move in small increments.
            			setAngle(mBeforePoint.x, mBeforePoint.y, x, y);
            		} else if (mState == STATE_SCALE_LEFT) {
            			// Edge drags shift the centre by half the delta so the opposite edge stays
            			// put. On the right edge, tx = 10 grows the width by 10 and moves the centre by
            			// 5. The size never drops to the minimum or below.
            			if (mClipMinWidth < mClipWidth - tx) {
                        	mClipWidth -= tx;
                        	mClipPosX += tx/2;
            			}
            		} else if (mState == STATE_SCALE_LEFTBOTTOM) {
            			// Combines the left-edge width rule with the bottom-edge height rule; each
            			// axis is checked separately, so one can stop at its minimum while the
            			// other still changes.
            			if (mClipMinWidth < mClipWidth - tx) {
                        	mClipWidth -= tx;
                        	mClipPosX += tx/2;
            			}
            			if (mClipMinHeight < mClipHeight + ty) {
                        	mClipHeight += ty;
                        	mClipPosY += ty/2;
            			}
            		} else if (mState == STATE_SCALE_BOTTOM) {
            			if (mClipMinHeight < mClipHeight + ty) {
                        	mClipHeight += ty;
                        	mClipPosY += ty/2;
            			}
            		} else if (mState == STATE_SCALE_RIGHTBOTTOM) {
            			if (mClipMinWidth < mClipWidth + tx) {
                        	mClipWidth += tx;
                        	mClipPosX += tx/2;
            			}
            			if (mClipMinHeight < mClipHeight+ ty) {
                        	mClipHeight += ty;
                        	mClipPosY += ty/2;
            			}
            		} else if (mState == STATE_SCALE_RIGHT) {
            			if (mClipMinWidth < mClipWidth + tx) {
                        	mClipWidth += tx;
                        	mClipPosX += tx/2;
            			}
            		} else if (mState == STATE_SCALE_TOP) {
            			// The top edge mirrors the left one: ty = -10 grows the height by 10 and
            			// moves the centre up by 5.
            			if (mClipMinHeight < mClipHeight - ty) {
                        	mClipHeight -= ty;
                        	mClipPosY += ty/2;
            			}
            		} else if (mState == STATE_MOVE) {
	            		// Moving shifts the centre by the full delta and leaves the size
	            		// unchanged.
	            		mClipPosX += tx;
	            		mClipPosY += ty;
            		}
                }
				// Updated on every move, idle or active, so each delta covers only one event.
				mBeforePoint = new PointF(x, y);
	            break;
	    }
		return false;
	}
}
