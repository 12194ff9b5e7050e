/*
 * Turns a list of editor clips into ffmpeg command lines and runs a bundled ffmpeg binary as a
 * child process, either to render the final video or for one-file edits such as scaling, trimming
 * and colour or mirror filters. The static get...Data helpers flatten clips into RenderData rows
 * sized to the first video's real pixel frame. renderVideo and renderVideoOverlay join those rows
 * into one filter_complex graph whose input numbers follow the order videos, then images, then
 * music. Every conversion first runs chmod 755 on the binary, then starts ffmpeg with stderr
 * merged into stdout and turns each "time=" stamp it prints into a percentage for the
 * OnProgressUpdate listener. The writer field holds the standard input of the process being read,
 * so quitRendering can stop it, and getTranspose uses getOrientation to put rotation filters ahead
 * of each filter chain.
 */
package com.jaltevik.veditor_arabic.ffmpeg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import com.jaltevik.veditor_arabic.clips.BaseClip;
import com.jaltevik.veditor_arabic.clips.ImageClip;
import com.jaltevik.veditor_arabic.clips.MusicClip;
import com.jaltevik.veditor_arabic.clips.TextClip;
import com.jaltevik.veditor_arabic.clips.VideoClip;
import com.jaltevik.veditor_arabic.global.GlobalConstants;
import com.jaltevik.veditor_arabic.global.GlobalFunc;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

/**
 * The writer field holds the input of only the process most recently started by any method here,
 * so quitRendering reaches that run and no earlier one.
 */
@SuppressLint("NewApi")
public class FFMpegVideoRender {
	/**
	 * One flattened clip as the render methods consume it, with times in milliseconds and
	 * positions in the real pixel frame of the first video clip.
	 */
	public static class RenderData{
		String filename;
		int    type; // GlobalConstants.CLIPTYPE_VIDEO, CLIPTYPE_IMAGE or CLIPTYPE_MUSIC
		/**
		 * Milliseconds; divided by 1000 into seconds wherever it is written into an ffmpeg
		 * argument, so 2500 becomes "2.5".
		 */
		int    start;
		/**
		 * Milliseconds; together with start it gives the end of an overlay's enable window or the
		 * length passed to -t.
		 */
		int	 duration;
		/**
		 * Offset into the source in milliseconds, passed as -ss for music inputs; getMusicData
		 * fills it from the clip's fade-in value.
		 */
		int    srcstart;
		/**
		 * x and y are the overlay position in real video pixels, used directly as the overlay=x:y
		 * arguments.
		 */
		int 	 x;
		int    y;
		/**
		 * Target size for the scale and crop filters; for video rows it is the first clip's real
		 * size, for image rows the scaled render rectangle.
		 */
		int    width;
		int    height;
		/**
		 * Filled from the clip's own size by getVideoData and getOverlay; the filter strings in
		 * this class are built from width and height instead.
		 */
		int    rx;
		int    ry;
		int    rwidth;
		int    rheight;
		/**
		 * For video rows a plain ffmpeg volume factor (1 leaves the track unchanged); for music
		 * rows a percentage that the render methods divide by 100.
		 */
		int    volume;
	};
	
	/**
	 * Standard input of the running ffmpeg process; set just after start and set back to null once
	 * its output stream ends normally.
	 */
	private BufferedWriter writer;
	/**
	 * Static, so the context given to the most recent constructor call is also what getInstance
	 * hands to a new instance.
	 */
	static Context mContext;
    /**
     * Created lazily by getInstance; public, so other code may also assign it directly.
     */
    public static FFMpegVideoRender mInstance = null;
    
    /**
     * Receives a percentage computed as elapsed output milliseconds times 100 over the expected
     * duration, once for each progress line ffmpeg prints.
     */
    public interface OnProgressUpdate {
        void onUpdate(int percentage);
    }
    
    /**
     * Image rows of the last renderVideo or renderVideoOverlay call; it stays set after the call
     * returns.
     */
    ArrayList<RenderData>imageData;
    /**
     * Requires clipArray.get(0) to be a VideoClip, since its VIDEOINFO supplies the frame size;
     * any other first clip fails the cast. Every video row gets that same realWidth x realHeight,
     * so all videos are scaled to the first clip's frame. Non-video clips are skipped and keep
     * list order.
     */
    public static  ArrayList<RenderData> getVideoData(ArrayList<BaseClip>clipArray) {
    	ArrayList<RenderData>dataArray = new ArrayList<FFMpegVideoRender.RenderData>();
    	
    	VideoClip.VIDEOINFO videoinfo = ((VideoClip)clipArray.get(0)).getVideoInfo();
    	
		for (int i = 0; i < clipArray.size();i++) {
			BaseClip clip = clipArray.get(i);
			if(clip.getClipType() == GlobalConstants.CLIPTYPE_VIDEO) {
				RenderData msgData = new RenderData();
				msgData.type = GlobalConstants.CLIPTYPE_VIDEO;
				msgData.start = clip.getStartTime();
				msgData.duration = clip.getDuration();
				msgData.x = 0; msgData.y = 0; msgData.volume = 1;
				// Size taken from the first clip's info, not from this clip, so a later clip with
				// another resolution is still scaled to the first one's frame.
				msgData.width = videoinfo.realWidth; msgData.height = videoinfo.realHeight;
				msgData.rx = 0; msgData.ry = 0;
				// Display size of the clip in editor units, truncated to whole pixels.
				msgData.rwidth = (int)clip.getWidth(); msgData.rheight = (int)clip.getHeight();
				msgData.filename = ((VideoClip)clip).getVideoFile();
				dataArray.add(msgData);
			}
		}
    	return dataArray;
    }
    
    /**
     * Collects only music clips and, unlike the other helpers, does not read the first clip, so a
     * list with no music gives an empty result.
     */
    public static ArrayList<RenderData> getMusicData(ArrayList<BaseClip>clipArray) {
    	ArrayList<RenderData>dataArray = new ArrayList<FFMpegVideoRender.RenderData>();
    	
		for (int i = 0; i < clipArray.size();i++) {
			BaseClip clip = clipArray.get(i);
			if(clip.getClipType() == GlobalConstants.CLIPTYPE_MUSIC) {
				RenderData msgData = new RenderData();
				msgData.type = GlobalConstants.CLIPTYPE_MUSIC;
				msgData.start = clip.getStartTime();
				msgData.duration = clip.getDuration();
				// The fade-in value becomes the source offset that renderVideo passes to -ss for
				// this music input.
				msgData.srcstart = ((MusicClip)clip).getFadeIn();
				// Stored as a percentage; the render methods turn 80 into the ffmpeg factor 0.8.
				msgData.volume = ((MusicClip)clip).getVolume();
				msgData.filename = ((MusicClip)clip).getMusicFile();
				dataArray.add(msgData);
			}
		}
    	
    	return dataArray;
    }
    
