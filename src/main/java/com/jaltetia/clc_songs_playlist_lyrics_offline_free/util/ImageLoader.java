/*
 * Builds a Glide request in steps. with() wraps a RequestManager, load() sets the source, error()
 * and centerCrop() add to the options, and into() applies those options and starts the load.
 * Because options build up on the instance, newRequest() gives a fresh loader on the same manager
 * for an unrelated image.
 */
package com.jaltetia.clc_songs_playlist_lyrics_offline_free.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

/**
 * A thin layer on Glide: loads an asset URI, a drawable id or an http URL into a view.
 */
public class ImageLoader {
    private RequestManager manager;
    private RequestBuilder<Drawable> request;
    private RequestOptions options = new RequestOptions();

    private ImageLoader(RequestManager manager) {
        this.manager = manager;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(Glide.with(context));
    }

    public ImageLoader newRequest() {
        return new ImageLoader(manager);
    }

    public ImageLoader load(String uri) {
        request = manager.load(uri);
        return this;
    }

    public ImageLoader load(Integer resourceId) {
        request = manager.load(resourceId);
        return this;
    }

    public ImageLoader error(int resourceId) {
        // The RequestOptions call returns the options to use, so the result is stored back in the
        // field.
        options = options.error(resourceId);
        return this;
    }

    public ImageLoader centerCrop() {
        options = options.centerCrop();
        return this;
    }

    public void into(ImageView view) {
        request.apply(options).into(view);
    }
}
