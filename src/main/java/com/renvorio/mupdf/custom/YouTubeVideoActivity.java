/*
 * Hosts a single fragment. The layout supplies the container, and on first creation the intent's
 * video id goes to the fragment's factory.
 */
package com.renvorio.mupdf.custom;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.artifex.mupdfdemo.R;

/**
 * Plays the YouTube video whose id is in the "VID_ID" extra, in a YouTubeVideoFragment.
 */
public class YouTubeVideoActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youtubevideo_layout);

		// After a rotation the fragment manager restores the fragment itself.
		if (savedInstanceState == null) {
			// Adding under TAG lets findFragmentByTag find the fragment later. If the extra is
			// missing, getStringExtra returns null and that null is passed to newInstance.
			getSupportFragmentManager().beginTransaction()
					.add(R.id.youtubevideo_layout_player,
							YouTubeVideoFragment.newInstance(getIntent().getStringExtra(YouTubeVideoFragment.VID_ID)),
							YouTubeVideoFragment.TAG)
					.commit();
		}
	}
}
