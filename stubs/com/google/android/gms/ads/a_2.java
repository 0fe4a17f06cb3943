// Stand-in for the Google Mobile Ads SDK's ad listener (not served here): the app overrides what
// it needs; the stand-in ads call a() when loaded, b() when opened and c() when closed.
package com.google.android.gms.ads;

public abstract class a_2 {
    // loaded
    public void a() {
    }

    // failed to load, with an error code
    public void a(int errorCode) {
    }

    // opened
    public void b() {
    }

    // closed
    public void c() {
    }

    // left the app
    public void d() {
    }
}
