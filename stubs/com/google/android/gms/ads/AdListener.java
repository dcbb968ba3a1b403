/*
 * Stand-in for the Google Mobile Ads SDK's AdListener: the events the stand-in ads report.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
