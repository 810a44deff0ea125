/*
 * Embeds a YouTube player for one video id passed in through the newInstance arguments. onCreate
 * starts player initialization with API_KEY. On success the player is stored and given the default
 * style, and on a fresh start it loads the video from the beginning.
 */
package com.renvorio.mupdf.custom;

import android.os.Bundle;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

public class YouTubeVideoFragment extends YouTubePlayerSupportFragment {
	static public final String TAG = "YouTubeVideoFragment";
	static public final String BACK_STACK_TRACE = "YouTubeVideoFragment";
	static public final String VID_ID = "VID_ID";
	YouTubePlayer player;

	private static final String API_KEY = "YOUR_YOUTUBE_API_KEY";

	public YouTubeVideoFragment() {
		super();
	};

	/**
	 * Stores the string under VID_ID in the fragment arguments, which survive fragment recreation,
	 * so onInitializationSuccess can read it later.
	 */
	public static YouTubeVideoFragment newInstance(String url) {
		YouTubeVideoFragment youTubeVideoFragment = new YouTubeVideoFragment();
		Bundle args = new Bundle();
		args.putString(VID_ID, url);
		youTubeVideoFragment.setArguments(args);
		return youTubeVideoFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		init();
	}

	private void init() {

		this.initialize(API_KEY, new YouTubePlayer.OnInitializedListener() {

			@Override
			public void onInitializationFailure(YouTubePlayer.Provider provider,
					YouTubeInitializationResult result) {
			}

			@Override
			public void onInitializationSuccess(YouTubePlayer.Provider provider,
					YouTubePlayer player, boolean wasRestored) {
				YouTubeVideoFragment.this.player = player;
				YouTubeVideoFragment.this.player.setPlayerStyle(YouTubePlayer.PlayerStyle.DEFAULT);
				// A restored player keeps its earlier video and position, so loadVideo runs only
				// on a fresh initialization; 0 is the start time in milliseconds.
				if (!wasRestored) {
					YouTubeVideoFragment.this.player.loadVideo(
							getArguments().getString(VID_ID), 0);
				}
			}
		});

	}

	/**
	 * player is set only in onInitializationSuccess, so this must not be called before
	 * initialization has succeeded.
	 */
	public void onYouTubeVideoPaused() {
		this.player.pause();
	}
}
