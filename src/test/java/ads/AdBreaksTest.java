package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.webplayer.AdWebPlayer;
import tv.brid.sdk.PlayerHarness;
import tv.brid.sdk.R;
import tv.brid.sdk.StandInServer;
import tv.brid.sdk.api.BridPlayerImpl;
import tv.brid.sdk.api.BridPoster;

/**
 * Ad breaks of player 1 (monetized, ad schedule 21) played through the IMA stand-in, or handed to
 * the web player, and what follows them.
 */
@RunWith(RobolectricTestRunner.class)
public class AdBreaksTest {

    private PlayerHarness harness;
    private BridPlayerImpl player;
    private ExoPlayer content;
    private int pingsBefore;
    /**
     * Loads the stand-in's answer for player 1 and video, not autoplaying, with the breaks given
     * emptied and edit applied, as an app loads a config text; content is prepared but not started.
     */
    private void load(PlayerHarness harness, int video, List<String> emptied, Consumer<JsonObject> schedule) {
        this.harness = harness;
        player = harness.player;
        pingsBefore = StandInServer.pings().size();
        harness.loadConfig("player/1/video/" + video, api -> {
            api.getAsJsonObject("player").addProperty("autoplay", false);
            emptied.forEach(slot -> api.getAsJsonObject("adSchedule").add(slot, new JsonArray()));
            schedule.accept(api.getAsJsonObject("adSchedule"));
        });
        content = player.getNativePlayer();
        assertTrue(runUntil(() -> content.getDuration() > 0));
    }

    /** The device's first rendered frame, which audio media never brings: it schedules the midrolls. */
    private void firstFrame() throws ReflectiveOperationException {
        harness.firstFrame();
    }

    private static boolean runUntil(java.util.function.BooleanSupplier condition) {
        return PlayerHarness.runUntil(condition, 20000);
    }

    /** Whether the stand-in recorded, since the load, a ping of event holding each of parts. */
    private boolean pinged(String event, String... parts) {
        List<String> pings = StandInServer.pings();
        return pings.subList(pingsBefore, pings.size()).stream()
                .anyMatch(ping -> ping.contains("&e=" + event + "&") && List.of(parts).stream().allMatch(ping::contains));
    }

    @Test
    public void aMidrollBreakWithAdControlsReturnsToTheContentAtItsCuePoint() throws Exception {
        // Player 1 shows ad controls (autohide_ad_controls is false).
        load(new PlayerHarness(), 104, List.of("preroll", "postroll"), schedule -> { });
        firstFrame();
        List<Long> playFrom = new ArrayList<>();
        content.addListener(new Player.Listener() {
            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                if (playWhenReady) {
                    playFrom.add(content.getCurrentPosition());
                }
            }
        });

        // The ad's controls are tried at its start (the view shows the ad player): under Robolectric
        // the whole short ad may pass within one looper idle.
        List<ExoPlayer> ads = new ArrayList<>();
        player.setBridListener((event, reference) -> {
            harness.events.add(event);
            ExoPlayer ad = (ExoPlayer) player.getPlayerView().getPlayer();
            if (event.equals("adstart") && ad != content && ads.isEmpty()) {
                assertTrue(!content.getPlayWhenReady());
                // The play button pauses a playing ad and plays one that is not playing.
                for (String click : ad.isPlaying() ? List.of("p", "res") : List.of("res")) {
                    harness.activity.findViewById(R.id.ad_play_button).performClick();
                    assertEquals(click, harness.events.get(harness.events.size() - 1));
                }
                harness.activity.findViewById(R.id.ad_mute).performClick();
                assertEquals(0f, ad.getVolume(), 0f);
                harness.activity.findViewById(R.id.ad_fullscreen).performClick();
                assertTrue(player.isFullscreen());
                ads.add(ad);
            }
        });

        // A seek of the paused content passes the cue point at 2 s (Robolectric's audio runs too far
        // ahead for playback to stop there); the break holds the content there while the ad plays.
        player.seekToPosition(2100);
        assertTrue(runUntil(() -> !ads.isEmpty()));

