package autoplay;

import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.brid.sdk.StandInServer;

/**
 * The first rendered frame of a video sets up its quartile analytics and its midroll breaks.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstFrameTest {

    private static boolean pinged(String event) {
        return StandInServer.pings().stream().anyMatch(ping -> ping.contains("&e=" + event + "&") && ping.contains("&id=104&"));
    }

    @Test
    public void quartilesArePingedAsPlaybackPassesThem() throws Exception {
        Loaded loaded = Loaded.load("player/2/video/104", player -> player.addProperty("afterPlaylistEnd", "none"));
        assertTrue(loaded.runUntil(() -> loaded.exo().getDuration() > 0));
        loaded.firstFrame();

        loaded.player.clickPlay();

        assertTrue(loaded.runUntil(() -> pinged("fq") && pinged("sq") && pinged("tq")));
    }

    @Test
    public void aMidrollBreakPlaysAtTheCuePoint() throws Exception {
        // Player 1 is monetized, with a midroll at 2 s; its preroll is left out here.
        Loaded loaded = new Loaded(null);
        loaded.loadConfig("player/1/video/104", api -> {
            api.getAsJsonObject("player").addProperty("autoplay", false);
            api.getAsJsonObject("adSchedule").add("preroll", new JsonArray());
        });
        loaded.player.clickPlay();
        assertTrue(loaded.playing());
        assertTrue(loaded.runUntil(() -> loaded.exo().getDuration() > 0));
        loaded.firstFrame();

        assertTrue(loaded.runUntil(() -> loaded.events.contains("adstart")));
    }
}
