// Stand-in for the Google Mobile Ads SDK's banner view (not served here). No network: a load gives
// a blank banner of the ad size and tells the listener on the main looper, as the SDK does.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    private AdSize adSize = AdSize.BANNER;
    private AdListener listener;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    /**
     * The ID is ignored in this stub, while the SDK needs an ad unit ID set before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Every load succeeds in this stub and the request is ignored, while the SDK may
                // call onAdFailedToLoad instead.
                if (listener != null)
                    listener.onAdLoaded();
            }
        });
    }

    // a blank banner has nothing to resume, pause or destroy
    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(adSize.widthDp * density), widthMeasureSpec),
                resolveSize(Math.round(adSize.heightDp * density), heightMeasureSpec));
    }
}
