/*
 * Static helpers for a media editor: startup setup of screen size and the working folder, copying
 * and deleting files and folders, and timestamped output names. They also grab and scale video
 * frames, read audio and video durations, and decode images from files or assets with
 * downsampling, EXIF rotation and resizing. initGlobalConstants must run first, because the naming
 * helpers read GlobalConstants.gBaseFolderPath and the asset decoders read the screen size it
 * sets. The image loaders share getScale to pick a sample size. Many helpers catch their own
 * exceptions, print them, and return null, 0 or nothing instead of throwing.
 */
package com.jaltevik.veditor_arabic.global;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;
import android.view.Display;

import com.jaltevik.veditor_arabic.clips.VideoClip;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;

public class GlobalFunc {

	/**
	 * Reads the display size, then uses external storage when it is mounted and the app's private
	 * files dir otherwise, and creates the base folder there. mkdir makes only the last folder
	 * level, so the parent must already exist. The icon size follows screen width, e.g. 1080 / 15
	 * = 72.
	 */
	public static void initGlobalConstants(Activity activity){
		Display display = activity.getWindowManager().getDefaultDisplay();
		GlobalConstants.SCREEN_WIDTH = display.getWidth();
		GlobalConstants.SCREEN_HEIGHT = display.getHeight();
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			GlobalConstants.gBaseFolderPath = Environment.getExternalStorageDirectory() + File.separator + "Panorama_Video";
		}else{
			GlobalConstants.gBaseFolderPath = activity.getFilesDir().getAbsolutePath() + File.separator + "Panorama_Video";
		}
		File folder = new File(GlobalConstants.gBaseFolderPath);
		if(!folder.exists()){
			folder.mkdir();
		}
		
