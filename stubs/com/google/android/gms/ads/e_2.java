// Stand-in for the Google Mobile Ads SDK's banner view (not served here). No network: a load gives
// a blank banner of the ad size and tells the listener on the main looper, as the SDK does.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class e_2 extends View {
    private d_2 adSize = d_2.g;
    private a_2 listener;

    public e_2(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(d_2 adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(a_2 listener) {
        this.listener = listener;
    }

    // loads an ad
    public void a(c_2 request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.a();
            }
        });
    }

    // resume, pause and destroy: a blank banner has nothing to run
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(adSize.widthDp * density), widthMeasureSpec),
                resolveSize(Math.round(adSize.heightDp * density), heightMeasureSpec));
    }
}