    /**
     * Maps image and non-empty text clips from editor display coordinates to real video pixels,
     * then appends one watermark row last. Because that watermark is always added, the result is
     * never empty, which the overlay chain in renderVideo builds on. Like getVideoData it requires
     * the first clip to be a VideoClip.
     */
    public static ArrayList<RenderData> getImageData(ArrayList<BaseClip>clipArray) {
    	ArrayList<RenderData>dataArray = new ArrayList<FFMpegVideoRender.RenderData>();
    	
    	VideoClip.VIDEOINFO videoinfo = ((VideoClip)clipArray.get(0)).getVideoInfo();
    	// Ratio of real to on-screen size per axis; a 1080-wide video shown 540 wide gives scaleX
    	// 2.
    	float scaleX = (float) videoinfo.realWidth / videoinfo.curWidth;
    	float scaleY = (float) videoinfo.realHeight / videoinfo.curHeight;
    	
		for (int i = 0; i < clipArray.size();i++) {
			BaseClip clip = clipArray.get(i);
			if(clip.getClipType() == GlobalConstants.CLIPTYPE_IMAGE) {
				RenderData msgData = new RenderData();
				msgData.type = GlobalConstants.CLIPTYPE_IMAGE;
				msgData.start = clip.getStartTime();
				msgData.duration = clip.getDuration();
				RectF rc = ((ImageClip)clip).getRenderRect();
				// The display offset is removed before scaling; with rc.left 120, offsetX 20 and
				// scaleX 2, x = (120 - 20) * 2 = 200.
				msgData.x = (int) ((rc.left - videoinfo.offsetX) * scaleX);
				msgData.y = (int) ((rc.top  - videoinfo.offsetY) * scaleY);
				// The cast truncates, so a 100.7 wide rectangle at scale 1 becomes 100 pixels.
				msgData.width = (int) (rc.width() * scaleX);
				msgData.height = (int) (rc.height() * scaleY);
				msgData.filename = ((ImageClip)clip).getRenderImagePath();
				dataArray.add(msgData);
			}
			// A text clip with no text has no picture to overlay, as on the surface.
			else if(clip.getClipType() == GlobalConstants.CLIPTYPE_TEXT && !((TextClip)clip).getText().isEmpty()) {
				// Text clips are emitted as image rows because they are rendered from a picture
				// file, so renderVideo handles them exactly like images.
				RenderData msgData = new RenderData();
				msgData.type = GlobalConstants.CLIPTYPE_IMAGE;
				msgData.start = clip.getStartTime();
				msgData.duration = clip.getDuration();
				RectF rc = ((TextClip)clip).getRenderRect();
				msgData.x = (int) ((rc.left - videoinfo.offsetX) * scaleX);
				msgData.y = (int) ((rc.top  - videoinfo.offsetY) * scaleY);
				msgData.width = (int) (rc.width() * scaleX);
				msgData.height = (int) (rc.height() * scaleY);
				// The text's pre-rendered picture file is used as an ffmpeg image input.
				msgData.filename = ((TextClip)clip).getRenderImagePath();
				dataArray.add(msgData);
			}
		}
		
		// The watermark constants are sized for a longer side of 1920 pixels; scale compares the
		// longer side of the real frame with 1920.
		float scale = 1;
		if(videoinfo.realWidth < videoinfo.realHeight) {
			// Portrait frames measure against their height; a 720x1280 video gives scale 1920 /
			// 1280 = 1.5.
			scale = 1920.0F / videoinfo.realHeight ;
		} else {
			// Landscape or square frames use the width; a 1280x720 video also gives scale 1.5, so
			// the watermark is drawn at two thirds of its listed size.
			scale = 1920.0F / videoinfo.realWidth;
		}
		
		// The watermark row covers the first clip's whole duration from time 0 and sits in the
		// bottom-right corner, since x and y leave exactly its own width and height to the frame
		// edge.
		RenderData msgData = new RenderData();
		msgData.type = GlobalConstants.CLIPTYPE_IMAGE;
		msgData.start = 0;
		msgData.duration = ((VideoClip)clipArray.get(0)).getDuration();
		msgData.width = (int) (GlobalConstants.WATERMARK_WIDTH / scale);
		msgData.height = (int) (GlobalConstants.WATERMARK_HEIGHT / scale);
		msgData.x = videoinfo.realWidth - msgData.width;
		msgData.y = videoinfo.realHeight - msgData.height;
		msgData.filename = GlobalConstants.WATERMARKPATH;
		dataArray.add(msgData); 
		
		return dataArray;
    }
    
  //for panorama video overlay
    public static ArrayList<RenderData> getOverlay(ArrayList<BaseClip>clipArray) {
    	// Same rows as getVideoData, with the same first-clip precondition, except that every
    	// video row reads one fixed file path instead of the clip's own video file.
    	ArrayList<RenderData>dataArray = new ArrayList<FFMpegVideoRender.RenderData>();
    	VideoClip.VIDEOINFO videoinfo = ((VideoClip)clipArray.get(0)).getVideoInfo();
    	
		for (int i = 0; i < clipArray.size();i++) {
			BaseClip clip = clipArray.get(i);
			if(clip.getClipType() == GlobalConstants.CLIPTYPE_VIDEO) {
				RenderData msgData = new RenderData();
				msgData.type = GlobalConstants.CLIPTYPE_VIDEO;
				msgData.start = clip.getStartTime();
				msgData.duration = clip.getDuration();
				msgData.x = 0; msgData.y = 0; msgData.volume = 1;
				msgData.width = videoinfo.realWidth; msgData.height = videoinfo.realHeight;
				msgData.rx = 0; msgData.ry = 0;
				msgData.rwidth = (int)clip.getWidth(); msgData.rheight = (int)clip.getHeight();
				// Every video clip maps to this one file, so all video rows share the same source.
				msgData.filename = "/storage/emulated/0/Panorama_Video/0.mp4";
				System.out.println("^^^^^^^^^^^^^^^^^^^^^^^^^" + msgData.filename);
				dataArray.add(msgData);
			}
		}
    	return dataArray;
    }
    
	/**
	 * Stores the context in the static field, replacing any context stored earlier.
	 */
	public FFMpegVideoRender(Context context) {
		mContext = context;
	}
	
    /**
     * Builds the instance on first call with whatever context the static field holds then, which
     * is null if no constructor has run yet; later calls return the same object.
     */
    public static FFMpegVideoRender getInstance() {
        if (mInstance == null) {
            mInstance = new FFMpegVideoRender(mContext);
        }
        return mInstance;
    }
    
    /**
     * Sends "q" to the running ffmpeg, which ffmpeg reads as a request to stop and finish the
     * output file; with no run in progress writer is null and nothing is sent.
     */
    public void quitRendering() throws IOException{ 
    	if (writer != null) {
    		writer.write("q");
    		writer.flush();
    	}
    }
    
