/*
 * Plays player 2's playlist 1 and checks what follows the end of a video. The next video may
 * follow at once or after a CountablePlayView countdown. At the end of the playlist, the
 * afterPlaylistEnd and videoPlayback settings choose between the poster, the share chooser, the
 * related playlist, the loop, or staying on the last video. To stop a chain of autoplayed videos,
 * a test sets Loaded.onEvent, which pauses the player at a chosen event. The test then reads the
 * recorded events list, the current index and the views that were found.
 */
package autoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import countdown.CountablePlayView;
import tv.brid.sdk.R;
import tv.brid.sdk.api.BridPoster;

/**
 * What follows the end of a video: the next video at once or after the countdown, and at the end
 * of the playlist the end screens, the loop or nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEndTest {

    /** Player 2's playlist 1 (videos 103, 104, 105, nothing monetized), not autoplaying. */
    private static Loaded load(Consumer<JsonObject> player) {
        // Each caller's consumer edits only the player settings of the answer before it loads.
        return Loaded.load("player/2/playlist/1", player);
    }

    /** Plays the playlist's last video until it ends. */
    private static Loaded lastVideoEnded(Consumer<JsonObject> player) {
        // Two next calls move from index 0 to index 2 without playing, and the wait ends at the
        // single end event of video 105.
        Loaded loaded = load(player);
        loaded.player.next();
        loaded.player.next();
        loaded.player.clickPlay();
        assertTrue(loaded.runUntil(() -> loaded.count("end") == 1));
        return loaded;
    }

    @Test
    public void withoutPreviewTheNextVideoFollowsAtOnce() {
        // Player 2 has continueWithPreview false.
        Loaded loaded = load(player -> { });
        // Pausing at the pload of index 1 halts the chain once the second video loads, so the test
        // waits for that pause instead of for the whole playlist.
        loaded.onEvent = event -> event.equals("pload") && loaded.index() == 1;

        loaded.player.clickPlay();

        assertTrue(loaded.runUntil(() -> loaded.events.contains("pause")));
        List<String> events = loaded.events;
        // The span from the first pload to the first play shows the start order of video 103.
        assertEquals(List.of("pload", "STARTED", "play"), events.subList(events.indexOf("pload"), events.indexOf("play") + 1));
        // An end is followed directly by the next pload and the forced pause, with no countdown in
        // between.
        assertEquals(List.of("end", "pload", "pause"), events.subList(events.indexOf("end"), events.indexOf("end") + 3));
        assertEquals("104", loaded.exo().getCurrentMediaItem().mediaId);
    }

    @Test
    public void withPreviewTheCountdownLeadsToTheNextVideoOrBackToThisOne() {
        Loaded loaded = load(player -> player.addProperty("continueWithPreview", true));
        loaded.player.clickPlay();
        // The countdown view appears after the first video ends, so exactly one end event has been
        // recorded at this point.
        assertTrue(loaded.runUntil(() -> loaded.find(CountablePlayView.class) != null));
        assertEquals(1, loaded.count("end"));

        // Cancel removes the countdown and loads the same video again: the index stays 0 and the
        // pload count reaches 2.
        loaded.find(CountablePlayView.class).findViewById(R.id.btnCancel).performClick();
        assertNull(loaded.find(CountablePlayView.class));
        assertEquals(0, loaded.index());
        assertEquals(2, loaded.count("pload"));

        // The video plays again, ends, and this time the countdown runs out.
        assertTrue(loaded.runUntil(() -> loaded.count("end") == 2 && loaded.find(CountablePlayView.class) != null));
        // This time nothing cancels, so the countdown runs out, moves to index 1 and plays video
        // 104.
        assertTrue(loaded.runUntil(() -> loaded.index() == 1));
        assertEquals("104", loaded.exo().getCurrentMediaItem().mediaId);
        assertTrue(loaded.playing());
    }

    @Test
    public void theStartScreenGoesBackToTheFirstVideosPoster() {
        // Also for a setting without a screen of its own, or none.
        for (String screen : new String[] {"startScreen", "slideScreen", null}) {
            // A null screen is given to addProperty as a JSON null. All three cases must still end
            // at index 0, showing the poster and not playing.
            Loaded loaded = lastVideoEnded(player -> {
                player.addProperty("afterPlaylistEnd", "stop");
                player.addProperty("videoPlayback", screen);
            });

            assertEquals(0, loaded.index());
            assertNotNull(loaded.find(BridPoster.class));
            assertTrue(!loaded.playing());
        }
    }

    @Test
    public void theShareScreenSharesTheVideoThenShowsTheStartScreen() {
        Loaded loaded = lastVideoEnded(player -> {
            player.addProperty("afterPlaylistEnd", "stop");
            player.addProperty("videoPlayback", "shareScreen");
        });

        // The share screen starts a chooser whose wrapped intent carries text with the ended
        // video's id, 105, in its path.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/105/"));
        assertEquals(0, loaded.index());
        assertNotNull(loaded.find(BridPoster.class));
    }

    @Test
    public void theRelatedScreenOpensThePlaylistWithReplay() {
        Loaded loaded = lastVideoEnded(player -> {
            player.addProperty("afterPlaylistEnd", "stop");
            player.addProperty("videoPlayback", "relatedScreen");
        });

        // The related screen shows the playlist holder and keeps the index at the last video, 2.
        assertEquals(View.VISIBLE, loaded.view(R.id.playlistHolder).getVisibility());
        assertEquals(2, loaded.index());

        // The paused playlist offers replay, which plays the video again from its start.
        assertEquals(View.VISIBLE, loaded.view(R.id.brid_replay).getVisibility());
        // Replay hides its own button and plays again from position 0.
        loaded.view(R.id.brid_replay).performClick();
        assertEquals(View.GONE, loaded.view(R.id.brid_replay).getVisibility());
        assertTrue(loaded.playing());
        assertEquals(0, loaded.exo().getCurrentPosition());
    }

    @Test
    public void theLoopStartsTheFirstVideoAgain() {
        // Player 2 loops after the playlist.
        Loaded loaded = load(player -> { });
        loaded.player.next();
        loaded.player.next();
        // Pausing at the pload of index 0 stops the loop just as it wraps around to the first
        // video.
        loaded.onEvent = event -> event.equals("pload") && loaded.index() == 0;

        loaded.player.clickPlay();

        assertTrue(loaded.runUntil(() -> loaded.events.contains("pause")));
        assertEquals("103", loaded.exo().getCurrentMediaItem().mediaId);
        // Only one end event is recorded: playback began at index 2, so the loop reached 103 after
        // the last video alone.
        assertEquals(1, loaded.count("end"));
    }

    @Test
    public void anyOtherAfterPlaylistEndStaysAtTheLastVideo() {
        // With "none" the player stays at index 2. The three pload events come from the load and
        // the two next calls, and no poster is shown.
        Loaded loaded = lastVideoEnded(player -> player.addProperty("afterPlaylistEnd", "none"));

        assertEquals(2, loaded.index());
        assertEquals(3, loaded.count("pload"));
        assertNull(loaded.find(BridPoster.class));
    }
}
