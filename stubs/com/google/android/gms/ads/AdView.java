/*
 * Stand-in for the Google Mobile Ads SDK's banner AdView: an empty view; loadAd fetches and draws
 * nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public final class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No ad size or unit id is required here, unlike the SDK's AdView, which throws when they are
     * unset.
     */
    public void loadAd(AdRequest request) {
    }
}
