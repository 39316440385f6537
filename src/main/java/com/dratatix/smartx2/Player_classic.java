/*
 * Plays one stream full screen, with a local clock drawn over it. onCreate reads the stream
 * address and sets up views and player state. It then builds and prepares an ExoPlayer through
 * initializePlayer, and starts a Handler loop that redraws the clock text every second. The back
 * key and onDestroy both release the player through releasePlayer, which nulls the player so that
 * a second call does nothing. onDestroy also stops the clock loop.
 */
package com.dratatix.smartx2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.video.VideoListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;

@SuppressWarnings("deprecation")
public class Player_classic extends Activity implements View.OnClickListener, com.google.android.exoplayer2.ui.a_2.c_2 {
	
	//Text
	String currentTime="";
	/**
	 * GMT offset label from getGmtOffsetLabel. It is fixed once in onCreate and passed to
	 * TimeZone.getTimeZone on every clock tick.
	 */
	String timeZoneId;
	SimpleDateFormat timeFormat;
	TextView timeText;
	/**
	 * Main-thread handler that drives the clock; clockRunnable reposts itself through it.
	 */
	Handler handler;
	Runnable clockRunnable;
	
	//Parameters
	String url;
	String progress;

	 private DefaultTrackSelector trackSelector;
	 private DefaultTrackSelector.Parameters trackSelectorParameters;
	  private PlayerView playerView;

	  private MediaSource mediaSource;
	  private DataSource.Factory dataSourceFactory;
	  private SimpleExoPlayer player;
	  private DefaultRenderersFactory renderersFactory;

