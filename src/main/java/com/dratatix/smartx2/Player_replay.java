/*
 * Plays a catch-up programme passed in by intent and offers the other programmes of the same day
 * in a side list. onCreate builds the player, starts EpgLoadTask to fetch the list in the
 * background, and plays the intent's programme through playReplay, which resolves the link and
 * fills the info panel texts. PlayerListener drives the buffering and info overlays, while touch
 * and remote-key handlers move between the player controls, the list drawer and the info panel;
 * the panel hides itself 5 seconds after being shown. A list choice calls playReplay again on the
 * same player, and the back key needs a second press within 2 seconds to leave.
 */
package com.dratatix.smartx2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.a_2;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import g3.j0_2;
import g3.x_2;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import adapter.ReplayAdapter;

import model.EpgItem;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ExtractorMediaSource;

public class Player_replay extends Activity  implements a_2.c_2{
	
	RelativeLayout bufferingLayout;
	TextView bufferingMessage;
	RelativeLayout infoLayout;
	TextView movieNameView,beginTimeView,endTimeView,dateView;
	LinearLayout drawerLayout;
	/**
	 * The DATE extra, used two ways: as the day filter in EpgLoadTask, where it is compared with
	 * formatDate output, and as the text playReplay puts in dateView.
	 */
	String date;
	/**
	 * Mirrors the controller visibility reported to a(int); the touch handler reads it.
	 */
	private boolean controlsVisible;

	//Parameters
	String link,title,beginTime,endTime,channelId,replayId;
	ArrayList<EpgItem> epgItems;
	ReplayAdapter epgAdapter;
	String vbbBaseUrl;
	/**
	 * Set on the background thread from the length of the whole JSON array, including entries of
	 * other days that the list leaves out. It stays 0 until a load parses, and it bounds the
	 * DPAD_RIGHT jump.
	 */
	int replayCount;

	  private PlayerView playerView;

