/*
 * Runs the video editing screen: it shows the source video in a VideoEditView, lets the user add
 * text, stickers, gallery images and audio as clips, applies whole-video filters, and renders the
 * project for preview or sharing. Clips live in the static gClipList, which the edit view, the
 * timeline and the renderer all read, and removeClip changes it only while holding gClipObject.
 * onCreate calls init, which builds every panel and registers one-shot layout listeners that size
 * and place those panels once the first layout pass has measured the screen. Most toolbar actions
 * call hideAll first, so earlier panels close before a new one slides or fades in. Rendering and
 * filtering run in AsyncTasks that call FFMpegVideoRender off the UI thread and report percent
 * progress to a dialog.
 */
package com.jaltevik.veditor_arabic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.jaltevik.veditor_arabic.adapters.FontListAdapter;
import com.jaltevik.veditor_arabic.adapters.MusicClipListAdapter;
import com.jaltevik.veditor_arabic.adapters.StickerListAdapter;
import com.jaltevik.veditor_arabic.clips.BaseClip;
import com.jaltevik.veditor_arabic.clips.MusicClip;
import com.jaltevik.veditor_arabic.clips.TextClip;
import com.jaltevik.veditor_arabic.data.FontNames;
import com.jaltevik.veditor_arabic.data.MusicClipEffectNames;
import com.jaltevik.veditor_arabic.data.StickerNames;
import com.jaltevik.veditor_arabic.dialog.ClipAndEffectDialog;
import com.jaltevik.veditor_arabic.dialog.ShareDialog;
import com.jaltevik.veditor_arabic.dialog.SoundRecordDialog;
import com.jaltevik.veditor_arabic.ffmpeg.FFMpegVideoRender;
import com.jaltevik.veditor_arabic.global.GlobalConstants;
import com.jaltevik.veditor_arabic.global.GlobalFunc;
import com.jaltevik.veditor_arabic.views.ColorLayout;
import com.jaltevik.veditor_arabic.views.EditMusicLayout;
import com.jaltevik.veditor_arabic.views.FilterLayout;
import com.jaltevik.veditor_arabic.views.SeekbarLayout;
import com.jaltevik.veditor_arabic.views.TimelineLayout;
import com.jaltevik.veditor_arabic.views.VideoEditView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Implements VideoEditAction. The panels, dialogs and edit view call back into its methods
 * selectItem, removeClip, reDrawView, showTimeline, changePos, applyFilter and finishLoading.
 */
@SuppressLint("NewApi")
public class VideoEditActivity extends FragmentActivity implements VideoEditAction {
	
	/**
	 * Set in onCreate to the newest instance, so other classes can reach the activity without
	 * holding a reference to it.
	 */
	public static VideoEditActivity gInstance;
	/**
	 * Root frame that holds the seek bars, the color panel and the music editor. Its measured
	 * height decides where those bottom panels and the font list are placed.
	 */
	private static FrameLayout mEditMainLayout;
	/**
	 * Frame over the video area that holds the timeline and the filter list. Its measured width
	 * and height drive their size and placement.
	 */
	private FrameLayout mVideoEditLayout;
	
	private LinearLayout mTabLayout;
	private LinearLayout mTextEditLayout;
	private RelativeLayout mFontNameListLayout;
	private RelativeLayout mGraphicsListLayout;
	private LinearLayout mImageAddLayout;
	private LinearLayout mMusicAddLayout;
	private EditMusicLayout mEditMusicLayout;
	private FilterLayout mFilterListLayout;
	
	/**
	 * Whether the timeline is pulled up. showTimeline reads and flips this flag instead of
	 * checking visibility, because the timeline stays visible in both states.
	 */
	private boolean mTimelineShow;
	private TimelineLayout	mTimelineLayout;
	
	/**
	 * Length in milliseconds of every slide and fade animation used by the panels.
	 */
	private static final int ANIM_DURATION = 300;
	/**
	 * Request codes that onActivityResult uses to tell a picked image from a picked audio file.
	 */
	private static final int SELECT_GALLERY = 201;
	private static final int SELECT_MUSIC = 202;
	
	/**
	 * Path of the video being edited, read from the launching intent in onCreate. It is static, so
	 * it survives re-creation of the activity together with gClipList.
	 */
	public static String mSrcVideoPath;
	
	private ImageButton 	mBtnBack, mBtnPreview, mBtnText, mBtnImages, mBtnMusic, mBtnEffects, mBtnShare;
	
	private EditText mEditTextAdd;
	/**
	 * Surface that draws the video and its clips. Most add actions go through it, and it supplies
	 * the text clip that is currently selected.
	 */
	public VideoEditView mVideoEditView;
	
	public static Context mContext;
	/**
	 * Every clip in the project, in the order it was added. The edit view, the timeline and the
	 * renderer all read it. removeClip changes it only while holding gClipObject.
	 */
	public static ArrayList<BaseClip> gClipList;
	
	/**
	 * Monitor that guards changes to gClipList. removeClip holds it for the whole search and
	 * removal.
	 */
	public static Object gClipObject = new Object();
	
	/**
	 * Pending import made while mVideoEditView had no width yet: 1 after an image pick, 2 after a
	 * music pick, with the file path in gImportDataUrl. onCreate resets it to 0 for a new editor.
	 */
	public static int gImportData;
	public static String gImportDataUrl;
	private MusicClipEffectNames	mMusicClipNames, mSoundEffectNames;
	
	private RadioGroup mRadioSticker, mRadioFont;
	
	/**
	 * Page count, fonts per page and total fonts for the font pager. mFontPerPage stays 0 until
	 * the pager is first laid out.
	 */
	private int mFontPageNr, mFontPerPage, mFontCount;
	private FontListAdapter mFontListAdapter;
	private FontNames mFontNames;
	
	/**
	 * Page count, stickers per page and total stickers for the sticker pager. They are filled the
	 * same way as the font values.
	 */
	private int mPageNr, mImagesPerPage, mStickerCount;
	/**
	 * Pagers for the sticker grid and the font list. Each is paired with a RadioGroup of page
	 * dots.
	 */
	public static ViewPager mViewPagerSticker, mViewPagerFont;
	private StickerListAdapter mStickerListAdapter;
	private StickerNames mStickerNames; 
	
	private SeekbarLayout mFontSizeSeekBar;
	private SeekbarLayout mOpacitySeekBar;
	private SeekbarLayout mReflectionSeekBar;
	private ColorLayout mColorLayout;
	
	/**
	 * Dialog most recently opened from the music panel. The clip dialogs' close button and
	 * selectItem dismiss whichever dialog this holds at that moment.
	 */
	private Dialog mDialog;
	/**
	 * One player shared by every preview of sound effects and music clips. Each new preview stops
	 * and resets it first, so only one preview plays at a time.
	 */
	private MediaPlayer mPlayer;
	
	/**
	 * Spinner shown while the editor loads. finishLoading or onStop dismisses it and sets it to
	 * null, so the later of the two skips it.
	 */
	private ProgressDialog mProgress;
	
	private MusicClipListAdapter mMusicClipListAdapter;
	private MusicClipListAdapter mSoundEffectListAdapter;
	
	/**
	 * Height in pixels of the timeline's top button strip. It is 100 until the video area is laid
	 * out, and after that one tenth of that area's width.
	 */
	private int TIMELINE_TOPBUTTON = 100;
	
	/**
	 * Filter that was chosen last. applyFilter compares against it so that choosing the same
	 * filter again starts no new filtering task.
	 */
	private int mFilterType;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Makes the window content resize, rather than pan, when the soft keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		super.onCreate(savedInstanceState);
		// gClipList is static, so it outlives any one instance of this activity. A new editor (no
		// saved state) starts a new list, resets gImportData and reads "media-item-path" from the
		// intent; an editor recreated from saved state keeps the clips and source path held.
		if ( gClipList == null || savedInstanceState == null ) {
			gClipList = new ArrayList<BaseClip>();
			gImportData = 0;
			mSrcVideoPath = getIntent().getStringExtra(GlobalConstants.KEY_MEDIA_ITEM_PATH);
		}
		
		// Both statics are set before the layout is inflated and before init runs.
		gInstance = this;
		mContext = this;
		setContentView(R.layout.activity_videoedit);
		
		// The spinner stays up until finishLoading is called through VideoEditAction, or until
		// onStop.
		showProgressDialog();
		
