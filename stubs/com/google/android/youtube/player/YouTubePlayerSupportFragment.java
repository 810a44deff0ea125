/*
 * Stand-in of the YouTube Android Player API (com.google.android.youtube.player), which no registry
 * serves and whose player runs in the YouTube app, a host that is not here: only the members this
 * app calls. See YouTubeApiServiceUtil.
 */
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The player fragment. Without the YouTube app it fails to initialize; with it (a test's call to
 * YouTubeApiServiceUtil.setServiceAvailable) its player shows the id of the video it plays.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    private TextView screen;
    private String videoId;
    private boolean playing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screen = new TextView(inflater.getContext());
        screen.setBackgroundColor(Color.BLACK);
        screen.setTextColor(Color.WHITE);
        show();
        return screen;
    }

    /** The video the player plays, or null. */
    public String getVideoId() {
        return videoId;
    }

    public boolean isPlaying() {
        return playing;
    }

    private void show() {
        if (screen != null) {
            screen.setText(videoId == null ? "" : (playing ? "Playing " : "Paused ") + videoId);
        }
    }

    @Override
    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        // The developer key is ignored here, whereas the library passes it on to the YouTube
        // service.
        YouTubeInitializationResult result = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getActivity());
        if (result != YouTubeInitializationResult.SUCCESS) {
            listener.onInitializationFailure(this, result);
            return;
        }
        listener.onInitializationSuccess(this, new YouTubePlayer() {
            // This body is empty, whereas the library's player applies the style, hiding the
            // controls for CHROMELESS and showing only a time bar for MINIMAL.
            public void setPlayerStyle(PlayerStyle style) {
            }

            public void loadVideo(String id, int timeMillis) {
                videoId = id;
                playing = true;
                show();
            }

            public void pause() {
                playing = false;
                show();
            }
        }, false);
    }
}
