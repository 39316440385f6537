package com.dratatix.smartx2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratatix.smartx2.ui.Menu;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;

import models.ChannelItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    private StandInServer server;
    private ActivityController<Player_more> controller;
    private Player_more live;
    private ListView list;

    @Before
    public void openLiveFromMenu() throws Exception {
        server = StandIn.start(StandIn.DATA);
        StandIn.grant(server);
        Menu menu = Robolectric.buildActivity(Menu.class, StandIn.menuExtras(Menu.class)).setup().get();
        RecyclerView carousel = menu.findViewById(R.id.list_horizontal);
        // Position 3 of the carousel opens Live; wait until that row is bound.
        StandIn.waitFor(() -> carousel.findViewHolderForAdapterPosition(3) != null);
        // The tap goes to the profilePicture view inside the row, not to the row itself.
        carousel.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.profilePicture).performClick();
        Intent toLive = shadowOf(menu).getNextStartedActivity();
        assertEquals(Player_more.class.getName(), toLive.getComponent().getClassName());
        assertEquals(StandIn.CODE, toLive.getStringExtra("ACTIVECODE"));
        controller = Robolectric.buildActivity(Player_more.class, toLive).setup();
        live = controller.get();
        list = live.findViewById(R.id.listview_channels);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 4);
    }

    @After
    public void stop() {
        server.stop();
    }

    private String playing() {
        SimpleExoPlayer player = (SimpleExoPlayer) ((PlayerView) live.findViewById(R.id.player_view)).getPlayer();
        return ((ExtractorMediaSource) player.getMediaSource()).getUri().toString();
    }

    private String name(int row) {
        return ((ChannelItem) list.getAdapter().getItem(row)).getName();
    }

    @Test
    public void listsTheChannelsAndBackReturnsToMenu() {
        // Names carry their number prefix, e.g. "1. News One".
        assertEquals("1. News One", name(0));
        assertEquals("4. Sport Four", name(3));
        assertEquals(server.address() + "/logo.png", ((ChannelItem) list.getAdapter().getItem(0)).getLogo());
        // The channel list container starts hidden.
        assertEquals(View.GONE, live.findViewById(R.id.relative_layout_container_list).getVisibility());

        // Back from the list returns to Menu with UID and MSG, and Live finishes.
        live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent toMenu = shadowOf(live).getNextStartedActivity();
        assertEquals(Menu.class.getName(), toMenu.getComponent().getClassName());
        assertEquals(StandIn.UID, toMenu.getStringExtra("UID"));
        assertEquals("Subscription valid", toMenu.getStringExtra("MSG"));
        assertTrue(live.isFinishing());
    }

    @Test
    public void aTapPlaysTheChannelAndFullScreenZapsFromIt() throws Exception {
        // Row 2 is "3. Kids Three", stream ch=13. The tapped channel's link also carries &code=;
        // the zapped links below do not.
        shadowOf(list).performItemClick(2);
        assertEquals(server.address() + "/stream.mp4?ch=13&code=" + StandIn.CODE, playing());
        TextView status = live.findViewById(R.id.textView_buffering_info_fullscreen);
        StandIn.waitFor(() -> status.getText().toString().equals(live.getString(R.string.DB_List_epg_player_exo_java_play_playing)));
        assertEquals("3. Kids Three", ((TextView) live.findViewById(R.id.channel_name_epg)).getText().toString());

        // MENU hides the list and Back hides the controls, which leaves the full-screen player
        // that the arrow keys zap in.
        live.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(View.GONE, live.findViewById(R.id.container_list).getVisibility());
        live.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, live.findViewById(R.id.controls_root).getVisibility());
        // Up from ch=13 goes to ch=14. Up again wraps to the first channel, ch=11, and Down wraps
        // back to ch=14.
        live.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(server.address() + "/stream.mp4?ch=14", playing());
        live.onKeyDown(KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(server.address() + "/stream.mp4?ch=11", playing());
        live.onKeyDown(KeyEvent.KEYCODE_DPAD_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(server.address() + "/stream.mp4?ch=14", playing());

        SimpleExoPlayer player = (SimpleExoPlayer) ((PlayerView) live.findViewById(R.id.player_view)).getPlayer();
        TextView clock = live.findViewById(R.id.time_fullscreen_txt);
        controller.destroy(); // closed without Back: the player is released and the clock stops
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        clock.setText("");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("", clock.getText().toString());
    }

    @Test
    public void theNameFilterNarrowsTheListAndATapPlaysTheTappedRow() throws Exception {
        ((SearchView) live.findViewById(R.id.iptv_search)).setQuery("sport", false);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("2. Sport Two", name(0));
        assertEquals("4. Sport Four", name(1));

        // Row 1 of the narrowed list is "4. Sport Four", ch=14. The tap must map through the
        // narrowed list, not to row 1 of the full list, which is ch=12.
        shadowOf(list).performItemClick(1);
        assertEquals(server.address() + "/stream.mp4?ch=14", playing());
        assertEquals("4. Sport Four", ((TextView) live.findViewById(R.id.channel_name_epg)).getText().toString());

        ((SearchView) live.findViewById(R.id.iptv_search)).setQuery("", false); // cleared: every channel again
        StandIn.waitFor(() -> list.getAdapter().getCount() == 4);
    }

    @Test
    public void aStreamThatDoesNotAnswerShowsTheFailure() throws Exception {
        // With the server down, the stream gets no answer, so the status must show the failure
        // text in R.color.rouge.
        server.stop();
        shadowOf(list).performItemClick(0);
        TextView status = live.findViewById(R.id.textView_buffering_info_fullscreen);
        StandIn.waitFor(() -> status.getText().toString().equals(live.getString(R.string.DB_List_epg_player_exo_java_play_failed)));
        assertEquals(live.getResources().getColor(R.color.rouge), status.getCurrentTextColor());
    }
}
