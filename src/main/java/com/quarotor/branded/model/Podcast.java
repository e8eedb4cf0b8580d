/*
 * Immutable episode data: the title shown in notifications and analytics, and the audio URL that
 * the podcast service plays.
 */
package com.quarotor.branded.model;

/**
 * A podcast episode the podcast player can play.
 */
public class Podcast {
    private final String title;
    private final String audioUrl;

    public Podcast(String title, String audioUrl) {
        this.title = title;
        this.audioUrl = audioUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getAudioUrl() {
        return audioUrl;
    }
}
