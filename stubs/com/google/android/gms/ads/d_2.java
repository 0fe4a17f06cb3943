// Stand-in for the Google Mobile Ads SDK's ad size (not served here): g is the 320x50 dp banner.
package com.google.android.gms.ads;

public class d_2 {
    public static final d_2 g = new d_2(320, 50);

    final int widthDp;
    final int heightDp;

    private d_2(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
