package com.dratatix.smartx2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.dratatix.smartx2.ui.Events;
import com.dratatix.smartx2.ui.PlayerEvent;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private StandInServer server;

    @Before
    public void granted() throws Exception {
        server = StandIn.start(StandIn.DATA);
        StandIn.grant(server);
    }

    @After
    public void stop() {
        // One test stops the server itself and clears this field, so it may be null here.
        if (server != null) server.stop();
    }

    // Opens Events as Menu does and waits for its list.
    private RecyclerView openEvents() throws Exception {
        Events events = Robolectric.buildActivity(Events.class, StandIn.menuExtras(Events.class)).setup().get();
        RecyclerView list = events.findViewById(R.id.rv_events);
        // The count alone is not enough: findViewHolderForAdapterPosition gives null for a row not
        // yet laid out, so this also waits for the third row to be bound.
        StandIn.waitFor(() -> list.getAdapter().getItemCount() == 3 && list.findViewHolderForAdapterPosition(2) != null);
        return list;
    }

    private String row(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.name)).getText().toString();
    }

    // Taps the event at position and returns the list of its channel dialog.
    private ListView chooseEvent(RecyclerView list, int position) {
        // The click goes through the row's listener, which hands that event's channels to Events.
        // Events then shows them in a dialog.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.getListView();
    }

    private String channelName(ListView channels, int position) {
        // A null convertView makes the adapter build a fresh row.
        View row = channels.getAdapter().getView(position, null, channels);
        return ((TextView) row.findViewById(R.id.channelname)).getText().toString();
    }

    private Intent chooseFirstChannelOfFirstEvent() throws Exception {
        RecyclerView list = openEvents();
        ListView channels = chooseEvent(list, 0);
        // The first channel of the first event; view null, position 0, id 0.
        channels.performItemClick(null, 0, 0);
        return shadowOf((Events) list.getContext()).getNextStartedActivity();
    }

    @Test
    public void showsTheEventsAndStartsTheChosenChannel() throws Exception {
        RecyclerView list = openEvents();
        assertEquals("Lions vs. Tigers", row(list, 0));
        assertEquals("Bears vs. Wolves", row(list, 2));

        ListView channels = chooseEvent(list, 0);
        assertEquals(2, channels.getAdapter().getCount());
        assertEquals("Sport Two", channelName(channels, 1));

        // The second channel of the first event. The extras below check that both the event's
        // fields and the channel's fields reach PlayerEvent.
        channels.performItemClick(null, 1, 1);
        Intent player = shadowOf((Events) list.getContext()).getNextStartedActivity();
        assertEquals(PlayerEvent.class.getName(), player.getComponent().getClassName());
        assertEquals(StandIn.CODE, player.getStringExtra("ACTIVECODE"));
        assertEquals("Lions vs. Tigers", player.getStringExtra("eventName"));
        assertEquals("Stand-in League", player.getStringExtra("eventCompetitionName"));
        // The start travels as an int extra in unix seconds. The default 0 would show it missing.
        assertEquals(1767225600, player.getIntExtra("eventStart", 0));
        assertEquals("102", player.getStringExtra("idchannel"));
        assertEquals("Sport Two", player.getStringExtra("channelname"));
        assertEquals(server.address() + "/stream.mp4", player.getStringExtra("link"));
        assertEquals(server.address() + "/logo.png", player.getStringExtra("logol"));
        assertEquals("127.0.0.1", player.getStringExtra("ip"));
    }

    @Test
    public void anEventWithoutChannelsShowsAnEmptyDialog() throws Exception {
        // The third event has no channels. The dialog must still open, with no rows.
        ListView channels = chooseEvent(openEvents(), 2);
        assertEquals(0, channels.getAdapter().getCount());
    }

    @Test
    public void showsTheCachedListWhenTheServerCannotBeReached() throws Exception {
        // The first open fills the cache. With the server gone, the second open must show the same
        // events from it.
        openEvents();
        server.stop();
        // Cleared so the After step does not stop it again.
        server = null;

        RecyclerView list = openEvents();
        assertEquals("Eagles vs. Sharks", row(list, 1));
    }

    @Test
    public void playerEventPreparesTheGivenStream() throws Exception {
        Intent intent = chooseFirstChannelOfFirstEvent();
        ActivityController<PlayerEvent> controller = Robolectric.buildActivity(PlayerEvent.class, intent).setup();
        PlayerEvent screen = controller.get();
        // Read by reflection, so renaming the private field "player" breaks this test.
        SimpleExoPlayer player = ReflectionHelpers.getField(screen, "player");
        // Waiting for READY means the media source is prepared before it is checked.
        StandIn.waitFor(() -> player.getPlaybackState() == Player.STATE_READY);

        assertEquals(server.address() + "/stream.mp4", ((ExtractorMediaSource) player.getMediaSource()).getUri().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.relative_layout_buffering).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ev_fullscreen).getVisibility());
        // "Lions vs. Tigers" is split at "vs.": the left side keeps its trailing space, "Lions ",
        // and the right is "Tigers".
        assertEquals("Lions ", ((TextView) screen.findViewById(R.id.eventName_l)).getText().toString());
        assertEquals("Tigers", ((TextView) screen.findViewById(R.id.eventName_r)).getText().toString());
        assertEquals("Sport One", ((TextView) screen.findViewById(R.id.ch_name)).getText().toString());

        TextView clock = screen.findViewById(R.id.time_now);
        controller.destroy(); // closed without Back: the player is released and the clock stops
        assertEquals(Player.STATE_IDLE, player.getPlaybackState());
        // With the clock cleared, two idle seconds would refill it if its ticker were still
        // running.
        clock.setText("");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("", clock.getText().toString());

        // putExtra changes the reused intent. A name without "vs." goes whole into the left field.
        PlayerEvent single = Robolectric.buildActivity(PlayerEvent.class, intent.putExtra("eventName", "Grand Prix")).setup().get();
        assertEquals("Grand Prix", ((TextView) single.findViewById(R.id.eventName_l)).getText().toString());
    }
}