    /**
     * Divides both dimensions by scale, down to even sizes as libx264 needs, so 1920x1080 with
     * scale 2 becomes 960x540 and 640x480 with scale 3 becomes 212x160. Rotation from metadata is
     * applied first and the audio stream is copied unchanged.
     */
    public void scaleVideo(String szSrcfile, String szDstFile,int scale, OnProgressUpdate listener) {
    	
    	// Built here but only started inside the try, after the source duration is read.
    	String[] chmodCommand = new String[3];
    	chmodCommand[0] = "/system/bin/chmod";
    	chmodCommand[1] = "755";
    	chmodCommand[2] = GlobalConstants.PACKAGEPATH + "ffmpeg";
    	ProcessBuilder chmodBuilder = new ProcessBuilder(chmodCommand);
    	
    	File fileToCheck = new File(GlobalConstants.PACKAGEPATH + "ffmpeg");
	      boolean exists = fileToCheck.exists();
	      if(exists) {
	    	  String[] commandWait = new String[3];
	    	  commandWait[0] = "/system/bin/chmod";
	    	  commandWait[1] = "755";
	    	  commandWait[2] = GlobalConstants.PACKAGEPATH + "ffmpeg";
	      }
    	
	      try {
				
				// Progress divides by this value, so it is treated as milliseconds and must be
				// nonzero.
				int duration = GlobalFunc.getDuration(szSrcfile);
				// Waiting for chmod to finish makes sure the binary is executable before ffmpeg
				// itself is started.
				Process p = chmodBuilder.start();
		        p.waitFor();
		        p.destroy();
			    ArrayList<String> list = new ArrayList<String>();
		    	list.add(GlobalConstants.PACKAGEPATH + "ffmpeg");
		    	
		    	list.add("-i");	
		    	list.add(szSrcfile);
		    	
		    	list.add("-filter_complex");	
		    	// getTranspose adds a trailing comma when it returns a rotation, so a 90 degree
		    	// source gives "transpose=1,scale=...", and the even rounding applies to the
		    	// already rotated size.
		    	String subStr = getTranspose(szSrcfile) + "scale=trunc(iw/" + scale + "/2)*2:trunc(ih/" + scale + "/2)*2";
		    	list.add(subStr);
		    	
		    	// Audio is copied without re-encoding; only the video stream passes through the
		    	// filter.
		    	list.add("-acodec");
		    	list.add("copy");
		    	
		    	list.add("-vcodec");
		    	list.add("libx264");
		    	
		    	list.add("-preset");
		    	list.add("ultrafast");
		    	
		    	list.add("-y");
				list.add(szDstFile);

		    	String[] command = list.toArray(new String[list.size()]);
		    	ProcessBuilder proc = new ProcessBuilder(command);
		    	
		    	// ffmpeg prints progress on stderr; merging it into stdout lets one reader drain
		    	// both, so neither pipe fills and stalls the process.
		    	p = proc.redirectErrorStream(true).start();
		    	
		    	BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
		    	// Published on the instance so quitRendering can write to this process while the
		    	// read loop below blocks.
		    	writer = new BufferedWriter(new OutputStreamWriter(p.getOutputStream()));
		    	// readLine returns null only when ffmpeg closes its output, so the loop runs until
		    	// the process has finished.
		    	String renderbuffer = reader.readLine();
		    	while(renderbuffer != null){
		    		if(renderbuffer.indexOf("time=") > 0) {
		    			// Takes the 11 characters after "time=", which is the HH:MM:SS.cc stamp,
		    			// such as "00:01:05.50".
		    			String strTime = renderbuffer.substring(renderbuffer.indexOf("time") + 5, renderbuffer.indexOf("time") + 16);
		    			String[] strBuf = strTime.split(":");
		    			if(strBuf.length > 2) {
		    				// For "00:01:05.50": 5.5 * 1000 + 1 * 60000 + 0 = 65500 ms.
		    				float fcurTime = Float.parseFloat(strBuf[2]) * 1000 + Float.parseFloat(strBuf[1]) * 60000+ Float.parseFloat(strBuf[0]) * 3600000;
		    				fcurTime = Math.round(fcurTime);
		    				// Integer arithmetic: 65500 ms against a duration of 131000 ms gives
		    				// 6550000 / 131000 = 50 percent.
		    				listener.onUpdate((int)fcurTime * 100 / duration);
		    			}
		    		}
		    		renderbuffer = reader.readLine();
		    	}
		    	
		    	// Cleared only after the stream ends, so quitRendering does not write to a
		    	// finished process.
		    	writer = null;
			} catch (Exception ex) {
		    	// Thrown on, so that the caller does not go on as if the file were made.
		    	throw new RuntimeException(ex);
		    }
    }

    /**
     * Cuts duration milliseconds starting at tStart out of the source. Progress is measured
     * against the requested duration rather than the file's length, since ffmpeg's time stamp
     * counts output time from zero.
     */
    public void trimVideo(String szSrcfile, String szDstFile,int tStart, int duration, OnProgressUpdate listener) {
    	String[] chmodCommand = new String[3];
    	chmodCommand[0] = "/system/bin/chmod";
    	chmodCommand[1] = "755";
    	chmodCommand[2] = GlobalConstants.PACKAGEPATH + "ffmpeg";
    	ProcessBuilder chmodBuilder = new ProcessBuilder(chmodCommand);
    	
		try {			
				Process p = chmodBuilder.start();
		        p.waitFor();
		        p.destroy();
			   
			    ArrayList<String> list = new ArrayList<String>();
		    	list.add(GlobalConstants.PACKAGEPATH + "ffmpeg");
		    	
		    	list.add("-i");			
		    	list.add(szSrcfile);
		    	// The true flag returns the rotation filter without a trailing comma, and an empty
		    	// string for an unrotated file, since nothing follows it in this chain.
		    	String subStr = getTranspose(szSrcfile, true);
		    	
		    	// -filter_complex is passed only when there is a rotation to apply.
		    	if (!subStr.isEmpty()){
			    	list.add("-filter_complex");	
			    	list.add(subStr);
		    	}
		    	
		    	// Placed after -i, so ffmpeg seeks on the output side and decodes from the start
		    	// until tStart; 1500 ms becomes "1.5".
		    	list.add("-ss");
		    	list.add(String.valueOf((float)tStart / 1000));
		    	
		    	// Length of the cut in seconds; 4000 ms becomes "4.0".
		    	list.add("-t");
		    	list.add(String.valueOf((float)duration / 1000));
		    	
		    	// Only audio is copied; no video codec is given, so video is encoded with ffmpeg's
		    	// default for the output file.
		    	list.add("-acodec");
		    	list.add("copy");
		    	
		    	list.add("-y");
				list.add(szDstFile);
				
				System.out.println("~~~~~~~~~~~~~~~~~" + list.toString());

		    	String[] command = list.toArray(new String[list.size()]);
		    	ProcessBuilder proc = new ProcessBuilder(command);
		    	
		    	p = proc.redirectErrorStream(true).start();
		    	
		    	BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
		    	writer = new BufferedWriter(new OutputStreamWriter(p.getOutputStream()));
		    	String renderbuffer = reader.readLine();
		    	while(renderbuffer != null){
		    		if(renderbuffer.indexOf("time=") > 0) {
		    			String strTime = renderbuffer.substring(renderbuffer.indexOf("time") + 5, renderbuffer.indexOf("time") + 16);
		    			String[] strBuf = strTime.split(":");
		    			if(strBuf.length > 2) {
		    				float fcurTime = Float.parseFloat(strBuf[2]) * 1000 + Float.parseFloat(strBuf[1]) * 60000+ Float.parseFloat(strBuf[0]) * 3600000;
		    				fcurTime = Math.round(fcurTime);
		    				listener.onUpdate((int)fcurTime * 100 / duration);
		    			}
		    		}
		    		renderbuffer = reader.readLine();
		    	}
		    	
		    	writer = null;
			} catch (Exception ex) {
		    	// Thrown on, so that the caller does not go on as if the file were made.
		    	throw new RuntimeException(ex);
		    }
    }
    
