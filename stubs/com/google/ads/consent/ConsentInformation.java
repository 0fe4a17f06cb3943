// Stand-in for the Consent SDK's consent information (not served here): the user is not in the
// EEA and no consent is stored.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation();
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        // Always false in this stub, whatever the request location, unlike the Consent SDK, which
        // reports it from a consent info update.
        return false;
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.UNKNOWN;
    }
}
