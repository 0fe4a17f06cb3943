// Stand-in for the Google Mobile Ads SDK's ad listener (not served here): the app overrides what
// it needs; the stand-in ads call onAdLoaded, onAdOpened and onAdClosed.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