    /**
     * Writes a greyscale copy to a new file and returns its name. The name is made before the try,
     * so it is returned even when a step throws, because the empty catch ends the run without
     * rethrowing.
     */
    public String filterBlackAndWhite(String szSrcfile, OnProgressUpdate listener) {
    	
    	String[] chmodCommand = new String[3];
    	chmodCommand[0] = "/system/bin/chmod";
    	chmodCommand[1] = "755";
    	chmodCommand[2] = GlobalConstants.PACKAGEPATH + "ffmpeg";
    	ProcessBuilder chmodBuilder = new ProcessBuilder(chmodCommand);
    	
    	String szDstFile = GlobalFunc.makeVideoFileName();
	      
	      try {
				
				// Used as the progress denominator in milliseconds; a zero value ends the run
				// through the catch at the first progress line.
				int duration = GlobalFunc.getDuration(szSrcfile);
				Process p = chmodBuilder.start();
		        p.waitFor();
		        p.destroy();
			    ArrayList<String> list = new ArrayList<String>();
		    	list.add(GlobalConstants.PACKAGEPATH + "ffmpeg");
		    	
		    	list.add("-i");	
		    	list.add(szSrcfile);
		    	
		    	list.add("-filter_complex");	
		    	// hue with saturation 0 removes all colour, leaving brightness only.
		    	String subStr = getTranspose(szSrcfile) + "hue=s=0";
		    	list.add(subStr);
		    	
		    	list.add("-acodec");
		    	list.add("copy");
		    	
		    	list.add("-y");
				list.add(szDstFile);

		    	String[] command = list.toArray(new String[list.size()]);
		    	ProcessBuilder proc = new ProcessBuilder(command);
		    	
		    	p = proc.redirectErrorStream(true).start();
		    	
		    	BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
		    	// Same progress reading as in scaleVideo: each "time=" stamp becomes elapsed
		    	// milliseconds divided by the source duration.
		    	writer = new BufferedWriter(new OutputStreamWriter(p.getOutputStream()));
		    	String renderbuffer = reader.readLine();
		    	while(renderbuffer != null){
		    		if(renderbuffer.indexOf("time=") > 0) {
		    			String strTime = renderbuffer.substring(renderbuffer.indexOf("time") + 5, renderbuffer.indexOf("time") + 16);
		    			String[] strBuf = strTime.split(":");
		    			if(strBuf.length > 2) {
		    				float fcurTime = Float.parseFloat(strBuf[2]) * 1000 + Float.parseFloat(strBuf[1]) * 60000+ Float.parseFloat(strBuf[0]) * 3600000;
		    				fcurTime = Math.round(fcurTime);
		    				listener.onUpdate((int)fcurTime * 100 / duration);
		    			}
		    		}
		    		renderbuffer = reader.readLine();
		    	}
		    	
		    	writer = null;
			} catch (Exception ex) {
		    }
	      return szDstFile;
    }
    
    /**
     * Builds a symmetric frame from the left half of the picture and its mirror image, and returns
     * the new file's name even when a step throws.
     */
    public String filterMirror(String szSrcfile, OnProgressUpdate listener) {
    	
    	String[] chmodCommand = new String[3];
    	chmodCommand[0] = "/system/bin/chmod";
    	chmodCommand[1] = "755";
    	chmodCommand[2] = GlobalConstants.PACKAGEPATH + "ffmpeg";
    	ProcessBuilder chmodBuilder = new ProcessBuilder(chmodCommand);
    	
    	String szDstFile = GlobalFunc.makeVideoFileName();
	      
	      try {
				
				int duration = GlobalFunc.getDuration(szSrcfile);
				Process p = chmodBuilder.start();
		        p.waitFor();
		        p.destroy();
			    ArrayList<String> list = new ArrayList<String>();
		    	list.add(GlobalConstants.PACKAGEPATH + "ffmpeg");
		    	
		    	list.add("-i");	
		    	list.add(szSrcfile);
		    	
		    	list.add("-filter_complex");	
		    	// Crops the left half, pads it back to double width, and overlays a flipped copy
		    	// at the middle; a 1280-wide frame gives a 640 crop, a 1280 pad and the flipped
		    	// half at x = 640.
		    	String subStr = getTranspose(szSrcfile) + "crop=iw/2:ih:0:0,split[tmp],pad=2*iw[left]; [tmp]hflip[right]; [left][right] overlay=W/2";
		    	list.add(subStr);
		    	
		    	list.add("-acodec");
		    	list.add("copy");
		    	
		    	list.add("-y");
				list.add(szDstFile);

		    	String[] command = list.toArray(new String[list.size()]);
		    	ProcessBuilder proc = new ProcessBuilder(command);
		    	
		    	p = proc.redirectErrorStream(true).start();
		    	
		    	BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
		    	// Progress works as in the other filters, against the source file's duration.
		    	writer = new BufferedWriter(new OutputStreamWriter(p.getOutputStream()));
		    	String renderbuffer = reader.readLine();
		    	while(renderbuffer != null){
		    		if(renderbuffer.indexOf("time=") > 0) {
		    			String strTime = renderbuffer.substring(renderbuffer.indexOf("time") + 5, renderbuffer.indexOf("time") + 16);
		    			String[] strBuf = strTime.split(":");
		    			if(strBuf.length > 2) {
		    				float fcurTime = Float.parseFloat(strBuf[2]) * 1000 + Float.parseFloat(strBuf[1]) * 60000+ Float.parseFloat(strBuf[0]) * 3600000;
		    				fcurTime = Math.round(fcurTime);
		    				listener.onUpdate((int)fcurTime * 100 / duration);
		    			}
		    		}
		    		renderbuffer = reader.readLine();
		    	}
		    	
		    	writer = null;
			} catch (Exception ex) {
		    }
	      
	      return szDstFile;
    }
    
    
    /**
     * Writes a blurred copy to a new file and returns its name, even when a step throws.
     */
    public String filterBlur(String szSrcfile, OnProgressUpdate listener) {
    	
    	String[] chmodCommand = new String[3];
    	chmodCommand[0] = "/system/bin/chmod";
    	chmodCommand[1] = "755";
    	chmodCommand[2] = GlobalConstants.PACKAGEPATH + "ffmpeg";
    	ProcessBuilder chmodBuilder = new ProcessBuilder(chmodCommand);
    	
    	String szDstFile = GlobalFunc.makeVideoFileName();
	      
	      try {
				
				int duration = GlobalFunc.getDuration(szSrcfile);
				Process p = chmodBuilder.start();
		        p.waitFor();
		        p.destroy();
			    ArrayList<String> list = new ArrayList<String>();
		    	list.add(GlobalConstants.PACKAGEPATH + "ffmpeg");
		    	
		    	list.add("-i");	
		    	list.add(szSrcfile);
		    	
		    	list.add("-filter_complex");	
		    	// boxblur with luma radius 2 and power 1, so the box blur is applied once with a
		    	// small radius.
		    	String subStr = getTranspose(szSrcfile) + "boxblur=2:1";
		    	list.add(subStr);
		    	
		    	list.add("-acodec");
		    	list.add("copy");
		    	
		    	list.add("-y");
				list.add(szDstFile);

		    	String[] command = list.toArray(new String[list.size()]);
		    	ProcessBuilder proc = new ProcessBuilder(command);
		    	
		    	p = proc.redirectErrorStream(true).start();
		    	
		    	BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
		    	// Progress is read as in scaleVideo; this writer lets quitRendering stop the blur.
		    	writer = new BufferedWriter(new OutputStreamWriter(p.getOutputStream()));
		    	String renderbuffer = reader.readLine();
		    	while(renderbuffer != null){
		    		if(renderbuffer.indexOf("time=") > 0) {
		    			String strTime = renderbuffer.substring(renderbuffer.indexOf("time") + 5, renderbuffer.indexOf("time") + 16);
		    			String[] strBuf = strTime.split(":");
		    			if(strBuf.length > 2) {
		    				float fcurTime = Float.parseFloat(strBuf[2]) * 1000 + Float.parseFloat(strBuf[1]) * 60000+ Float.parseFloat(strBuf[0]) * 3600000;
		    				fcurTime = Math.round(fcurTime);
		    				listener.onUpdate((int)fcurTime * 100 / duration);
		    			}
		    		}
		    		renderbuffer = reader.readLine();
		    	}
		    	
		    	writer = null;
			} catch (Exception ex) {
		    }
	      
	      return szDstFile;
    }
    
    
    /**
     * Writes a left-to-right mirrored copy to a new file and returns its name, even when a step
     * throws.
     */
    public String filterHFlip(String szSrcfile, OnProgressUpdate listener) {
    	
    	String[] chmodCommand = new String[3];
    	chmodCommand[0] = "/system/bin/chmod";
    	chmodCommand[1] = "755";
    	chmodCommand[2] = GlobalConstants.PACKAGEPATH + "ffmpeg";
    	ProcessBuilder chmodBuilder = new ProcessBuilder(chmodCommand);
    	
    	String szDstFile = GlobalFunc.makeVideoFileName();
	      
	      try {
				
				int duration = GlobalFunc.getDuration(szSrcfile);
				Process p = chmodBuilder.start();
		        p.waitFor();
		        p.destroy();
			    ArrayList<String> list = new ArrayList<String>();
		    	list.add(GlobalConstants.PACKAGEPATH + "ffmpeg");
		    	
		    	list.add("-i");	
		    	list.add(szSrcfile);
		    	
		    	list.add("-filter_complex");	
		    	// hflip mirrors each frame horizontally after any rotation from getTranspose is
		    	// applied.
		    	String subStr = getTranspose(szSrcfile) + "hflip";
		    	list.add(subStr);
		    	
		    	list.add("-acodec");
		    	list.add("copy");
		    	
		    	list.add("-y");
				list.add(szDstFile);

		    	String[] command = list.toArray(new String[list.size()]);
		    	ProcessBuilder proc = new ProcessBuilder(command);
		    	
		    	p = proc.redirectErrorStream(true).start();
		    	
		    	BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
		    	// Progress reading is the same as in the other filter methods.
		    	writer = new BufferedWriter(new OutputStreamWriter(p.getOutputStream()));
		    	String renderbuffer = reader.readLine();
		    	while(renderbuffer != null){
		    		if(renderbuffer.indexOf("time=") > 0) {
		    			String strTime = renderbuffer.substring(renderbuffer.indexOf("time") + 5, renderbuffer.indexOf("time") + 16);
		    			String[] strBuf = strTime.split(":");
		    			if(strBuf.length > 2) {
		    				float fcurTime = Float.parseFloat(strBuf[2]) * 1000 + Float.parseFloat(strBuf[1]) * 60000+ Float.parseFloat(strBuf[0]) * 3600000;
		    				fcurTime = Math.round(fcurTime);
		    				listener.onUpdate((int)fcurTime * 100 / duration);
		    			}
		    		}
		    		renderbuffer = reader.readLine();
		    	}
		    	
		    	writer = null;
			} catch (Exception ex) {
		    }
	      
	      return szDstFile;
    }
    
    
    /**
     * Writes a colour-inverted copy to a new file and returns its name, even when a step throws.
     */
    public String filterNegate(String szSrcfile, OnProgressUpdate listener) {
    	
    	String[] chmodCommand = new String[3];
    	chmodCommand[0] = "/system/bin/chmod";
    	chmodCommand[1] = "755";
    	chmodCommand[2] = GlobalConstants.PACKAGEPATH + "ffmpeg";
    	ProcessBuilder chmodBuilder = new ProcessBuilder(chmodCommand);
    	
    	String szDstFile = GlobalFunc.makeVideoFileName();
	      
	      try {
				
				int duration = GlobalFunc.getDuration(szSrcfile);
				Process p = chmodBuilder.start();
		        p.waitFor();
		        p.destroy();
			    ArrayList<String> list = new ArrayList<String>();
		    	list.add(GlobalConstants.PACKAGEPATH + "ffmpeg");
		    	
		    	list.add("-i");	
		    	list.add(szSrcfile);
		    	
		    	list.add("-filter_complex");	
		    	// negate inverts every pixel value, so white becomes black.
		    	String subStr = getTranspose(szSrcfile) + "negate";
		    	list.add(subStr);
		    	
		    	list.add("-acodec");
		    	list.add("copy");
		    	
		    	list.add("-y");
				list.add(szDstFile);

		    	String[] command = list.toArray(new String[list.size()]);
		    	ProcessBuilder proc = new ProcessBuilder(command);
		    	
		    	p = proc.redirectErrorStream(true).start();
		    	
		    	BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
		    	// Progress reading is the same as in the other filter methods.
		    	writer = new BufferedWriter(new OutputStreamWriter(p.getOutputStream()));
		    	String renderbuffer = reader.readLine();
		    	while(renderbuffer != null){
		    		if(renderbuffer.indexOf("time=") > 0) {
		    			String strTime = renderbuffer.substring(renderbuffer.indexOf("time") + 5, renderbuffer.indexOf("time") + 16);
		    			String[] strBuf = strTime.split(":");
		    			if(strBuf.length > 2) {
		    				float fcurTime = Float.parseFloat(strBuf[2]) * 1000 + Float.parseFloat(strBuf[1]) * 60000+ Float.parseFloat(strBuf[0]) * 3600000;
		    				fcurTime = Math.round(fcurTime);
		    				listener.onUpdate((int)fcurTime * 100 / duration);
		    			}
		    		}
		    		renderbuffer = reader.readLine();
		    	}
		    	
		    	writer = null;
			} catch (Exception ex) {
		    }
	      
	      return szDstFile;
    }
    
