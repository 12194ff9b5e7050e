/*
 * Holds fixed folder names as string constants; two are slash-separated relative paths, the rest
 * single names.
 */
package com.jaltevik.veditor_arabic.util;

public class BucketNames{

    public static final String CAMERA="DCIM/Camera";
    public static final String SCREENSHOTS="Pictures/Screenshots";
    public static final String IMPORTED="Imported";
    public static final String DOWNLOAD="download";
    public static final String EDITED_ONLINE_PHOTOS = "EditedOnlinePhotos";

}
