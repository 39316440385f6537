/*
 * Plays the episodes of a series full screen with ExoPlayer, driven by remote keys. onCreate reads
 * pack and episode details from the launching intent, turns each entry of the stored "episodes"
 * JSON into a Channel whose URL carries an encrypted episode id and activation code, sorts them by
 * id, then calls startPlayback. startPlayback builds one player over every episode and starts at
 * the SELECTED_ID position. A saved record for the ID extra pauses playback behind a resume/start
 * prompt, and onResume seeks to resumePosition. Progress goes to IptvDatabaseHelper on episode
 * changes and seeks, and full history on a confirmed double back press before the activity
 * finishes.
 */
package com.dratatix.smartx2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.ExoPlaybackException;

import com.google.android.exoplayer2.analytics.AnalyticsListener;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.dratatix.smartx2.R;
import com.dratatix.smartx2.util.Global;

import models.Channel;

import com.google.android.exoplayer2.decoder.DecoderCounters;

import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import app.db.IptvDatabaseHelper;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;

import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;

import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

/**
 * Activity that is also the click listener for the root view and for the track buttons, and the
 * controller visibility listener of playerView. The track button row in controlsRoot is kept in
 * step with the player's controller.
 */
public class PlayerSerie extends Activity implements View.OnClickListener, PlayerControlView.VisibilityListener {

	/**
	 * Opened in onCreate from the "MyPrefsNew" file; MOVIE_NAME and MOVIE_TEMPS are read from it
	 * but not used further.
	 */
	SharedPreferences prefs;
	Global app;
	/**
	 * Holds watched positions and history; startPlayback queries it for a saved position, and
	 * saveProgress and saveHistory write to it.
	 */
	IptvDatabaseHelper database;
	

	RelativeLayout infoLayout;
	RelativeLayout movieNameLayout;
	RelativeLayout bufferingLayout;
	RelativeLayout resumeLayout;
	
	Button resumeButton;
	Button startButton;

	TextView movieNameView;

	/**
	 * Position in milliseconds within the current window. It comes from the database when a record
	 * exists, otherwise it stays 0, and onPause overwrites it. onResume always seeks to it, so
	 * after onCreate this seek puts playback at the saved point.
	 */
	long resumePosition;

	private PlayerView playerView;
	private LinearLayout controlsRoot;

	private DataSource.Factory dataSourceFactory;
	private MediaSource mediaSource;
	private SimpleExoPlayer player;
	private DefaultTrackSelector trackSelector;
	private DefaultTrackSelector.Parameters trackParameters;
	/**
	 * Last track groups seen by onTracksChanged, compared by reference; startPlayback resets it to
	 * null so the first report after building a player counts as new.
	 */
	private TrackGroupArray lastTrackGroups;

	/**
	 * Episode list in ascending numeric id order after onCreate sorts it. Index i here is also
	 * window index i in the player, which every episodes.get(player.getCurrentWindowIndex()) call
	 * relies on.
	 */
	ArrayList<Channel> episodes;

	String contentId;
	String trailerUrl;
	String rate;
	
	/**
	 * Episode index as a string, parsed with Integer.parseInt in startPlayback, so it must be a
	 * valid index into the sorted episodes list.
	 */
	String selectedId;
	String activeCode;
	
	/**
	 * The top pack fields and the pack fields below are both written by saveHistory as watched
	 * series, top pack second.
	 */
	String topPackId;
	String topPackName;
	String topPackLogo;
	String topPackParent;
	String topPackType;
	String topPackMain;
	String topPackAffich;
	String topPackRate;
	String topPackDescription;
	String topPackActors;
	String topPackThumbValue;
	
	String packId;
	String packName;
	String packLogo;
	String packThumb;
	String packParent;
	String packType;
	String packMain;
	String packAffich;
	String packRate;
	String packDescription;
	String packActors;
	
	/**
	 * Static, so these values are shared by every instance of this activity; each onCreate
	 * overwrites them with the SH, SK, SI and IP extras.
	 */
	static String serverHost;
	static String secretKey;
	static String serverId;
	static String ipAddress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, which is why the title and
		// fullscreen flags come first.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.vod_player);
		