		init();
	}
	
	/**
	 * Releases each clip's resources and then empties the shared list. Only the toolbar back
	 * button calls it, just before finish.
	 */
	private void free() {
		for ( int i = 0; i < gClipList.size(); i++ ) {
			BaseClip clip = gClipList.get(i);
			clip.free();
		}
		gClipList.clear();
	}
	@SuppressLint("NewApi")
	private void init() {
		mEditMainLayout = (FrameLayout) findViewById(R.id.edit_main_layout);
		// The listener runs after the first layout pass, when sizes are known. By then init has
		// finished and has created mImageAddLayout, mMusicAddLayout, the seek bars, mColorLayout
		// and mEditMusicLayout, which the listener reads.
		try {
			mEditMainLayout.getViewTreeObserver()
					.addOnGlobalLayoutListener(
							new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									try {
										// Removing the listener stops it from running again on
										// later layouts. removeOnGlobalLayoutListener exists only
										// from API 16 on; on older systems the NoSuchMethodError
										// is printed and placement still goes ahead.
										mEditMainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
									}
									catch(NoSuchMethodError ne) {
										ne.printStackTrace();
									}
									
									int w = mEditMainLayout.getWidth();
									int h = mEditMainLayout.getHeight();
						
									// Centres the image panel in the root frame. For a 1080 px
									// wide root and a 600 px wide panel, leftMargin is (1080 -
									// 600) / 2 = 240. The music panel below is centred the same
									// way.
									LayoutParams params = (LayoutParams) mImageAddLayout.getLayoutParams();
									params.leftMargin = (w - mImageAddLayout.getWidth())/2;
									params.topMargin = (h - mImageAddLayout.getHeight())/2;
									mImageAddLayout.setLayoutParams(params);

									params = (LayoutParams) mMusicAddLayout.getLayoutParams();
									params.leftMargin = (w - mMusicAddLayout.getWidth())/2;
									params.topMargin = (h - mMusicAddLayout.getHeight())/2;
									mMusicAddLayout.setLayoutParams(params);
					
									// Each bottom panel gets full width and a top margin of root
									// height minus its own height, which puts its bottom edge on
									// the root's bottom edge. For a 1700 px root and a 200 px bar,
									// topMargin is 1500. The cast holds because FrameLayout
									// converts the AbsListView params given to addView into its
									// own type.
									params = (LayoutParams) mFontSizeSeekBar.getLayoutParams();
									params.width = LayoutParams.MATCH_PARENT;
									params.height = LayoutParams.WRAP_CONTENT;
									params.leftMargin = 0;
									params.topMargin = mEditMainLayout.getHeight() - mFontSizeSeekBar.getHeight();
									mFontSizeSeekBar.setLayoutParams(params);
									
									params = (LayoutParams) mColorLayout.getLayoutParams();
									params.width = LayoutParams.MATCH_PARENT;
									params.height = LayoutParams.WRAP_CONTENT;
									params.leftMargin = 0;
									params.topMargin = mEditMainLayout.getHeight() - mColorLayout.getHeight();
									mColorLayout.setLayoutParams(params);
									
									params = (LayoutParams)mOpacitySeekBar.getLayoutParams();
									params.width = LayoutParams.MATCH_PARENT;
									params.height = LayoutParams.WRAP_CONTENT;
									params.leftMargin = 0;
									params.topMargin = mEditMainLayout.getHeight() - mOpacitySeekBar.getHeight();
									mOpacitySeekBar.setLayoutParams(params);
									
									params = (LayoutParams)mReflectionSeekBar.getLayoutParams();
									params.width = LayoutParams.MATCH_PARENT;
									params.height = LayoutParams.WRAP_CONTENT;
									params.leftMargin = 0;
									params.topMargin = mEditMainLayout.getHeight() - mReflectionSeekBar.getHeight();
									mReflectionSeekBar.setLayoutParams(params);
									
									params = (LayoutParams)mEditMusicLayout.getLayoutParams();
									params.width = LayoutParams.MATCH_PARENT;
									params.height = LayoutParams.WRAP_CONTENT;
									params.leftMargin = 0;
									params.topMargin = mEditMainLayout.getHeight() - mEditMusicLayout.getHeight();
									mEditMusicLayout.setLayoutParams(params);
									
								}
							});
		}catch(NoSuchMethodError ne) {
			ne.printStackTrace();
			return;
		}
		
		mVideoEditLayout = (FrameLayout) findViewById(R.id.videoedit_layout);
		try {
			// Sizes the timeline, the filter panel and the edit view from the video area after
			// that area has been laid out.
			mVideoEditLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
								@Override
								public void onGlobalLayout() {
									mVideoEditLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
									
									int w = mVideoEditLayout.getWidth();
									int h = mVideoEditLayout.getHeight();
									
									LayoutParams params = (LayoutParams)mTimelineLayout.getLayoutParams();
									// Worked case for a 1080 px wide area: TIMELINE_TOPBUTTON is
									// 108, and the timeline is 1080 × 540 with its top at h - 93.
									// That leaves 93 px showing above the bottom edge while it is
									// collapsed.
									TIMELINE_TOPBUTTON = w/10;
									
									params.leftMargin = 0;
									params.topMargin = h - (TIMELINE_TOPBUTTON-15);
									
									params.width = w;
									params.height = w/2;
									
									mTimelineLayout.setLayoutParams(params);
									
									// Passes the timeline both its full height and the height of
									// the strip.
									mTimelineLayout.setTopButtonHeight(w/2, TIMELINE_TOPBUTTON);
									
									// Clips already in gClipList, which can happen after
									// re-creation from saved state, are placed on the timeline
									// from index 1 onward. The clip at index 0 is not added here.
									for ( int i = 1; i < gClipList.size(); i++ ) {
										BaseClip clip = gClipList.get(i);
										mTimelineLayout.addClip(clip, TIMELINE_TOPBUTTON, w);
									}
									
									// Pins the filter list to the bottom of the video area at full
									// width, the same way the root frame's bottom panels are
									// pinned.
									params = (LayoutParams)mFilterListLayout.getLayoutParams();
									params.topMargin = mVideoEditLayout.getHeight() - mFilterListLayout.getHeight();
									params.width = LayoutParams.MATCH_PARENT;
									params.height = LayoutParams.WRAP_CONTENT;
									mFilterListLayout.setLayoutParams(params);
									
									// The edit view takes the full measured height of the video
									// area.
									params = (LayoutParams) mVideoEditView.getLayoutParams();
									params.height = h;
									mVideoEditView.setLayoutParams(params);
								}
							});
		}catch(NoSuchMethodError ne) {
			ne.printStackTrace();
			return;
		}
		
		mTabLayout = (LinearLayout) findViewById(R.id.tab_layout);
		
		// initTimeline and initFilterLayout below add their views to mVideoEditLayout, which was
		// found above. The listeners above only read these views after init returns.
		initEditButtons();
		
		initAddImagesLayout();
		initMusicImagesLayout();
		
		initTextEditLayout();
		initTimeline();
		initFilterLayout();
		// Preview player, created once and kept for the life of the activity. onDestroy releases
		// it.
		mPlayer = new MediaPlayer();
		mDialog = null;
	}
	
	/**
	 * Builds the filter panel in code and adds it to the video area hidden; init's second listener
	 * later pins it to the bottom. The starting filter is FILTER_NONE, so applyFilter(FILTER_NONE)
	 * does nothing until another filter has been chosen.
	 */
	private void initFilterLayout() {
		mFilterListLayout = new FilterLayout(this, this);
		LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mVideoEditLayout.addView(mFilterListLayout, params);
		mFilterListLayout.setVisibility(View.INVISIBLE);
		mFilterType = GlobalConstants.FILTER_NONE;
	}
	
	/**
	 * The timeline gets the source path and this activity as its action target. Its 1080 × 600
	 * size holds only until init's layout listener replaces it with a size based on the area's
	 * width. The music editing panel is added to the root frame hidden.
	 */
	private void initTimeline() {
		mTimelineLayout = new TimelineLayout(this, mSrcVideoPath, this);
		LayoutParams params = new FrameLayout.LayoutParams(1080, 600);
		
		mVideoEditLayout.addView(mTimelineLayout, params);
		
		mTimelineShow = false;
		
		mEditMusicLayout = new EditMusicLayout(this, this);
		mEditMainLayout.addView(mEditMusicLayout, new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
		mEditMusicLayout.setVisibility(View.INVISIBLE);
	}
	
	private void initTextEditLayout() {
		mTextEditLayout = (LinearLayout) findViewById(R.id.text_edit_layout);
		mTextEditLayout.setVisibility(View.INVISIBLE);
		
		ImageButton btnFontSize = (ImageButton) mTextEditLayout.findViewById(R.id.btn_fontsize);
		// Each text tool closes every open panel, points its own panel at the text clip currently
		// selected in the edit view, and then slides that panel in.
		btnFontSize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideAll();
				mFontSizeSeekBar.setClip(mVideoEditView.getSelectedTextClip(), SeekbarLayout.SEEKBAR_TYPE_FONTSIZE);
				showFontSizeSeekBar(true);
			}
		});
		
		ImageButton btnFontName = (ImageButton) mTextEditLayout.findViewById(R.id.btn_fontname);
		btnFontName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideAll();
				showFontNameList(true);
			}
		});
		
		ImageButton btnColor = (ImageButton) mTextEditLayout.findViewById(R.id.btn_color);
		btnColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideAll();
				mColorLayout.setClip(mVideoEditView.getSelectedTextClip());
				showColorLayout(true);
			}
		});

		ImageButton btnOpacity = (ImageButton) mTextEditLayout.findViewById(R.id.btn_opacity);
		btnOpacity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideAll();
				mOpacitySeekBar.setClip(mVideoEditView.getSelectedTextClip(), SeekbarLayout.SEEKBAR_TYPE_OPACITY);
				showOpacitySeekBar(true);
			}
		});
	
		ImageButton btnReflection = (ImageButton) mTextEditLayout.findViewById(R.id.btn_reflection);
		btnReflection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideAll();
				mReflectionSeekBar.setClip(mVideoEditView.getSelectedTextClip(), SeekbarLayout.SEEKBAR_TYPE_REFLECTION);
				showReflectionSeekBar(true);
			}
		});
		
		ImageButton btnDefault = (ImageButton) mTextEditLayout.findViewById(R.id.btn_default);
		btnDefault.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the global TextClip.gDefault flag. Switching it on recalculates the size
				// of every text clip in gClipList; switching it off leaves sizes as they are. The
				// view redraws in both cases.
				if ( TextClip.gDefault == true )
					TextClip.gDefault = false;
				else {
					TextClip.gDefault = true;
					for ( int i = 0; i < gClipList.size(); i++ ) {
						if ( gClipList.get(i).getClipType() == GlobalConstants.CLIPTYPE_TEXT ) {
							((TextClip)gClipList.get(i)).setClipSize();
						}
					}
				}
				mVideoEditView.reDraw();
			}
		});
		
		// The three seek bars and the color panel are created in code and added hidden to the root
		// frame. The first layout listener in init later pins each of them to the bottom.
		mFontSizeSeekBar = new SeekbarLayout(this, getString(R.string.font_size_seekbar_title));
		mEditMainLayout.addView(mFontSizeSeekBar, new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
		mFontSizeSeekBar.setVisibility(View.INVISIBLE);
		
		mOpacitySeekBar = new SeekbarLayout(this, getString(R.string.opacity_seekbar_title));
		mEditMainLayout.addView(mOpacitySeekBar, new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
		mOpacitySeekBar.setVisibility(View.INVISIBLE);
		
		mReflectionSeekBar = new SeekbarLayout(this, getString(R.string.reflection_seekbar_title));
		mEditMainLayout.addView(mReflectionSeekBar, new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
		mReflectionSeekBar.setVisibility(View.INVISIBLE);
		
		mColorLayout = new ColorLayout(this);
		mEditMainLayout.addView(mColorLayout, new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
		mColorLayout.setVisibility(View.INVISIBLE);
		
		mFontNameListLayout = (RelativeLayout) findViewById(R.id.fontname_list_layout);
		mFontNameListLayout.setVisibility(View.INVISIBLE);
		
        ImageButton btnBack = (ImageButton)mFontNameListLayout.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFontNameList(false);
			}
		});

        mViewPagerFont = (ViewPager)mFontNameListLayout.findViewById(R.id.pager_font_list);
        
        // The font count is fixed here. Page layout waits until the pager has a measured width.
        mFontNames = FontNames.newInstance(this);
        mFontPerPage = 0;
		
		mFontCount = mFontNames.getFileCount();
	
		mRadioFont = (RadioGroup)mFontNameListLayout.findViewById(R.id.radio_font_list);
		
        try {
            mViewPagerFont.getViewTreeObserver().addOnGlobalLayoutListener(
  					new ViewTreeObserver.OnGlobalLayoutListener() {
    					@SuppressLint("NewApi")
						@Override
            			public void onGlobalLayout() {
    						mViewPagerFont.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                				
            				// Cell width is the pager width scaled by FONTNAME_LIST_GAP and shared
            				// among STICKER_LIST_COLS columns. A result of zero makes the listener
            				// return before any page is built.
            				int gridWidth = (int)(GlobalConstants.FONTNAME_LIST_GAP * mViewPagerFont.getWidth() / GlobalConstants.STICKER_LIST_COLS);
              				if ( gridWidth == 0 )
            					return;
            				
            				
        					// Fonts per page use the sticker grid's columns times rows. The value
        					// is at least 1, so the division below never divides by zero.
        					mFontPerPage = GlobalConstants.STICKER_LIST_COLS * GlobalConstants.STICKER_LIST_ROWS;
	            			
              				if ( mFontPerPage == 0 )
            					mFontPerPage = 1;
            				
            				// Page count rounds up. For example, 25 fonts at 8 per page give 25 /
            				// 8 = 3 full pages plus a remainder of 1, so 4 pages.
            				mFontPageNr = mFontCount/ mFontPerPage;
            				
            				if ( mFontCount % mFontPerPage != 0 )
            					mFontPageNr++;
            				
            		        
            				// The adapter gets the page count, the per-page count, the total and
            				// the cell width, so it can work out which fonts belong on each page.
            				mFontListAdapter = new FontListAdapter(getSupportFragmentManager(), mFontPageNr, mFontPerPage, mFontCount, gridWidth, mFontNames, 0);
            		                        
            				mViewPagerFont.setAdapter(mFontListAdapter);
            				
            				mRadioFont.removeAllViews();
            			    mRadioFont.setDividerPadding(3);

            		        // Builds one radio dot per page. Each dot's id is its page index, so
            		        // checking a dot moves the pager straight to that page.
            		        for (int i = 0; i < mFontPageNr; i++) {
            		           RadioButton radio = new RadioButton(VideoEditActivity.this);
            		           radio.setId(i);
            		           radio.setHeight(22);
            		           radio.setWidth(22);
            		           radio.setPadding(0, 0, 0, 0);
            		           radio.setBackgroundResource(0);
            		           radio.setButtonDrawable(R.drawable.radio_button);
            		           
            		           radio.setChecked(false);
            		           
            		           radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            					@Override
            					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            						if ( isChecked ) {
            							int id = buttonView.getId();
            							mViewPagerFont.setCurrentItem(id);
            						}
            						
            					}
            		           });
            		           
            		           mRadioFont.addView(radio);
            		        }
            		        	
            		        ((RadioButton)mRadioFont.getChildAt(0)).setChecked(true);
            		        		
            		        // Selecting a page checks its dot, and the RadioGroup then clears the
            		        // previous dot. Together with the dot listener above, this keeps the
            		        // dots and the pager in step in both directions.
            		        mViewPagerFont.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      						@Override
      						public void onPageScrollStateChanged(int state) {		
      						}
      						@Override
      						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {			
      						}
      						@Override
      						public void onPageSelected(int position) {
      							((RadioButton)mRadioFont.getChildAt(position)).setChecked(true);
      						}
            		        });
            		        
            		        // Fixes the dot row at 30 px high.
            		        RelativeLayout.LayoutParams radioParams = (RelativeLayout.LayoutParams)mRadioFont.getLayoutParams();
            		        radioParams.height = 30;
            		        mRadioFont.setLayoutParams(radioParams);
            		        
            		        // The list is one and a half cells tall and sits at the bottom of the
            		        // root frame. With a 300 px cell it is 450 px high, and its top margin
            		        // is root height minus 450.
            		        LayoutParams params = (FrameLayout.LayoutParams)mFontNameListLayout.getLayoutParams();
            		        params.height = gridWidth*3/2;
            		        params.topMargin = mEditMainLayout.getHeight() - params.height;
            		        mFontNameListLayout.setLayoutParams(params);
            			}
                    });
            }
            catch(NoSuchMethodError ne) {
        	ne.printStackTrace();
           }
	}
	
	/**
	 * Music panel with four sources, each opened after hideAll: a file from another app, bundled
	 * music clips, bundled sound effects, and a voice recording.
	 */
	private void initMusicImagesLayout() {
		mMusicAddLayout = (LinearLayout) findViewById(R.id.music_add_layout);
		mMusicAddLayout.setVisibility(View.INVISIBLE);
		
		ImageButton btnAddMusic = (ImageButton) mMusicAddLayout.findViewById(R.id.btn_my_music);
		btnAddMusic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideAll();
				addMyMusic();
			}
		});
		
		ImageButton btnAddMusicClips = (ImageButton) mMusicAddLayout.findViewById(R.id.btn_music_clips);
		btnAddMusicClips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideAll();
				// Each press builds a new dialog in mDialog. Its close button and selectItem
				// styles ADDTYPE_MUSICCLIP and ADDTYPE_SOUNDEFFECT dismiss whichever dialog is current.
				mDialog = new ClipAndEffectDialog(VideoEditActivity.this, R.style.customdialog, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				},mMusicClipListAdapter);
				mDialog.show();
			}
		});
		
		ImageButton btnAddSoundEffect = (ImageButton) mMusicAddLayout.findViewById(R.id.btn_sound_effects);
		btnAddSoundEffect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideAll();
				mDialog = new ClipAndEffectDialog(VideoEditActivity.this, R.style.customdialog, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
				},mSoundEffectListAdapter);
				mDialog.show();
			}
		});
		
		ImageButton btnAddVoiceRecord = (ImageButton) mMusicAddLayout.findViewById(R.id.btn_voice_record);
		btnAddVoiceRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideAll();
				mDialog = new SoundRecordDialog(VideoEditActivity.this, R.style.customdialog);
				mDialog.show();
			}
		});
		
		// Name lists for the two bundled asset folders. selectItem turns an index into a file name
		// through these same objects, so the list entries and the playback paths match.
		mMusicClipNames = MusicClipEffectNames.newInstance(this, GlobalConstants.ASSETS_MUSICCLIPS);
		mSoundEffectNames = MusicClipEffectNames.newInstance(this, GlobalConstants.ASSETS_SOUNDEFFECTS);
		
		// Both adapters use the same class and differ only in their name list and icon.
		mMusicClipListAdapter = new MusicClipListAdapter(this, mMusicClipNames, R.drawable.ic_music_clip);
		mSoundEffectListAdapter = new MusicClipListAdapter(this, mSoundEffectNames, R.drawable.ic_sound_effect);
	}
	
	/**
	 * Image panel with two options: pick from a gallery, or choose from the bundled sticker grid.
	 * Both buttons fade the panel out first.
	 */
	private void initAddImagesLayout() {
		mImageAddLayout = (LinearLayout) findViewById(R.id.image_add_layout);
		mImageAddLayout.setVisibility(View.INVISIBLE);
		
		ImageButton btnAddImages = (ImageButton) mImageAddLayout.findViewById(R.id.btn_add_images);
		btnAddImages.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddImageLayout(false);
				addGallery();
			}
		});
		
		ImageButton btnAddGraphics = (ImageButton) mImageAddLayout.findViewById(R.id.btn_add_graphics);
		btnAddGraphics.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddImageLayout(false);
				showGraphicsList(true);
			}
		});
		
		mGraphicsListLayout = (RelativeLayout) findViewById(R.id.graphics_list_layout);
		mGraphicsListLayout.setVisibility(View.INVISIBLE);
		
        ImageButton btnBack = (ImageButton)mGraphicsListLayout.findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showGraphicsList(false);
			}
		});
        
        mViewPagerSticker = (ViewPager)mGraphicsListLayout.findViewById(R.id.pager_graphics_list);
        
        // The sticker count is fixed here. Page layout waits until the pager has a measured width.
        mStickerNames = StickerNames.newInstance(this);
        mImagesPerPage = 0;
			
        
		mStickerCount = mStickerNames.getFileCount();
		
	
		mRadioSticker = (RadioGroup)mGraphicsListLayout.findViewById(R.id.radio_graphics_list);
		
        try {
          mViewPagerSticker.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener() {
  					@SuppressLint("NewApi")
					@Override
          			public void onGlobalLayout() {
          				mViewPagerSticker.getViewTreeObserver().removeOnGlobalLayoutListener(this);
          				
            	    	
          				// Same cell width rule as the font list, but scaled by STICKER_LIST_GAP.
          				int gridWidth = (int)(GlobalConstants.STICKER_LIST_GAP * mViewPagerSticker.getWidth() / GlobalConstants.STICKER_LIST_COLS);
            				if ( gridWidth == 0 )
          					return;
          				
          				
      					mImagesPerPage = GlobalConstants.STICKER_LIST_COLS * GlobalConstants.STICKER_LIST_ROWS;
              			
            				if ( mImagesPerPage == 0 )
          					mImagesPerPage = 1;
          				
          				// Page count rounds up. For example, 10 stickers at 12 per page give 0
          				// full pages plus a remainder, so 1 page.
          				mPageNr = mStickerCount/mImagesPerPage;
          				
          				if ( mStickerCount % mImagesPerPage != 0 )
          					mPageNr++;
          				
          		        mStickerListAdapter = new StickerListAdapter(getSupportFragmentManager(), mPageNr, mImagesPerPage, mStickerCount, gridWidth, mStickerNames, 0);
          		                        
          		        mViewPagerSticker.setAdapter(mStickerListAdapter);
          				
          		        mRadioSticker.removeAllViews();
          		        mRadioSticker.setDividerPadding(3);

          		        // One dot per page, and each dot's id is its page index, just as in the
          		        // font list.
          		        for (int i = 0; i < mPageNr; i++) {
          		           RadioButton radio = new RadioButton(VideoEditActivity.this);
          		           radio.setId(i);
          		           radio.setHeight(22);
          		           radio.setWidth(22);
          		           radio.setPadding(0, 0, 0, 0);
          		           radio.setBackgroundResource(0);
          		           radio.setButtonDrawable(R.drawable.radio_button);
          		           
          		           radio.setChecked(false);
          		           
          		           radio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
          					@Override
          					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          						if ( isChecked ) {
          							int id = buttonView.getId();
          							mViewPagerSticker.setCurrentItem(id);
          						}
          						
          					}
          		           });
          		           
          		           mRadioSticker.addView(radio);
          		        }
          		        	
          		        ((RadioButton)mRadioSticker.getChildAt(0)).setChecked(true);
          		        		
          		        // Keeps the sticker dots in step with the pager, the same way as in the
          		        // font list.
          		        mViewPagerSticker.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
    						@Override
    						public void onPageScrollStateChanged(int state) {		
    						}
    						@Override
    						public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {			
    						}
    						@Override
    						public void onPageSelected(int position) {
    							((RadioButton)mRadioSticker.getChildAt(position)).setChecked(true);
    						}
          		        });
          		        
          		        RelativeLayout.LayoutParams radioParams = (RelativeLayout.LayoutParams)mRadioSticker.getLayoutParams();
          		        radioParams.height = 30;
          		        mRadioSticker.setLayoutParams(radioParams);
          		        
          		        // The sticker list is three cells tall and is pinned to the bottom of the
          		        // video area rather than the root frame. A 300 px cell gives 900 px.
          		        LayoutParams params = (FrameLayout.LayoutParams)mGraphicsListLayout.getLayoutParams();
          		        params.height = gridWidth*3;
          		        params.topMargin = mVideoEditLayout.getHeight() - params.height;
          		        mGraphicsListLayout.setLayoutParams(params);
          			}
                  });
          }
          catch(NoSuchMethodError ne) {
      	ne.printStackTrace();
         }
	}
	
	private void initEditButtons() {
		mBtnBack = (ImageButton) findViewById(R.id.btn_back);
		// Frees every clip and then closes the editor.
		mBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				free();
				finish();
			}
		});
		
		mBtnPreview = (ImageButton) findViewById(R.id.btn_preview);
		// Renders the whole project and then opens PreviewActivity with the resulting file.
		mBtnPreview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				preview();
			}
		});
		
		mBtnText = (ImageButton) findViewById(R.id.btn_text);
		// Opens text editing for the selected clip, or adds a new text clip if none is selected.
		mBtnText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideAll();
				addText();
			}
		});
		
		mBtnImages = (ImageButton) findViewById(R.id.btn_images);
		mBtnImages.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideAll();
				addImages();
			}
		});
		
		mBtnMusic = (ImageButton) findViewById(R.id.btn_music);
		mBtnMusic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideAll();
				addMusic();
			}
		});
	
		mBtnEffects = (ImageButton) findViewById(R.id.btn_effects);
		mBtnEffects.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideAll();
				addEffects();
			}
		});
		
		mBtnShare = (ImageButton) findViewById(R.id.btn_share);
		// Renders the whole project and then offers the result in a ShareDialog.
		mBtnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideAll();
				selectShare();
			}
		});
		
		mEditTextAdd = (EditText) findViewById(R.id.edit_text_add);
		
		mVideoEditView = (VideoEditView) findViewById(R.id.surface_videoeditview);
		// Errors from loading the source video are printed and the editor still opens. The text
		// field is then handed to the edit view.
		try {
			mVideoEditView.setVideoFileName(mSrcVideoPath);
		}catch (RuntimeException e) {
			e.printStackTrace();
		}
		mVideoEditView.setEditTextView(mEditTextAdd);
	}

	private void preview() {
		new VideoRendering(true).execute(new Void[2]);
	}
	
	public void showTextEditLayout() {
		hideAll();
		mTextEditLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * With no text clip selected, a new one is created; otherwise the selected clip opens in the
	 * edit view for changes.
	 */
	private void addText() {
		if ( mVideoEditView.getSelectedTextClip() == null )
			mVideoEditView.addText();
		else {
			mVideoEditView.showEditView(mVideoEditView.getSelectedTextClip());
		}
	}
	
	private void addImages() {
		hideAll();
		showAddImageLayout(true);
	}
	
	private void addMusic() {
		hideAll();
		showAddMusicLayout(true);
	}
	
	private void addEffects() {
		hideAll();
		showFilterLayout(true);
	}
	
	private void selectShare() {
		hideAll();
		
		// Runs the same render as preview, but with bPreview false, so the result goes to the
		// share dialog.
		new VideoRendering(false).execute(new Void[0]);
	}
	
	
	/**
	 * Asks any app that can return audio content. The answer arrives in onActivityResult under
	 * SELECT_MUSIC.
	 */
	private void addMyMusic() {
		hideAll();
		
		Intent intent = new Intent();
		intent.setType("audio/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent,SELECT_MUSIC);
	}
	
	/**
	 * Collects one GET_CONTENT intent for each app that can return images and whose package or
	 * activity name contains "gallery", or whose package contains "album". For example, with two
	 * matches the first becomes the chooser's target and the second is shown beside it.
	 */
	private void addGallery() {

	    ArrayList<Intent> galleryIntents = new ArrayList<Intent>();

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        List<ResolveInfo> listGallery = getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : listGallery) {

            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");
            String packageName = resolveInfo.activityInfo.packageName;
            // Locale.US lowercasing keeps these name checks independent of the device language.
            if (packageName.toLowerCase(Locale.US).contains("gallery") || 
            		resolveInfo.activityInfo.name.toLowerCase(Locale.US).contains("gallery")
            		|| resolveInfo.activityInfo.packageName.toLowerCase(Locale.US).contains("album")) {
                galleryIntent.setPackage(packageName);
                galleryIntents.add(galleryIntent);
            }
        }

        if (galleryIntents.size() > 0) {
            // The first match is removed from the list to become the chooser target, and the rest
            // go in as EXTRA_INITIAL_INTENTS.
            Intent chooser = Intent.createChooser(galleryIntents.remove(0), "Select Source");
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, galleryIntents.toArray(new Parcelable[]{}));
            startActivityForResult(chooser,SELECT_GALLERY);
        } else {
            // With no matching app, a plain image picker request is sent instead.
            Intent intent2 = new Intent(Intent.ACTION_GET_CONTENT);
            intent2.setType("image/*");
            startActivityForResult(intent2,SELECT_GALLERY);
        }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both branches resolve the returned URI to a file path the same way, then add the file to
		// the view at once, or store it in gImportData when the view has no width yet.
		super.onActivityResult(requestCode, resultCode, data);

		if ( requestCode == SELECT_GALLERY && data != null ) {
			try {
				Uri URI = data.getData();
		        
		        if(URI != null)
				{	
					
					// Asks the provider for the DATA column of the picked item. If the cursor
					// comes back null, moveToFirst throws a NullPointerException, which the catch
					// below absorbs.
					String[] fns = { MediaStore.Images.Media.DATA };
					Cursor cr = getContentResolver().query(URI, fns, null, null, null);
					cr.moveToFirst();
					int colIndex = cr.getColumnIndex(fns[0]);
					
					// URIs whose path contains "picasa", or whose DATA value is null, are copied
					// into gBaseFolderPath as picture_<millis>.jpg, and the copy's path replaces
					// the URI. mkdir creates only the last folder level.
					if(URI.getPath().contains("picasa") || (colIndex != -1 && cr.getString(colIndex) == null)){
						try {
							InputStream ins = getContentResolver().openInputStream(URI);
							String folderPath = GlobalConstants.gBaseFolderPath;
							if(ins == null) {
								cr.close();
								return;
							}
							File destFolder = new File (folderPath);
							if(!destFolder.exists())
							 	destFolder.mkdir();
							
							String szCopyPath = folderPath + File.separator  + "picture_"+Calendar.getInstance().getTimeInMillis() + ".jpg";
					      	GlobalFunc.writeIStoFile(ins, szCopyPath);
					      	ins.close();
					      	URI = Uri.parse(szCopyPath);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else if (colIndex != -1) {									
						// The file path from DATA replaces the content URI, so getPath() below
						// returns a file path.
						URI = Uri.parse("file://"+cr.getString(colIndex));
					}
						
					cr.close();
						
					if(URI == null)
						return;
					// Zero width means the edit view is not laid out yet. The path then waits in
					// gImportData, set to 1 for an image, and in gImportDataUrl.
					if ( mVideoEditView.getWidth() > 0 ) {						
						String path = URI.getPath();
						mVideoEditView.addImage(path);
					}
					else {
						gImportData = 1;
						gImportDataUrl = URI.getPath();
					}
				}
			}
			catch(NullPointerException ne) {
				// no usable result for this uri, ignore it
			}
			catch(RuntimeException re) {
				re.printStackTrace();
			}
		}
		else if ( requestCode == SELECT_MUSIC && data != null ) {
			try {
				Uri URI = data.getData();
		        
		        if(URI != null)
				{	
	   
					// Images.Media.DATA is the same column name that audio items use, so the music
					// branch can reuse it.
					String[] fns = { MediaStore.Images.Media.DATA };
					Cursor cr = getContentResolver().query(URI, fns, null, null, null);
					cr.moveToFirst();
					int colIndex = cr.getColumnIndex(fns[0]);
					
					if(URI.getPath().contains("picasa") || (colIndex != -1 && cr.getString(colIndex) == null)){
					 	try {
							InputStream ins = getContentResolver().openInputStream(URI);
							String folderPath = GlobalConstants.gBaseFolderPath;
							if(ins == null) {
								cr.close();
								return;
							}
							File destFolder = new File (folderPath);
							if(!destFolder.exists())
							 	destFolder.mkdir();
							
							String szCopyPath = folderPath + File.separator  + "picture_"+Calendar.getInstance().getTimeInMillis() + ".jpg";
					      	GlobalFunc.writeIStoFile(ins, szCopyPath);
					      	ins.close();
					      	URI = Uri.parse(szCopyPath);
	
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else if (colIndex != -1) {									
						URI = Uri.parse("file://"+cr.getString(colIndex));
					}
						
					cr.close();
					
					if(URI == null)
						return;
							
					// Same rule as for images, but a pending import stores 2, for music.
					if ( mVideoEditView.getWidth() > 0 ) {						
						String path = URI.getPath();
						mVideoEditView.addMusic(path);
					}
					else {
						gImportData = 2;
						gImportDataUrl = URI.getPath();
					}
				}
			}
			catch(NullPointerException ne) {
				// no usable result for this uri, ignore it
			}
			catch(RuntimeException re) {
				re.printStackTrace();
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		// Dismissing the spinner here keeps it from staying attached to a window that is going
		// away. Setting it to null lets finishLoading skip it later.
		if ( mProgress != null ) {
			mProgress.dismiss();
			mProgress = null;
		}
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops, resets and releases the player; it cannot be used after this point.
		mPlayer.stop();
		mPlayer.reset();
	    mPlayer.release();
	}
	
	
	public void startPlay(String strFile) {
		startPlay(strFile, 1.0f);
	}
	
	/**
	 * Stops and resets the player first, because a new data source can only be set on a player in
	 * its idle state. Any failure is printed and nothing plays.
	 */
	public void startPlay(String strFile, float playVolume) {
		mPlayer.stop();
		mPlayer.reset();
		
		try {
			mPlayer.setVolume(playVolume, playVolume);
			mPlayer.setDataSource(strFile);
			// prepare blocks the calling thread until the file is ready to play.
			mPlayer.prepare();
			mPlayer.start();
		}
		catch(IllegalArgumentException ie) {
			ie.printStackTrace();
		}
		catch(IllegalStateException is) {
			is.printStackTrace();
		}
		catch(IOException ioe) {
			ioe.printStackTrace();
		}
	}
	
	@Override
	public void selectItem(int nItem, int style) {
		// Handles every selection made in the sticker grid, the clip dialogs and the font list,
		// based on style. The PLAY styles only preview the file in mPlayer; the ADDTYPE styles add
		// a clip to the project.
		if ( style == GlobalConstants.ADDTYPE_STICKER ) {

			showGraphicsList(false);			
			// Slides the sticker list away and then adds the chosen asset, found by its path under
			// the sticker folder.
			mVideoEditView.addSticker(GlobalConstants.ASSETS_STICKER_STICKERS + File.separator + mStickerNames.getStickersNameWithIndex(nItem));
		}
		else if ( style == GlobalConstants.ADDTYPE_SOUNDEFFECT ) {
			String filename = mSoundEffectNames.getClipNameWithIndex(nItem);
			
			mVideoEditView.addMusic(GlobalConstants.PACKAGEPATH+GlobalConstants.ASSETS_SOUNDEFFECTS+File.separator+filename);
			
			// Both add styles come from the clip dialog, so mDialog must be set; it closes after
			// the clip is added.
			mDialog.dismiss();
		}
		else if ( style == GlobalConstants.ADDTYPE_MUSICCLIP ) {
			String filename = mMusicClipNames.getClipNameWithIndex(nItem);
			
			mVideoEditView.addMusic(GlobalConstants.PACKAGEPATH+GlobalConstants.ASSETS_MUSICCLIPS+File.separator+filename);

			mDialog.dismiss();
		}
		else if ( style == GlobalConstants.ADDTYPE_PLAYSOUNDEFFECT ) {
			String filename = mSoundEffectNames.getClipNameWithIndex(nItem);
			
			startPlay(GlobalConstants.PACKAGEPATH+GlobalConstants.ASSETS_SOUNDEFFECTS+File.separator+filename);
		}
		else if ( style == GlobalConstants.ADDTYPE_PLAYMUSICCLIP ) {
			String filename = mMusicClipNames.getClipNameWithIndex(nItem);
	
			startPlay(GlobalConstants.PACKAGEPATH+GlobalConstants.ASSETS_MUSICCLIPS+File.separator+filename);
		}
		else if ( style == GlobalConstants.TYPE_MUSICCLIPDIALOG_CLOSE ) {
			// Closing a clip dialog stops any preview that is still playing.
			mPlayer.stop();
			mPlayer.reset();
		}
		else if ( style == GlobalConstants.CHANGETYPE_FONT ) {
			// Applies the chosen font to the selected text clip. With no clip selected, it does
			// nothing.
			TextClip clip = mVideoEditView.getSelectedTextClip();
			
			if ( clip != null ) {
				clip.setFontName(mFontNames.getFontNameWithIndex(nItem));
				mVideoEditView.reDraw();
			}
		}
	}
	
	/**
	 * Adds a recorded audio file to the project as a music clip.
	 */
	public void addRecordMusic(String strFileName) {
		mVideoEditView.addMusic(strFileName);
	}

	public void addClip(BaseClip clip) {
		mTimelineLayout.addClip(clip);
	}

	public void addClip(BaseClip clip, int baseY, int baseX) {
		// Passing -1 for both coordinates uses the timeline's default placement.
		if ( baseY == -1 && baseX == -1 )
			mTimelineLayout.addClip(clip);
		else {
			mTimelineLayout.addClip(clip, baseY, baseX);
		}
	}

	@Override
	public void removeClip(BaseClip clip) {
		// Stops any preview, takes the clip off the timeline, and then removes it from gClipList
		// by identity, not by equals. Only the first match is removed and freed. A clip that is
		// not in the list is left alone.
		mPlayer.stop();
		mPlayer.reset();
		mTimelineLayout.removeClip(clip);
		

		synchronized (gClipObject) {
			for ( int i = 0; i < gClipList.size(); i++ ) {
				if ( gClipList.get(i) == clip ) {
					gClipList.remove(i);
					clip.free();
					mVideoEditView.reDraw();
					break;
				}
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void showGraphicsList(boolean bShow) {
		// Slides the panel in from below: translationY runs from the panel's height to 0, and the
		// panel becomes visible when the animation starts. Hiding runs from 0 back to the height
		// and sets it invisible at the end. Each direction acts only when the current visibility
		// allows it, so repeated calls do nothing.
		if ( bShow == true ) {
			if ( mGraphicsListLayout.getVisibility() == View.INVISIBLE ) {
				ValueAnimator va = ValueAnimator.ofFloat(mGraphicsListLayout.getHeight(), 0.0f);
				va.setDuration(ANIM_DURATION);
				va.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						
					}

					@Override
					public void onAnimationStart(Animator animation) {
						mGraphicsListLayout.setVisibility(View.VISIBLE);
						mGraphicsListLayout.setTranslationY(mGraphicsListLayout.getHeight());
					}
				});
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						mGraphicsListLayout.setTranslationY( ((Float)animator.getAnimatedValue()).floatValue());
					}	
				});
				va.start();
			}
		}
		else {
			if ( mGraphicsListLayout.getVisibility() == View.VISIBLE ) {
				ValueAnimator va = ValueAnimator.ofFloat(0.0f, mGraphicsListLayout.getHeight());
				va.setDuration(ANIM_DURATION);
				va.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						mGraphicsListLayout.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationStart(Animator animation) {
						mGraphicsListLayout.setTranslationY(0.0f);
					}
				});
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						mGraphicsListLayout.setTranslationY( ((Float)animator.getAnimatedValue()).floatValue());
					}	
				});
				va.start();
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void showAddImageLayout(boolean bShow) {
		// Fades the panel in or out by animating alpha between 0 and 1. Visibility changes at the
		// start of a fade-in and at the end of a fade-out.
		if ( bShow == true ) {
			if ( mImageAddLayout.getVisibility() == View.INVISIBLE ) {
				ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);
				va.setDuration(ANIM_DURATION);
				va.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						
					}

					@Override
					public void onAnimationStart(Animator animation) {
						mImageAddLayout.setVisibility(View.VISIBLE);
						mImageAddLayout.setAlpha(0.0f);
					}
				});
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						mImageAddLayout.setAlpha( ((Float)animator.getAnimatedValue()).floatValue());
					}	
				});
				va.start();
			}
		}
		else {
			if ( mImageAddLayout.getVisibility() == View.VISIBLE ) {
				ValueAnimator va = ValueAnimator.ofFloat(1.0f, 0.0f);
				va.setDuration(ANIM_DURATION);
				va.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						mImageAddLayout.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationStart(Animator animation) {
						mImageAddLayout.setAlpha(1.0f);
					}
				});
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						mImageAddLayout.setAlpha( ((Float)animator.getAnimatedValue()).floatValue());
					}	
				});
				va.start();
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void showAddMusicLayout(boolean bShow) {
		// The same alpha fade as the image panel, applied to the music panel.
		if ( bShow == true ) {
			if ( mMusicAddLayout.getVisibility() == View.INVISIBLE ) {
				ValueAnimator va = ValueAnimator.ofFloat(0.0f, 1.0f);
				va.setDuration(ANIM_DURATION);
				va.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						
					}

					@Override
					public void onAnimationStart(Animator animation) {
						mMusicAddLayout.setVisibility(View.VISIBLE);
						mMusicAddLayout.setAlpha(0.0f);
					}
				});
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						mMusicAddLayout.setAlpha( ((Float)animator.getAnimatedValue()).floatValue());
					}	
				});
				va.start();
			}
		}
		else {
			if ( mMusicAddLayout.getVisibility() == View.VISIBLE ) {
				ValueAnimator va = ValueAnimator.ofFloat(1.0f, 0.0f);
				va.setDuration(ANIM_DURATION);
				va.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						mMusicAddLayout.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationStart(Animator animation) {
						mMusicAddLayout.setAlpha(1.0f);
					}
				});
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						mMusicAddLayout.setAlpha( ((Float)animator.getAnimatedValue()).floatValue());
					}	
				});
				va.start();
			}
		}
	}
	
	/**
	 * Shows or hides the text tool bar at once, with no animation.
	 */
	public void showTextEditLayout(boolean bShow) {
		if ( bShow == true ) {
				mTextEditLayout.setVisibility(View.VISIBLE);
		}
		else {
				mTextEditLayout.setVisibility(View.INVISIBLE);
		}
	}
	
	public void showEditTextAdd(boolean bShow) {
		if ( bShow == true ) {
			mEditTextAdd.setVisibility(View.VISIBLE);
		}
		else {
			mEditTextAdd.setVisibility(View.INVISIBLE);
		}
	}
	
	@SuppressLint("NewApi")
	public void showFontSizeSeekBar(boolean bShow) {
		if ( bShow == true ) {
			if ( mFontSizeSeekBar.getVisibility() == View.INVISIBLE ) {
				ValueAnimator va = ValueAnimator.ofFloat(mFontSizeSeekBar.getHeight(), 0.0f);
				va.setDuration(ANIM_DURATION);
				va.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						
					}

					@Override
					public void onAnimationStart(Animator animation) {
						mFontSizeSeekBar.setVisibility(View.VISIBLE);
						mFontSizeSeekBar.setTranslationY(mFontSizeSeekBar.getHeight());
					}
				});
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						mFontSizeSeekBar.setTranslationY( ((Float)animator.getAnimatedValue()).floatValue());
					}	
				});
				va.start();
			}
		}
		else {
			if ( mFontSizeSeekBar.getVisibility() == View.VISIBLE ) {
				ValueAnimator va = ValueAnimator.ofFloat(0.0f, mFontSizeSeekBar.getHeight());
				va.setDuration(ANIM_DURATION);
				va.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						mFontSizeSeekBar.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationStart(Animator animation) {
						mFontSizeSeekBar.setTranslationY(0.0f);
					}
				});
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						mFontSizeSeekBar.setTranslationY( ((Float)animator.getAnimatedValue()).floatValue());
					}	
				});
				va.start();
			}
		}
	}
	
	@SuppressLint("NewApi")
	public void showOpacitySeekBar(boolean bShow) {
		if ( bShow == true ) {
			if ( mOpacitySeekBar.getVisibility() == View.INVISIBLE ) {
				ValueAnimator va = ValueAnimator.ofFloat(mOpacitySeekBar.getHeight(), 0.0f);
				va.setDuration(ANIM_DURATION);
				va.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						
					}

					@Override
					public void onAnimationStart(Animator animation) {
						mOpacitySeekBar.setVisibility(View.VISIBLE);
						mOpacitySeekBar.setTranslationY(mOpacitySeekBar.getHeight());
					}
				});
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						mOpacitySeekBar.setTranslationY( ((Float)animator.getAnimatedValue()).floatValue());
					}	
				});
				va.start();
			}
		}
		else {
			if ( mOpacitySeekBar.getVisibility() == View.VISIBLE ) {
				ValueAnimator va = ValueAnimator.ofFloat(0.0f, mOpacitySeekBar.getHeight());
				va.setDuration(ANIM_DURATION);
				va.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						mOpacitySeekBar.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationStart(Animator animation) {
						mOpacitySeekBar.setTranslationY(0.0f);
					}
				});
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						mOpacitySeekBar.setTranslationY( ((Float)animator.getAnimatedValue()).floatValue());
					}	
				});
				va.start();
			}
		}
	}
	
	@SuppressLint("NewApi")
	public void showReflectionSeekBar(boolean bShow) {
		if ( bShow == true ) {
			if ( mReflectionSeekBar.getVisibility() == View.INVISIBLE ) {
				ValueAnimator va = ValueAnimator.ofFloat(mReflectionSeekBar.getHeight(), 0.0f);
				va.setDuration(ANIM_DURATION);
				va.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						
					}

					@Override
					public void onAnimationStart(Animator animation) {
						mReflectionSeekBar.setVisibility(View.VISIBLE);
						mReflectionSeekBar.setTranslationY(mReflectionSeekBar.getHeight());
					}
				});
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						mReflectionSeekBar.setTranslationY( ((Float)animator.getAnimatedValue()).floatValue());
					}	
				});
				va.start();
			}
		}
		else {
			if ( mReflectionSeekBar.getVisibility() == View.VISIBLE ) {
				ValueAnimator va = ValueAnimator.ofFloat(0.0f, mReflectionSeekBar.getHeight());
				va.setDuration(ANIM_DURATION);
				va.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						mReflectionSeekBar.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationStart(Animator animation) {
						mReflectionSeekBar.setTranslationY(0.0f);
					}
				});
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						mReflectionSeekBar.setTranslationY( ((Float)animator.getAnimatedValue()).floatValue());
					}	
				});
				va.start();
			}
		}
	}
	
	@SuppressLint("NewApi")
	public void showFontNameList(boolean bShow) {
		if ( bShow == true ) {
			if ( mFontNameListLayout.getVisibility() == View.INVISIBLE ) {
				ValueAnimator va = ValueAnimator.ofFloat(mFontNameListLayout.getHeight(), 0.0f);
				va.setDuration(ANIM_DURATION);
				va.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						
					}

					@Override
					public void onAnimationStart(Animator animation) {
						mFontNameListLayout.setVisibility(View.VISIBLE);
						mFontNameListLayout.setTranslationY(mFontNameListLayout.getHeight());
					}
				});
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						mFontNameListLayout.setTranslationY( ((Float)animator.getAnimatedValue()).floatValue());
					}	
				});
				va.start();
			}
		}
		else {
			if ( mFontNameListLayout.getVisibility() == View.VISIBLE ) {
				ValueAnimator va = ValueAnimator.ofFloat(0.0f, mFontNameListLayout.getHeight());
				va.setDuration(ANIM_DURATION);
				va.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						mFontNameListLayout.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationStart(Animator animation) {
						mFontNameListLayout.setTranslationY(0.0f);
					}
				});
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						mFontNameListLayout.setTranslationY( ((Float)animator.getAnimatedValue()).floatValue());
					}	
				});
				va.start();
			}
		}
	}
	
	@SuppressLint("NewApi")
	public void showEditMusicLayout(boolean bShow) {
		if ( bShow == true ) {
			if ( mEditMusicLayout.getVisibility() == View.INVISIBLE ) {
				ValueAnimator va = ValueAnimator.ofFloat(mEditMusicLayout.getHeight(), 0.0f);
				va.setDuration(ANIM_DURATION);
				va.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						
					}

					@Override
					public void onAnimationStart(Animator animation) {
						mEditMusicLayout.setVisibility(View.VISIBLE);
						mEditMusicLayout.setTranslationY(mEditMusicLayout.getHeight());
					}
				});
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						mEditMusicLayout.setTranslationY( ((Float)animator.getAnimatedValue()).floatValue());
					}	
				});
				va.start();
			}
		}
		else {
			if ( mEditMusicLayout.getVisibility() == View.VISIBLE ) {
				ValueAnimator va = ValueAnimator.ofFloat(0.0f, mEditMusicLayout.getHeight());
				va.setDuration(ANIM_DURATION);
				va.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						mEditMusicLayout.setVisibility(View.INVISIBLE);
						mPlayer.stop();
						mPlayer.reset();
					}

					@Override
					public void onAnimationStart(Animator animation) {
						mEditMusicLayout.setTranslationY(0.0f);
					}
				});
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						mEditMusicLayout.setTranslationY( ((Float)animator.getAnimatedValue()).floatValue());
					}	
				});
				va.start();
			}
		}
	}
	
	@SuppressLint("NewApi")
	public void showTimeline(boolean bShow) {
		if ( bShow == true ) {
			if ( mTimelineShow == false ) {
				mTimelineShow = true;
				
				// The timeline moves up by its height minus the strip height. For example, 540 -
				// 108 gives -432, so the timeline sits fully in view with the strip at its top.
				ValueAnimator va = ValueAnimator.ofFloat(0.0f, -(mTimelineLayout.getHeight()-TIMELINE_TOPBUTTON));
				va.setDuration(ANIM_DURATION);
				va.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						mTimelineLayout.mBtnTimeline.setImageResource(R.drawable.linetime_dawn);
					}

					@Override
					public void onAnimationStart(Animator animation) {
						
					}
				});
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						mTimelineLayout.setTranslationY( ((Float)animator.getAnimatedValue()).floatValue());
					}	
				});
				va.start();
			}
		}
		else {
			if ( mTimelineShow == true ) {
				mTimelineShow = false;
				ValueAnimator va = ValueAnimator.ofFloat(-(mTimelineLayout.getHeight()-TIMELINE_TOPBUTTON), 0.0f);
				va.setDuration(ANIM_DURATION);
				va.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						mTimelineLayout.mBtnTimeline.setImageResource(R.drawable.linetime_up);
					}

					@Override
					public void onAnimationStart(Animator animation) {
						
					}
				});
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						mTimelineLayout.setTranslationY( ((Float)animator.getAnimatedValue()).floatValue());
					}	
				});
				va.start();
			}
		}
	}
	
	@SuppressLint("NewApi")
	public void showColorLayout(boolean bShow) {
		if ( bShow == true ) {
			if ( mColorLayout.getVisibility() == View.INVISIBLE ) {
				ValueAnimator va = ValueAnimator.ofFloat(mColorLayout.getHeight(), 0.0f);
				va.setDuration(ANIM_DURATION);
				va.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						
					}

					@Override
					public void onAnimationStart(Animator animation) {
						mColorLayout.setVisibility(View.VISIBLE);
						mColorLayout.setTranslationY(mColorLayout.getHeight());
					}
				});
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						mColorLayout.setTranslationY( ((Float)animator.getAnimatedValue()).floatValue());
					}	
				});
				va.start();
			}
		}
		else {
			if ( mColorLayout.getVisibility() == View.VISIBLE ) {
				ValueAnimator va = ValueAnimator.ofFloat(0.0f, mColorLayout.getHeight());
				va.setDuration(ANIM_DURATION);
				va.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						mColorLayout.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationStart(Animator animation) {
						mColorLayout.setTranslationY(0.0f);
					}
				});
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						mColorLayout.setTranslationY( ((Float)animator.getAnimatedValue()).floatValue());
					}	
				});
				va.start();
			}
		}
	}
	
	@SuppressLint("NewApi")
	public void showFilterLayout(boolean bShow) {
		if ( bShow == true ) {
			if ( mFilterListLayout.getVisibility() == View.INVISIBLE ) {
				ValueAnimator va = ValueAnimator.ofFloat(mFilterListLayout.getHeight(), 0.0f);
				va.setDuration(ANIM_DURATION);
				va.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						
					}

					@Override
					public void onAnimationStart(Animator animation) {
						mFilterListLayout.setVisibility(View.VISIBLE);
						mFilterListLayout.setTranslationY(mFilterListLayout.getHeight());
					}
				});
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						mFilterListLayout.setTranslationY( ((Float)animator.getAnimatedValue()).floatValue());
					}	
				});
				va.start();
			}
		}
		else {
			if ( mFilterListLayout.getVisibility() == View.VISIBLE ) {
				ValueAnimator va = ValueAnimator.ofFloat(0.0f, mFilterListLayout.getHeight());
				va.setDuration(ANIM_DURATION);
				va.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						mFilterListLayout.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onAnimationStart(Animator animation) {
						mFilterListLayout.setTranslationY(0.0f);
					}
				});
				va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animator) {
						mFilterListLayout.setTranslationY( ((Float)animator.getAnimatedValue()).floatValue());
					}	
				});
				va.start();
			}
		}
	}
	
	/**
	 * Closes every panel, the text entry field and the timeline, then makes sure the tab bar is
	 * visible.
	 */
	public void hideAll() {
		showGraphicsList(false);
		showAddImageLayout(false);
		showAddMusicLayout(false);
		showTextEditLayout(false);
		showEditTextAdd(false);
		showFontSizeSeekBar(false);
		showOpacitySeekBar(false);
		showReflectionSeekBar(false);
		showFontNameList(false);
		showColorLayout(false);
		showTimeline(false);
		showEditMusicLayout(false);
		showFilterLayout(false);
		
		mTabLayout.setVisibility(View.VISIBLE);
	}
	
	private void showProgressDialog(){
	    try{
	    	// Any failure while showing the spinner is ignored, and loading continues without it.
	    	mProgress = new ProgressDialog(this);
	    	mProgress.setCancelable(false);
	    	mProgress.setCanceledOnTouchOutside(false);
	        mProgress.show();
	    }catch(Exception e){}   
	}
	
	@Override
	public void reDrawView() {
		mVideoEditView.reDraw();
	}

	/**
	 * Toggles the timeline and returns its new state, true when it is pulled up.
	 */
	@Override
	public boolean showTimeline() {
		showTimeline(!mTimelineShow);
		return mTimelineShow;
	}

	@Override
	public void changePos(int pos) {
		mVideoEditView.setCurPos(pos);
	}
	
	/**
	 * Casts the clip to MusicClip, so callers must pass a MusicClip.
	 */
	public void showEditMusicLayout(BaseClip clip) {
		mEditMusicLayout.setClip((MusicClip)clip);
		showEditMusicLayout(true);
	}
	
	@Override
	public void applyFilter(int filternum) {
		// mFilterType is updated before the task runs, so the choice is recorded even when
		// filtering later fails or is stopped.
		if ( mFilterType != filternum ) {
			mFilterType = filternum;
			new VideoFiltering(filternum).execute(new Void[0]);
		}
	}

	/**
	 * Renders gClipList into one video in the background. The result either opens PreviewActivity
	 * or a ShareDialog, depending on bPreview.
	 */
	private class VideoRendering extends AsyncTask<Void, Integer, Boolean>{
		ProgressDialog dialog;
		boolean isOk;
		String videoDstFile;
		boolean bPreview;
		public VideoRendering(boolean preview) {
			super();
			bPreview = preview;
		}
		
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(VideoEditActivity.this);
			dialog.setIndeterminate(false);
			dialog.setMax(100);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(false);
			dialog.setMessage(getResources().getString(R.string.Rendering));
			// Stop sets isOk to false and asks the renderer to quit. If the render then returns,
			// doInBackground reports false and onPostExecute opens nothing.
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.Stop), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						isOk = false;
						FFMpegVideoRender.getInstance().quitRendering();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
				}
			});
			dialog.show();
			super.onPreExecute();
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// The dialog's maximum is 100, so values[0] is the percent that renderVideo reports
			// through publishProgress.
			dialog.setProgress(values[0]);
			super.onProgressUpdate(values);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				isOk = true;
				
				FFMpegVideoRender.OnProgressUpdate progressUpdate = new FFMpegVideoRender.OnProgressUpdate() {
					@Override
					public void onUpdate(int percent) {
						publishProgress(percent);
					}
				};
				// The render callback runs on the background thread, and publishProgress hands
				// each percent to onProgressUpdate on the UI thread.
				videoDstFile = FFMpegVideoRender.getInstance().renderVideo(gClipList, progressUpdate);
				
			} catch (Throwable e) {
				e.printStackTrace();
				isOk = false;
			}
			
			return isOk;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dialog.dismiss();
			
			// Only a successful render opens a result: preview gets the file path as an intent
			// extra, and share gets it as a dialog argument.
			if ( result == true ) {
				if ( bPreview ) {
					Intent intent = new Intent(VideoEditActivity.this, PreviewActivity.class);
					intent.putExtra(GlobalConstants.KEY_MEDIA_ITEM_PATH, videoDstFile);
					System.out.println("path4"+videoDstFile);
					VideoEditActivity.this.startActivity(intent);
				}
				else {
					ShareDialog shareDialog = new ShareDialog(VideoEditActivity.this, R.style.customdialog, videoDstFile);
			    	shareDialog.show();
				}
			}
			
			super.onPostExecute(result);
		}	
	}
	
	/**
	 * Runs one filter over the source video in the background and, on success, switches the edit
	 * view and the timeline to the filtered file.
	 */
	private class VideoFiltering extends AsyncTask<Void, Integer, Boolean>{
		ProgressDialog dialog;
		boolean isOk;
		int nFilterStyle;
		String videoDstFile;
		
		public VideoFiltering(int style) {
			super();
			nFilterStyle = style;
		}
		
		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(VideoEditActivity.this);
			dialog.setIndeterminate(false);
			dialog.setMax(100);
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setCancelable(false);
			dialog.setMessage(getResources().getString(R.string.Filtering));
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.Stop), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						isOk = false;
						FFMpegVideoRender.getInstance().quitRendering();
					} catch (IOException e) {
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

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				isOk = true;
				
				// Every filter starts from mSrcVideoPath, not from the previous filter's output,
				// so choosing a filter replaces the last one instead of stacking on it. FILTER_NONE and
				// any number with no case keep the unfiltered source.
				String strVideoName = mSrcVideoPath;
				FFMpegVideoRender.OnProgressUpdate progressUpdate = new FFMpegVideoRender.OnProgressUpdate() {
					@Override
					public void onUpdate(int percent) {
						publishProgress(percent);
					}
				};
				switch(nFilterStyle) {
				case GlobalConstants.FILTER_NONE:
					strVideoName = mSrcVideoPath;
					break;
				case GlobalConstants.FILTER_WHITEANDBLACK:
					strVideoName = FFMpegVideoRender.getInstance().filterBlackAndWhite(mSrcVideoPath, progressUpdate);
					break;
				case GlobalConstants.FILTER_MIRROR:
					strVideoName = FFMpegVideoRender.getInstance().filterMirror(mSrcVideoPath, progressUpdate);
					break;
				case GlobalConstants.FILTER_FLIP:
					strVideoName = FFMpegVideoRender.getInstance().filterHFlip(mSrcVideoPath, progressUpdate);
					break;
				case GlobalConstants.FILTER_NEGATE:
					strVideoName = FFMpegVideoRender.getInstance().filterNegate(mSrcVideoPath, progressUpdate);
					break;
				case GlobalConstants.FILTER_EDGEDETECT:
					strVideoName = FFMpegVideoRender.getInstance().filterEdgeDetect(mSrcVideoPath, progressUpdate);
					break;
				}
			
				videoDstFile = strVideoName;
			} catch (Throwable e) {
				e.printStackTrace();
				isOk = false;
			}
			
			return isOk;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			try {
				if ( result == true ) {
					// The new file goes to both the view and the timeline, so they show the same
					// video.
					mVideoEditView.setVideoFileName(videoDstFile);
					mTimelineLayout.setVideoFileName(videoDstFile);
					// Posting the invalidate queues it behind the current message, so the clip
					// strip redraws after this callback has returned.
					mHandler.post(new Runnable() {
						public void run() {
							mTimelineLayout.mVideoClipView.invalidate();
						}
					});
					
				}
			}
			catch(IllegalArgumentException ie) {
				ie.printStackTrace();
			}
			dialog.dismiss();
			super.onPostExecute(result);
		}	
	}
	
	/**
	 * Created along with the activity on the main thread, so runnables posted to it run on the UI
	 * thread.
	 */
	private final Handler mHandler = new Handler();

	@Override
	public void finishLoading() {
		// Called through VideoEditAction when loading is done. It dismisses the startup spinner if
		// onStop has not already done so.
		if ( mProgress != null ) {
			mProgress.dismiss();
			mProgress = null;
		}
	}
	@Override
	public void onBackPressed(){
		// Opens MainActivity and closes the editor. gClipList keeps its clips on this path; only
		// the toolbar back button calls free().
		Intent intent =new Intent(getApplicationContext(), MainActivity.class);
		startActivity(intent);
		finish();
	}
}
