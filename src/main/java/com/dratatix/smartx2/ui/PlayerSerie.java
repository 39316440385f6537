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

import c4.a0_2;
import c4.f_2;
import c4.h_2;
import c4.i0_2;
import c4.j0_2;
import c4.j_2;
import c4.o_2;
import c4.x_2;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.dratatix.smartx2.R;
import com.dratatix.smartx2.util.Global;

import e6.Channel;

import f4.d_2;

import g5.e_2;

import app.db.IptvDatabaseHelper;

import j5.p_2;
import j5.r_2;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import t4.l_2;

import v4.g_2;
import v4.h0_2;
import v4.n_2;
import v4.q_2;
import v4.z_2;

public class PlayerSerie extends Activity implements View.OnClickListener, PlayerControlView.c_2 {

	SharedPreferences prefs;
	Global app;
	IptvDatabaseHelper database;
	

	RelativeLayout infoLayout;
	RelativeLayout movieNameLayout;
	RelativeLayout bufferingLayout;
	RelativeLayout resumeLayout;
	
	Button resumeButton;
	Button startButton;

	TextView movieNameView;

	long resumePosition;

	private PlayerView playerView;
	private LinearLayout controlsRoot;

	private j5.i_2.a_2 dataSourceFactory;
	private q_2 mediaSource;
	private i0_2 player;
	private g5.c_2 trackSelector;
	private g5.c_2.d_2 trackParameters;
	private h0_2 lastTrackGroups;

	ArrayList<Channel> episodes;

	String contentId;
	String trailerUrl;
	String rate;
	
	String selectedId;
	String activeCode;
	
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
	
