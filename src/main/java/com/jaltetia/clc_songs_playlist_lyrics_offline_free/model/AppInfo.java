/*
 * Plain bean with one getter and setter per field and no logic; it is filled field by field, so
 * any value left unset stays null.
 */
package com.jaltetia.clc_songs_playlist_lyrics_offline_free.model;

/**
 * A recommended app as the apps server lists it.
 */
public class AppInfo {
    private String title;
    private String description;
    private String image;
    private String packageName;
    private String denyCountry;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The thumbnail's URL.
     */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Country codes in which the app is not offered, e.g. "de,fr".
     */
    public String getDenyCountry() {
        return denyCountry;
    }

    public void setDenyCountry(String denyCountry) {
        this.denyCountry = denyCountry;
    }
}
