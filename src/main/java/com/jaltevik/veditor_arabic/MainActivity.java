/*
 * Home screen of the app: on creation it may open the tutorial, wires buttons to two social pages,
 * other screens, gallery picking and camera capture, and starts a background task that copies
 * bundled files into PACKAGEPATH once per VERSIONINFO. A picked video is resolved to a file path
 * and sent to VideoTrimActivity, and the trim result, or the untrimmed path on cancel, is shown in
 * a ScaleDialog; a recorded video goes to ShowScaleDialog instead. Request codes link each
 * startActivityForResult call to its branch in onActivityResult, and the static mVideoUri carries
 * the current video between those steps.
 */
package com.jaltevik.veditor_arabic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.InterstitialAd;
import com.jaltevik.veditor_arabic.dialog.ScaleDialog;
import com.jaltevik.veditor_arabic.global.GlobalConstants;
import com.jaltevik.veditor_arabic.global.GlobalFunc;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MainActivity extends Activity {
	
	/**
	 * Current video: set by recordVideo before capture and by the gallery branch after a pick,
	 * then read again when a trim is cancelled or a recording returns; being static, it is shared
	 * across activity instances.
	 */
	public static Uri mVideoUri;	
	ImageView mBtnVideoGallery;
	ImageView mBtnVideoRecord, mBtnFacebook, mBtnTwitter,our_apps,info;
	public String android_id;	
	private InterstitialAd mInterstitialAd;
	Boolean GetNetwork = true;	
	String response_str;
	/**
	 * Part of the marker file name inside PACKAGEPATH; changing the value makes CreateData copy
	 * the bundled files again because the new marker does not exist yet.
	 */
	private final String VERSIONINFO = "1.03";		
	/**
	 * Request codes for startActivityForResult; onActivityResult tells the three flows apart by
	 * them, so they must stay distinct.
	 */
	private static final int SELECT_VIDEO = 101;
	private static final int RECORD_VIDEO = 102;
	private static final int TRIM_VIDEO = 103;
	/**
	 * Sent as the capture intent's quality extra, where MediaStore treats 1 as high quality and 0
	 * as low.
	 */
	private static final int VIDEO_CAPTURE_QUALITY = 1;
	/**
	 * Sent as the capture intent's duration limit, which MediaStore reads in seconds.
	 */
	private static final int VIDEO_CAPTURE_MAX_DURATION = 60;
	/**
	 * Dismissed either in onStop or when CreateData finishes; both paths set it to null so a later
	 * dismiss is skipped.
	 */
	public ProgressDialog mProgress;	

	boolean firstrun;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The permissive thread policy lets disk and network calls run on the main thread without
		// StrictMode penalties.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
	         .permitAll().build();
	    StrictMode.setThreadPolicy(policy);
		// Runs before CreateData is started, since that task reads paths from GlobalConstants.
		GlobalFunc.initGlobalConstants(this);	
		// for information page.
        firstrun = getSharedPreferences("PREFERENCE", MODE_PRIVATE).getBoolean("firstrun", true);
        if (firstrun)  {// first launch shows the tutorial
     	   startActivity(new Intent(getApplicationContext(),Information.class));
          }
        // The flag is written false on every launch right after being read, so only the first
        // start with fresh preferences opens the tutorial.
        getSharedPreferences("PREFERENCE", MODE_PRIVATE)
        .edit()
        .putBoolean("firstrun", false)
        .commit(); 
		init();
	    // Copies the bundled files off the main thread; onPostExecute reports the result back on
	    // the main thread.
	    new CreateData().execute();
	}
		
	/**
	 * Looks up each button and attaches its handler; it must run after setContentView because
	 * every view comes from activity_main.
	 */
	void init() {	
		our_apps = (ImageView)findViewById(R.id.our_apps);
		our_apps.setOnClickListener(new View.OnClickListener() {
			
		@Override
		public void onClick(View v) {
			startActivity(new Intent(getApplicationContext(),OurApps.class));
			// Opening another screen finishes this one; the back handlers of OurApps and
			// Information start MainActivity again.
			MainActivity.this.finish();			
			}
		});
		
		info = (ImageView)findViewById(R.id.btn_info);
		info.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getApplicationContext(),Information.class));
				MainActivity.this.finish();	
			}
		});
	
		mBtnFacebook = (ImageView)findViewById(R.id.btn_facebook);
		mBtnFacebook.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				// Without an active or connecting network an alert is shown instead of opening the
				// page.
				if(isOnline())
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("fb://page/100000000000001"));
					final PackageManager packageManager = getPackageManager();
					// If no installed app resolves the app-specific URI, the intent is switched to
					// the web address before starting.
					List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
					if (list.size() == 0) {
					    intent.setData(Uri.parse("https://www.facebook.com/samplestudio?ref=br_tf"));						
					}						
					startActivity(intent);
				}
				else
				{
					new AlertDialog.Builder(MainActivity.this)
					.setMessage(getResources().getString(R.string.NoConnection))
					.setPositiveButton(getResources().getString(R.string.Okay),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).setIcon(R.drawable.ic_launcher).show();
				}
				
			}
		});
			
		mBtnTwitter = (ImageView)findViewById(R.id.btn_twitter);
		mBtnTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same flow as the first social button: app URI first, web page when no app
				// resolves it, alert when offline.
				if(isOnline())
				{
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("twitter://user?user_id=100000001"));
					final PackageManager packageManager = getPackageManager();
					List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
					if (list.size() == 0) {
					    intent.setData(Uri.parse("https://twitter.com/samplestudio?lang=en"));						
					}						
					startActivity(intent);
				}
				else
				{
					new AlertDialog.Builder(MainActivity.this)
					.setMessage(getResources().getString(R.string.NoConnection))
					.setPositiveButton(getResources().getString(R.string.Okay),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).setIcon(R.drawable.ic_launcher).show();
				}
			}
		});		
		//get video from gallery
		mBtnVideoGallery = (ImageView)findViewById(R.id.btn_video_gallery);
		mBtnVideoGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				selectVideo();
			}
		});
		//capture video from camera
		mBtnVideoRecord = (ImageView)findViewById(R.id.btn_video_record);
		mBtnVideoRecord.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				recordVideo();
			}
		});
		
	}
	/**
	 * Builds a chooser limited to apps whose package or activity name contains "gallery" or whose
	 * package contains "album"; when none match, a plain video GET_CONTENT intent lets the system
	 * pick.
	 */
	private void selectVideo() {
	    try {
	        ArrayList<Intent> intentList = new ArrayList<Intent>();
	        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT); 
	        pickIntent.setType("video/*");
	        final PackageManager packageManager = getPackageManager();
	        List<ResolveInfo> pickerList = packageManager.queryIntentActivities(pickIntent, 0);
	        if (!pickerList.isEmpty()) {
	            for (ResolveInfo res : pickerList) {
	                final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
	                intent.setType("video/*");
	                if (res.activityInfo.packageName.toLowerCase(Locale.US).contains("gallery") || res.activityInfo.name.toLowerCase(Locale.US).contains("gallery") || res.activityInfo.packageName.toLowerCase(Locale.US).contains("album")) {
	                    intent.setPackage(res.activityInfo.packageName);
	                    intentList.add(intent);
	                }
	            }
	        }

	        if (intentList.size() > 0) {
	            // The first match becomes the chooser's main target and the rest become initial
	            // intents, so with three matches all three are offered.
	            final Intent chooserIntent = Intent.createChooser(intentList.remove(0), "Select Source");
	            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[]{}));
	            startActivityForResult(chooserIntent, SELECT_VIDEO);
	        } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT); 
                intent.setType("video/*");
                startActivityForResult(intent, SELECT_VIDEO);
	        }
	    } catch (android.content.ActivityNotFoundException ex) {
	        System.out.println("ooh!");
	    }
	}
	private void recordVideo() {
		// The output path is fixed before capture so the camera writes there and the result branch
		// can read it from mVideoUri.
		mVideoUri = Uri.fromFile(new File(GlobalFunc.makeVideoFileName()));
        // create new Intent
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, VIDEO_CAPTURE_MAX_DURATION);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, VIDEO_CAPTURE_QUALITY);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, mVideoUri);
        startActivityForResult(intent, RECORD_VIDEO);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    try {
		    if (requestCode == TRIM_VIDEO) {
		    	// A cancelled trim falls back to the untrimmed video in mVideoUri.
		    	if (resultCode == RESULT_CANCELED) {
		    		ScaleDialog dlg = new ScaleDialog(MainActivity.this, R.style.customdialog, mVideoUri.getPath());
					dlg.setCancelable(false);
					dlg.show();
		    	} else {
				    // On success the trimmer returns the trimmed file's path under
				    // KEY_MEDIA_ITEM_PATH.
				    String path = data.getExtras().getString(GlobalConstants.KEY_MEDIA_ITEM_PATH);
					ScaleDialog dlg = new ScaleDialog(MainActivity.this, R.style.customdialog, path);
					dlg.setCancelable(false);
					dlg.show();
		    	}
		    } else if (requestCode == SELECT_VIDEO) {
				if (resultCode != RESULT_CANCELED) {
				    Uri selectedVideoUri = data.getData();
				
			        // The DATA column holds the local file path when the provider stores one.
			        String[] filePathColumn = {MediaStore.Video.Media.DATA};
			        Cursor cursor = getContentResolver().query(selectedVideoUri, filePathColumn, null, null, null);
				    cursor.moveToFirst();
				    int column_index = cursor.getColumnIndex(filePathColumn[0]);
			
				    // Picasa-style content, and content whose DATA value is null, has no local
				    // path, so the stream is first copied into the base folder.
				    boolean hasNoLocalPath = selectedVideoUri.getPath().contains("picasa")
				    		|| (column_index != -1 && cursor.getString(column_index) == null);
					if (hasNoLocalPath) {
					    try {
					    	InputStream is = getContentResolver().openInputStream(selectedVideoUri);
					    	if (is == null) {
					    		cursor.close();
					    		return;
					    	}
	
					    	String baseFolderPath = GlobalConstants.gBaseFolderPath;
					    	File baseFile = new File(baseFolderPath);
					    	if (!baseFile.exists()) {
					    		baseFile.mkdir();
					    	}
					    	// The copy is named from the current time in milliseconds, so each
					    	// copy gets its own file and earlier copies are kept.
					    	String outputVideoPath = baseFolderPath + File.separator + "video_" + Calendar.getInstance().getTimeInMillis() + ".mp4";
					    	GlobalFunc.writeIStoFile(is, outputVideoPath);
					    	is.close();
					    	// Parsing a bare path gives a URI whose getPath returns that path,
					    	// which the trim intent below passes on.
					    	selectedVideoUri = Uri.parse(outputVideoPath);
					    } catch (Exception e) {
					    	e.printStackTrace();
					    }
				    } else {
						if (column_index != -1) {
						    String videoPath = cursor.getString(column_index);
						    // The file prefix makes getPath return the stored path for the trim
						    // extra.
						    selectedVideoUri = Uri.parse("file://" + videoPath);
						}
				    }
				    cursor.close();
				    // Stored so a cancelled trim can fall back to this untrimmed video.
				    mVideoUri = selectedVideoUri;
					Intent intentTrim = new Intent(this, VideoTrimActivity.class);
					intentTrim.setData(mVideoUri);
					// The trimmer receives the video both as intent data and as a plain path
					// extra.
					intentTrim.putExtra(GlobalConstants.KEY_MEDIA_ITEM_PATH, selectedVideoUri.getPath());
					startActivityForResult(intentTrim, TRIM_VIDEO);	
				}
	    	} else if (requestCode == RECORD_VIDEO) {
	    		if (resultCode != RESULT_CANCELED) {
		            // The recorded file's path is passed by extra, and this activity finishes once
		            // the dialog screen is started.
		            Intent intentScale = new Intent(this, ShowScaleDialog.class);
		            intentScale.putExtra("video_uri", mVideoUri.getPath());
		            startActivity(intentScale);
		            finish();
	    		}
	    	}
	    } catch (NullPointerException e) {
	    	e.printStackTrace();
	    }
	}	
    private void showProgressDialog() {
    	mProgress = new ProgressDialog(this);
    	mProgress.setCancelable(false);
    	mProgress.setCanceledOnTouchOutside(false);
    	mProgress.show();
    }
	@Override
	public void onStop() {
   		if (mProgress != null) {
	    	mProgress.dismiss();
	    	mProgress = null;
    	}
		super.onStop();
	}
	/**
	 * Checks only that an active network reports connected or connecting, not that any server
	 * answers; the answer is also stored in GetNetwork.
	 */
	public boolean isOnline()
	{
		boolean result;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting())
		{
			result = GetNetwork = true;
		}
		else
		{
			result = GetNetwork = false;
		}
		return result;		
	}
	@Override
	public void onBackPressed(){
		// Back just closes the home screen without opening another one.
		finish();
	}
	@SuppressWarnings("unused")
	private void CopyRAWtoSDCard(int id, String path) throws IOException {
	    InputStream in = getResources().openRawResource(id);
	    FileOutputStream out = new FileOutputStream(path);
	    byte[] buff = new byte[1024];
	    int read = 0;

	    try {
	        while ((read = in.read(buff)) > 0) {
	            out.write(buff, 0, read);
	        }
	    } finally {
	        in.close();
	        out.close();
	    }
	}	
	private class CreateData extends AsyncTask<Void, Void, Integer> {
        /**
         * Copies three asset files and two asset folders into PACKAGEPATH and then creates the
         * version marker, skipping everything when the marker already exists. It returns 0 on
         * success, 1 on an IOException including marker creation, and 2 on a FileNotFoundException
         * after clearing application data.
         */
        protected Integer doInBackground(Void... params) {
        	int result = 0;
        	File file = new File(GlobalConstants.PACKAGEPATH + VERSIONINFO);
        	if (!file.exists()) {
        		String[] files = {"ffmpeg", "watermark.png", "logo_bg.png"};
        		for (int i = 0; i < files.length; i++) {
            		try {
            			GlobalFunc.copyFileFromAssets(MainActivity.this, files[i], GlobalConstants.PACKAGEPATH + files[i]);
            		} catch (FileNotFoundException e) {
            			e.printStackTrace();
            			GlobalFunc.clearApplicationData(MainActivity.this);
            			return 2;
            		} catch (IOException e) {
            			e.printStackTrace();
            			return 1;
            		}
        		}        		
        		String[] folders = {GlobalConstants.ASSETS_MUSICCLIPS, GlobalConstants.ASSETS_SOUNDEFFECTS};
        		for (int i = 0; i < folders.length; i++) {
            		try {
            			GlobalFunc.copyDirFromAssets(MainActivity.this, folders[i], GlobalConstants.PACKAGEPATH + folders[i]);
            		} catch (FileNotFoundException e) {
            			e.printStackTrace();
            			GlobalFunc.clearApplicationData(MainActivity.this);
            			return 2;
            		} catch (IOException e) {
            			e.printStackTrace();
            			return 1;
            		}
        		}
        		try {
					// The marker is created only after every copy succeeded, so a copy that failed
					// part way is tried again on the next launch.
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
					result = 1;
				} 
        	}
			return result;
        }
        protected void onPostExecute(Integer result) {
        	// Only result 1 shows an alert, whose OK button closes the activity; result 2 shows
        	// nothing here.
        	if (result != 0) {
	        	if (result == 1) {
	        		AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
	        		builder.setTitle("ERROR!").setMessage("You don't have enough free space on your device!").setCancelable(true).setPositiveButton("OK",
	    					new DialogInterface.OnClickListener() {
	    						public void onClick(DialogInterface dialogInterface, int i) {
	    							dialogInterface.dismiss();
	    							MainActivity.this.finish();
	    						}
	    					});
	        		AlertDialog dialog = builder.create();
	    			dialog.show();
	        	}
        	} 
	    	if (mProgress != null) {
		    	mProgress.dismiss();
		    	mProgress = null;
	    	}
        }
    }	
}
