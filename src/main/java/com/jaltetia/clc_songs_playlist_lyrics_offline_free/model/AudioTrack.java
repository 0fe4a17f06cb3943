/*
 * Mutable holder for one song. Its text content (file name, title, image, lyrics, translation,
 * author) is filled from string arrays, and its playback and display state is changed in place by
 * the list and the player. No field gets a default beyond Java's own, so strings start null, and a
 * missing author or missing lyrics stays null, as ListTest expects.
 */
package com.jaltetia.clc_songs_playlist_lyrics_offline_free.model;

/**
 * One song of the list. The index is its 1-based place in the list, renumbered after a drag.
 */
public class AudioTrack {
    private int id;
    private int index;
    private String fileName;
    private String title;
    private String image;
    private String lyrics;
    private String translation;
    private String author;
    /**
     * An int of milliseconds reaches about 24.8 days (2147483647 ms), far beyond a track such as
     * the tests' 185000 ms.
     */
    private int position;
    /**
     * After a track ends in playlist mode, ListTest expects this flag to move from that track to
     * the next one.
     */
    private boolean playing;
    private boolean repeat;
    private boolean lyricsExpanded;

    public void setId(int id) {
        this.id = id;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLyrics() {
        return lyrics;
    }

    public void setLyrics(String lyrics) {
        this.lyrics = lyrics;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Playback position in milliseconds.
     */
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public boolean isLyricsExpanded() {
        return lyricsExpanded;
    }

    public void setLyricsExpanded(boolean lyricsExpanded) {
        this.lyricsExpanded = lyricsExpanded;
    }
}