		app=(Global) this.getApplicationContext();
		
		// The launching intent must carry extras, since every getExtras() call below dereferences
		// the bundle directly; absent keys just give null strings.
		infoLayout=(RelativeLayout) this.findViewById(R.id.vod_layout_info);
	
		database = new IptvDatabaseHelper(this);
		prefs = this.getSharedPreferences("MyPrefsNew", Context.MODE_PRIVATE);
		String m_name = prefs.getString("MOVIE_NAME", null);
		String m_temps=prefs.getString("MOVIE_TEMPS", null);
		
		movieNameView=(TextView) this.findViewById(R.id.movie_name);
		
		movieNameLayout=(RelativeLayout) this.findViewById(R.id.vod_layout_movie_name);
		bufferingLayout=(RelativeLayout) this.findViewById(R.id.relative_layout_buffering_vod);
		ProgressBar progressBar_error=(ProgressBar)this.findViewById(R.id.progressBar_error_vod);
		TextView message_error=(TextView)this.findViewById(R.id.progressBar_error_message_vod);

		resumeLayout=(RelativeLayout) this.findViewById(R.id.vod_layout_btn_reprendre);
		resumeButton=(Button)this.findViewById(R.id.vod_button_reseme);
		startButton=(Button)this.findViewById(R.id.vod_button_start);
		

		Intent intent=this.getIntent();
		
		topPackId=intent.getExtras().getString("GLOBAL_PACK_ID_TOP");
		topPackName=intent.getExtras().getString("GLOBAL_PACK_NAME_TOP");
		topPackLogo=intent.getExtras().getString("GLOBAL_PACK_LOGO_TOP");
		topPackParent=intent.getExtras().getString("GLOBAL_PACK_PARENT_TOP");
		topPackType=intent.getExtras().getString("GLOBAL_PACK_TYPE_TOP");
		topPackMain=intent.getExtras().getString("GLOBAL_PACK_MAIN_TOP");
		topPackAffich=intent.getExtras().getString("GLOBAL_PACK_AFFICH_TOP");
		topPackRate=intent.getExtras().getString("GLOBAL_PACK_RATE_TOP");
		topPackDescription=intent.getExtras().getString("GLOBAL_PACK_DESCRIPTION_TOP");
		topPackActors=intent.getExtras().getString("GLOBAL_PACK_ACTORS_TOP");
		topPackThumbValue=intent.getExtras().getString("GLOBAL_PACK_THUMB_TOP");
		
		packId=intent.getExtras().getString("GLOBAL_PACK_ID");
		packName=intent.getExtras().getString("GLOBAL_PACK_NAME");
		packLogo=intent.getExtras().getString("GLOBAL_PACK_LOGO");
		packParent=intent.getExtras().getString("GLOBAL_PACK_PARENT");
		packType=intent.getExtras().getString("GLOBAL_PACK_TYPE");
		packMain=intent.getExtras().getString("GLOBAL_PACK_MAIN");
		packAffich=intent.getExtras().getString("GLOBAL_PACK_AFFICH");
		packRate=intent.getExtras().getString("GLOBAL_PACK_RATE");
		packDescription=intent.getExtras().getString("GLOBAL_PACK_DESCRIPTION");
		packActors=intent.getExtras().getString("GLOBAL_PACK_ACTORS");
		packThumb=intent.getExtras().getString("GLOBAL_PACK_THUMB");
		
		contentId=intent.getExtras().getString("ID");
		String handle=intent.getExtras().getString("NAME");
		String m_parent=intent.getExtras().getString("PARENT");
		String m_ch=intent.getExtras().getString("CH");
		String m_genre=intent.getExtras().getString("GENRE");
		String m_desc=intent.getExtras().getString("DESC");
		String m_actors=intent.getExtras().getString("ACTORS");
		String m_datF=intent.getExtras().getString("DATE");
		String m_datA=intent.getExtras().getString("DATEA");
		String m_logo=intent.getExtras().getString("LOGO");
		String m_thumb=intent.getExtras().getString("THUMB");
		trailerUrl=intent.getExtras().getString("TRAILER");
		rate=intent.getExtras().getString("RATE");
		String m_lang=intent.getExtras().getString("LANG");
		selectedId=intent.getExtras().getString("SELECTED_ID");
		activeCode=intent.getExtras().getString("ACTIVECODE");
		serverHost=intent.getExtras().getString("SH");
		secretKey=intent.getExtras().getString("SK");
		serverId=intent.getExtras().getString("SI");
		ipAddress= intent.getExtras().getString("IP");

