/*
 * Stand-in of the YouTube Android Player API (com.google.android.youtube.player), which no registry
 * serves and whose player runs in the YouTube app, a host that is not here: only the members this
 * app calls. See YouTubeApiServiceUtil.
 */
package com.google.android.youtube.player;

/**
 * The library's player interface has many more methods, such as play and seekToMillis.
 */
public interface YouTubePlayer {
    enum PlayerStyle {
        DEFAULT, MINIMAL, CHROMELESS
    }

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    void setPlayerStyle(PlayerStyle style);

    void loadVideo(String videoId, int timeMillis);

    void pause();
}