	private void initializePlayer() {
	    // Without a URL ("CH" extra missing) there is nothing to play. A player is built only
	    // when none exists; otherwise the existing player and media source are reused and just
	    // prepared again.
	    if (url == null)
	      return;
	    boolean needNewPlayer = player == null;
	    
	    if (needNewPlayer) {
	      renderersFactory = new DefaultRenderersFactory(this);
	      renderersFactory.setExtensionRendererMode(1);
	      trackSelector = new DefaultTrackSelector(new AdaptiveTrackSelection.Factory());
	      trackSelector.setParameters(trackSelectorParameters);
	      
	      player = ExoPlayerFactory.newSimpleInstance(this, renderersFactory, trackSelector);
	      player.addVideoListener(new VideoListener() {});
	      player.setPlayWhenReady(true);
	      playerView.setPlayer(player);
	      // The media source is built only with a new player, from url through the
	      // ExtractorMediaSource factory, and is kept in mediaSource for the prepare call below.
	      mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(url));
	      
	      player.addAnalyticsListener(new AnalyticsListener() {});

	    }
	    // Both resetPosition and resetState are false. On a freshly built player this just starts
	    // loading, and the playWhenReady set above makes it play as soon as it is ready.
	    player.prepare(mediaSource, false, false);
	  }

	/**
	 * Nulls mediaSource and trackSelector along with the player, so the next initializePlayer call
	 * takes the needNewPlayer branch and rebuilds them.
	 */
	private void releasePlayer() {
	    if (player != null) {
	      player.release();
	      player = null;
	      mediaSource = null;
	      trackSelector = null;
	    }
	  }

	@Override
	  public void a(int visibility) {
	  }

	public String getGmtOffsetLabel(){

		  TimeZone tz = TimeZone.getDefault();

		  Calendar now = GregorianCalendar.getInstance(tz);

		  int offsetInMillis = tz.getOffset(now.getTimeInMillis());

		  // Java division and % keep the sign of a negative offset, so each part goes through
		  // Math.abs and the sign is added on the next line. Example: +5:30 is 19800000 ms, giving
		  // 19800000/3600000 = 5 and (19800000/60000) % 60 = 330 % 60 = 30, so "05:30". An offset
		  // of -3:30 gives -3 and -30, printed as "03:30".
		  String offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));

		  // A zero offset counts as positive, so UTC gives "GMT+00:00". This is the custom ID form
		  // that TimeZone.getTimeZone accepts.
		  offset = "GMT" + (offsetInMillis >= 0 ? "+" : "-") + offset;

		  return offset;

		}

	@Override
	public void onClick(View view) {
	}
	
	 @Override
	  protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // requestWindowFeature has to come before setContentView, or Android throws.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 setContentView(R.layout.player_classic);
		 timeText = findViewById(R.id.time_fullscreen_txt);
		 Intent i_get = getIntent();
		 // Every extra is read through getExtras(), so the launching intent must carry a Bundle;
		 // getExtras() returns null otherwise.
		 String ACTIVECODE = i_get.getExtras().getString("ACTIVECODE");
		 String UID = i_get.getExtras().getString("UID");
		 String SERIAL = i_get.getExtras().getString("SERIAL");
		 String MODEL = i_get.getExtras().getString("MODEL");
		 String PACKID = i_get.getExtras().getString("PACK_ID");
		 String MSG = i_get.getExtras().getString("MSG");
		 String ID = i_get.getExtras().getString("ID");
		 String NAME = i_get.getExtras().getString("NAME");
		 // url may be null here, in which case initializePlayer returns without creating a player.
		 url = i_get.getExtras().getString("CH");
		 String PARENT = i_get.getExtras().getString("PARENT");
		 String LOGO = i_get.getExtras().getString("LOGO");
		 String epg_current = i_get.getExtras().getString("EPG_CURRENT");
		 String epg_current_begin = i_get.getExtras().getString("EPG_CURRENT_BEGIN");
		 String epg_current_end = i_get.getExtras().getString("EPG_CURRENT_END");
		 // A missing "PROGRESS_CURRENT" extra is stored as "".
		 progress = (i_get.getExtras().getString("PROGRESS_CURRENT") != null) ? i_get.getExtras().getString("PROGRESS_CURRENT") : "";
		 String epg_next = i_get.getExtras().getString("EPG_NEXT");
		 String epg_next_begin = i_get.getExtras().getString("EPG_NEXT_BEGIN");
		 String epg_next_end = i_get.getExtras().getString("EPG_NEXT_END");
		 String epg_id = i_get.getExtras().getString("EPGID");
		 String vbbVar = i_get.getExtras().getString("VBB_VAR");
		 // Must exist before initializePlayer, which hands it to the media source factory.
		 dataSourceFactory = new DefaultDataSourceFactory(getBaseContext(), Util.getUserAgent(getBaseContext(), "exoplayer_video"), null);
		 
		 findViewById(R.id.root).setOnClickListener(this);
		 LinearLayout debugRootView = findViewById(R.id.controls_root);
		  playerView = findViewById(R.id.player_view);
		    playerView.setControllerVisibilityListener(this);
		
	    // Default parameters, built before initializePlayer applies them to the new track
	    // selector; playerView, set just above, is also needed by that call.
	    trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
			    initializePlayer();
	    
	  	timeZoneId = getGmtOffsetLabel();
	  	handler = new Handler();
	  	// refreshes the clock text every second
	  	clockRunnable = new Runnable() {
	        @Override
	        public void run() {
	            // The formatter is rebuilt on each tick with the zone from timeZoneId. "HH:mm" is
	            // 24-hour, so 9:05 in the evening shows as "21:05".
	            timeFormat = new SimpleDateFormat("HH:mm");
	            timeFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
	            currentTime = timeFormat.format(new Date());
	            timeText.setText(currentTime);
	            // Reposts itself until onDestroy removes it.
	            handler.postDelayed(this, 1000);
	        }
	    };

	    // Called directly once so the clock appears at once instead of after the first one-second
	    // delay.
	    clockRunnable.run();

	  }
	 
	 @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if(keyCode ==  KeyEvent.KEYCODE_BACK){
	    	 // Releasing here stops playback at once. The later onDestroy call to releasePlayer
	    	 // then finds player null and does nothing.
	    	 releasePlayer();
	    	Player_classic.this.finish();
	    	return false;
	    	
	    }
	    return super.onKeyDown(keyCode, event);
	  }

	 @Override
	  protected void onDestroy() {
	    // Without this, the runnable keeps reposting itself and updating timeText after the
	    // activity is gone.
	    handler.removeCallbacks(clockRunnable);
	    releasePlayer();
	    super.onDestroy();
	  }

}
