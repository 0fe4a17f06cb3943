/*
 * Reads four resource values once in the constructor and exposes them through getters, with no
 * setters. StarterApplication builds the single instance, while showAds is a separate static
 * switch that is readable without any instance.
 */
package com.jaltetia.clc_songs_playlist_lyrics_offline_free.config;

import android.content.Context;

import com.jaltetia.clc_songs_playlist_lyrics_offline_free.R;

/**
 * Ad units, the recommended-apps URL and the interstitial frequency, read from res/values/settings.xml.
 */
public class AppConfig {
    // This is the free app, so it shows ads.
    public static boolean showAds = true;

    private String interstitialAdUnitId;
    private String bannerAdUnitId;
    private String appsUrl;
    private int interstitialFrequency;

    public AppConfig(Context context) {
        interstitialAdUnitId = context.getString(R.string.interstitial_ad_unit_id);
        bannerAdUnitId = context.getString(R.string.banner_ad_unit_id);
        appsUrl = context.getString(R.string.apps_url);
        // The frequency comes from an integer resource rather than a string one, and stays fixed
        // for the life of this object.
        interstitialFrequency = context.getResources().getInteger(R.integer.interstitial_frequency);
    }

    public String getInterstitialAdUnitId() {
        return interstitialAdUnitId;
    }

    public String getBannerAdUnitId() {
        return bannerAdUnitId;
    }

    public String getAppsUrl() {
        return appsUrl;
    }

    public int getInterstitialFrequency() {
        return interstitialFrequency;
    }
}
