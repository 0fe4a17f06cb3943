// Stand-in for the Google Mobile Ads SDK's ad request and its builder (not served here). It only
// carries the network extras; the stand-in ads request nothing over the network.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    private final Map<Class<?>, Bundle> extras;

    private AdRequest(Map<Class<?>, Bundle> extras) {
        this.extras = extras;
    }

    public static class Builder {
        private final Map<Class<?>, Bundle> extras = new HashMap<>();

        // adds network extras, such as "npa" for non-personalized ads
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle networkExtras) {
            extras.put(adapter, networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(extras);
        }
    }
}