	static String serverHost;
	static String secretKey;
	static String serverId;
	static String ipAddress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.vod_player);
		
		app=(Global) this.getApplicationContext();
		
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

		findViewById(R.id.root).setOnClickListener(this);
		controlsRoot = (LinearLayout) findViewById(R.id.controls_root);
		playerView = (PlayerView) findViewById(R.id.player_view);
		playerView.setControllerVisibilityListener(this);
		
		trackParameters = new g5.c_2.e_2().a();
		episodes=new ArrayList<Channel>();
		

		JSONObject serverData;
		JSONArray dataObj;
		try {
			// A JSON error from any field stops the loop. Episodes parsed before the error are
			// kept, and the rest are silently dropped.
			serverData = new JSONObject(app.getStoredData("episodes"));
			dataObj=serverData.getJSONArray("data");

			 for (int i = 0; i < dataObj.length(); i++) {
				 JSONObject episodeDetail = dataObj.getJSONObject(i);

				// The key and IV material are recomputed for every episode from the static fields
				// set from the intent extras. They are cut to 32 and 16 lowercase characters, and
				// every episode URL depends on them.
				String secretKeyMD5 = app.hashKey(app.decodeKey(secretKey)).substring(0, 32).toLowerCase();
				String serverIdMD5 = app.hashKey(app.decodeKey(serverId)).substring(0, 16).toLowerCase();


				String streamURL = null;

				  try {
					  // Each stream URL encrypts the episode id joined to the activation code with
					  // "*". If URL encoding throws, the URL stays null and the episode is still
					  // added with that null URL.
					  streamURL=serverHost+app.encodeForUrl(Global.encrypt(""+episodeDetail.getString("id")+"*"+activeCode, secretKeyMD5,serverIdMD5));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}		



				  Channel channel=new Channel();
				  
				  channel.setId( episodeDetail.getString("id"));
				  channel.setName(episodeDetail.getString("ep_num")+"- "+episodeDetail.getString("ep_name"));
				  channel.setParent(episodeDetail.getString("parent"));
				  channel.setUrl(streamURL);
				  channel.setLang(episodeDetail.getString("lang"));
				  channel.setGenre(episodeDetail.getString("genre"));
				  channel.setDesc(episodeDetail.getString("desc"));
				  channel.setActors(episodeDetail.getString("actors"));
				  channel.setDate(episodeDetail.getString("date"));
				  channel.setDatea(episodeDetail.getString("datea"));
				  channel.setLogo(episodeDetail.getString("logo"));
				  channel.setThumb(episodeDetail.getString("thumb"));
				  
				  episodes.add(channel);
				
			}

		} catch (JSONException e) {
			String err=e.getLocalizedMessage();
		}
		
    	
    	// Episodes are ordered by their numeric id, so a non-numeric id throws here. The media
    	// sources, SELECTED_ID and every episodes.get(player.M()) lookup rely on this sorted
    	// order, so the sort must run before playback starts.
    	Collections.sort(episodes,new Comparator<Channel>() {
            public int compare(Channel v1, Channel v2) {
                return Integer.valueOf(v1.getId()).compareTo(Integer.valueOf(v2.getId()));
            }
        });
		
		// The listeners below dereference player, so this call must run first and create it.
		startPlayback(contentId);
	
	    resumeButton.setOnClickListener(new View.OnClickListener(){
	           @Override
	           public void onClick(View v) {
	        	   player.e(true);
	        	   resumeLayout.setVisibility(View.GONE);
	        	   playerView.setUseController(true);
	        	   hideControls();
	        	 
	           }
	        });
	    
	    startButton.setOnClickListener(new View.OnClickListener(){
	           @Override
	           public void onClick(View v) { 
	        	   player.W(0);
	        	   player.e(true);
	        	   resumeLayout.setVisibility(View.GONE);
	        	   playerView.setUseController(true);
	        	   hideControls();
	        	
	           }
	        });	
	}
	
	private void hideControls() {
		controlsRoot.setVisibility(View.GONE);
	}

	private void startPlayback(String stream) {
		
		if (player == null) {
			
			// The request string joins the activation code, IP address and stream id with "*".
			String test=activeCode+"*"+ipAddress+"*"+stream;
			
			
			// A random number from app.randomNumber(10000, 99999) is prefixed to the encoded
			// request. For example, 48213 followed by the encoded text.
			String responsedata=""+app.randomNumber(10000, (99999));
			String response=responsedata+Global.encodeBytes(test.getBytes(StandardCharsets.UTF_8));
			
			String pp=k5.i0_2.I(getBaseContext(),response);
			
			// Both 8000 values are passed straight to the HTTP factory, next to the value derived
			// from the request.
			r_2 httpFactory = new r_2(
				pp, null, 8000, 8000, true
			);

			// Produces DataSource instances through which media data is loaded.
			dataSourceFactory = new p_2(
				getBaseContext(), null, httpFactory
			);
					
			g5.a_2.a_3 trackSelectionFactory = new g5.a_2.a_3();

			h_2 renderersFactory = new h_2(this);
					
			trackSelector = new g5.c_2(trackSelectionFactory);

			// The buffer values passed are 61440 (1024 * 60), 92160 (61440 + 2048 * 15), 1024 and
			// 1024.
			f_2 loadControl = new f_2.a_2()
				.b(1024 * 60, (1024 * 60) + (2048 * 15), 1024, 1024)
				.a();

			// The stored track parameters are applied before the player is built from this
			// selector.
			trackSelector.K(trackParameters);
			// This is reset so the first track-change callback counts as new.
			lastTrackGroups = null;
					
			player = j_2.b(this,renderersFactory,trackSelector,loadControl);
					
			player.K(new l5.i_2() {
				@Override
				public void D(int width, int height) {
					l5.h_2.b(this, width, height);
				}

				@Override
				public void b(int width, int height, int rotation, float ratio) {
				}

				@Override
				public void l() {
					l5.h_2.a(this);
				}
			});
			player.l(new PlayerEventListener());	
					
			
		// The saved position is looked up by contentId, not by the stream argument. If several
		// rows exist, the last row's third column wins.
		if(database.getMovieWatchedCount(contentId)!=0){
			Cursor cursor_watched = database.getMovieWatched(contentId);
			while (cursor_watched.moveToNext()) {
				resumePosition=Long.parseLong(cursor_watched.getString(2));
			}   	
				// When a saved position exists, playback waits and the controller is hidden until
				// the resume or start button is pressed.
				player.e(false);
				resumeLayout.setVisibility(View.VISIBLE);
				playerView.setUseController(false);	  

		}else player.e(true);	
		
		
			
			player.q0(new k5.j_2(trackSelector));
		
			playerView.setPlayer(player);
			
				
					
			// There is one source per episode, in sorted order, so the window index equals the
			// index into episodes. A single episode is used directly instead of being wrapped.
			q_2[] mediaSources = new q_2[episodes.size()];

		 	for(int i=0; i < episodes.size(); i++) {		 		
		 		mediaSources[i] = new n_2.d_2(dataSourceFactory).a(Uri.parse(episodes.get(i).getUrl()));
	        }

		 	mediaSource = mediaSources.length == 1 ? mediaSources[0] : new g_2(mediaSources); 
		 
			player.q0(new d4.c_2(){

				@Override
				public void A(d4.c_2.a_2 eventTime, c4.i_2 error) {
					d4.b_2.w(this, eventTime, error);
					
				}

				@Override
				public void B(d4.c_2.a_2 eventTime) {
					d4.b_2.s(this, eventTime);
					
				}

				@Override
				public void C(d4.c_2.a_2 eventTime, int trackType, o_2 format) {
					d4.b_2.f(this, eventTime, trackType, format);
					
				}

				@Override
				public void D(d4.c_2.a_2 eventTime, z_2.b_2 loadEventInfo, z_2.c_2 mediaLoadData, IOException error,
						boolean wasCanceled) {
					d4.b_2.p(this, eventTime, loadEventInfo, mediaLoadData, error, wasCanceled);
					
				}

				@Override
				public void E(d4.c_2.a_2 eventTime, int state) {
					d4.b_2.y(this, eventTime, state);
					
				}

				@Override
				public void F(d4.c_2.a_2 eventTime) {
					d4.b_2.i(this, eventTime);
					
				}

				@Override
				public void G(d4.c_2.a_2 eventTime, int totalBytesLoaded, long bitrateEstimate, long framesPerSecond) {
					d4.b_2.b(this, eventTime, totalBytesLoaded, bitrateEstimate, framesPerSecond);
					
				}

				@Override
				public void H(d4.c_2.a_2 eventTime, boolean shuffleModeEnabled) {
					d4.b_2.r(this, eventTime, shuffleModeEnabled);
					
				}

				@Override
				public void I(d4.c_2.a_2 eventTime, int playbackType) {
					d4.b_2.B(this, eventTime, playbackType);
					
				}

				@Override
				public void J(d4.c_2.a_2 eventTime, int index, long mediaOffsetMs, long framesPerSecond) {
					
				}

				@Override
				public void a(d4.c_2.a_2 eventTime, z_2.b_2 loadEventInfo, z_2.c_2 mediaLoadData) {
					d4.b_2.o(this, eventTime, loadEventInfo, mediaLoadData);
					
				}

				@Override
				public void b(d4.c_2.a_2 eventTime) {
					d4.b_2.j(this, eventTime);
					
				}

				@Override
				public void c(d4.c_2.a_2 eventTime, int index, long positionMs) {
					d4.b_2.m(this, eventTime, index, positionMs);
					
				}

				@Override
				public void d(d4.c_2.a_2 eventTime, x_2 playbackParameters) {
					d4.b_2.v(this, eventTime, playbackParameters);
					
				}

				@Override
				public void e(d4.c_2.a_2 eventTime, int inputFrameHeight, int timelines) {
					d4.b_2.F(this, eventTime, inputFrameHeight, timelines);
					
				}

				@Override
				public void f(d4.c_2.a_2 eventTime, Exception error) {
					d4.b_2.k(this, eventTime, error);
					
				}

				@Override
				public void g(d4.c_2.a_2 eventTime, h0_2 trackGroups, g5.g_2 currentSelection) {
				 
					
				}

				@Override
				public void h(d4.c_2.a_2 eventTime, boolean isLoading) {
					d4.b_2.E(this, eventTime, isLoading);
					
				}

				@Override
				public void i(d4.c_2.a_2 eventTime, z_2.b_2 loadEventInfo, z_2.c_2 mediaLoadData) {
					d4.b_2.q(this, eventTime, loadEventInfo, mediaLoadData);
					
				}

				@Override
				public void j(d4.c_2.a_2 eventTime) {
					d4.b_2.l(this, eventTime);
					
				}

				@Override
				public void k(d4.c_2.a_2 eventTime, int periodCount) {
					d4.b_2.a(this, eventTime, periodCount);
					
				}

				@Override
				public void l(d4.c_2.a_2 eventTime) {
					d4.b_2.D(this, eventTime);
					
				}

				@Override
				public void m(d4.c_2.a_2 eventTime, int loadTaskId) {
					d4.b_2.G(this, eventTime, loadTaskId);
					
				}

				@Override
				public void n(d4.c_2.a_2 eventTime, int trackType, d_2 counters) {
					d4.b_2.d(this, eventTime, trackType, counters);
					
				}

				@Override
				public void o(d4.c_2.a_2 eventTime, int trackType, String decoderName, long initializationDurationMs) {
					d4.b_2.e(this, eventTime, trackType, decoderName, initializationDurationMs);
					
				}

				@Override
				public void p(d4.c_2.a_2 eventTime) {
					d4.b_2.t(this, eventTime);
					
				}

				@Override
				public void q(d4.c_2.a_2 eventTime) {
					d4.b_2.h(this, eventTime);
					
				}

				@Override
				public void r(d4.c_2.a_2 eventTime, r4.a_2 metadata) {
					d4.b_2.u(this, eventTime, metadata);
					
				}

				@Override
				public void s(d4.c_2.a_2 eventTime, int trackType, int mediaError, int mediaOffsetMs, float mediaFrameSize) {
					d4.b_2.H(this, eventTime, trackType, mediaError, mediaOffsetMs, mediaFrameSize);
					
				}

				@Override
				public void t(d4.c_2.a_2 eventTime, z_2.b_2 loadEventInfo, z_2.c_2 mediaLoadData) {
					d4.b_2.n(this, eventTime, loadEventInfo, mediaLoadData);
					
				}

				@Override
				public void u(d4.c_2.a_2 eventTime) {
					d4.b_2.z(this, eventTime);
					
				}

				@Override
				public void v(d4.c_2.a_2 eventTime, boolean playWhenReady, int playbackState) {
					 d4.b_2.x(this, eventTime, playWhenReady, playbackState);
					
				}

				@Override
				public void w(d4.c_2.a_2 eventTime) {
					d4.b_2.C(this, eventTime);
					
				}

				@Override
				public void x(d4.c_2.a_2 eventTime, int trackType, d_2 counters) {
					d4.b_2.c(this, eventTime, trackType, counters);
					
				}

				@Override
				public void y(d4.c_2.a_2 eventTime, z_2.c_2 mediaLoadData) {
					d4.b_2.g(this, eventTime, mediaLoadData);
					
				}

				@Override
				public void z(d4.c_2.a_2 eventTime, Surface surface) {
					d4.b_2.A(this, eventTime, surface);
					
				}	
			});
		}		
		     
		
			// SELECTED_ID must be an integer index into the sorted episode list. The second
			// argument equals Long.MIN_VALUE + 1.
			player.j(Integer.parseInt(selectedId), -9223372036854775807L);	
			player.v0(mediaSource, false, false);
			updateTrackButtons();
		
	}
	
	private void releasePlayer() {
		if (player != null) {
			player.w0();
			player = null;
			mediaSource = null;
			trackSelector = null;
		}
	}
	
	private void saveProgress(int movie_id,int movie_pos,int movie_duration){
		
		try{			
			database.saveWatchPosition(movie_id,movie_pos,movie_duration);
		}catch(Exception e){}
		
	}
	private void saveHistory(int i,int watch_position,int total_duration){
		try{
			// History is written only when the position is above 5000. Any exception is swallowed,
			// so a failed write stays silent.
			if (player.R() > 5000) {
			database.saveWatchPosition(i,watch_position,total_duration);
			// Every field comes from the episode at the player's current window index.
			database.addMovieWatched(episodes.get(player.M()).getId(),episodes.get(player.M()).getName(),episodes.get(player.M()).getParent(),episodes.get(player.M()).getUrl(),episodes.get(player.M()).getGenre(),episodes.get(player.M()).getDesc(),episodes.get(player.M()).getActors(),episodes.get(player.M()).getDate(),episodes.get(player.M()).getDatea(),episodes.get(player.M()).getLang(),episodes.get(player.M()).getThumb(),trailerUrl,rate,null,null,"NA","NA","NA");	
			// Both the pack and the top pack are stored with the episode.
			database.addPack(packId, packName, packLogo, packThumb, packType, packParent, packMain, packAffich, packRate, packDescription, packActors);
			database.addPack(topPackId, topPackName, topPackLogo, topPackThumbValue, topPackType, topPackParent, topPackMain, topPackAffich, topPackRate, topPackDescription, topPackActors);
			}
		}catch(Exception e){}
	}
	
	private void showControls() {
		controlsRoot.setVisibility(View.VISIBLE);
	}

	private void updateTrackButtons() {
		// Old buttons are cleared before the null check, so a released player leaves no stale
		// buttons.
		controlsRoot.removeAllViews();

		if (player == null) return;
		
		e_2.a_2 mappedTrackInfo = trackSelector.g();
		if (mappedTrackInfo == null) {
			
			return;
		}

		for (int i = 0; i < mappedTrackInfo.c(); i++) {
			// Only renderers that have tracks get a button
			if (mappedTrackInfo.f(i).b == 0) {
				continue;
			}
			Button button = new Button(this);

			int label;
			// Renderer type 1 is audio, 3 is text
			switch (player.Q(i)) {
				case 1:
					label = R.string.DB_List_epg_player_exo_java_btn_audio;
					break;
				case 3:
					label = R.string.DB_List_epg_player_exo_java_btn_s_titre;
					break;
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
	public void a(int visiblility) {
		// The visibility from the controller callback is mirrored onto the track buttons.
		controlsRoot.setVisibility(visiblility);
	}
	
	@Override
	public void onClick(View view) {
		// Only the track buttons inside controlsRoot open a dialog. Clicks on the root view do
		// nothing here.
		if (view.getParent() == controlsRoot) {
			e_2.a_2 mappedTrackInfo = trackSelector.g();
			if (mappedTrackInfo != null) {
				
				CharSequence title = ((Button) view).getText();
				// The tag holds the renderer index set in updateTrackButtons.
				int rendererIndex = (int) view.getTag();
				int rendererType = mappedTrackInfo.e(rendererIndex);
				// Adaptive for video, or for audio when there are no video tracks
				boolean allowAdaptiveSelections =
					rendererType == 2
							|| (rendererType == 1
							&& mappedTrackInfo.h(
							2)
							== 0);
				Pair<AlertDialog, TrackSelectionView> dialogPair =
					TrackSelectionView.d(this,title, trackSelector, rendererIndex);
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
			movieNameLayout.setVisibility(View.VISIBLE);
     		movieNameLayout.postDelayed(new Runnable(){
   		     public void run() {
   		     	movieNameLayout.setVisibility(View.GONE);
   		     	
   		     	}
   		   }, 5000);
     		// Both keys show the name overlay for 5000 before calling playerView.F().
     		playerView.F();
			return true;

		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			
     	movieNameLayout.setVisibility(View.VISIBLE);
		movieNameLayout.postDelayed(new Runnable(){
	     public void run() {
	     	movieNameLayout.setVisibility(View.GONE);
	     	
	     	}
	   }, 5000);
     		playerView.F();
     		playerView.setUseController(true);
     		
			return true;

		case KeyEvent.KEYCODE_BACK:	
	
	        if (infoLayout.getVisibility() == View.VISIBLE){
	        	infoLayout.setVisibility(View.GONE);
	        } else {
	        	// A second BACK within 3000 of the first saves history, releases the player and
	        	// closes the screen. The first press only shows a toast.
	        	if( !backPressed ) {
		    		Toast.makeText(getBaseContext(),  getResources().getString(R.string.press_back_again_to_return), Toast.LENGTH_LONG).show();
		    		backPressed = true;
		    		movieNameLayout.postDelayed(new Runnable() {
		    		     public void run() {
		    		         backPressed=false;
		    		     	}
		    		   }, 3000);
		    	} else {
		    		// Position and duration are narrowed to int before saving.
		    		saveHistory(Integer.parseInt(episodes.get(player.M()).getId()),(int)player.R(),(int)player.D());
		    		releasePlayer();
		    		finish();
		    	}
	        	
	        
	        }
	        break;
		}
		return false;
	}
	/**
	 * This field is cleared by the delayed runnable posted on movieNameLayout.
	 */
	boolean backPressed = false;
	
	/**
	 * This listener reacts to the player's state and position events.
	 */
	private class PlayerEventListener implements a0_2.a_2, r4.e_2, z_2 {

	
		@Override
		public void e(boolean playWhenReady, int playbackState) {
		// 4: ended, 2: buffering, 3: ready
		if(playbackState==4 )showControls();
			if(playbackState == 2) {
    			bufferingLayout.setVisibility(View.VISIBLE);
    			// While buffering, the current episode's name is shown for 5000.
    			movieNameView.setText(episodes.get(player.M()).getName());
    			movieNameLayout.setVisibility(View.VISIBLE);
        		movieNameLayout.postDelayed(new Runnable(){
        	     public void run() {
        		     	movieNameLayout.setVisibility(View.GONE);
        		     }}, 5000);
        		}
			if(playbackState == 3) bufferingLayout.setVisibility(View.GONE);
        	updateTrackButtons();
		}

		@Override
		public void g(int e) {
			// 0: moved on to the next episode, 1: seek
			if(e==0)
			saveProgress(Integer.parseInt(episodes.get(player.M()-1).getId()),(int)player.D(),(int)player.D());
			if(e==1)
				saveProgress(Integer.parseInt(episodes.get(player.M()).getId()),(int)player.R(),(int)player.D());
			// This call runs after either save, whatever the value of e.
			player.q();
			
		}

		@Override
		public void A(h0_2 trackGroups, g5.g_2 trackSelections) {
		
			updateTrackButtons();
			// Track groups are compared by reference, so only a new instance resets
			// lastTrackGroups.
			if (trackGroups != lastTrackGroups) {
				e_2.a_2 mappedTrackInfo = trackSelector.g();
				if (mappedTrackInfo != null) {
					mappedTrackInfo.h(2);
					mappedTrackInfo.h(1);
				}
				lastTrackGroups = trackGroups;
			}
					
		}

		@Override
		public void m() {
			c4.z_2.f(this);
			
		}

		@Override
		public void q(c4.i_2 error) {

			
		}

		@Override
		public void d(x_2 playbackParameters) {
			c4.z_2.b(this, playbackParameters);

			
		}

		@Override
		public void f(boolean isLoading) {
			c4.z_2.a(this, isLoading);

	
			
		}

		@Override
		public void o(j0_2 timeline, Object manifest, int reason) {
			c4.z_2.h(this, timeline, manifest, reason);
 
			
		}

		@Override
		public void c(int repeatMode) {
			c4.z_2.e(this, repeatMode);

	
			
		}

		@Override
		public void C(boolean shuffleModeEnabled) {
			c4.z_2.g(this, shuffleModeEnabled);
			
		}

		@Override
		public void G(r4.a_2 metadata) {
			for (int i = 0; i < metadata.b(); i++) {
			    r4.a_2.b_2 metaData = metadata.a(i);
			    if (metaData instanceof l_2) {
			        l_2  textFrame = (l_2 ) metaData;
			    }
			}
		}

		@Override
		public void k(int windowIndex, q_2.a_2 mediaPeriodId,
				z_2.b_2 loadEventInfo, z_2.c_2 mediaLoadData, IOException error,
				boolean wasCanceled) {
			
		}

		@Override
		public void p(int windowIndex, q_2.a_2 mediaPeriodId,
				z_2.b_2 loadEventInfo, z_2.c_2 mediaLoadData) {
			
		}

		@Override
		public void n(int windowIndex, q_2.a_2 mediaPeriodId,
				z_2.c_2 mediaLoadData) {
			
		}

		@Override
		public void j(int windowIndex, q_2.a_2 mediaPeriodId,
				z_2.b_2 loadEventInfo, z_2.c_2 mediaLoadData) {
			
		}

		@Override
		public void r(int windowIndex, q_2.a_2 mediaPeriodId) {
			
		}

		@Override
		public void M(int windowIndex, q_2.a_2 mediaPeriodId) {
			
		}

		@Override
		public void t(int windowIndex, q_2.a_2 mediaPeriodId) {
			
		}

		@Override
		public void E(int windowIndex, q_2.a_2 mediaPeriodId,
				z_2.b_2 loadEventInfo, z_2.c_2 mediaLoadData) {
			
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The position is captured only while player.m() is true, so onResume seeks back to it.
		if (player != null && player.m()) {
			resumePosition=player.R();
			player.e(false);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		boolean playerIsPlaying=false;
		if(player!=null && player.m()){
			playerIsPlaying=true;
			player.W(resumePosition);
		} else {
			
			 // This branch also dereferences player.
			 player.W(resumePosition);
			playerIsPlaying=false;
		}
		player.e(playerIsPlaying);
	}
}
