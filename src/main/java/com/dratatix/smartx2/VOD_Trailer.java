/*
 * Plays one trailer full screen with ExoPlayer. onCreate reads the NAME and TRAILER extras, builds
 * the data source factory and track parameters, wires the PlayerView, then calls preparePlayer
 * with the trailer URL. PlayerEventListener shows or hides the buffering overlay from the playback
 * state and closes the activity when playback ends. Center or enter shows the movie name for five
 * seconds, and two back presses within three seconds release the player and leave; onDestroy also
 * releases it.
 */
package com.dratatix.smartx2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import g3.j0_2;
import com.google.android.exoplayer2.ExoPlayerFactory;
import g3.x_2;
import g3.z_2;
import com.google.android.exoplayer2.ExoPlaybackException;

import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

public class VOD_Trailer extends Activity implements View.OnClickListener, PlayerControlView.VisibilityListener{
	
	private PlayerView playerView;
	private SimpleExoPlayer player;
	private DataSource.Factory dataSourceFactory;
	private MediaSource mediaSource;
	private DefaultTrackSelector trackSelector;
	private DefaultTrackSelector.Parameters trackSelectionParams;
	RelativeLayout movieNameLayout;
	TextView movieNameView;
	private LinearLayout controlsLayout;
	String movieName, trailer;
	RelativeLayout bufferingLayout;

	// BackPressed
	boolean backPressedOnce = false;
	
	/**
	 * Only onPlayerStateChanged changes the screen. The other callbacks either pass their
	 * arguments on to z_2 together with this listener or have no visible effect.
	 */
	private class PlayerEventListener implements Player.EventListener {

		@Override
		public void B(boolean isLoading) {
			z_2.f(this, isLoading);
		}

		@Override
		public void onPlayerError(ExoPlaybackException error) {
		}

		@Override
		public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
			z_2.h(this, trackGroups, trackSelections);
		}

		@Override
		public void c(int repeatMode) {
			z_2.d(this, repeatMode);
		}

		@Override
		public void d(x_2 error) {
			z_2.b(this, error);
		}

		@Override
		public void n() {
			z_2.e(this);
		}

		@Override
		public void o(j0_2 timeline, Object manifest, int reason) {
			z_2.g(this, timeline, manifest, reason);
		}

		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			
			// STATE_ENDED closes the trailer without any key press. Buffering shows the overlay
			// and ready hides it, while idle leaves it as it was.
			if(playbackState==Player.STATE_ENDED){
				finish();
			}
			if(playbackState==Player.STATE_BUFFERING)
				bufferingLayout.setVisibility(View.VISIBLE);
			if(playbackState==Player.STATE_READY)
				bufferingLayout.setVisibility(View.GONE);
		}

		@Override
		public void onPositionDiscontinuity(int reason) {
			player.getPlaybackError();
		}

		@Override
		public void f(boolean isPlaying) {
			z_2.a(this, isPlaying);
		}
	}

	private void preparePlayer(String url) {
		// Without a URL there is nothing to play. The player is built only when none exists.
		// Later calls reuse the existing player and media source and pass them to prepare again.
		if(url == null)
			return;
		if(player == null) {
			AdaptiveTrackSelection.Factory trackSelectionFactory= new AdaptiveTrackSelection.Factory();
			DefaultRenderersFactory factory = new DefaultRenderersFactory(this, null);
			trackSelector = new DefaultTrackSelector(trackSelectionFactory);
			// trackSelectionParams must already be built, which onCreate does before calling
			// preparePlayer.
			trackSelector.setParameters(trackSelectionParams);
			player = ExoPlayerFactory.newSimpleInstance(this, factory,trackSelector);
			player.addListener(new PlayerEventListener());
			// Playback starts by itself as soon as enough media is buffered.
			player.setPlayWhenReady(true);
			player.addAnalyticsListener(new o4.j_2(trackSelector));
			playerView.setPlayer(player);
			
			mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
		}
		// The two false flags keep the current position and state instead of resetting them.
		player.prepare(mediaSource,false,false);
	}

	/**
	 * Clearing the references lets a later preparePlayer build a fresh player. A second call finds
	 * player null and does nothing.
	 */
	private void releasePlayer() {
		if(player != null) {
			player.release();
			player = null;
			mediaSource = null;
			trackSelector = null;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Immersive sticky full screen: the system bars are hidden, the layout is drawn behind
		// them, and a swipe brings them back only for a moment.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.vod_player_trailer);
		movieNameView = (TextView) findViewById(R.id.movie_name);
		movieNameLayout = (RelativeLayout) findViewById(R.id.vod_layout_movie_name);
		bufferingLayout = (RelativeLayout) findViewById(R.id.relative_layout_buffering_vod);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar_error_vod);
		final TextView txt = (TextView) findViewById(R.id.progressBar_error_message_vod);

		Intent intent = getIntent();
		intent.getExtras().getString("ID");
		movieName = intent.getExtras().getString("NAME");
		intent.getExtras().getString("PARENT");
		intent.getExtras().getString("CH");
		intent.getExtras().getString("GENRE");
		intent.getExtras().getString("DESC");
		intent.getExtras().getString("ACTORS");
		intent.getExtras().getString("DATE");
		intent.getExtras().getString("DATEA");
		intent.getExtras().getString("LOGO");
		intent.getExtras().getString("THUMB");
		trailer = intent.getExtras().getString("TRAILER");
		intent.getExtras().getString("RATE");
		intent.getExtras().getString("LANG");
		// dataSourceFactory must exist before preparePlayer runs, because the media source is
		// created from it.
		dataSourceFactory = new DefaultDataSourceFactory(getBaseContext(), Util.getUserAgent(getBaseContext(), "exoplayer_video"), null);

		// setup the view object from the layout
		findViewById(R.id.root).setOnClickListener(this);
		controlsLayout = (LinearLayout) findViewById(R.id.controls_root);
		playerView = (PlayerView) findViewById(R.id.player_view);
		playerView.setControllerVisibilityListener(this);
		trackSelectionParams = new DefaultTrackSelector.ParametersBuilder().build();
		movieNameView.setText(movieName);
		
		preparePlayer(trailer);
	}

	@Override
	public void onVisibilityChange(int visibility) {
		// Mirrors the PlayerView controller's visibility onto the custom controls layout.
		controlsLayout.setVisibility(visibility);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// DPAD center
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
			movieNameLayout.setVisibility(View.VISIBLE);
			movieNameLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					movieNameLayout.setVisibility(View.GONE);
				}
			}, 5000);
			playerView.F();
			return true;
		}
		// OnBackPressed
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first press only warns and opens a 3000 ms window, reset through a runnable
			// posted on movieNameLayout. A second press inside that window releases the player and
			// finishes the activity.
			if (!backPressedOnce) {
				Toast.makeText(getBaseContext(), getResources().getString(R.string.press_back_again_to_return), Toast.LENGTH_LONG).show();
				backPressedOnce = true;
				movieNameLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						backPressedOnce = false;
					}
				}, 3 * 1000);
			} else {
				releasePlayer();
				finish();
			}
		}
		// Every key except center and enter, back included, is reported as not handled.
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releasing here, before super, frees the player even when the activity ends some way
		// other than the double back press.
		releasePlayer();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
