/*
 * Plays the video at the launching intent's data URI in a VideoView with a MediaController,
 * starting as soon as the activity is created. onError only records that playback failed and
 * returns false, so default error handling runs and completion is reported afterwards.
 * onCompletion then closes the activity only when an error was recorded.
 */
package com.renvorio.eversify.reader;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoPlayerActivity extends Activity implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {
	
	private boolean playbackError = false;
	private VideoView videoView;
	private MediaController videoController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    // Window features must be requested before setContentView, otherwise the framework throws.
	    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(R.layout.video_player);

		videoView = (VideoView)this.findViewById(R.id.video);

		Uri videoURI = getIntent().getData();
		videoView.setVideoURI(videoURI);

		videoView.setOnErrorListener(this);
		videoView.setOnCompletionListener(this);

		videoController = new MediaController(this);
		// The controller drives the VideoView, and setMediaController below attaches it so the
		// controls appear over the video.
		videoController.setMediaPlayer(videoView);

		videoView.setMediaController(videoController);
		videoView.requestFocus();
		videoView.start();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		this.playbackError = true;
		// Returning false leaves the error unhandled, which leads the player to report completion
		// afterwards.
		return false;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Normal completion keeps the activity open on the last frame; only the error path calls
		// finish().
		if (playbackError) {
			finish();
		}
	}
}
