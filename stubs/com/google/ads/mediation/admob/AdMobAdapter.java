// Stand-in for the Google Mobile Ads SDK's AdMob adapter class (not served here): it only keys
// the network extras of an ad request.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
