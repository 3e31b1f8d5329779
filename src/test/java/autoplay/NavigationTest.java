/*
 * Drives the player's next and previous calls, and the on-screen next and previous buttons, over a
 * three-video playlist and over a single video. After each step it checks the current index, the
 * media item's id and the visibility of both buttons. The count of pload events shows how many
 * videos were loaded, so a move that stops at either end of the playlist can be told apart from a
 * real move.
 */
package autoplay;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.brid.sdk.R;

/**
 * Next and previous move through the playlist's videos, and their buttons show only where a
 * neighbouring video exists.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * Groups the four checks of one playlist position, so each navigation step reads as one line;
     * each button is compared against View.VISIBLE or View.INVISIBLE.
     */
    private static void assertAt(Loaded loaded, int index, String video, int previous, int next) {
        assertEquals(index, loaded.index());
        assertEquals(video, loaded.exo().getCurrentMediaItem().mediaId);
        assertEquals(previous, loaded.view(R.id.brid_exo_prev).getVisibility());
        assertEquals(next, loaded.view(R.id.brid_exo_next).getVisibility());
    }

    @Test
    public void nextAndPreviousMoveBetweenTheEndsWithTheirButtons() {
        // Player 2 does not autoplay; playlist 1 holds videos 103, 104 and 105.
        Loaded loaded = Loaded.load("player/2/playlist/1", player -> { });
        assertAt(loaded, 0, "103", View.INVISIBLE, View.VISIBLE);

        loaded.view(R.id.brid_exo_next).performClick();
        assertAt(loaded, 1, "104", View.VISIBLE, View.VISIBLE);
        loaded.player.next();
        assertAt(loaded, 2, "105", View.VISIBLE, View.INVISIBLE);
        // A next at the last video keeps index 2 and loads nothing. The three pload events are one
        // for each video reached: 103 at load, then 104 and 105.
        loaded.player.next();
        assertAt(loaded, 2, "105", View.VISIBLE, View.INVISIBLE);
        assertEquals(3, loaded.count("pload"));

        loaded.player.previous();
        assertAt(loaded, 1, "104", View.VISIBLE, View.VISIBLE);
        loaded.view(R.id.brid_exo_prev).performClick();
        assertAt(loaded, 0, "103", View.INVISIBLE, View.VISIBLE);
        // A previous at index 0 adds no load, so the pload count goes from 3 to 5 only through the
        // two real moves back.
        loaded.player.previous();
        assertAt(loaded, 0, "103", View.INVISIBLE, View.VISIBLE);
        assertEquals(5, loaded.count("pload"));
    }

    @Test
    public void aSingleVideoShowsNeitherButton() {
        Loaded loaded = Loaded.load("player/2/video/105", player -> { });

        assertAt(loaded, 0, "105", View.INVISIBLE, View.INVISIBLE);
    }

    @Test
    public void nextKeepsPlayingWhenTheVideoPlayed() {
        // With autoplay true the first video is already playing, so next moves to index 1 and
        // stays in the playing state.
        Loaded loaded = Loaded.load("player/2/playlist/1", player -> player.addProperty("autoplay", true));
        loaded.player.next();

        assertEquals(1, loaded.index());
        assertEquals(true, loaded.playing());
    }
}