		GlobalConstants.CLIP_CONTROL_ICON_WIDTH = GlobalConstants.SCREEN_WIDTH/15;
		GlobalConstants.CLIP_CONTROL_ICON_HEIGHT = GlobalConstants.SCREEN_WIDTH/15;
	}
	
	/**
	 * Copies one byte per read and write call, with no buffering. Any IOException is only printed,
	 * so the caller gets no sign of failure.
	 */
	public static void fileCopy(String inFileName, String outFileName) { 
		try{
			FileInputStream fis = new FileInputStream(inFileName);
			FileOutputStream fos  = new FileOutputStream(outFileName);
			int data = 0;
			while(((data=fis.read())!=-1)) {
				fos.write(data);
			}
			fis.close();
			fos.close();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies in 1 KB chunks until read returns -1. Only the output is closed, so the caller still
	 * owns input and must close it.
	 */
	public static void writeIStoFile(InputStream input, String strFileName) throws IOException{
      	FileOutputStream output = new FileOutputStream(strFileName);
          int bytesRead = 0;
          byte[] buffer = new byte[1024];
          while ((bytesRead = input.read(buffer)) != -1) {
              output.write(buffer, 0, bytesRead);
          }
          output.close();
	}
	
	/**
	 * Deletes depth-first, since File.delete refuses a non-empty directory. It stops at the first
	 * child that fails and returns false, leaving the remaining entries in place; a plain file
	 * goes straight to delete.
	 */
	public static boolean deleteDir(File dir) {
	    if (dir != null && dir.isDirectory()) {
	        String[] children = dir.list();
	        for (int i = 0; i < children.length; i++) {
	            boolean success = deleteDir(new File(dir, children[i]));
	            if (!success) {
	                return false;
	            }
	        }
	        return dir.delete();
	    } else {
	        return dir.delete();
	    }
	}
	/**
	 * The cache dir's parent is the app's data directory. Every top-level entry there except "lib"
	 * is removed through deleteDir, and a failure on one entry does not stop the others.
	 */
	public static void clearApplicationData(Context context) {
        File cache = context.getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteDir(new File(appDir, s));
                }
            }
        }
    }
	
	/**
	 * The name is the base folder plus the current epoch milliseconds; no folder is created here.
	 */
	public static String makeVideoFileName(){
		return GlobalConstants.gBaseFolderPath+File.separator+"video_"+Calendar.getInstance().getTimeInMillis()+".mp4";
	}
	
	public static String makeAudioFileName(){
		return GlobalConstants.gBaseFolderPath+File.separator+"audio_"+Calendar.getInstance().getTimeInMillis()+".aac";
	}
	/**
	 * Shared static result of the two-argument videoFrame; the other overloads declare their own
	 * local bitmap and leave this field alone.
	 */
	static Bitmap bitmap = null;
	/**
	 * time is in milliseconds and is multiplied by 1000 because getFrameAtTime takes microseconds.
	 * The frame is returned at its native size, and an exception from release is ignored so the
	 * frame still comes back.
	 */
	@SuppressLint("NewApi")
	public static Bitmap videoFrame(String filePath, long time) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(filePath);
			bitmap = retriever.getFrameAtTime(time*1000);
			try{
				retriever.release();
			}catch(Exception e){
				//do nothing.
			}
	    } catch (IllegalStateException ex) {
	    	ex.printStackTrace();
	    }
		return bitmap;
	}
	/**
	 * Fit-inside scaling without the centered-square crop.
	 */
	public static Bitmap videoFrame(String filePath, long time, int width, int height) {
		return videoFrame(filePath, time, width, height, false);
	}
	/**
	 * Grabs the frame at time milliseconds. It then either fits the frame inside width x height
	 * keeping the aspect ratio, or, with isTrim, crops a centered square and stretches it to
	 * exactly width x height. Exceptions after the grab are swallowed and the unscaled frame is
	 * returned.
	 */
	@SuppressLint("NewApi")
	public static Bitmap videoFrame(String filePath, long time, int width, int height, boolean isTrim) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(filePath);
		Bitmap bitmap = retriever.getFrameAtTime(time*1000);
		try{
			retriever.release();
			
			if(bitmap!=null){
				int imageWidth = bitmap.getWidth();
				int imageHeight = bitmap.getHeight();
				int w,h;
				// A frame that is taller relative to the box is limited by height. Example: a
				// 1920x1080 frame into 200x200 gives 0.5625, which is not above 1, so w = 200 and
				// h = 200*1080/1920 = 112.
				if((float)imageHeight/(float)imageWidth > (float)height/(float)width){
					h = height;
					w = h*imageWidth/imageHeight;
				}else{
					w = width;
					h =w*imageHeight/imageWidth;
				}
				if(isTrim){
					Bitmap t = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(t);
					// The fitted w and h are replaced here by the shorter image side, e.g. 1080
					// for 1920x1080, which gives the source rect (420, 0, 1500, 1080).
					if(imageHeight>imageWidth)
						w=h=imageWidth;
					else
						w=h=imageHeight;
					Rect src = new Rect((imageWidth-w)/2, (imageHeight-h)/2, (imageWidth+w)/2, (imageHeight+h)/2);
					Rect dst = new Rect(0, 0, width, height);
					
					canvas.drawBitmap(bitmap, src, dst, null);
					return t;
				}else{
					// Filtered scale to the fitted size; the source frame is recycled because only
					// the scaled copy is returned.
					Bitmap t = Bitmap.createScaledBitmap(bitmap, w, h, true);
					bitmap.recycle();
					return t;
				}
			}
		}catch(Exception e){
			//do nothing.
		}
		return bitmap;
	}
	/**
	 * Uses the same fit-inside scaling as above, and also records the frame's native size in
	 * info[0], which the caller must supply as a non-null element. If the open or the grab fails,
	 * the retriever is released and null is returned.
	 */
	@SuppressLint("NewApi")
	public static Bitmap videoFrame(String filePath, long time, int width, int height, VideoClip.VIDEOINFO[] info){
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		Bitmap bitmap = null;
		try {
			Log.d("FilePath***********: ", filePath);
			retriever.setDataSource(filePath);
			bitmap = retriever.getFrameAtTime(time*1000);
		} catch (Exception ex) {
			Log.e("Video Frame", "FilePath Error=" + ex.getMessage());
			try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
			return null;
		}
		try{
			retriever.release();
			
			if(bitmap!=null){
				int imageWidth = bitmap.getWidth();
				int imageHeight = bitmap.getHeight();
				// The native size is stored before scaling, so the caller keeps the original
				// dimensions.
				info[0].realWidth = imageWidth;
				info[0].realHeight = imageHeight;
				int w,h;
				if((float)imageHeight/(float)imageWidth > (float)height/(float)width){
					h = height;
					w = h*imageWidth/imageHeight;
				}else{
					w = width;
					h =w*imageHeight/imageWidth;
				}
				Bitmap t = Bitmap.createScaledBitmap(bitmap, w, h, true);
				bitmap.recycle();
				return t;
			}
		}catch(Exception e){
			//do nothing.
		}
		return bitmap;
	}
	/**
	 * Encodes as JPEG at quality 100 into memory first, then replaces any existing file; errors
	 * are only printed.
	 */
	public static void writeFile(Bitmap bitmap, File file) {
        if(file.exists()) file.delete();

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		try{
			file.createNewFile();
		    FileOutputStream fo = new FileOutputStream(file);
			fo.write(baos.toByteArray());
			fo.close();
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	/**
	 * Creates the Temp subfolder under the base folder on demand and names the file by the current
	 * milliseconds.
	 */
	public static String makeTempPngName(){
		File folder = new File(GlobalConstants.gBaseFolderPath+File.separator+"Temp");
		if(!folder.exists())
			folder.mkdir();
		
		return GlobalConstants.gBaseFolderPath+File.separator+"Temp"+File.separator+"temp_"+Calendar.getInstance().getTimeInMillis()+".png";
	}
	/**
	 * Writes to a fresh temp PNG and returns its path, so the caller can reuse or delete the file.
	 */
	public static String writeFilePNG(Bitmap bitmap){
		String strFileName = makeTempPngName();
		writeFilePNG(bitmap, new File(strFileName));
		return strFileName;
	}

	/**
	 * Same flow as writeFile but encodes PNG, which keeps alpha; PNG is lossless, so the quality
	 * argument has no effect.
	 */
	public static void writeFilePNG(Bitmap bitmap, File file) {
        if(file.exists()) file.delete();

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		try{
			file.createNewFile();
		    FileOutputStream fo = new FileOutputStream(file);
			fo.write(baos.toByteArray());
			fo.close();
		}catch(Throwable t){
			t.printStackTrace();
		}
	}
	
	// Sample size for decoding an image of the given size down to the target size
	public static int getScale(int bmpWidth, int bmpHeight, int width, int height) {
		int scale = 1;
		// Compares the shorter source side against the matching target side. Example: 4000x3000
		// into 1080x1920: the width is not the shorter side, so scale = round(3000/1920) = 2.
		if (bmpWidth > width || bmpHeight > height) {
			if (bmpWidth < bmpHeight) {
				scale = Math.round((float) bmpWidth / width);
			} else {
				scale = Math.round((float) bmpHeight / height);
			}
		}

		// Forces downsampling of large images that the first step left at 1: the longer side
		// halved above 1024 gives 4, otherwise 2. Example: 2500x1000 into 3000x3000 stays 1 above,
		// then 2500/2 = 1250 > 1024 gives 4.
		if ((bmpWidth >= 1024 || bmpHeight > 1024) && scale == 1) {
			if (bmpWidth > bmpHeight) {
				if (bmpWidth / 2 > 1024) {
					scale = 4;
				} else {
					scale = 2;
				}
			} else {
				if (bmpHeight / 2 > 1024) {
					scale = 4;
				} else {
					scale = 2;
				}
			}
		}

		return scale;

	}
	/**
	 * Prepares a MediaPlayer synchronously to read the length in milliseconds and returns 0 on any
	 * failure. The finally block releases the player even on that early return.
	 */
	public static int getDurationOfSound(String soundFile){
		int duration = 0;		
			MediaPlayer mp = new MediaPlayer();
			try{
				mp.setDataSource(soundFile);
				mp.prepare();
				duration = mp.getDuration();
			}catch(Exception e){
				return duration;
			}finally{
				mp.release();
			}
			return duration;
		}
	/**
	 * Reads the container's duration metadata in milliseconds. A missing key makes parseInt throw,
	 * which is caught, so the result is 0.
	 */
	@SuppressLint("NewApi")
	public static int getDuration(String sourcePath) {
		int duration = 0;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try{
			retriever.setDataSource(sourcePath);
			duration = Integer.parseInt(retriever
					.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		}catch(IllegalArgumentException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try { retriever.release(); } catch (IOException e) { e.printStackTrace(); }
		}
		return duration;
	}

	// Return a bitmap from filepath
	public static Bitmap getBitmapFromPath(String bmpPath, int width,
			int height) {
		Bitmap bmpNew;
		try {
			// The first pass decodes only the bounds to size inSampleSize, and the second decodes
			// the sampled pixels. The final createScaledBitmap stretches to exactly width x
			// height, ignoring the aspect ratio.
			BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
			bmpFactoryOptions.inJustDecodeBounds = true;
			bmpFactoryOptions.inDensity = 180;
			
			BitmapFactory.decodeFile(bmpPath, bmpFactoryOptions);
			bmpFactoryOptions.inSampleSize = getScale(bmpFactoryOptions.outWidth, bmpFactoryOptions.outHeight, width, height);
			
			bmpFactoryOptions.inJustDecodeBounds = false;
			bmpFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap bmpSourceImage = BitmapFactory.decodeFile(bmpPath, bmpFactoryOptions);
			
			bmpNew = Bitmap.createScaledBitmap(bmpSourceImage,width, height, false);

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bmpNew;
	}

	/**
	 * Rotates about the center. With a matrix, createBitmap sizes the output to the rotated
	 * bounds, so 90 or 270 degrees swaps width and height. A recycled source is returned
	 * unchanged.
	 */
	public static Bitmap rotateImage(Bitmap src, int degree) {
		Bitmap dest = src;
		if(!src.isRecycled()){
			// create new matrix object
			Matrix matrix = new Matrix();
			// setup rotation degree
			matrix.postRotate(degree, src.getWidth()/2, src.getHeight()/2);
	
			// return the rotated bitmap
			dest = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
				matrix, false); 
		}
		return dest;
	}

	// Return a bitmap from filepath
	public static Bitmap getBitmapClipFromPath(String bmpPath, int width,
			int height) {
		Bitmap bmpNew = null;
		try {
			// Decodes with the same two-pass sampling, then turns the image by its EXIF
			// orientation before fitting it to the box.
			BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
			bmpFactoryOptions.inJustDecodeBounds = true;
			bmpFactoryOptions.inDensity = 180;
			
			BitmapFactory.decodeFile(bmpPath, bmpFactoryOptions);
			bmpFactoryOptions.inSampleSize = getScale(bmpFactoryOptions.outWidth, bmpFactoryOptions.outHeight, width, height);
			
			bmpFactoryOptions.inJustDecodeBounds = false;
			bmpFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			
			Bitmap bmpSourceImage = BitmapFactory.decodeFile(bmpPath, bmpFactoryOptions);
			ExifInterface exif = new ExifInterface(bmpPath);
			int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, 
                    ExifInterface.ORIENTATION_NORMAL);
			
			// Now rotate the bitmap 
            switch(orientation) {
            
	            case ExifInterface.ORIENTATION_ROTATE_90:
	            	bmpSourceImage = rotateImage(bmpSourceImage, 90);
	            	break;
	            	
	            case ExifInterface.ORIENTATION_ROTATE_180:
	            	bmpSourceImage = rotateImage(bmpSourceImage, 180);
	            	break;
	            	
	            // Transverse is handled by the same 270-degree rotation.
	            case ExifInterface.ORIENTATION_TRANSVERSE:
	            case ExifInterface.ORIENTATION_ROTATE_270:
	            	bmpSourceImage = rotateImage(bmpSourceImage, 270);
	            	break;
	            	
	            case ExifInterface.ORIENTATION_NORMAL:
	            default:
	            	break;
            }
			
			// Never upscales: an image already inside the box is returned as is. Otherwise the
			// side that overflows most is pinned. Example: 3000x2000 into 1080x1920 gives 2.78 >
			// 1.04, so nw = 1080 and nh = 2000*1080/3000 = 720.
			if(width>=bmpSourceImage.getWidth() && height>=bmpSourceImage.getHeight())
            	return bmpSourceImage;
            else{
            	float widthscale = (float)bmpSourceImage.getWidth()/(float)width;
            	float heightscale = (float)bmpSourceImage.getHeight()/(float)height;
            	int nw = width;
            	int nh = height;
            	if(widthscale>heightscale){
    				nh = bmpSourceImage.getHeight()*width/bmpSourceImage.getWidth();
    			}else{
    				nw = bmpSourceImage.getWidth()*height/bmpSourceImage.getHeight();
    			}
		        bmpNew = Bitmap.createScaledBitmap(bmpSourceImage,nw, nh, false);
		        return bmpNew;
            }
		} catch (Exception e1) {
			e1.printStackTrace();
			bmpNew = null;
		}
		return bmpNew;
	}

	// Return the file names in an assets folder.
	public static String[] listFilesFromAssets(Context context, String dirFrom) {
		// Returns null, after printing the error, when the asset folder cannot be listed.
		String[] listfiles = null;
		Resources resFiles = context.getResources();
		AssetManager amFiles = resFiles.getAssets();
		try {
			listfiles = amFiles.list(dirFrom);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return listfiles;
	}

	/**
	 * Delegates with the lock arguments off; the result is stretched to exactly width x height.
	 */
	public static Bitmap getBitmapFromAsset(Context context, String bmpFileName, int width, int height){		
		return getBitmapFromAsset(context, bmpFileName, width, height, false, 0);
	}
	
	/**
	 * Decodes a whole asset, downsampling only when its pixel count exceeds the screen's. The
	 * asset is opened twice because the bounds pass consumes the stream. Example: 4000x3000 =
	 * 12,000,000 > 1080*1920 = 2,073,600, so inSampleSize = getScale(4000, 3000, 1080, 1920) = 2.
	 */
	public static Bitmap getBitmapFromAsset(Context context, String bmpFileName){		
		Bitmap bmpNew = null;
		try {
			InputStream ims = context.getAssets().open(bmpFileName);
			BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
			bmpFactoryOptions.inJustDecodeBounds = true;
			bmpFactoryOptions.inDensity = 180;
			BitmapFactory.decodeStream(ims, null, bmpFactoryOptions);
			int orgImageSize = bmpFactoryOptions.outWidth*bmpFactoryOptions.outHeight;
			int dstImageSize = GlobalConstants.SCREEN_WIDTH*GlobalConstants.SCREEN_HEIGHT;
			if(orgImageSize>dstImageSize)
				bmpFactoryOptions.inSampleSize = getScale(bmpFactoryOptions.outWidth, bmpFactoryOptions.outHeight, GlobalConstants.SCREEN_WIDTH, GlobalConstants.SCREEN_HEIGHT);
			else 
				bmpFactoryOptions.inSampleSize = 1;
			bmpFactoryOptions.inJustDecodeBounds = false;
			bmpFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			ims.close();
			ims = context.getAssets().open(bmpFileName);
			Bitmap bmpSourceImage = BitmapFactory.decodeStream(ims, null, bmpFactoryOptions);
			ims.close();
            return bmpSourceImage;
		} catch (Exception e) {
			e.printStackTrace();
			bmpNew = null;
		}
		return bmpNew;
	}
	
	/**
	 * Uses the same sampled, twice-opened decode as the two-argument version, then stretches the
	 * result to exactly width x height.
	 */
	public static Bitmap getBitmapFromAsset(Context context, String bmpFileName, int width, int height, boolean lockflag, int lockmessage){		
		Bitmap bmpNew = null;
		try {
			InputStream ims = context.getAssets().open(bmpFileName);
			BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
			bmpFactoryOptions.inJustDecodeBounds = true;
			bmpFactoryOptions.inDensity = 180;
			BitmapFactory.decodeStream(ims, null, bmpFactoryOptions);
			int orgImageSize = bmpFactoryOptions.outWidth*bmpFactoryOptions.outHeight;
			int dstImageSize = GlobalConstants.SCREEN_WIDTH*GlobalConstants.SCREEN_HEIGHT;
			if(orgImageSize>dstImageSize)
				bmpFactoryOptions.inSampleSize = getScale(bmpFactoryOptions.outWidth, bmpFactoryOptions.outHeight, GlobalConstants.SCREEN_WIDTH, GlobalConstants.SCREEN_HEIGHT);
			else 
				bmpFactoryOptions.inSampleSize = 1;
			bmpFactoryOptions.inJustDecodeBounds = false;
			bmpFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			ims.close();
			ims = context.getAssets().open(bmpFileName);
			Bitmap bmpSourceImage = BitmapFactory.decodeStream(ims, null, bmpFactoryOptions);
			ims.close();
	        bmpNew = Bitmap.createScaledBitmap(bmpSourceImage,width, height, false);
		} catch (Exception e) {
			e.printStackTrace();
			bmpNew = null;
		}
		return bmpNew;
	}

	/**
	 * Streams one asset to dstPath in 1 KB chunks. The flush before close pushes out the buffered
	 * tail, and exceptions propagate to the caller.
	 */
	public static void copyFileFromAssets(Context context, String strPath, String dstPath) throws IOException{
 		InputStream is = context.getAssets().open(strPath);
  				BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(new File(dstPath)));
  				byte[] temp = new byte[1024];
          		while(true) {
          			int len = is.read(temp);
          			if(len<0) break;
          			bout.write(temp, 0, len);
  				}
          		bout.flush(); bout.close();
          		is.close();
	}
	
	// Copy a folder from assets to destination folder.
	public static void copyDirFromAssets(Context context, String strPath, String dstPath) throws IOException {		
			// Copies only top-level entries and treats each one as a file. The destination folder
			// is created with a single mkdir.
			String []arrListFile = listFilesFromAssets(context, strPath);
			File folder = new File(dstPath);
			if(!folder.exists())
				folder.mkdir();
			for(int i=0; i<arrListFile.length; i++){
				copyFileFromAssets(context, strPath+File.separator+arrListFile[i], dstPath+File.separator+arrListFile[i]);
			}
	}
	
	/**
	 * Empties a folder of its direct entries. A missing path is first created as a folder, and a
	 * plain file is deleted outright. Non-empty subfolders remain because File.delete fails on
	 * them.
	 */
	public static void deleteFiles(String path) {		
		File file = new File(path);
		if(!file.exists())
			file.mkdir();
		String [] arrFileList = null;
		if(!file.isDirectory()) {
			file.delete();
		} else {
			arrFileList = file.list();
			for(int i=0; i<arrFileList.length; i++) {
				String strName = arrFileList[i];
			    File fileName = new File(file,strName);
			    fileName.delete();
			}
		}
	}
}
