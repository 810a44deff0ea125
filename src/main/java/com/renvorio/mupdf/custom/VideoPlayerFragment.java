/*
 * Plays the video at a URI in a VideoView with a MediaController. When playback ends or fails, it
 * pops the back stack and reloads the web view of the fragment tagged "ChildBrowserFragment".
 * setVideoUri must be called before the view is created, because onCreateView sets the URI and
 * starts playback at once. The controller is built in onAttach, where the activity is available,
 * so it exists before onCreateView attaches it.
 */
package com.renvorio.mupdf.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.artifex.mupdfdemo.R;

@SuppressLint("NewApi")
public class VideoPlayerFragment extends Fragment implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener{

	static final String TAG = "VideoPlayerFragment";
	Uri videoUri;
	VideoView videoView;
	MediaController videoController;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		videoController = new MediaController(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View layout;

		Log.v(TAG, "container: " + container);
		layout = inflater.inflate(R.layout.video_player_pdf, null);

		videoView = (VideoView) layout.findViewById(R.id.video);
		videoView.setVideoURI(videoUri);
		// The controller is bound both ways: it drives the VideoView, and the VideoView shows it.
		videoController.setMediaPlayer(videoView);
		videoView.setMediaController(videoController);
		videoView.requestFocus();
		videoView.start();

		videoView.setOnErrorListener(this);
		videoView.setOnCompletionListener(this);

		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle bundle) {
		super.onActivityCreated(bundle);
	}

	public void setVideoUri(Uri uri) {
		this.videoUri = uri;
	}

	/**
	 * A fragment tagged "ChildBrowserFragment" must be in the fragment manager, or the reload line
	 * throws NullPointerException.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		getFragmentManager().popBackStack();
		ChildBrowserFragment childBrowserFragment;
		childBrowserFragment = (ChildBrowserFragment) getFragmentManager()
				.findFragmentByTag("ChildBrowserFragment");
		childBrowserFragment.childWebView.reload();
	}

	/**
	 * Returning true marks the error as handled, so MediaPlayer does not also call onCompletion,
	 * and the pop and reload run once.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		getFragmentManager().popBackStack();
		ChildBrowserFragment childBrowserFragment;
		childBrowserFragment = (ChildBrowserFragment) getFragmentManager()
				.findFragmentByTag("ChildBrowserFragment");
		childBrowserFragment.childWebView.reload();

		return true;
	}
}
