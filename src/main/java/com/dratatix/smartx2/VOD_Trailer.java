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

import g3.a0_2;
import g3.h_2;
import g3.i0_2;
import g3.j0_2;
import g3.j_2;
import g3.x_2;
import g3.z_2;

import k4.g_2;

import n4.i_2;
import n4.p_2;

import z3.h0_2;
import z3.n_2;
import z3.q_2;

/**
 * Full-screen trailer player. It closes when playback reaches its end state or after two Back
 * presses.
 */
public class VOD_Trailer extends Activity implements View.OnClickListener, PlayerControlView.VisibilityListener{
	
	private PlayerView playerView;
	private i0_2 player;
	private i_2.a_2 mediaSourceFactory;
	private q_2 mediaSource;
	private k4.c_2 trackSelector;
	private k4.c_2.d_2 trackSelectionParams;
	RelativeLayout movieNameLayout;
	TextView movieNameView;
	private LinearLayout controlsLayout;
	String movieName, trailer;
	RelativeLayout bufferingLayout;

	// BackPressed
	boolean backPressedOnce = false;
	
	private class PlayerEventListener implements a0_2.a_2 {

		@Override
		public void B(boolean isLoading) {
			z_2.f(this, isLoading);
		}

		@Override
		public void L(g3.i_2 error) {
		}

		@Override
		public void K(h0_2 trackGroups, g_2 trackSelections) {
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
		public void e(boolean playWhenReady, int playbackState) {
			
			// The state value 4 ends the activity, 2 shows the buffering overlay and 3 hides it.
			if(playbackState==4){
				finish();
			}
			if(playbackState==2)
				bufferingLayout.setVisibility(View.VISIBLE);
			if(playbackState==3)
				bufferingLayout.setVisibility(View.GONE);
		}

		@Override
		public void g(int oldPosition) {
			player.s();
		}

		@Override
		public void f(boolean isPlaying) {
			z_2.a(this, isPlaying);
		}
	}

	private void preparePlayer(String url) {
		// Without a URL there is nothing to play. The player is built only when none exists.
		// Later calls reuse the existing player and media source and pass them to v0 again.
		if(url == null)
			return;
		if(player == null) {
			k4.a_2.a_3 trackSelectionFactory= new k4.a_2.a_3();
			h_2 factory = new h_2(this, null);
			trackSelector = new k4.c_2(trackSelectionFactory);
			trackSelector.K(trackSelectionParams);
			player = j_2.c(this, factory,trackSelector);
			player.w(new PlayerEventListener());
			player.e(true);
			player.q0(new o4.j_2(trackSelector));
			playerView.setPlayer(player);
			
			mediaSource = new n_2.d_2(mediaSourceFactory).a(Uri.parse(url));
		}
		player.v0(mediaSource,false,false);
	}

	/**
	 * Clearing these fields lets a later preparePlayer call build a fresh player.
	 */
	private void releasePlayer() {
		if(player != null) {
			player.w0();
			player = null;
			mediaSource = null;
			trackSelector = null;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		// mediaSourceFactory must exist before preparePlayer runs, because the media source is
		// created from it.
		mediaSourceFactory = new p_2(getBaseContext(), o4.i0_2.I(getBaseContext(), "exoplayer_video"), null);

		// setup the view object from the layout
		findViewById(R.id.root).setOnClickListener(this);
		controlsLayout = (LinearLayout) findViewById(R.id.controls_root);
		playerView = (PlayerView) findViewById(R.id.player_view);
		playerView.setControllerVisibilityListener(this);
		// trackSelectionParams must be set before preparePlayer, which applies it to the new track
		// selector.
		trackSelectionParams = new k4.c_2.e_2().a();
		movieNameView.setText(movieName);
		
		preparePlayer(trailer);
	}

	@Override
	public void onVisibilityChange(int visibility) {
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
			// Pressing center or Enter shows the movie name for 5000 ms.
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
			// The first Back press only warns. A second press within 3 seconds releases the player
			// and finishes. Otherwise the flag resets and the next press warns again.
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
		// Returning false here includes Back and any unhandled key, so the default handling still
		// runs.
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		releasePlayer();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
