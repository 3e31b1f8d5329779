package autoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlayerMessage;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.util.Clock;
import com.google.gson.JsonArray;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ads.QuartileTracker;
import tv.brid.sdk.StandInServer;

/**
 * The first rendered frame of a video sets up its quartile analytics and its midroll breaks.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstFrameTest {

    /**
     * The "&" on both sides make the match exact, so "fq" cannot match inside a longer value, and
     * only pings for video 104 count.
     */
    private static boolean pinged(String event) {
        return StandInServer.pings().stream().anyMatch(ping -> ping.contains("&e=" + event + "&") && ping.contains("&id=104&"));
    }

    @Test
    public void quartilesArePingedAsPlaybackPassesThem() throws Exception {
        Loaded loaded = Loaded.load("player/2/video/104", player -> player.addProperty("afterPlaylistEnd", "none"));
        // The quartile positions are fractions of the duration, so the first frame is signalled
        // only once the duration is known.
        assertTrue(loaded.runUntil(() -> loaded.exo().getDuration() > 0));
        loaded.firstFrame();

        loaded.player.clickPlay();

        assertTrue(loaded.runUntil(() -> pinged("fq") && pinged("sq") && pinged("tq")));
    }

    @Test
    public void theQuartilesLieAQuarterAHalfAndThreeQuartersIntoTheDuration() {
        List<Long> positions = new ArrayList<>();
        // A player whose only call here, createMessage, records where each message is to go off.
        ExoPlayer player = (ExoPlayer) Proxy.newProxyInstance(ExoPlayer.class.getClassLoader(), new Class<?>[]{ExoPlayer.class},
                (proxy, method, args) -> new PlayerMessage(message -> positions.add(message.getPositionMs()),
                        (PlayerMessage.Target) args[0], Timeline.EMPTY, 0, Clock.DEFAULT, Looper.getMainLooper()));

        // A duration of 10 gives 2500, 5000 and 7500 ms: a quarter, a half and three quarters of
        // 10 s.
        new QuartileTracker(player, 10, new ProgressTracker(data -> { }));

        // The list keeps the order of createMessage calls, so the positions must also be created
        // in this order.
        assertEquals(List.of(2500L, 5000L, 7500L), positions);
    }

    @Test
    public void aMidrollBreakPlaysAtTheCuePoint() throws Exception {
        // Player 1 is monetized, with a midroll at 2 s; its preroll is left out here.
        Loaded loaded = new Loaded(null);
        // With autoplay off, nothing plays before clickPlay. With the preroll emptied, the first
        // ad to start can only be the midroll.
        loaded.loadConfig("player/1/video/104", api -> {
            api.getAsJsonObject("player").addProperty("autoplay", false);
            api.getAsJsonObject("adSchedule").add("preroll", new JsonArray());
        });
        loaded.player.clickPlay();
        assertTrue(loaded.playing());
        assertTrue(loaded.runUntil(() -> loaded.exo().getDuration() > 0));
        loaded.firstFrame();

        assertTrue(loaded.runUntil(() -> loaded.events.contains("adstart")));

        // The cue point is that video's own: video 104 of player 2, without ads, seeked past 2 s
        // before its first frame has no break.
        Loaded next = Loaded.load("player/2/video/104", player -> { });
        // 2500 ms lies past player 1's 2 s cue point, yet player 2's answer raises no ad and no
        // "r" event.
        next.player.seekToPosition(2500);
        assertTrue(!next.player.isPlayingAd() && !next.events.contains("r"));
    }
}
