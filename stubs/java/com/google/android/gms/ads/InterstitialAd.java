package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's interstitial, which is not served: MainActivity only declares one.
 */
public class InterstitialAd {
}
