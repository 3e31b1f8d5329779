package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import adplayer.AdPlayerController;
import adplayer.PlayerType;
import app.webplayer.AdWebPlayer;
import tv.brid.domain.AdTagVO;
import tv.brid.domain.Partner;
import tv.brid.sdk.PlayerHarness;
import tv.brid.sdk.R;
import tv.brid.sdk.SdkUtils;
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
     * Loads the stand-in's answer for player 1 and path (video/ID or playlist/ID), not autoplaying,
     * with the breaks given emptied and edit applied, as an app loads a config text; content is
     * prepared but not started.
     */
    private void load(PlayerHarness harness, String path, List<String> emptied, Consumer<JsonObject> schedule) {
        this.harness = harness;
        player = harness.player;
        // Taken before the config loads, so pings from requests made during loading count for
        // pinged and impressions, while earlier tests' pings do not.
        pingsBefore = StandInServer.pings().size();
        harness.loadConfig("player/1/" + path, api -> {
            // With autoplay off, nothing plays before a test has attached its listeners and
            // clicked play itself.
            api.getAsJsonObject("player").addProperty("autoplay", false);
            // An emptied slot gets an empty array, so only the breaks a test keeps can play.
            emptied.forEach(slot -> api.getAsJsonObject("adSchedule").add(slot, new JsonArray()));
            // The edit runs after the emptying. adSources reads element 0 of a slot's array, so an
            // edit must not touch an emptied slot: that array is empty and the read would fail.
            schedule.accept(api.getAsJsonObject("adSchedule"));
        });
        content = player.getNativePlayer();
        // Waits until the content is prepared; a false result fails the load here rather than at a
        // later step.
        assertTrue(runUntil(() -> content.getDuration() > 0));
    }

    /** The device's first rendered frame, which audio media never brings: it schedules the midrolls. */
    private void firstFrame() throws ReflectiveOperationException {
        harness.firstFrame();
    }

    /** The content's play and pause requests from now on, each with its position ("play 2100"). */
    private List<String> requests() {
        List<String> requests = new ArrayList<>();
        content.addListener(new Player.Listener() {
            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                // The position is read at the change, so a play after a hold shows where the
                // content resumed.
                requests.add((playWhenReady ? "play " : "pause ") + content.getCurrentPosition());
            }
        });
        return requests;
    }

    /** An ad source of the ad schedule: the ad id with the stand-in's file at path. */
    private static JsonObject adSource(int id, String path) {
        JsonObject ad = new JsonObject();
        ad.addProperty("id", id);
        ad.addProperty("url", StandInServer.url(path));
        JsonObject source = new JsonObject();
        source.add("ad", ad);
        return source;
    }

    private static JsonArray adSources(JsonObject schedule, String slot) {
        // Reads only the slot's first entry, so the slot must hold at least one.
        return schedule.getAsJsonArray(slot).get(0).getAsJsonObject().getAsJsonObject("mobile").getAsJsonArray("adSources");
    }

    /** The impressions that the stand-in recorded since the load for the ad source part names. */
    private long impressions(String part) {
        // Event and part carry their ampersands. "&as=12&" matches ad source 12 but not 120, and
        // "&e=i&" matches no event name that merely starts with i.
        return StandInServer.pingsSince(pingsBefore).stream().filter(ping -> ping.contains("&e=i&") && ping.contains(part)).count();
    }

    private static boolean runUntil(java.util.function.BooleanSupplier condition) {
        return PlayerHarness.runUntil(condition, 20000);
    }

    /** Whether the stand-in recorded, since the load, a ping of event holding each of parts. */
    private boolean pinged(String event, String... parts) {
        // All parts must appear in the same ping; parts spread over several pings do not match.
        return StandInServer.pingsSince(pingsBefore).stream()
                .anyMatch(ping -> ping.contains("&e=" + event + "&") && List.of(parts).stream().allMatch(ping::contains));
    }

    @Test
    public void aMidrollBreakWithAdControlsReturnsToTheContentAtItsCuePoint() throws Exception {
        // Player 1 shows ad controls (autohide_ad_controls is false).
        load(new PlayerHarness(), "video/104", List.of("preroll", "postroll"), schedule -> { });
        firstFrame();
        List<String> requests = requests();

        // The ad's controls are tried at its start (the view shows the ad player): under Robolectric
        // the whole short ad may pass within one looper idle. A tap on the ad shows them.
        List<ExoPlayer> ads = new ArrayList<>();
        // Events are still added to harness.events, since the waits below read them.
        player.setBridListener((event, reference) -> {
            harness.events.add(event);
            ExoPlayer ad = (ExoPlayer) player.getPlayerView().getPlayer();
            // The checks run once, on the first adstart reported while the view already holds a
            // player other than the content.
            if (event.equals("adstart") && ad != content && ads.isEmpty()) {
                // The content has no play request while the ad plays.
                assertTrue(!content.getPlayWhenReady());
                harness.view(R.id.exo_ad_overlay).performClick();
                assertEquals("adtap", harness.events.get(harness.events.size() - 1));
                for (int button : new int[] {R.id.ad_play_button, R.id.ad_mute, R.id.ad_fullscreen}) {
                    assertTrue(harness.view(button).isShown());
                }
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
        // There is exactly one request. The content stayed paused through the break, so the only
        // play is the click's, at 2100 where the seek left it, not at the 2000 cue point.
        assertEquals(List.of("play 2100"), requests);
        List<String> events = harness.events;
        assertTrue(events.containsAll(List.of("adstart", "adfirstq", "admid", "adthirdq", "v", "ares")));
        // at=1 marks the midroll type; in these tests preroll pings carry at=0 and postroll pings
        // at=2.
        assertTrue(pinged("r", "&as=12&", "&at=1&") && pinged("i", "&as=12&", "&at=1&") && pinged("v", "&as=12&", "&at=1&"));
    }

    /** The value of the field name that o's class declares. */
    private static Object field(Object o, String name) throws ReflectiveOperationException {
        // getDeclaredField sees only fields declared by o's own class, not inherited ones; any
        // other name throws NoSuchFieldException.
        Field field = o.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(o);
    }

    @Test
    public void anAdPausedByTheUserStaysPausedWhenImaPausesItAndPlaysToItsEndWhenImaResumesIt() throws Exception {
        load(new PlayerHarness(), "video/103", List.of("midroll", "postroll"), schedule -> { });
        List<String> started = new ArrayList<>();
        player.setBridListener((event, reference) -> {
            harness.events.add(event);
            // At the break's start IMA has posted its play of the ad; this comes after it, as
            // IMA's own calls come.
            if (event.equals("adstart") && started.isEmpty()) {
                started.add(event);
                // Posted to the main looper, so the pause and resume below reach the ad after
                // IMA's own posted play of it.
                new Handler(Looper.getMainLooper()).post(() -> {
                    try {
                        ExoPlayer ad = (ExoPlayer) player.getPlayerView().getPlayer();
                        Object controller = ((AdPlayerController) field(player, "adPlayer")).getPlayer(PlayerType.ImaPlayer);
                        // The ad controls (overlay, progress bar and three buttons) are friendly obstructions.
                        assertEquals(5, ((List<?>) field(field(controller, "adContainer"), "obstructions")).size());
                        AdsManager manager = (AdsManager) field(controller, "adsManager");
                        player.pause();
                        manager.pause();
                        // The user's pause holds: after IMA's pause the ad still has no play
                        // request. Whether the resume plays it to its end is checked by the waits
                        // below.
                        assertTrue(ad != content && !ad.getPlayWhenReady());
                        manager.resume();
                    } catch (ReflectiveOperationException e) {
                        throw new AssertionError(e);
                    }
                });
            }
        });
        List<String> requests = requests();
        player.clickPlay();

        // The ad plays on to its end, and the content then starts (and may end before a look at
        // it); the ad's progress updates end with the ad.
        assertTrue(runUntil(() -> requests.contains("play 0")));
        assertTrue(player.getPlayerView().getPlayer() == content);
        // The condition never holds, so this runs the looper for the whole limit and lets late ad
        // events arrive before the check below.
        PlayerHarness.runUntil(() -> false, 500);
        assertTrue(harness.events.containsAll(List.of("adcpreq", "adthirdq", "v", "ares")));
    }

    @Test
    public void aTapOnTheContentAfterAPrerollWhoseMediaFailedIsNoTapOnTheAd() {
        // Ad 300's media file is not served.
        load(new PlayerHarness(), "video/103", List.of("midroll", "postroll"), schedule -> {
            adSources(schedule, "preroll").set(0, adSource(11, "ads/300.xml"));
        });
        player.clickPlay();
        assertTrue(runUntil(() -> harness.events.contains("adstart") && !player.isPlayingAd() && player.getPlayerView().getPlayer() == content));

        int before = harness.events.size();
        harness.view(R.id.exo_ad_overlay).performClick();
        assertTrue(!harness.events.subList(before, harness.events.size()).contains("adtap"));
        assertTrue(harness.view(R.id.overlay).getVisibility() != View.VISIBLE);
    }

    @Test
    public void aWebPlayerGivenAdTagsPlaysThemWhenItsPageHasLoaded() {
        PlayerHarness app = new PlayerHarness();
        JsonObject api = PlayerHarness.answer("player/1/video/103");
        Gson gson = new Gson();
        String url = StandInServer.url("ads/vpaid.xml?a=1&b=2");
        WebView webView = new WebView(app.activity);
        new AdWebPlayer(webView, gson.fromJson(api.get("partner"), Partner.class), gson.fromJson(api.get("player"), tv.brid.domain.Player.class),
                app.player, new AdAnalyticData(0, false, 0, 0, 15, "21"),
                new ArrayList<>(List.of(gson.fromJson("{\"id\": 15, \"url\": \"" + url + "\"}", AdTagVO.class))));
        // The shadow's client is called directly to report the bridge page finished; the tag given
        // at construction should then reach the page as a playAd call.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, StandInServer.url("webbridge.html"));
        assertEquals("javascript:playAd([{\"id\":15,\"url\":\"" + SdkUtils.encodeUrlComponent(url) + "\"}],0);",
                shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aMidrollBreakPlaysEachOfItsTagsOnceAndHoldsTheContentFromItsStartToItsEnd() throws Exception {
        // The midroll's tags: ad 12 (a wrapper), ad 17 (not served), ad 16 (the wrapped VAST file).
        load(new PlayerHarness(), "video/104", List.of("preroll", "postroll"), schedule -> {
            adSources(schedule, "midroll").add(adSource(17, "ads/missing.xml"));
            adSources(schedule, "midroll").add(adSource(16, "ads/midroll.xml"));
        });
        firstFrame();
        List<String> requests = requests();
        player.clickPlay();
        // A seek of the playing content passes the cue point: the break holds the content there,
        // and then it plays on from there to its end.
        player.seekToPosition(2100);

        assertTrue(runUntil(() -> harness.events.contains("end") && pinged("i", "&as=16&", "&at=1&") && pinged("ae", "&as=17&")));
        // Only the first three requests are fixed. More may follow, but the next line allows just
        // one resume at 2100.
        assertEquals(List.of("play 0", "pause 2100", "play 2100"), requests.subList(0, 3));
        assertEquals(1, requests.stream().filter("play 2100"::equals).count());
        // The break plays each tag once, so source 12 has exactly one impression.
        assertEquals(1, impressions("&as=12&"));
    }

    @Test
    public void eachCuePointWithSeveralTagsHasABreakOfItsOwn() throws Exception {
        // Cue points at 2 s and 3 s, each with the midroll's tags 12 (a wrapper) and 16; seeks of
        // the paused content pass them one at a time.
        load(new PlayerHarness(), "video/104", List.of("preroll", "postroll"), schedule -> {
            adSources(schedule, "midroll").add(adSource(16, "ads/midroll.xml"));
            schedule.getAsJsonObject("bravivioData").addProperty("cuepoints", "2, 3");
        });
        firstFrame();

        // 2100 passes only the cue point at 2 s; 3100 below then passes the one at 3 s.
        player.seekToPosition(2100);
        assertTrue(runUntil(() -> impressions("&as=16&") == 1 && !player.isPlayingAd()));
        player.seekToPosition(3100);
        assertTrue(runUntil(() -> impressions("&as=16&") == 2 && !player.isPlayingAd()));
        // Tag 12 belongs to both breaks, so it has one impression per cue point.
        assertEquals(2, impressions("&as=12&"));
    }

    @Test
    public void aLiveStreamsIntervalBreaksComeAgainAfterEachOtherUntilTheVideoChanges() throws Exception {
        // Playlist 1 with a live stream first, and a break every 2 s of playing.
        PlayerHarness live = new PlayerHarness();
        live.loadConfig("player/1/playlist/1", api -> {
            api.getAsJsonObject("player").addProperty("autoplay", false);
            api.getAsJsonObject("adSchedule").add("preroll", new JsonArray());
            api.getAsJsonObject("adSchedule").add("postroll", new JsonArray());
            api.getAsJsonObject("adSchedule").getAsJsonObject("bravivioData").addProperty("adTimeType", "i");
            JsonObject source = new JsonObject();
            source.addProperty("streaming", StandInServer.url("media/live.m3u8"));
            api.getAsJsonArray("video").get(0).getAsJsonObject().add("source", source);
        });
        live.player.clickPlay();
        assertTrue(live.runUntil(() -> live.exo().getPlaybackState() == Player.STATE_READY && live.exo().isCurrentMediaItemLive()));
        // The first frame is given once the live stream is ready, since it is what schedules the
        // midrolls.
        live.firstFrame();

        assertTrue(live.runUntil(() -> live.count("ares") == 3 && !live.player.isPlayingAd()));
        live.player.next();
        assertEquals(1, live.player.getCurrentVideoIndex());
        // Runs the full limit with no break expected. The count staying at 3 shows the interval
        // stopped when the video changed.
        PlayerHarness.runUntil(() -> false, 3000);
        assertEquals(3, live.count("ares"));
    }

    @Test
    public void aPostrollAtTheEndFallsThroughItsEmptyTagThenTheVideoEndsAsSet() throws Exception {
        load(new PlayerHarness(), "video/104", List.of("preroll", "midroll"), schedule -> { });
        firstFrame();
        player.clickPlay();

        // Ad 13 (empty.xml) has no ads, error 303; ad 14 (postroll.xml) plays; then the start screen.
        assertTrue(runUntil(() -> harness.events.contains("ares") && player.getPlayerView().getPlayer() == content));
        // The postroll starts only after the content's end.
        assertTrue(harness.events.indexOf("end") < harness.events.indexOf("adstart"));
        assertTrue(runUntil(() -> findPoster(harness.activity.getWindow().getDecorView()) != null));
        // wp is the position in the slot's waterfall: empty tag 13 sits at 0, and tag 14, which
        // plays after it, at 1.
        assertTrue(pinged("r", "&as=13&", "&at=2&", "&wp=0&") && pinged("ae", "&as=13&", "&v=303&"));
        assertTrue(pinged("r", "&as=14&", "&wp=1&") && pinged("i", "&as=14&", "&at=2&") && pinged("v", "&as=14&", "&at=2&"));
        assertTrue(runUntil(() -> pinged("vi", "&id=104&")));
    }

    /**
     * Searches the view tree depth first and returns the first BridPoster met, or null when there
     * is none.
     */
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
        load(new PlayerHarness(builder -> builder.useVpaidSupport(true)), "video/103", List.of("midroll", "postroll"), schedule -> {
            adSources(schedule, "preroll").set(0, adSource(15, "ads/vpaid.xml"));
        });
        WebView webView = harness.activity.findViewById(R.id.webview);
        player.clickPlay();

        // The IMA stand-in answers error 900, and the tag goes to the bridge page's playAd.
        assertTrue(runUntil(() -> shadowOf(webView).getLastLoadedUrl().startsWith("javascript:playAd([")));
        // The content keeps no play request while the page holds the ad.
        assertTrue(shadowOf(webView).getLastLoadedUrl().contains("vpaid.xml") && !content.getPlayWhenReady());

        // The page's JavaScript interface, registered as "Android", is the web player, so its
        // bridge events can be sent by hand.
        AdWebPlayer page = (AdWebPlayer) shadowOf(webView).getJavascriptInterface("Android");
        for (String event : List.of("adUnitRequest", "playAd", "adImpression")) {
            page.bridgeEvent(event);
        }
        assertTrue(runUntil(() -> webView.getVisibility() == View.VISIBLE));
        page.bridgeEvent("adErrorAnalytics|405");
        page.bridgeEvent("adUnitComplete");
        // The events are counted before adEnd, so only an "end" that comes after it satisfies the
        // wait below.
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

    @Test
    public void vpaidBreaksWithTheBridgePageLoadedHandTheContentBackWhereItWas() throws Exception {
        load(new PlayerHarness(builder -> builder.useVpaidSupport(true)), "playlist/1", List.of("postroll"), schedule -> {
            adSources(schedule, "preroll").set(0, adSource(15, "ads/vpaid.xml"));
            adSources(schedule, "midroll").set(0, adSource(15, "ads/vpaid.xml"));
        });
        WebView webView = harness.view(R.id.webview);
        // Reports the bridge page as finished with the address it was given, so the breaks find
        // the page loaded.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        firstFrame();
        List<String> requests = requests();
        player.clickPlay();

        // The preroll, then the midroll the seek of the started content passes, each played by the
        // page (its events reach handleWebBridgeEvent): the content starts, and plays on from 2100.
        for (int type = 0; type < 2; type++) {
            // A copy is made on each pass because the lambdas below need an effectively final
            // variable.
            int at = type;
            assertTrue(runUntil(() -> harness.count("lvpaid") == at + 1));
            player.handleWebBridgeEvent("adImpression");
            assertTrue(runUntil(() -> pinged("vi", "&as=15&", "&at=" + at + "&")));
            player.handleWebBridgeEvent("adUnitComplete");
            player.handleWebBridgeEvent("adEnd");
            // The seek comes only after the preroll, so that it passes the midroll's cue point.
            if (at == 0) {
                player.seekToPosition(2100);
            }
        }
        // An exact list: one play at 0, the midroll's hold at 2100 and one resume there. The
        // preroll adds no entry.
        assertEquals(List.of("play 0", "pause 2100", "play 2100"), requests);
        player.next();
        assertEquals(1, player.getCurrentVideoIndex());
        assertTrue(runUntil(() -> pinged("i", "&as=15&", "&at=0&") && pinged("v", "&as=15&", "&at=0&")
                && pinged("i", "&as=15&", "&at=1&") && pinged("v", "&as=15&", "&at=1&") && pinged("pa", "&at=1&")));
    }
}
