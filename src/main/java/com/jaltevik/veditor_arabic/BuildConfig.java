package com.jaltevik.veditor_arabic;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