		// Root clicks also reach onClick, which ignores them because the root is not a child of
		// controlsRoot.
		findViewById(R.id.root).setOnClickListener(this);
		controlsRoot = (LinearLayout) findViewById(R.id.controls_root);
		playerView = (PlayerView) findViewById(R.id.player_view);
		playerView.setControllerVisibilityListener(this);
		
		// Default selection parameters, applied to each new trackSelector in startPlayback.
		trackParameters = new DefaultTrackSelector.ParametersBuilder().build();
		episodes=new ArrayList<Channel>();
		

		JSONObject serverData;
		JSONArray dataObj;
		try {
			// An episode missing a field other than its id gets "" there and is still listed, as
			// in the episode list of the browser, whose positions SELECTED_ID holds.
			serverData = new JSONObject(app.readJsonFile("episodes"));
			dataObj=serverData.getJSONArray("data");

			 for (int i = 0; i < dataObj.length(); i++) {
				 JSONObject episodeDetail = dataObj.getJSONObject(i);

				// Both values are the hex text of app.sha256Bytes, cut to its first 32 and first
				// 16 characters and lowercased; they depend only on secretKey and serverId, so
				// each pass gets the same pair.
				String secretKeyMD5 = app.toHexString(app.sha256Bytes(secretKey)).substring(0, 32).toLowerCase();
				String serverIdMD5 = app.toHexString(app.sha256Bytes(serverId)).substring(0, 16).toLowerCase();


				String streamURL = null;

				  try {
					  // The text encrypted is the episode id, "*", then activeCode; the Base64
					  // result is appended directly to serverHost. If the encoding throws,
					  // streamURL stays null and the channel keeps a null URL.
					  streamURL=serverHost+app.base64EncodeUtf8(Global.aesEncrypt(""+episodeDetail.getString("id")+"*"+activeCode, secretKeyMD5,serverIdMD5));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}		



				  Channel channel=new Channel();
				  
				  // getString throws when "id" is missing, which ends the loop through the catch
				  // below; the other fields use optString.
				  channel.setId( episodeDetail.getString("id"));
				  channel.setName(episodeDetail.optString("ep_num")+"- "+episodeDetail.optString("ep_name"));
				  channel.setParent(episodeDetail.optString("parent"));
				  channel.setUrl(streamURL);
				  channel.setLang(episodeDetail.optString("lang"));
				  channel.setGenre(episodeDetail.optString("genre"));
				  channel.setDesc(episodeDetail.optString("desc"));
				  channel.setActors(episodeDetail.optString("actors"));
				  channel.setDate(episodeDetail.optString("date"));
				  channel.setDatea(episodeDetail.optString("datea"));
				  channel.setLogo(episodeDetail.optString("logo"));
				  channel.setThumb(episodeDetail.optString("thumb"));
				  
				  episodes.add(channel);
				
			}

		} catch (JSONException e) {
			// The error only ends parsing: episodes added before the failure stay in the list and
			// playback still starts with them.
			String err=e.getLocalizedMessage();
		}
		
    	
    	// Episodes are ordered by their numeric id, so a non-numeric id throws here. The media
    	// sources, SELECTED_ID and every episodes.get(player.getCurrentWindowIndex()) lookup rely on this sorted
    	// order, so the sort must run before playback starts.
    	Collections.sort(episodes,new Comparator<Channel>() {
            public int compare(Channel v1, Channel v2) {
                // Ids compare as integers, so "9" sorts before "10", where string order would put
                // "10" first.
                return Integer.valueOf(v1.getId()).compareTo(Integer.valueOf(v2.getId()));
            }
        });
		
		// Must run after the sort, since startPlayback builds one media source per episode in list
		// order.
		startPlayback(contentId);
	
