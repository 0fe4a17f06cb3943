// Stand-in for the Google Mobile Ads SDK's interstitial ad (not served here). No network: a load
// is ready on the main looper; showing it reports it opened and then closed, so the app loads the
// next one.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class h {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private a_2 listener = new a_2() {
    };
    private boolean loaded;

    public h(Context context) {
    }

    // the ad unit id
    public void a(String adUnitId) {
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    // loads an ad
    public void a(c_2 request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.a();
            }
        });
    }

    // whether an ad is loaded
    public boolean a() {
        return loaded;
    }

    // shows the loaded ad
    public void b() {
        if (!loaded)
            return;
        loaded = false;
        listener.b();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.c();
            }
        });
    }
}