    /**
     * Writes an edge-outline copy to a new file and returns its name, even when a step throws.
     */
    public String filterEdgeDetect(String szSrcfile, OnProgressUpdate listener) {
    	
    	String[] chmodCommand = new String[3];
    	chmodCommand[0] = "/system/bin/chmod";
    	chmodCommand[1] = "755";
    	chmodCommand[2] = GlobalConstants.PACKAGEPATH + "ffmpeg";
    	ProcessBuilder chmodBuilder = new ProcessBuilder(chmodCommand);
    	
    	String szDstFile = GlobalFunc.makeVideoFileName();
	      
	      try {
				
				int duration = GlobalFunc.getDuration(szSrcfile);
				Process p = chmodBuilder.start();
		        p.waitFor();
		        p.destroy();
			    ArrayList<String> list = new ArrayList<String>();
		    	list.add(GlobalConstants.PACKAGEPATH + "ffmpeg");
		    	
		    	list.add("-i");	
		    	list.add(szSrcfile);
		    	
		    	list.add("-filter_complex");	
		    	// edgedetect keeps only the edges found in each frame.
		    	String subStr = getTranspose(szSrcfile) + "edgedetect";
		    	list.add(subStr);
		    	
		    	list.add("-acodec");
		    	list.add("copy");
		    	
		    	list.add("-y");
				list.add(szDstFile);

		    	String[] command = list.toArray(new String[list.size()]);
		    	ProcessBuilder proc = new ProcessBuilder(command);
		    	
		    	p = proc.redirectErrorStream(true).start();
		    	
		    	BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
		    	// Progress reading is the same as in the other filter methods.
		    	writer = new BufferedWriter(new OutputStreamWriter(p.getOutputStream()));
		    	String renderbuffer = reader.readLine();
		    	while(renderbuffer != null){
		    		if(renderbuffer.indexOf("time=") > 0) {
		    			String strTime = renderbuffer.substring(renderbuffer.indexOf("time") + 5, renderbuffer.indexOf("time") + 16);
		    			String[] strBuf = strTime.split(":");
		    			if(strBuf.length > 2) {
		    				float fcurTime = Float.parseFloat(strBuf[2]) * 1000 + Float.parseFloat(strBuf[1]) * 60000+ Float.parseFloat(strBuf[0]) * 3600000;
		    				fcurTime = Math.round(fcurTime);
		    				listener.onUpdate((int)fcurTime * 100 / duration);
		    			}
		    		}
		    		renderbuffer = reader.readLine();
		    	}
		    	
		    	writer = null;
			} catch (Exception ex) {
		    }
	      
	      return szDstFile;
    }
    
