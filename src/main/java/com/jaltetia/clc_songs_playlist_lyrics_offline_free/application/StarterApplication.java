/*
 * On process start, stores itself in a static field and builds the AppConfig, so other code
 * reaches both without a Context. The Volley queue is left unbuilt until the first request asks
 * for it.
 */
package com.jaltetia.clc_songs_playlist_lyrics_offline_free.application;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.jaltetia.clc_songs_playlist_lyrics_offline_free.config.AppConfig;

/**
 * Holds the app's configuration and its one Volley request queue.
 */
public class StarterApplication extends Application {
    public static AppConfig config;
    private static StarterApplication instance;
    private RequestQueue requestQueue;

    public static StarterApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        config = new AppConfig(this);
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // Created on the first call and reused by every later request, so nothing network-related
        // is built if no request is ever made.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }
}