        // Then the content is back, and plays from where the break held it.
        assertTrue(runUntil(() -> player.getPlayerView().getPlayer() == content && harness.events.contains("ares")));
        player.clickPlay();
        assertEquals(List.of(2100L), playFrom);
        List<String> events = harness.events;
        assertTrue(events.containsAll(List.of("adstart", "adfirstq", "admid", "adthirdq", "v", "ares")));
        assertTrue(pinged("r", "&as=12&", "&at=1&") && pinged("i", "&as=12&", "&at=1&") && pinged("v", "&as=12&", "&at=1&"));
    }

    @Test
    public void aPostrollAtTheEndFallsThroughItsEmptyTagThenTheVideoEndsAsSet() throws Exception {
        load(new PlayerHarness(), 104, List.of("preroll", "midroll"), schedule -> { });
        firstFrame();
        player.clickPlay();

        // Ad 13 (empty.xml) has no ads, error 303; ad 14 (postroll.xml) plays; then the start screen.
        assertTrue(runUntil(() -> harness.events.contains("ares") && player.getPlayerView().getPlayer() == content));
        assertTrue(harness.events.indexOf("end") < harness.events.indexOf("adstart"));
        assertTrue(runUntil(() -> findPoster(harness.activity.getWindow().getDecorView()) != null));
        assertTrue(pinged("r", "&as=13&", "&at=2&", "&wp=0&") && pinged("ae", "&as=13&", "&v=303&"));
        assertTrue(pinged("r", "&as=14&", "&wp=1&") && pinged("i", "&as=14&", "&at=2&") && pinged("v", "&as=14&", "&at=2&"));
        assertTrue(runUntil(() -> pinged("vi", "&id=104&")));
    }

    private static View findPoster(View view) {
        if (view instanceof BridPoster) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findPoster(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aVpaidPrerollIsPlayedByTheWebPlayerFromTheBridgeEvents() {
        load(new PlayerHarness(builder -> builder.useVpaidSupport(true)), 103, List.of("midroll", "postroll"), schedule -> {
            JsonObject ad = schedule.getAsJsonArray("preroll").get(0).getAsJsonObject()
                    .getAsJsonObject("mobile").getAsJsonArray("adSources").get(0).getAsJsonObject().getAsJsonObject("ad");
            ad.addProperty("id", 15);
            ad.addProperty("url", StandInServer.url("ads/vpaid.xml"));
        });
        WebView webView = harness.activity.findViewById(R.id.webview);
        player.clickPlay();

        // The IMA stand-in answers error 900, and the tag goes to the bridge page's playAd.
        assertTrue(runUntil(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:playAd([")));
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("vpaid.xml") && !content.getPlayWhenReady());

        AdWebPlayer page = (AdWebPlayer) shadowOf(webView).getJavascriptInterface("Android");
        for (String event : List.of("adUnitRequest", "playAd", "adImpression")) {
            page.bridgeEvent(event);
        }
        assertTrue(runUntil(() -> webView.getVisibility() == View.VISIBLE));
        page.bridgeEvent("adErrorAnalytics|405");
        page.bridgeEvent("adUnitComplete");
        int ended = harness.events.size();
        page.bridgeEvent("adEnd");

        // The content then plays, to its end.
        assertTrue(runUntil(() -> harness.events.subList(ended, harness.events.size()).contains("end")));
        assertEquals(View.GONE, webView.getVisibility());
        assertTrue(harness.events.containsAll(List.of("r", "i", "ae", "v")));
        assertTrue(pinged("r", "&as=15&", "&at=0&") && pinged("i", "&as=15&") && pinged("ae", "&as=15&", "&v=405") && pinged("v", "&as=15&"));
        // The bridge page's address follows the servers setting.
        page.destroy();
        assertEquals(StandInServer.url("webbridge.html"), shadowOf(webView).getLastLoadedUrl());
    }
}
