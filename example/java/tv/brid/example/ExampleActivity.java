/*
 * Creates a full-screen FrameLayout as the content view, builds the player into it, attaches a
 * listener that records each event name in arrival order, then requests a playlist. ExampleRun
 * reads the player field and the events list to decide whether playback succeeded.
 */
package tv.brid.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import tv.brid.sdk.api.BridPlayer;
import tv.brid.sdk.api.BridPlayerBuilder;

/**
 * An app's screen hosting the player: it builds the player into its FrameLayout, prints every
 * event the player sends, and loads a playlist.
 */
public class ExampleActivity extends Activity {

    static final int PLAYER_ID = 1;
    static final int PLAYLIST_ID = 1;

    BridPlayer player;
    /**
     * Grows by one entry per listener call, in arrival order. ExampleRun looks for an "adstart"
     * followed later by a "play".
     */
    final List<String> events = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        setContentView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        player = new BridPlayerBuilder(this, frameLayout)
                .setPlayerReference("example")
                .build();
        // Set before loadPlaylist, so the listener is in place when loading starts.
        player.setBridListener((event, playerReference) -> {
            events.add(event);
            System.out.println("event " + event + " (player " + playerReference + ")");
        });
        player.loadPlaylist(PLAYER_ID, PLAYLIST_ID);
    }
}