    /**
     * Returns the rotation in degrees, taken from the MediaMetadataRetriever rotation tag when
     * present. Without it, the method runs ffmpeg -i on the file and reads the number after the
     * colon of any output line containing "rotate", such as "rotate : 90"; the last such line
     * wins. A failure while probing leaves 0, or the last value parsed before it.
     */
    @SuppressLint("NewApi")
	public static int getOrientation(String szFile) {
        MediaMetadataRetriever meta = new MediaMetadataRetriever();
        meta.setDataSource(szFile);
        String orientation = meta.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        int angle = 0;
        if (orientation == null) {
        	// ffmpeg given only an input prints the stream details, including any rotate tag, and
        	// exits with an error for the missing output, which is enough for the scan.
        	String[] probeCommand = new String[3];
        	probeCommand[0] = GlobalConstants.PACKAGEPATH + "ffmpeg";
        	probeCommand[1] = "-i";
        	probeCommand[2] = szFile;
        	ProcessBuilder probeBuilder = new ProcessBuilder(probeCommand);
        	
        	try { 
        		Process p = probeBuilder.redirectErrorStream(true).start();
		    	BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
		    	String renderbuffer = reader.readLine();
		    	while(renderbuffer != null){
		    		if(renderbuffer.indexOf("rotate") >= 0 ) {
		    			String[]outbuffer = renderbuffer.split(":");
		    			// A line holding "rotate" without a number after the first colon throws
		    			// NumberFormatException, which the RuntimeException catch below handles.
		    			angle = Integer.parseInt(outbuffer[1].trim());
		    		}
		    		renderbuffer = reader.readLine();
		    	}
		    	reader.close();
		    	p.destroy();
        	} catch (IOException | RuntimeException e) {
        		e.printStackTrace();
        	}
        	
        } else {
        	// The retriever returns the angle as text, such as "90".
        	angle = Integer.parseInt(orientation);
        }
		// release() declares IOException from API 29 on.
		try { meta.release(); } catch (IOException e) { e.printStackTrace(); }
		return angle;
    }
    
    /**
     * Renders the whole timeline into a new file and returns its name. Inputs are added in a fixed
     * order (videos 0..V-1, images V..V+I-1, music after them), and every label in filter_command
     * depends on that numbering. Requires at least one video row; any exception is logged and the
     * name is still returned.
     */
    public String renderVideo(ArrayList<BaseClip>clipArray, OnProgressUpdate listener) {
    	// The name is made before the try, so it is returned even when rendering fails.
    	String outFile = GlobalFunc.makeVideoFileName();
    	String[] chmodCommand = new String[3];
    	chmodCommand[0] = "/system/bin/chmod";
    	chmodCommand[1] = "755";
    	chmodCommand[2] = GlobalConstants.PACKAGEPATH + "ffmpeg";
    	ProcessBuilder chmodBuilder = new ProcessBuilder(chmodCommand);
    	
	      try {
				Process p = chmodBuilder.start();
		        p.waitFor();
		        p.destroy();
			    ArrayList<String> list = new ArrayList<String>();
		    	list.add(GlobalConstants.PACKAGEPATH + "ffmpeg");
		    	
		    	// Throws when clipArray holds no video clip, since the first clip must be a
		    	// VideoClip.
		    	ArrayList<RenderData> videoData = getVideoData(clipArray);
		    	
		    	// Kept in the field, and always holds at least the watermark row.
		    	imageData = getImageData(clipArray);
		    	ArrayList<RenderData> musicData = getMusicData(clipArray);
		    	
		    	//render background
		    	String filter_command = "color=color=0xFFFFFFFF:size=" + videoData.get(0).width + "x" + videoData.get(0).height + "[bg];";
		    	
		    	//render video
		    	
		    	for (int i = 0; i < videoData.size(); i++) {
		    		// Video i is ffmpeg input i, since its -i is added in this same pass.
		    		RenderData msgData = videoData.get(i);
		    		// The rotation chain ends with a comma when present, so the scale filter
		    		// follows it directly.
		    		String video_filter_command = getTranspose(msgData.filename);
		    		// Scales to the first clip's frame; the crop of the same size from 0:0 keeps
		    		// exactly that frame.
		    		video_filter_command = video_filter_command + "scale=" + msgData.width + ":" + msgData.height + "," + "crop=" + msgData.width + ":" + msgData.height + ":0" + ":0";
		    		filter_command = filter_command + "[" + i + ":v]" + video_filter_command + "[video" + i +"];";
	    			
	    			// Each video input needs an audio stream, because [i:a] is referenced
	    			// unconditionally.
	    			filter_command = filter_command + "[" + i + ":a]volume=" + msgData.volume +  "[video_music" + i +"];";
	    			
	    			// -ss and -t before -i apply to this input: a start of 2000 ms and duration of
	    			// 5000 ms give "-ss 2.0 -t 5.0".
	    			list.add("-ss");
	    	    	list.add(String.valueOf((float)msgData.start / 1000));
	    	    	list.add("-t");
	    	    	list.add(String.valueOf((float)msgData.duration / 1000));
	    	    	
		    		list.add("-i");
		    		list.add(msgData.filename);
		    	}
		    	
		    	//render image
		    	int nBgInput = videoData.size();
		    	// Image i is ffmpeg input V + i, right after the videos.
		    	for (int i = 0; i < imageData.size(); i++){
		    		RenderData msgData = imageData.get(i);
		    		// Scaled to the target rectangle; the same-size crop from 0:0 keeps the whole
		    		// scaled picture.
		    		String image_filter_command = "[" + (nBgInput + i) + ":" + "v]scale=" + msgData.width + ":" + msgData.height + "," + "crop=" + msgData.width + ":" + msgData.height + ":0" + ":0";
	    			filter_command = filter_command + image_filter_command + "[image" + i +"];";
	    			
	    			list.add("-i");
	    			list.add(msgData.filename);
		    	}
		    	
		    	//render music
		    	nBgInput = nBgInput + imageData.size();
		    	// Music i is ffmpeg input V + I + i.
		    	for (int i = 0; i < musicData.size(); i++){
		    		RenderData msgData = musicData.get(i);
		    		// A volume of 80 percent becomes "volume=0.8".
		    		String music_filter_command = "[" + (nBgInput + i) + ":" + "a]volume=" + (float)msgData.volume / 100;
	    			filter_command = filter_command + music_filter_command + "[music" + i +"];";
	    			
	    			// With start 3000, srcstart 1000 and duration 4000 the input gets "-itsoffset
	    			// 3.0 -ss 1.0 -t 7.0"; the -t value is start plus duration.
	    			list.add("-itsoffset");
	    			list.add(String.valueOf((float)msgData.start / 1000));
	    			list.add("-ss");
	    			list.add(String.valueOf((float)msgData.srcstart / 1000));
	    			list.add("-t");
	    			list.add(String.valueOf((float)(msgData.start + msgData.duration) / 1000));
	    			list.add("-i");
	    			list.add(msgData.filename);
		    	}
		    	
		    	for (int i = 0; i < videoData.size(); i++){
		    		RenderData msgData = videoData.get(i);
		    		// The first video goes over the background, each later one over the previous
		    		// link.
		    		String videoOverlay = "[" + (i == 0 ? "bg" : "over" + (i - 1)) + "][video" + i + "]overlay=" + msgData.x + ":" + msgData.y + "[over" + i + "];";
		    		filter_command = filter_command + videoOverlay;
		    	}
		    	
		    	// Image i is drawn on link over(V + i - 1), so the first image goes on the last
		    	// video link and each later one on the previous image's.
		    	int previd = videoData.size();

		    	for (int i = 0; i < imageData.size(); i++){
		    		RenderData msgData = imageData.get(i);
		    		// The enable window is in seconds; start 2000 and duration 3000 show the image
		    		// for between(t,2.0,5.0), and the watermark row spans the whole first clip.
		    		String imageOverlay = "[over" + (previd + i - 1) + "]" + "[image" + i + "]overlay=" + msgData.x + ":" + msgData.y + 
		    				":enable='between(t,"+ String.valueOf((float)msgData.start / 1000)+ "," + String.valueOf((float)(msgData.start + msgData.duration) / 1000) + ")'"+ "[over" + (previd + i) + "];";
		    		filter_command = filter_command + imageOverlay;
		    	}

		    	// More than one audio source means the tracks must be mixed; one video with no
		    	// music has a single track and needs no amix.
		    	if (videoData.size() + musicData.size() > 1) {
	    			String aud = "";
	    			for (int i = 0; i < videoData.size(); i++){
	    				aud += ("[video_music" + i + "]");
	    			}
		    		//mixing audio
		    		for (int i = 0; i < musicData.size(); i++){
		    			aud += ("[music" + i + "]");
		    		}
    				// One video and two music inputs give amix=inputs=3; this last segment has no
    				// trailing semicolon, so the graph ends cleanly.
    				aud += ("amix=inputs=" + (videoData.size() + musicData.size()) + "[audio]");
    				filter_command = filter_command + aud;
    				
    				list.add("-filter_complex");
    				list.add(filter_command);
    				// -async 1 lets ffmpeg stretch or squeeze audio at the start to line up with
    				// the video timestamps.
    				list.add("-async");
    				list.add("1");
    			
    				list.add("-map");
    				// The final video link is over(V + I - 1), the last overlay built above.
    				list.add("[over" + (videoData.size() + imageData.size() - 1)+ "]");
    			
    				list.add("-map");
    				list.add("[audio]");
		    	} 
		    	else {
		    		// Every segment so far ends with ";", and no amix segment follows here, so the
		    		// last semicolon is cut off.
		    		filter_command = filter_command.substring(0, filter_command.length() - 1);
		    		list.add("-filter_complex");
    				list.add(filter_command);
    				list.add("-async");
    				list.add("1");
    			
    				list.add("-map");
    				list.add("[over" + (videoData.size() + imageData.size() - 1) + "]");
    			
    				list.add("-map");
    				// With only one audio source its labelled stream is mapped directly.
    				list.add("[video_music0]");
		    	}
		    	
		    	// Audio is encoded as AAC, 44100 Hz, stereo, 192 kbit/s; -strict experimental
		    	// permits ffmpeg's native AAC encoder where it is still marked experimental.
		    	list.add("-acodec");
		    	list.add("aac");
		    	
		    	list.add("-strict");
		    	list.add("experimental");
		    	
		    	list.add("-ar");
		    	list.add("44100");
		    	
		    	list.add("-ac");
		    	list.add("2");
		    	
		    	list.add("-ab");
		    	list.add("192k");
		    	
		    	list.add("-vcodec");
		    	list.add("libx264");
		    	
		    	list.add("-preset");
		    	list.add("ultrafast");
		    	
		    	// The aspect ratio comes from the first video's real size, for example
		    	// "1080:1920".
		    	list.add("-aspect");
		    	list.add(videoData.get(0).width + ":" + videoData.get(0).height);
		    	
				// Output length is the first video clip's duration, whatever the total length of
				// later inputs.
				list.add("-t");
				list.add(String.valueOf((float)videoData.get(0).duration / 1000));
				
				list.add("-y");
				list.add(outFile);

		    	String[] command = list.toArray(new String[list.size()]);
		    	ProcessBuilder proc = new ProcessBuilder(command);
		    	
		    	p = proc.redirectErrorStream(true).start();
		    	
		    	BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
		    	// Exposed for quitRendering while this render runs.
		    	writer = new BufferedWriter(new OutputStreamWriter(p.getOutputStream()));
		    	String renderbuffer = reader.readLine();
		    	// The first video's duration in milliseconds is the progress denominator.
		    	int duration = videoData.get(0).duration;
		    	while(renderbuffer != null){
		    		if(renderbuffer.indexOf("time=") > 0) {
		    			String strTime = renderbuffer.substring(renderbuffer.indexOf("time") + 5, renderbuffer.indexOf("time") + 16);
		    			String[] strBuf = strTime.split(":");
		    			if(strBuf.length > 2) {
		    				float fcurTime = Float.parseFloat(strBuf[2]) * 1000 + Float.parseFloat(strBuf[1]) * 60000+ Float.parseFloat(strBuf[0]) * 3600000;
		    				fcurTime = Math.round(fcurTime);
		    				listener.onUpdate((int)fcurTime * 100 / duration);
		    			}
		    		}
		    		renderbuffer = reader.readLine();
		    	}
		    	
		    	writer = null;
			} catch (Exception ex) {
		    	// Failures are only logged; the output name is returned either way.
		    	Log.e("error", "error=" + ex);
		    }
	      // Runs whether or not the render succeeded, since it is outside the try.
	      GlobalFunc.deleteFiles(GlobalConstants.gBaseFolderPath + File.separator +  "Temp");
		return outFile;
	}
    
