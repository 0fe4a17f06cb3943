// Stand-in for the Consent SDK's consent information (not served here): the user is not in the
// EEA and no consent is stored.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    // the instance
    public static ConsentInformation a(Context context) {
        return new ConsentInformation();
    }

    // whether the user is in the EEA or the location is unknown
    public boolean f() {
        return false;
    }

    // the stored consent status
    public ConsentStatus g() {
        return ConsentStatus.UNKNOWN;
    }
}