	    // Plays from the current position, which onResume has already moved to resumePosition, and
	    // gives the controller back.
	    resumeButton.setOnClickListener(new View.OnClickListener(){
	           @Override
	           public void onClick(View v) {
	        	   player.setPlayWhenReady(true);
	        	   resumeLayout.setVisibility(View.GONE);
	        	   playerView.setUseController(true);
	        	   hideControls();
	        	 
	           }
	        });
	    
	    // Starts the episode over by seeking to 0 in the current window before playing.
	    startButton.setOnClickListener(new View.OnClickListener(){
	           @Override
	           public void onClick(View v) { 
	        	   player.seekTo(0);
	        	   player.setPlayWhenReady(true);
	        	   resumeLayout.setVisibility(View.GONE);
	        	   playerView.setUseController(true);
	        	   hideControls();
	        	
	           }
	        });	
	}
	
	private void hideControls() {
		controlsRoot.setVisibility(View.GONE);
	}

	/**
	 * Builds the player only when none exists. The seek to the selected episode and the prepare at
	 * the end run on every call, reusing the existing player and mediaSource.
	 */
	private void startPlayback(String stream) {
		
		if (player == null) {
			
			// The account text joins activeCode, ipAddress and the stream argument with "*"; its
			// CRC from Global.crc32Hex, in hex, follows the random prefix in the name passed to
			// Util.getUserAgent.
			String accountInfo=activeCode+"*"+ipAddress+"*"+stream;
			
			
			// A random number from app.randomInRange(10000, 99999) is prefixed to the encoded
			// request. For example, 48213 followed by the encoded text.
			String randomNumber=""+app.randomInRange(10000, 99999);
			String applicationName=randomNumber+Global.crc32Hex(accountInfo.getBytes(StandardCharsets.UTF_8));
			
			String userAgent=Util.getUserAgent(getBaseContext(),applicationName);
			
			// Connect and read timeouts of 8000 ms each, no transfer listener, and redirects
			// between http and https allowed.
			DefaultHttpDataSourceFactory httpFactory = new DefaultHttpDataSourceFactory(
				userAgent, null, 8000, 8000, true
			);

			// Produces DataSource instances through which media data is loaded.
			dataSourceFactory = new DefaultDataSourceFactory(
				getBaseContext(), null, httpFactory
			);
					
			// Adaptive selection lets the track selector switch between track variants while
			// playing.
			AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();

			DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
					
			trackSelector = new DefaultTrackSelector(trackSelectionFactory);

			// Buffering in ms: at least 61440 (1024 * 60) and at most 92160 (61440 + 2048 * 15)
			// buffered, and 1024 needed to start and to restart after a rebuffer.
			DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
				.setBufferDurationsMs(1024 * 60, (1024 * 60) + (2048 * 15), 1024, 1024)
				.createDefaultLoadControl();

			trackSelector.setParameters(trackParameters);
			lastTrackGroups = null;
					
			player = ExoPlayerFactory.newSimpleInstance(this,renderersFactory,trackSelector,loadControl);
					
			player.addVideoListener(new VideoListener() {
				@Override
				public void onSurfaceSizeChanged(int width, int height) {
				}

				@Override
				public void onVideoSizeChanged(int width, int height, int rotation, float ratio) {
				}

				@Override
				public void onRenderedFirstFrame() {
				}
			});
			player.addListener(new PlayerEventListener());	
					
			
		// A saved record for contentId holds playback paused, shows the resume/start prompt and
		// turns off the controller until a prompt button is pressed. resumePosition ends as column
		// 2 of the last row the cursor returns.
		if(database.getMovieWatchedCount(contentId)!=0){
			Cursor cursor_watched = database.getMovieWatched(contentId);
			while (cursor_watched.moveToNext()) {
				resumePosition=Long.parseLong(cursor_watched.getString(2));
			}   	
			cursor_watched.close();
				player.setPlayWhenReady(false);
				resumeLayout.setVisibility(View.VISIBLE);
				playerView.setUseController(false);	  

		}else player.setPlayWhenReady(true);	
		
		
			
			// EventLogger writes player and track events to the log, using trackSelector to
			// describe the selected tracks.
			player.addAnalyticsListener(new EventLogger(trackSelector));
		
			playerView.setPlayer(player);
			
				
					
			// One extractor source per episode, so window index i of the player is
			// episodes.get(i).
			MediaSource[] mediaSources = new MediaSource[episodes.size()];

		 	for(int i=0; i < episodes.size(); i++) {		 		
		 		mediaSources[i] = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(episodes.get(i).getUrl()));
	        }

		 	// A single episode is played as its own source; any other count, zero included, goes
		 	// through a ConcatenatingMediaSource.
		 	mediaSource = mediaSources.length == 1 ? mediaSources[0] : new ConcatenatingMediaSource(mediaSources); 
		 
			player.addAnalyticsListener(new AnalyticsListener(){

				@Override
				public void onPlayerError(EventTime eventTime, ExoPlaybackException error) {
					
				}

				@Override
				public void onMediaPeriodCreated(EventTime eventTime) {
					
				}

				@Override
				public void onDecoderInputFormatChanged(EventTime eventTime, int trackType, Format format) {
					
				}

				@Override
				public void onLoadError(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData, IOException error,
						boolean wasCanceled) {
					
				}

				@Override
				public void onPositionDiscontinuity(EventTime eventTime, int reason) {
					
				}

				@Override
				public void onDrmKeysRemoved(EventTime eventTime) {
					
				}

				@Override
				public void onAudioUnderrun(EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
					
				}

				@Override
				public void onLoadingChanged(EventTime eventTime, boolean isLoading) {
					
				}

				@Override
				public void onRepeatModeChanged(EventTime eventTime, int repeatMode) {
					
				}

				@Override
				public void onBandwidthEstimate(EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate) {
					
				}

				@Override
				public void onLoadCompleted(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
					
				}

				@Override
				public void onDrmKeysRestored(EventTime eventTime) {
					
				}

				@Override
				public void onDroppedVideoFrames(EventTime eventTime, int droppedFrames, long elapsedMs) {
					
				}

				@Override
				public void onPlaybackParametersChanged(EventTime eventTime, PlaybackParameters playbackParameters) {
					
				}

				@Override
				public void onSurfaceSizeChanged(EventTime eventTime, int width, int height) {
					
				}

				@Override
				public void onDrmSessionManagerError(EventTime eventTime, Exception error) {
					
				}

				@Override
				public void onTracksChanged(EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray currentSelection) {
				 
					
				}

				@Override
				public void onShuffleModeChanged(EventTime eventTime, boolean shuffleModeEnabled) {
					
				}

				@Override
				public void onLoadStarted(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
					
				}

				@Override
				public void onDrmSessionReleased(EventTime eventTime) {
					
				}

				@Override
				public void onAudioSessionId(EventTime eventTime, int audioSessionId) {
					
				}

				@Override
				public void onSeekStarted(EventTime eventTime) {
					
				}

				@Override
				public void onTimelineChanged(EventTime eventTime, int reason) {
					
				}

				@Override
				public void onDecoderEnabled(EventTime eventTime, int trackType, DecoderCounters counters) {
					
				}

				@Override
				public void onDecoderInitialized(EventTime eventTime, int trackType, String decoderName, long initializationDurationMs) {
					
				}

				@Override
				public void onMediaPeriodReleased(EventTime eventTime) {
					
				}

				@Override
				public void onDrmKeysLoaded(EventTime eventTime) {
					
				}

				@Override
				public void onMetadata(EventTime eventTime, Metadata metadata) {
					
				}

				@Override
				public void onVideoSizeChanged(EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
					
				}

				@Override
				public void onLoadCanceled(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
					
				}

				@Override
				public void onReadingStarted(EventTime eventTime) {
					
				}

				@Override
				public void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int playbackState) {
					
				}

				@Override
				public void onSeekProcessed(EventTime eventTime) {
					
				}

				@Override
				public void onDecoderDisabled(EventTime eventTime, int trackType, DecoderCounters counters) {
					
				}

				@Override
				public void onDownstreamFormatChanged(EventTime eventTime, MediaSourceEventListener.MediaLoadData mediaLoadData) {
					
				}

				@Override
				public void onRenderedFirstFrame(EventTime eventTime, Surface surface) {
					
				}	
			});
		}		
		     
		
			// The seek is made before prepare to the default start of window SELECTED_ID; prepare
			// with resetPosition false keeps that pending position instead of going back to window
			// 0.
			player.seekTo(Integer.parseInt(selectedId), C.TIME_UNSET);	
			player.prepare(mediaSource, false, false);
			// Mapped track info is usually not ready straight after prepare, so this call may
			// leave the row empty; the state and track callbacks rebuild it later.
			updateTrackButtons();
		
	}
	
	/**
	 * Nulls the player and its source and selector, so a second call does nothing and
	 * startPlayback would build a new player.
	 */
	private void releasePlayer() {
		if (player != null) {
			player.release();
			player = null;
			mediaSource = null;
			trackSelector = null;
		}
	}
	
	/**
	 * Database errors are swallowed so a failed write cannot interrupt playback.
	 */
	private void saveProgress(int movie_id,int movie_pos,int movie_duration){
		
		try{			
			database.insertMovieWatched(movie_id,movie_pos,movie_duration);
		}catch(Exception e){}
		
	}
	/**
	 * Writes history only past 5000 ms of playback, measured on the player rather than on
	 * watch_position. It stores the episode's position, the full record of the current episode
	 * with trailerUrl and rate, and both pack levels as watched series. Any exception, including a
	 * database error, is swallowed.
	 */
	private void saveHistory(int episodeId,int watch_position,int total_duration){
		try{
			if (player.getCurrentPosition() > 5000) {
			database.insertMovieWatched(episodeId,watch_position,total_duration);
			database.insertMovieWatchedAll(episodes.get(player.getCurrentWindowIndex()).getId(),episodes.get(player.getCurrentWindowIndex()).getName(),episodes.get(player.getCurrentWindowIndex()).getParent(),episodes.get(player.getCurrentWindowIndex()).getUrl(),episodes.get(player.getCurrentWindowIndex()).getGenre(),episodes.get(player.getCurrentWindowIndex()).getDesc(),episodes.get(player.getCurrentWindowIndex()).getActors(),episodes.get(player.getCurrentWindowIndex()).getDate(),episodes.get(player.getCurrentWindowIndex()).getDatea(),episodes.get(player.getCurrentWindowIndex()).getLogo(),episodes.get(player.getCurrentWindowIndex()).getThumb(),trailerUrl,rate,null,null,"NA","NA","NA");	
			database.insertWatchedSeries(packId, packName, packLogo, packThumb, packType, packParent, packMain, packAffich, packRate, packDescription, packActors);
			database.insertWatchedSeries(topPackId, topPackName, topPackLogo, topPackThumbValue, topPackType, topPackParent, topPackMain, topPackAffich, topPackRate, topPackDescription, topPackActors);
			}
		}catch(Exception e){}
	}
	
	private void showControls() {
		controlsRoot.setVisibility(View.VISIBLE);
	}

	/**
	 * Rebuilds the track button row from scratch on each call, so repeated calls never duplicate
	 * buttons. The row stays empty when there is no player or no mapped track info yet.
	 */
	private void updateTrackButtons() {
		controlsRoot.removeAllViews();

		if (player == null) return;
		
		MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
		if (mappedTrackInfo == null) {
			
			return;
		}

		// Each button's tag holds its renderer index, which onClick reads back to open the dialog
		// for that renderer.
		for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
			// Only renderers that have tracks get a button
			if (mappedTrackInfo.getTrackGroups(i).length == 0) {
				continue;
			}
			Button button = new Button(this);

			int label;
			// Renderer type 1 is audio, 3 is text
			switch (player.getRendererType(i)) {
				case C.TRACK_TYPE_AUDIO:
					label = R.string.DB_List_epg_player_exo_java_btn_audio;
					break;
				case C.TRACK_TYPE_TEXT:
					label = R.string.DB_List_epg_player_exo_java_btn_s_titre;
					break;
				// Video and other renderer types get no button; continue moves on to the next
				// renderer before the button is added.
				default:
					continue;
			}
			button.setText(  label);
			button.setTag(i);
			button.setOnClickListener(this);
			controlsRoot.addView(button);
		}
	}
	
	@Override
	public void onVisibilityChange(int visibility) {
		controlsRoot.setVisibility(visibility);
	}
	
	@Override
	public void onClick(View view) {
		// Only buttons inside the track row open a dialog; any other click, such as on the root,
		// is ignored.
		if (view.getParent() == controlsRoot) {
			MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
			if (mappedTrackInfo != null) {
				
				CharSequence title = ((Button) view).getText();
				// The tag was set to the renderer index in updateTrackButtons, so the cast to int
				// is valid for buttons created there.
				int rendererIndex = (int) view.getTag();
				int rendererType = mappedTrackInfo.getRendererType(rendererIndex);
				// Adaptive for video, or for audio when there are no video tracks
				boolean allowAdaptiveSelections =
					rendererType == C.TRACK_TYPE_VIDEO
							|| (rendererType == C.TRACK_TYPE_AUDIO
							&& mappedTrackInfo.getTypeSupport(
							C.TRACK_TYPE_VIDEO)
							== MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);
				// TrackSelectionView.getDialog builds a dialog titled with the button text that
				// edits the track selection of this renderer in trackSelector.
				Pair<AlertDialog, TrackSelectionView> dialogPair =
					TrackSelectionView.getDialog(this,title, trackSelector, rendererIndex);
				// Adds an option that turns the renderer off, for example to hide subtitles.
				dialogPair.second.setShowDisableOption(true);
				dialogPair.second.setAllowAdaptiveSelections(allowAdaptiveSelections);
				dialogPair.first.show();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode){
		
		case KeyEvent.KEYCODE_MENU:
			// The name overlay shows whatever movieNameView last held, which is set only when the
			// player enters buffering.
			movieNameLayout.setVisibility(View.VISIBLE);
     		movieNameLayout.postDelayed(new Runnable(){
   		     public void run() {
   		     	movieNameLayout.setVisibility(View.GONE);
   		     	
   		     	}
   		   }, 5000);
     		// Both keys show the name overlay for 5000 before calling playerView.showController().
     		playerView.showController();
			return true;

		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			
     	movieNameLayout.setVisibility(View.VISIBLE);
		movieNameLayout.postDelayed(new Runnable(){
	     public void run() {
	     	movieNameLayout.setVisibility(View.GONE);
	     	
	     	}
	   }, 5000);
     		playerView.showController();
     		// Also turns the controller back on, which matters while the resume prompt has turned
     		// it off.
     		playerView.setUseController(true);
     		
			return true;

		case KeyEvent.KEYCODE_BACK:	
	
	        // A first back press only closes the info layout when it is showing.
	        if (infoLayout.getVisibility() == View.VISIBLE){
	        	infoLayout.setVisibility(View.GONE);
	        } else {
	        	// Two presses within 3000 ms are needed to leave: the first shows a toast and sets
	        	// backPressed, and a runnable posted on movieNameLayout clears it after 3000 ms.
	        	if( !backPressed ) {
		    		Toast.makeText(getBaseContext(),  getResources().getString(R.string.press_back_again_to_return), Toast.LENGTH_LONG).show();
		    		backPressed = true;
		    		movieNameLayout.postDelayed(new Runnable() {
		    		     public void run() {
		    		         backPressed=false;
		    		     	}
		    		   }, 3000);
		    	} else {
		    		// History must be saved before releasePlayer, because saveHistory reads the
		    		// position, duration and current window from the player.
		    		saveHistory(Integer.parseInt(episodes.get(player.getCurrentWindowIndex()).getId()),(int)player.getCurrentPosition(),(int)player.getDuration());
		    		releasePlayer();
		    		finish();
		    	}
	        	
	        
	        }
	        break;
		}
		return false;
	}
	/**
	 * True between a first back press and the 3000 ms reset or the exit.
	 */
	boolean backPressed = false;
	
	/**
	 * Registered with player.addListener, so the Player.EventListener callbacks drive the
	 * buffering overlay, the track buttons and progress saving.
	 */
	private class PlayerEventListener implements Player.EventListener, MetadataOutput, MediaSourceEventListener {

	
		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		// 4: ended, 2: buffering, 3: ready
		if(playbackState==Player.STATE_ENDED )showControls();
			// While buffering, the spinner shows and the current episode's name appears for 5000
			// ms, so each episode change announces its title.
			if(playbackState == Player.STATE_BUFFERING) {
    			bufferingLayout.setVisibility(View.VISIBLE);
    			movieNameView.setText(episodes.get(player.getCurrentWindowIndex()).getName());
    			movieNameLayout.setVisibility(View.VISIBLE);
        		movieNameLayout.postDelayed(new Runnable(){
        	     public void run() {
        		     	movieNameLayout.setVisibility(View.GONE);
        		     }}, 5000);
        		}
			if(playbackState == Player.STATE_READY) bufferingLayout.setVisibility(View.GONE);
        	// Runs on every state change, so the track row follows whatever tracks the current
        	// state exposes.
        	updateTrackButtons();
		}

		@Override
		public void onPositionDiscontinuity(int reason) {
			// 0: moved on to the next episode, 1: seek
			if(reason==Player.DISCONTINUITY_REASON_PERIOD_TRANSITION)
			saveProgress(Integer.parseInt(episodes.get(player.getCurrentWindowIndex()-1).getId()),(int)player.getDuration(),(int)player.getDuration());
			// After a seek the current episode's new position is saved.
			if(reason==1)
				saveProgress(Integer.parseInt(episodes.get(player.getCurrentWindowIndex()).getId()),(int)player.getCurrentPosition(),(int)player.getDuration());
			// This call runs after either save, whatever the value of reason.
			player.getPlaybackError();
			
		}

		@Override
		public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
		
			// Called on every track change, not only when the groups differ, so the buttons match
			// the new tracks.
			updateTrackButtons();
			if (trackGroups != lastTrackGroups) {
				MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
				if (mappedTrackInfo != null) {
					mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO);
					mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO);
				}
				// Stored so the next call can tell whether the track groups object changed.
				lastTrackGroups = trackGroups;
			}
					
		}

		@Override
		public void onSeekProcessed() {
			
		}

		@Override
		public void onPlayerError(ExoPlaybackException error) {

			
		}

		@Override
		public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

			
		}

		@Override
		public void onLoadingChanged(boolean isLoading) {

	
			
		}

		@Override
		public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
 
			
		}

		@Override
		public void onRepeatModeChanged(int repeatMode) {

	
			
		}

		@Override
		public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
			
		}

		@Override
		public void onMetadata(Metadata metadata) {
			for (int i = 0; i < metadata.length(); i++) {
			    Metadata.Entry entry = metadata.get(i);
			    if (entry instanceof TextInformationFrame) {
			        TextInformationFrame  textFrame = (TextInformationFrame ) entry;
			    }
			}
		}

		@Override
		public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
				MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData, IOException error,
				boolean wasCanceled) {
			
		}

		@Override
		public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
				MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
			
		}

		@Override
		public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
				MediaSourceEventListener.MediaLoadData mediaLoadData) {
			
		}

		@Override
		public void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
				MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
			
		}

		@Override
		public void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
			
		}

		@Override
		public void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
			
		}

		@Override
		public void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
			
		}

		@Override
		public void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,
				MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {
			
		}
	}

	@Override
	protected void onPause() {
		// Pausing via setPlayWhenReady keeps the player and its buffers; only onDestroy releases
		// it.
		super.onPause();
		// The position is captured, playing or paused, so onResume seeks back to it.
		if (player != null) {
			resumePosition=player.getCurrentPosition();
			player.setPlayWhenReady(false);
		}
	}
	@Override
	protected void onDestroy() {
		releasePlayer();
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
		boolean playerIsPlaying=false;
		if(player!=null && player.getPlayWhenReady()){
			playerIsPlaying=true;
			player.seekTo(resumePosition);
		} else {
			
			 player.seekTo(resumePosition);
			playerIsPlaying=false;
		}
		player.setPlayWhenReady(playerIsPlaying);
	}
}