    //for panorama video overlay
    public String renderVideoOverlay(ArrayList<BaseClip>clipArray, OnProgressUpdate listener) {
    	// Same graph as renderVideo, with two differences: video rows come from getOverlay, so
    	// they all read one fixed file, and each image input also gets -ss and -t. The same input
    	// numbering, at least one video row and the return of the name on failure apply.
    	String outFile = GlobalFunc.makeVideoFileName();
    	String[] chmodCommand = new String[3];
    	chmodCommand[0] = "/system/bin/chmod";
    	chmodCommand[1] = "755";
    	chmodCommand[2] = GlobalConstants.PACKAGEPATH + "ffmpeg";
    	ProcessBuilder chmodBuilder = new ProcessBuilder(chmodCommand);
    	
	      try {
				// The binary is made executable before the long command is built and run.
				Process p = chmodBuilder.start();
		        p.waitFor();
		        p.destroy();
			    ArrayList<String> list = new ArrayList<String>();
		    	list.add(GlobalConstants.PACKAGEPATH + "ffmpeg");
		    	
		    	ArrayList<RenderData> videoData = getOverlay(clipArray);
		    	
		    	imageData = getImageData(clipArray);
		    	ArrayList<RenderData> musicData = getMusicData(clipArray);
		    	
		    	//render background
		    	String filter_command = "color=color=0xFFFFFFFF:size=" + videoData.get(0).width + "x" + videoData.get(0).height + "[bg];";
		    	//render video
		    	for (int i = 0; i < videoData.size(); i++) {
		    		RenderData msgData = videoData.get(i);
		    		// Rotation is read from the fixed shared file, so every video row gets the
		    		// same chain.
		    		String video_filter_command = getTranspose(msgData.filename);
		    		video_filter_command = video_filter_command + "scale=" + msgData.width + ":" + msgData.height + "," + "crop=" + msgData.width + ":" + msgData.height + ":0" + ":0";
		    		filter_command = filter_command + "[" + i + ":v]" + video_filter_command + "[video" + i +"];";
	    			
	    			// As in renderVideo, the fixed file must carry an audio stream for [i:a] to
	    			// resolve.
	    			filter_command = filter_command + "[" + i + ":a]volume=" + msgData.volume +  "[video_music" + i +"];";
	    			
	    			list.add("-ss");
	    	    	list.add(String.valueOf((float)msgData.start / 1000));
	    	    	list.add("-t");
	    	    	list.add(String.valueOf((float)msgData.duration / 1000));
	    	    	
		    		list.add("-i");
		    		list.add(msgData.filename);
		    	}
		    	
		    	//render image
		    	int nBgInput = videoData.size();
		    	for (int i = 0; i < imageData.size(); i++){
		    		RenderData msgData = imageData.get(i);
		    		String image_filter_command = "[" + (nBgInput + i) + ":" + "v]scale=" + msgData.width + ":" + msgData.height + "," + "crop=" + msgData.width + ":" + msgData.height + ":0" + ":0";
	    			filter_command = filter_command + image_filter_command + "[image" + i +"];";
	    			
	    			// Unlike renderVideo, each image input is also seeked and cut by its own start
	    			// and duration, given in seconds.
	    			list.add("-ss");
	    			list.add(String.valueOf((float)msgData.start / 1000));
	    			list.add("-t");
	    			list.add(String.valueOf((float)msgData.duration / 1000));
	    			list.add("-i");
	    			list.add(msgData.filename);
		    	}
		    	
		    	//render music
		    	nBgInput = nBgInput + imageData.size();
		    	for (int i = 0; i < musicData.size(); i++){
		    		RenderData msgData = musicData.get(i);
		    		// Music volume is a percentage turned into a factor, as in renderVideo.
		    		String music_filter_command = "[" + (nBgInput + i) + ":" + "a]volume=" + (float)msgData.volume / 100;
	    			filter_command = filter_command + music_filter_command + "[music" + i +"];";
	    			
	    			// Same input timing as in renderVideo: delayed by start, seeked by srcstart,
	    			// limited to start plus duration.
	    			list.add("-itsoffset");
	    			list.add(String.valueOf((float)msgData.start / 1000));
	    			list.add("-ss");
	    			list.add(String.valueOf((float)msgData.srcstart / 1000));
	    			list.add("-t");
	    			list.add(String.valueOf((float)(msgData.start + msgData.duration) / 1000));
	    			list.add("-i");
	    			list.add(msgData.filename);
		    	}
		    	
		    	for (int i = 0; i < videoData.size(); i++){
		    		RenderData msgData = videoData.get(i);
		    		// Videos chain over the white background the same way as in renderVideo.
		    		String videoOverlay = "[" + (i == 0 ? "bg" : "over" + (i - 1)) + "][video" + i + "]overlay=" + msgData.x + ":" + msgData.y + "[over" + i + "];";
		    		filter_command = filter_command + videoOverlay;
		    	}
		    	
		    	int previd = videoData.size();

		    	for (int i = 0; i < imageData.size(); i++){
		    		RenderData msgData = imageData.get(i);
		    		// Images keep the same enable windows and chain order as in renderVideo.
		    		String imageOverlay = "[over" + (previd + i - 1) + "]" + "[image" + i + "]overlay=" + msgData.x + ":" + msgData.y + 
		    				":enable='between(t,"+ String.valueOf((float)msgData.start / 1000)+ "," + String.valueOf((float)(msgData.start + msgData.duration) / 1000) + ")'"+ "[over" + (previd + i) + "];";
		    		filter_command = filter_command + imageOverlay;
		    	}

		    	// The mixing rule is the same: amix only when there is more than one audio source.
		    	if (videoData.size() + musicData.size() > 1) {
	    			String aud = "";
	    			for (int i = 0; i < videoData.size(); i++){
	    				aud += ("[video_music" + i + "]");
	    			}
		    		//mixing audio
		    		for (int i = 0; i < musicData.size(); i++){
		    			aud += ("[music" + i + "]");
		    		}
    				aud += ("amix=inputs=" + (videoData.size() + musicData.size()) + "[audio]");
    				filter_command = filter_command + aud;
    				
    				list.add("-filter_complex");
    				list.add(filter_command);
    				list.add("-async");
    				list.add("1");
    			
    				list.add("-map");
    				list.add("[over" + (videoData.size() + imageData.size() - 1)+ "]");
    			
    				list.add("-map");
    				list.add("[audio]");
		    	} 
		    	else {
		    		// The trailing semicolon of the last segment is removed, as in renderVideo.
		    		filter_command = filter_command.substring(0, filter_command.length() - 1);
		    		list.add("-filter_complex");
    				list.add(filter_command);
    				list.add("-async");
    				list.add("1");
    			
    				list.add("-map");
    				list.add("[over" + (videoData.size() + imageData.size() - 1) + "]");
    			
    				list.add("-map");
    				list.add("[video_music0]");
		    	}
		    	
		    	// Output encoding settings are the same as in renderVideo.
		    	list.add("-acodec");
		    	list.add("aac");
		    	
		    	list.add("-strict");
		    	list.add("experimental");
		    	
		    	list.add("-ar");
		    	list.add("44100");
		    	
		    	list.add("-ac");
		    	list.add("2");
		    	
		    	list.add("-ab");
		    	list.add("192k");
		    	
		    	list.add("-vcodec");
		    	list.add("libx264");
		    	
		    	list.add("-preset");
		    	list.add("ultrafast");
		    	
		    	list.add("-aspect");
		    	// Aspect and output length again come from the first video row.
		    	list.add(videoData.get(0).width + ":" + videoData.get(0).height);
		    	
				list.add("-t");
				list.add(String.valueOf((float)videoData.get(0).duration / 1000));
				
				list.add("-y");
				list.add(outFile);

		    	String[] command = list.toArray(new String[list.size()]);
		    	ProcessBuilder proc = new ProcessBuilder(command);
		    	
		    	p = proc.redirectErrorStream(true).start();
		    	
		    	BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
		    	// Exposed for quitRendering during this render.
		    	writer = new BufferedWriter(new OutputStreamWriter(p.getOutputStream()));
		    	String renderbuffer = reader.readLine();
		    	// Progress is measured against the first video row's duration in milliseconds.
		    	int duration = videoData.get(0).duration;
		    	while(renderbuffer != null){
		    		if(renderbuffer.indexOf("time=") > 0) {
		    			String strTime = renderbuffer.substring(renderbuffer.indexOf("time") + 5, renderbuffer.indexOf("time") + 16);
		    			String[] strBuf = strTime.split(":");
		    			if(strBuf.length > 2) {
		    				float fcurTime = Float.parseFloat(strBuf[2]) * 1000 + Float.parseFloat(strBuf[1]) * 60000+ Float.parseFloat(strBuf[0]) * 3600000;
		    				fcurTime = Math.round(fcurTime);
		    				listener.onUpdate((int)fcurTime * 100 / duration);
		    			}
		    		}
		    		renderbuffer = reader.readLine();
		    	}
		    	
		    	writer = null;
			} catch (Exception ex) {
		    	Log.e("error", "error=" + ex);
		    }
	      // The Temp folder is cleared after the attempt, as in renderVideo.
	      GlobalFunc.deleteFiles(GlobalConstants.gBaseFolderPath + File.separator +  "Temp");
		return outFile;
	}
    
	/**
	 * Returns the rotation chain with a trailing comma when it is not empty, so callers can append
	 * the next filter directly; an unrotated file gives "".
	 */
	String getTranspose(String szfilename) {
		return getTranspose(szfilename, false);
	}
	
	/**
	 * Maps the rotation tag to transpose filters: 90 gives transpose=1 (90 degrees clockwise), 270
	 * gives transpose=2 (90 degrees counter-clockwise), and 180 gives two clockwise turns. The
	 * modulo folds 450 into 90, but a negative angle such as -90 stays negative and gives an empty
	 * chain, as does 0. With bOnlyone set, no trailing comma is added.
	 */
	@SuppressLint("NewApi")
	String getTranspose(String szfilename, boolean bOnlyone) {
    	int orientation = getOrientation(szfilename) % 360;
		String transpose = "";
		if(orientation == 90){
			transpose += ("transpose=1");
		} else if (orientation == 270) {
			transpose += ("transpose=2");
		} else if (orientation == 180) {
			transpose += ("transpose=1");
			transpose += (",transpose=1");
		}
		
		if (!bOnlyone && !transpose.isEmpty()) {
			transpose += ",";
		}
		
		return transpose;
	}
	

}
