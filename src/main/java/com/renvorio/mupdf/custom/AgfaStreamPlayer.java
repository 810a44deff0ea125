/*
 * Plays the video at a path passed as an intent extra onto a SurfaceView, with tap-to-show
 * playback controls that fade away. onCreate wires the views and registers this activity as the
 * surface callback, so playVideo runs from surfaceCreated once a surface exists.
 * startVideoPlayback runs only after both onPrepared and onVideoSizeChanged have set their flags,
 * whichever comes second. onPrepared also starts a background thread that polls the position about
 * every 100 ms to move the seek bar. onPause and onDestroy release the player and reset the flags,
 * and the polling thread stops once it reads a null player.
 */
package com.renvorio.mupdf.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.artifex.mupdfdemo.R;

@SuppressLint("NewApi")
public class AgfaStreamPlayer extends Activity implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, 
MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
SurfaceHolder.Callback {

	private static final String TAG = "MediaPlayerDemo";
	private int mVideoWidth;
	private int mVideoHeight;
	private MediaPlayer mMediaPlayer;
	private SurfaceView mPreview;
	private SurfaceHolder holder;
	private String path;
	/**
	 * Reset by doCleanUp; onPrepared and onVideoSizeChanged each set one of these, and playback
	 * starts only when both are true.
	 */
	private boolean mIsVideoSizeKnown = false;
	private boolean mIsVideoReadyToBePlayed = false;
	
	/**
	 * Created in onPrepared and set to null by doCleanUp or by the polling thread as it exits; the
	 * thread reads it once per turn.
	 */
	Handler seekBarHandler;
	SeekBar seekBar;
	Button playButton;
	Button fullScreenButton;
	/**
	 * Starts false, so the first press of the fullscreen button expands the video.
	 */
	boolean isFullScreen = false;
	
	//the root layout whose onclick we're interested in
	RelativeLayout root;
	
	//the playback controls group
	LinearLayout playbackControls;

	/**
	 * Intent extra key for the video source read in onCreate.
	 */
	public static final String PATH = "PATH";

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		path = getIntent().getStringExtra( PATH );
		setContentView(R.layout.mediaplayer_2);

		//root group
		root = (RelativeLayout)this.findViewById(R.id.media_player_2_root);

		//the video surface
		mPreview = (SurfaceView) findViewById(R.id.surface);

		//the playback controls group
		playbackControls = (LinearLayout)findViewById(R.id.mediaplayer_2_playback_controls);

		//the play button
		playButton = (Button)findViewById(R.id.mediaplayer_2_playBtn);

		//the seekbar
		seekBar = (SeekBar)findViewById(R.id.media_player_2_seekBar);
		
		//the fullscreen button
		fullScreenButton = (Button)findViewById(R.id.media_player_2_fullscreen);
		
		root.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				int vis = playbackControls.getVisibility();
				// The default case covers INVISIBLE and GONE. Visible controls hide at once;
				// hidden ones are shown and scheduled to fade again.
				switch(vis){
				case View.VISIBLE:					
					playbackControls.setVisibility(View.INVISIBLE);
					break;
				default:
					playbackControls.setVisibility(View.VISIBLE);
					fadeOutPlaybackControls();
					break;
				}

			}
		});
		holder = mPreview.getHolder();
		// The player is built in surfaceCreated because setDisplay needs a holder whose surface
		// exists.
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

	}


	private void fadeOutPlaybackControls(){

		// Clearing the old animation restarts the timer, so each interaction postpones the hiding.
		playbackControls.setAnimation(null);
		playbackControls.setVisibility(View.VISIBLE);

		AlphaAnimation anim = new AlphaAnimation(1, 0);
		anim.setInterpolator(new AccelerateInterpolator());
		// The controls stay opaque for 5000 ms and then fade over 2000 ms, gone after about 7 s.
		anim.setStartOffset(5000);
		anim.setDuration(2000);

		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}
			public void onAnimationRepeat(Animation animation) {
			}
			public void onAnimationEnd(Animation animation) {

				// An alpha animation without fillAfter leaves the view opaque when it ends, so the
				// view is made invisible here to keep it hidden.
				playbackControls.setVisibility(View.INVISIBLE);
			}
		});

		playbackControls.setAnimation(anim);

	}

	private void playVideo() {
		// Resets the flags and the handler so that no state from an earlier surface can start
		// playback early.
		doCleanUp();
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.setDisplay(holder);
			mMediaPlayer.prepare();
			mMediaPlayer.setOnBufferingUpdateListener(this);
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnVideoSizeChangedListener(this);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		} catch (Exception e) {
			// Any failure here, including the blocking prepare, releases the player and leaves
			// mMediaPlayer null, so later play presses return early.
			Log.e(TAG, "error: " + e.getMessage(), e);
			releaseMediaPlayer();
			Toast.makeText(this, "The video cannot be played.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A public void method with one View argument, matching the signature that android:onClick
	 * handlers need.
	 */
	public void playBtnHandler(View v){
		Log.v(TAG,"AgfaStreamPlayer play");
		playOrPause();
	}
	
	public void fullScreenBtnHandler(View v){
		Log.v(TAG,"AgfaStreamPlayer fullScreenBtnHandler");
		adjustScreenSize();
	}


	/**
	 * Each press restarts the fade and flips the button label to match the new player state.
	 */
	private void playOrPause() {

		fadeOutPlaybackControls();

		// null after onPause or if playVideo failed
		if (mMediaPlayer == null) {
			return;
		}
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			playButton.setText("Play");
		}
		else {
			mMediaPlayer.start();
			playButton.setText("Pause");
		}

	}
	/**
	 * Switches both the surface and the controls' width between MATCH_PARENT and WRAP_CONTENT; the
	 * button label shows the next action.
	 */
	private void adjustScreenSize(){
		
		fadeOutPlaybackControls();
		isFullScreen = !isFullScreen;

		// The casts need the surface and the controls to sit directly inside a RelativeLayout.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mPreview.getLayoutParams();
		RelativeLayout.LayoutParams layoutParamsPlaybackControls = (RelativeLayout.LayoutParams) playbackControls.getLayoutParams();

		if(isFullScreen){
			layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
			
			layoutParamsPlaybackControls.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			
			fullScreenButton.setText("CL");
		}
		else{
			layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			
			layoutParamsPlaybackControls.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			
			fullScreenButton.setText("EX");
		}
		// Setting the params again requests a new layout; changing the fields alone does not
		// trigger one.
		mPreview.setLayoutParams(layoutParams);
		playbackControls.setLayoutParams(layoutParamsPlaybackControls);
	}

	///////////////////////////////////////////////////////////////////
	//////////////////////MediaPlayer Callbacks////////////////////////
	///////////////////////////////////////////////////////////////////

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		Log.d(TAG, "AgfaStreamPlayer onBufferingUpdate percent:" + percent);

	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		Log.d(TAG, "AgfaStreamPlayer onCompletion called");
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		Log.v(TAG, "AgfaStreamPlayer onVideoSizeChanged called");
		// A zero size leaves mIsVideoSizeKnown false, so playback waits for a later valid call.
		if (width == 0 || height == 0) {
			Log.e(TAG, "invalid video width(" + width + ") or height(" + height + ")");
			return;
		}
		
		//set width to proper value
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) playbackControls.getLayoutParams();
		// The width is set in raw pixels of the video, e.g. a 640-pixel-wide video gives
		// 640-pixel-wide controls.
		layoutParams.width = width;
		playbackControls.setLayoutParams(layoutParams);
		
		
		mIsVideoSizeKnown = true;
		mVideoWidth = width;
		mVideoHeight = height;
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
	}

	@Override
	public void onPrepared(MediaPlayer mediaplayer) {
		Log.d(TAG, "AgfaStreamPlayer onPrepared called");
		mIsVideoReadyToBePlayed = true;
		if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
			startVideoPlayback();
		}
		// Both the seek bar's max and its progress are in milliseconds.
		seekBar.setMax(mMediaPlayer.getDuration());
		// The Handler binds to the looper of the thread running this callback.
		seekBarHandler = new Handler();
		new Thread(new Runnable() {
			public void run() {
				try{
					// Polls about every 100 ms until the end is reached or the player is released.
					// A call on a released player throws IllegalStateException, which ends the
					// loop.
					// Read once a turn: the UI thread may release and null them meanwhile
					MediaPlayer player;
					Handler handler;
					while(null != (player = mMediaPlayer) && player.getCurrentPosition() < player.getDuration()){
						seekBar.setProgress(player.getCurrentPosition());
						Message m = new Message();
						int cp = player.getCurrentPosition();
						// Position in whole seconds, e.g. 12345 ms becomes 12.
						m.obj = cp/1000;
						if (null != (handler = seekBarHandler)) {
							handler.sendMessage(m);
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				catch(IllegalStateException e){
				}
				// Clearing the handler after the loop ends stops further messages from this
				// thread.
				seekBarHandler = null;
			}
		}).start();
		
		//handle seekBar
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// The player seeks only when the thumb is released, not on every change; an
			// IllegalStateException from a released player is ignored.
			public void onStopTrackingTouch(SeekBar seekBar) {

				fadeOutPlaybackControls();
				
				int progress = seekBar.getProgress();
				try{
					mMediaPlayer.seekTo(progress);
				}
				catch(IllegalStateException e){}
			}
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}

		});

	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
		Log.d(TAG, "AgfaStreamPlayer surfaceChanged called");

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Log.d(TAG, "AgfaStreamPlayer surfaceDestroyed called");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "AgfaStreamPlayer surfaceCreated called");
		// Runs again whenever a new surface is created, for instance after onPause has released
		// the player.
		playVideo();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The player is released before the flags are reset; its null reference is what ends the
		// polling loop.
		releaseMediaPlayer();
		doCleanUp();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseMediaPlayer();
		doCleanUp();
	}

	private void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			// The reference is set to null so that playOrPause and the polling thread see that no
			// player exists.
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private void doCleanUp() {
		seekBarHandler = null;
		mVideoWidth = 0;
		mVideoHeight = 0;
		mIsVideoReadyToBePlayed = false;
		mIsVideoSizeKnown = false;
	}

	private void startVideoPlayback() {
		Log.v(TAG, "AgfaStreamPlayer startVideoPlayback");
		// Sizes the surface buffer to the video's pixel size reported by onVideoSizeChanged.
		holder.setFixedSize(mVideoWidth, mVideoHeight);
		mMediaPlayer.start();

		playButton.setText("Pause");
	}


}
