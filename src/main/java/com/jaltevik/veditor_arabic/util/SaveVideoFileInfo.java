/*
 * Mutable holder for a file, its name, its directory and a folder name; the constructor sets all
 * four null.
 */
package com.jaltevik.veditor_arabic.util;

import java.io.File;

public class SaveVideoFileInfo {
    public SaveVideoFileInfo() {
        mFile = null;
        mFileName = null;
        mDirectory = null;
        mFolderName = null;
    }

    public File mFile;
    public String mFileName;
    public File mDirectory;
    public String mFolderName;
}
