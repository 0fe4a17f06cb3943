// Stand-in for the Google Mobile Ads SDK's ad request and its builder (not served here). It only
// carries the network extras; the stand-in ads request nothing over the network.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class c_2 {
    private final Map<Class<?>, Bundle> extras;

    private c_2(Map<Class<?>, Bundle> extras) {
        this.extras = extras;
    }

    public static class a_2 {
        private final Map<Class<?>, Bundle> extras = new HashMap<>();

        // adds network extras, such as "npa" for non-personalized ads
        public a_2 a(Class<?> adapter, Bundle networkExtras) {
            extras.put(adapter, networkExtras);
            return this;
        }

        // builds the request
        public c_2 a() {
            return new c_2(extras);
        }
    }
}
