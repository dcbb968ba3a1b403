package app.ads.interstitial

import com.google.android.gms.ads.AdListener

/**
 * The interstitial's listener: it is loaded with the splash ad unit, so once loaded it is shown
 * for its fragment.
 */
class InterstitialAdListener(private val fragment: MainFragment) : AdListener() {
    override fun onAdLoaded() {
        MainFragment.showAdFrom(fragment)
    }
}
