package com.qualator.tvpanama.activities;

/**
 * Shows a YOUTUBE channel (extra id) as the embed page of that video.
 */
public class ActivityPlayerYoutube extends ActivityPlayerWeb {

    @Override
    protected String getPageUrl() {
        return "https://www.youtube.com/embed/" + getIntent().getStringExtra("id") + "?autoplay=1";
    }
}