	  private DataSource.Factory dataSourceFactory;
	  private SimpleExoPlayer player;
	  String activeCode;
	  ListView listView;
	  /**
	   * Starts at -1, since the intent's programme is not a list entry, so choosing any entry
	   * first switches programmes.
	   */
	  int selectedIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.player_replay);
        infoLayout = findViewById(R.id.layout_info);
        movieNameView = findViewById(R.id.movie_name);
        beginTimeView = findViewById(R.id.movie_begintime);
        endTimeView = findViewById(R.id.movie_endtime);
        dateView = findViewById(R.id.movie_date);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.bringToFront();
        epgItems = new ArrayList<>();
        listView = findViewById(R.id.navList);
        epgAdapter = new ReplayAdapter(this, R.layout.db_epg_replay, epgItems);
        listView.setAdapter(epgAdapter);
        bufferingLayout = findViewById(R.id.relative_layout_buffering);
	       bufferingMessage = findViewById(R.id.progressBar_message);
        
        Intent i_get = getIntent();
        activeCode = i_get.getExtras().getString("ACTIVECODE");
        channelId = i_get.getExtras().getString("ID");
 		title = i_get.getExtras().getString("TITLE");
 		beginTime = i_get.getExtras().getString("BEGINTIME");
 		endTime = i_get.getExtras().getString("ENDTIME");
 		link = i_get.getExtras().getString("LINK");
 		date = i_get.getExtras().getString("DATE");
 		vbbBaseUrl = i_get.getExtras().getString("VBB");
        replayId = i_get.getExtras().getString("replay_id");
		player = ExoPlayerFactory.b(this);
        dataSourceFactory = new DefaultDataSourceFactory(getBaseContext(), Util.getUserAgent(getBaseContext(), "exoplayer_video"), null);
        playerView = findViewById(R.id.player_view);
        // Attached before playReplay prepares the first programme, so that programme's buffering
        // and ready callbacks are seen.
        player.addListener(new PlayerListener());
        playerView.setPlayer(player);
        
        // Runs in the background while the intent's programme starts; the second parameter is the
        // day used to filter entries.
        new EpgLoadTask().execute(vbbBaseUrl+"/vbb.php?channel="+replayId, date);
      
        playReplay(channelId, title, beginTime, endTime, date, link);
        
        playerView.setControllerVisibilityListener(this);
         playerView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				return false;
			}
		});
         
         playerView.setOnTouchListener(new View.OnTouchListener() {

    		@Override
    		public boolean onTouch(View v, MotionEvent event) {
    			// Only the press starts a change. An OnTouchListener runs before the view's own
    			// touch handling, so controlsVisible still holds the controller state from before
    			// this touch.
    			if(event.getAction() == MotionEvent.ACTION_DOWN ) {
    				if (controlsVisible) {
    					drawerLayout.setVisibility(View.VISIBLE);
    					infoLayout.setVisibility(View.GONE);
    		        } else {
    		        	drawerLayout.setVisibility(View.GONE);
    		            infoLayout.setVisibility(View.VISIBLE);
    		            // Earlier hide posts are not cancelled. If an older post is still pending,
    		            // the panel can vanish sooner than 5 seconds after the latest show.
    		            infoLayout.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								infoLayout.setVisibility(View.GONE);
							}
						}, 5000);
    		        }
            	}
    			
                // Returning false leaves the touch to PlayerView's own handling as well.
                return false;
            }
        });
         
       
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	               @Override
	               public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	            	 
	            	    // Example: the first tap on entry 0 finds selectedIndex -1 and plays that
	            	    // entry. A second tap on entry 0 only shows the info panel for 5 seconds.
	            	    if (selectedIndex != position) {
	            	    	startPlayback();
	            	    	 playReplay(epgItems.get(position).getId(),epgItems.get(position).getTitle(),
	 								epgItems.get(position).getBeginTime(),epgItems.get(position).getEndTime(),
	 								date,epgItems.get(position).getLink());
	            	    	 selectedIndex = position;
	            	    	 playerView.hideController();
	    	            } else {
	    	            	playerView.F();
	    	            	infoLayout.setVisibility(View.VISIBLE);
	    	            	infoLayout.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									infoLayout.setVisibility(View.GONE);
								}
							}, 5000);
	    	            	}
	            	// The drawer closes on every choice, whether or not the programme changed.
	            	drawerLayout.setVisibility(View.GONE);
	                   }
	               });
        
    }
    
    
    private class PlayerListener implements Player.EventListener {
    	@Override
    	public void f(boolean isLoading) {
    
    	}
    	
    	@Override
    	public void onPositionDiscontinuity(int reason) {
    		// Called on every position discontinuity.
    		player.getPlaybackError();
    	}

    	@Override
    	public void o(j0_2 timeline, Object manifest, int reason) {
    		
    	}
    	@Override
    	public void onPlayerError(ExoPlaybackException error) {
    		// The buffering overlay is reused for the failure text, in the rouge colour resource;
    		// only a later STATE_READY hides it again.
    		bufferingLayout.setVisibility(View.VISIBLE);
    		bufferingMessage.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_play_failed));
    		bufferingMessage.setTextColor(getResources().getColor(R.color.rouge));
    		infoLayout.setVisibility(View.VISIBLE);
    	}

		@Override
		public void B(boolean isPlaying) {
			
		}

		@Override
		public void c(int repeatMode) {
			
		}

		@Override
		public void d(x_2 events) {

		}

		@Override
		public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

		}

		/**
		 * playbackState holds one value, so at most one of the three branches below runs per call.
		 */
		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			// ended
			if (playbackState == Player.STATE_ENDED) {
				// The end of a programme leaves the info panel up with no timed hide.
				infoLayout.setVisibility(View.VISIBLE);
			}
			// buffering
			if (playbackState == Player.STATE_BUFFERING) {
				bufferingLayout.setVisibility(View.VISIBLE);
				bufferingMessage.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_play_loading));
				bufferingMessage.setTextColor(getResources().getColor(R.color.white));
				infoLayout.setVisibility(View.VISIBLE);
			}
			// ready
			if (playbackState == Player.STATE_READY) {
				bufferingLayout.setVisibility(View.GONE);
				infoLayout.setVisibility(View.VISIBLE);
				infoLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						infoLayout.setVisibility(View.GONE);
					}
				}, 5000);
			}
		}

		@Override
		public void n() {

		}
    }


    /**
     * The null check matters because the back-key path releases and nulls the player before the
     * activity pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
	          if (player.getPlayWhenReady()) {
	            player.setPlayWhenReady(false);
	          }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (player != null) {
            	// Playback resumes even if it was paused before onPause, since onPause keeps no
            	// record of the earlier state.
            	player.setPlayWhenReady(true);
            	playerView.hideController();
            }
        } catch (Exception e) {
        }
    }
     
	@Override
	public void a(int visibility) {
		controlsVisible = (visibility == View.VISIBLE);
	}
	
	/**
	 * Joins lines without separators, which JSON parsing tolerates. Any read error is swallowed,
	 * and the text read so far is returned.
	 */
	public String readStream(InputStream is) {
		    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		    StringBuilder sb = new StringBuilder(); String line = "";
		    try {
		        while ((line = reader.readLine()) != null) {
		            sb.append(line);
		        }
		        is.close();
		    } catch (Exception e) { }
		    return sb.toString();
		}
	
	/**
	 * Takes epoch seconds, so 1700 becomes 1700000 ms. The "EEE, d MMM" pattern uses the default
	 * locale and time zone, so the DATE extra must be written the same way for the day filter in
	 * EpgLoadTask to match.
	 */
	private String formatDate(Long datePosted) {
	    long webTs = datePosted * 1000L; //seconds -> ms
	    Date date = new Date(webTs);
	    SimpleDateFormat formatter = new SimpleDateFormat("EEE, d MMM"); 
	    return formatter.format(date); 
	}
	
	/**
	 * Converts epoch seconds to 24-hour "HH:mm" in the default zone; 3600 gives "01:00" when that
	 * zone is UTC.
	 */
	private String formatTime(Long datePosted) {
	    long webTs = datePosted * 1000L; //seconds -> ms
	    Date date = new Date(webTs);
	    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm"); 
	    return formatter.format(date); 
	}
	
	/**
	 * Replaces "xxxx" in link with activeCode, so the ACTIVECODE extra must be present, because
	 * String.replace throws on a null replacement. Links from the list already had this
	 * replacement done in EpgLoadTask. The same player is prepared with the new source, replacing
	 * the current programme.
	 */
	public void playReplay(String id,String title1,String beginTime1, String endTime1,String day, String link){
        ExtractorMediaSource mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(link.replace("xxxx", activeCode)));
	    player.prepare(mediaSource, false, false);
        playerView.setPlayer(player);
        player.setPlayWhenReady(true);
        movieNameView.setText(title1);
        beginTimeView.setText(beginTime1);
        endTimeView.setText(endTime1);
        dateView.setText(date);
	}
    
    @Override
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
		    if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
		    	if(drawerLayout.getVisibility()==View.VISIBLE){
		    		// Jumps six entries up, clamped at the top. Example: selection 10 goes to 4,
		    		// and selection 3 gives -3, so 0. With nothing selected the position is -1,
		    		// which also ends at 0.
		    		int i = listView.getSelectedItemPosition()  - 6;
		    		if(i <= 0){
		    			listView.smoothScrollToPosition(0);
		    			listView.setSelection(0);
		    		}
		    		else{
		    			listView.smoothScrollToPosition(i);
    					listView.setSelection(i);
		    		}
				}
		    	return false;
		    }
		    if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
		    	if(drawerLayout.getVisibility()==View.VISIBLE){
		    		// Jumps eight entries down, clamped to replayCount - 1. Example: with
		    		// replayCount 20, selection 5 goes to 13, while selection 15 gives 23, so 19.
		    		int i = listView.getSelectedItemPosition()  + 8;
		    		if(i > replayCount){
		    			listView.smoothScrollToPosition(replayCount-1);
		    			listView.setSelection(replayCount-1);
		    		}
		    		else{
		    			listView.smoothScrollToPosition(i);
    					listView.setSelection(i);
		    		}
				}
		    	return false;
		    }
		    // MENU toggles the drawer and then falls through to the default key handling.
		    if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
		    	if(drawerLayout.getVisibility()==View.VISIBLE){
		    		drawerLayout.setVisibility(View.GONE);
		    	}
				else{
					drawerLayout.setVisibility(View.VISIBLE);
				}
		    }
		    // Back first closes an open drawer. Otherwise a first press arms backPressed for 2
		    // seconds, and a second press within that time releases the player and finishes.
		    if(keyCode ==  KeyEvent.KEYCODE_BACK){
		    	if(drawerLayout.getVisibility()==View.VISIBLE){
		    		drawerLayout.setVisibility(View.GONE);
		    	}else if(!backPressed) {
		    		 Toast.makeText(getBaseContext(), "Press again to EXIT", Toast.LENGTH_SHORT).show();
		    		 backPressed = true;
					 drawerLayout.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									backPressed =false;
								}
							}, 2000);
		    	} else {
		    		releasePlayer();
		    		finish();
		    	}
		    	return false;
		    	
		    }
		    
		    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
		      // Tracking the press is what lets Android deliver onKeyLongPress for a held centre
		      // or enter key.
		      event.startTracking();
		      return true;
		    }
		    return super.onKeyDown(keyCode, event);
		  }
    
    
    @Override
	  public boolean onKeyUp(int keyCode, KeyEvent event) {
		    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
		    	// A short centre or enter press shows the info panel for 5 seconds. Then,
		    	// depending on playerView.w(), it either hides the drawer and controller or calls
		    	// playerView.F().
		    	infoLayout.setVisibility(View.VISIBLE);
				infoLayout.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								infoLayout.setVisibility(View.GONE);
							}
						}, 5000);
				 if (playerView.w() ) {
					 drawerLayout.setVisibility(View.GONE);
					 playerView.hideController();
			          } else {
			            playerView.F();
			          }
			      return true;
			   }
		    return super.onKeyUp(keyCode, event);
		    
		  }
    
    @Override
	  public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		    // A long centre or enter press opens the list drawer with the first entry selected,
		    // hiding the controller and the info panel.
		    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
		    	playerView.hideController();
		    	infoLayout.setVisibility(View.GONE);
		    	drawerLayout.setVisibility(View.VISIBLE);
		    	listView.smoothScrollToPosition(0);
	            listView.setSelection(0);
			      return true;
			   }
		    return super.onKeyLongPress(keyCode, event);
		    
		  }

    public class EpgLoadTask extends AsyncTask<String, String, String> {
	    /**
	     * Per-task buffer filled on the background thread; only onPostExecute, on the UI thread,
	     * copies it into epgItems.
	     */
	    ArrayList<EpgItem> loadedItems = new ArrayList<>();
	    @Override
	    protected void onPreExecute() {
	    }
    	
    	@Override
	    protected String doInBackground(String... uri) {
	    	try {
	 		   HttpClient httpclient_payload = new DefaultHttpClient();
	           // uri[0] is the list URL and uri[1] is the day text to match.
	           HttpResponse response = httpclient_payload.execute(new HttpGet(uri[0]));
	           
	           InputStream content = response.getEntity().getContent();
	           String res = "";
	           if(content!=null) {
	           res = readStream(content);
	           }
	           publishProgress(res);
	           try {
	        	   
	   	        // A non-numeric begintime throws NumberFormatException, which only the outer catch
	   	        // takes. Either catch stops the loop and keeps the entries added so far.
	   	        JSONObject replay = new JSONObject(res);
	
	            JSONArray replay_cat = replay.getJSONArray("vbb");
	            replayCount = replay_cat.length();
	            
	            // numbering counts only the entries of the requested day
	            int number = 1;
	   		    	for (int k = 0; k < replay_cat.length(); k++)
	   		    	{
	   		    		JSONObject oneObject = replay_cat.getJSONObject(k);
	   		    		if(uri[1].equals(formatDate(Long.valueOf(oneObject.getString("begintime"))))){
   		    				EpgItem epgItem = new EpgItem();
   		    				// Example: entries for days A, B, A with day A requested become items
   		    				// numbered "1." and "2.".
   		    				epgItem.setId(number+".");
   		    				epgItem.setTitle(oneObject.getString("title"));
   		    				epgItem.setBeginTime(formatTime(Long.valueOf(oneObject.getString("begintime"))));
   		    				epgItem.setEndTime(formatTime(Long.valueOf(oneObject.getString("endtime"))));
   		    				epgItem.setLink(oneObject.getString("link").replace("xxxx", activeCode));
   		    				// Collected off the UI thread; the adapter's list is replaced in
   		    				// onPostExecute.
   		    				loadedItems.add(epgItem);
   		    				number++;
	   		    		}
	   		    	} 
	   		     }	
	        	catch (JSONException e) {
   		     }
	       }
	       catch (Exception e) {
	       }
	    	// Always returns null; the loaded entries travel through loadedItems instead.
	    	return null;
	    }

	    @Override
	    protected void onPostExecute(String feed) {
	    // The list is replaced even when the load failed, so a failed load leaves it empty.
	    epgItems.clear();
	    epgItems.addAll(loadedItems);
	    epgAdapter.notifyDataSetChanged();
	    }
	  }
    
    /**
     * Set by the first back press and cleared 2 seconds later by a delayed runnable on
     * drawerLayout.
     */
    private boolean backPressed = false;
    
    /**
     * Nulling player makes later onPause, onResume and startPlayback calls skip it, and turns the
     * onDestroy call into a no-op after the back-key exit.
     */
    private void releasePlayer() {
	    if (player != null) {
	      player.release();
	      player = null;
	    }
	  }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }
	  
	private void startPlayback() {
	    if (player != null) {
	    	  player.p(true);
	      }
	}



}
