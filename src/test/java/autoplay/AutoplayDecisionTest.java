/*
 * Loads playlist or video configs into a Loaded harness, overriding the player's autoplay flags,
 * the ad schedule and whether Wi-Fi is on. It then checks whether the first video plays or shows
 * its poster, and which events were logged. load builds the playlist case, and withoutPrerollAds
 * the monetized case whose only preroll source has no ad. The pause test reaches the engine's
 * autoplay controller by reflection to pause it directly.
 */
package autoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.brid.sdk.api.BridAgeRestricted;
import tv.brid.sdk.api.BridPlayerImpl;
import tv.brid.sdk.api.BridPoster;

/**
 * The first video of a playlist starts or shows its poster as the player's autoplay settings, the
 * ad schedule's prerolls and Wi-Fi decide.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoplayDecisionTest {

    /**
     * Player 2's playlist 1 with the autoplay flags given, and player 1's ad schedule (prerolls
     * kept or emptied) or none; nothing is monetized, so a started video plays its content.
     */
    private static Loaded load(boolean autoplay, boolean onAd, boolean wifiOnly, Boolean prerolls, Boolean wifi) {
        // Loaded takes the Wi-Fi state. The schedule is copied from player 1's answer unless
        // prerolls is null.
        Loaded loaded = new Loaded(wifi);
        JsonObject schedule = prerolls == null ? null : Loaded.answer("player/1").getAsJsonObject("adSchedule");
        // With prerolls false, the preroll list is replaced by an empty array, so the schedule
        // exists but holds no preroll.
        if (schedule != null && !prerolls) {
            schedule.add("preroll", new JsonArray());
        }
        loaded.loadConfig("player/2/playlist/1", api -> {
            JsonObject player = api.getAsJsonObject("player");
            player.addProperty("autoplay", autoplay);
            player.addProperty("autoplay_on_ad", onAd);
            player.addProperty("autoplay_wifi_only", wifiOnly);
            // Gson stores a null schedule as JSON null.
            api.add("adSchedule", schedule);
        });
        return loaded;
    }

    private static void assertStarted(Loaded loaded, boolean autoplayEvent) {
        assertTrue(loaded.playing());
        assertNull(loaded.find(BridPoster.class));
        // Checks that the videoautoplay event was logged or not as the caller expects, and that
        // playback is still on the first video.
        assertEquals(autoplayEvent, loaded.events.contains("videoautoplay"));
        assertEquals(0, loaded.index());
    }

    private static void assertPoster(Loaded loaded) {
        assertTrue(!loaded.playing());
        assertNotNull(loaded.find(BridPoster.class));
        assertTrue(!loaded.events.contains("videoautoplay"));
    }

    @Test
    public void eachAutoplayModeStartsOrShowsThePoster() {
        // ONLY_AUTOPLAY
        assertStarted(load(true, false, false, null, null), true);
        // AUTOPLAY_IF_AD_PRESENT, with and without prerolls in the schedule
        assertStarted(load(true, true, false, true, null), false);
        assertPoster(load(true, true, false, false, null));
        // AUTOPLAY_NO_AD: autoplay on ad without a schedule
        assertPoster(load(true, true, false, null, true));
        // AUTOPLAY_ON_WIFI_ONLY, and AUTOPLAY_NONE off Wi-Fi
        assertStarted(load(true, false, true, null, true), true);
        assertPoster(load(true, false, true, null, false));
        // AUTOPLAY_IF_AD_AND_WIFI, and AUTOPLAY_NO_AD without Wi-Fi or without prerolls
        assertStarted(load(true, true, true, true, true), false);
        assertPoster(load(true, true, true, true, false));
        assertPoster(load(true, true, true, false, true));
        // AUTOPLAY_NONE
        assertPoster(load(false, true, true, true, true));
    }

    @Test
    public void pausingTheAutoplayedFirstVideoKeepsItPausedAndLoadedOnce() throws ReflectiveOperationException {
        Loaded loaded = load(true, false, false, null, null);
        Field engine = BridPlayerImpl.class.getDeclaredField("bridPlayerEngine");
        engine.setAccessible(true);
        Field controller = PlaybackController.class.getDeclaredField("autoplayController");
        controller.setAccessible(true);

        ((AutoplayController) controller.get(engine.get(loaded.player))).onPaused();

        assertTrue(!loaded.playing());
        // The pause neither reloads the video nor logs a second autoplay.
        assertEquals(1, loaded.count("pload"));
        assertEquals(1, loaded.count("videoautoplay"));
    }

    /** Player 1 (monetized) autoplaying on ad, on Wi-Fi or not, whose preroll's only ad source has no ad. */
    private static Loaded withoutPrerollAds(boolean wifi, boolean wifiOnly) {
        Loaded loaded = new Loaded(wifi);
        loaded.loadConfig("player/1/video/104", api -> {
            JsonObject player = api.getAsJsonObject("player");
            player.addProperty("autoplay_on_ad", true);
            player.addProperty("autoplay_wifi_only", wifiOnly);
            // Removes the ad from the first ad source of the first preroll's mobile entry.
            api.getAsJsonObject("adSchedule").getAsJsonArray("preroll").get(0).getAsJsonObject()
                    .getAsJsonObject("mobile").getAsJsonArray("adSources").get(0).getAsJsonObject().remove("ad");
        });
        return loaded;
    }

    @Test
    public void aPrerollBreakWithoutAdsAutoplaysWhenAutoplayOnAdIsWifiOnlyAndWifiIsOn() {
        Loaded loaded = withoutPrerollAds(true, true);

        // The empty break comes first, so the test runs until playback starts before checking the
        // started state.
        assertTrue(loaded.runUntil(loaded::playing));
        assertStarted(loaded, true);
    }

    @Test
    public void aPrerollBreakWithoutAdsLeavesThePosterUntilTheUsersPlayWhichPlaysTheContent() {
        Loaded loaded = withoutPrerollAds(false, false);
        // Off Wi-Fi, and with Wi-Fi only off, the poster stays; the user's play then starts the
        // content.
        assertPoster(loaded);

        loaded.player.clickPlay();
        assertTrue(loaded.playing());
    }

    @Test
    public void thePosterClickStartsTheVideoWithThePlayEvent() {
        Loaded loaded = load(false, false, false, null, null);

        // The poster's own play button logs one play event and removes the poster.
        loaded.find(BridPoster.class).getPlayButton().performClick();

        assertTrue(loaded.playing());
        assertNull(loaded.find(BridPoster.class));
        assertEquals(1, loaded.count("play"));
    }

    @Test
    public void anAgeGatedVideoStartsOnlyOnceTheAgeIsConfirmed() {
        // Video 102 has age gate 3.
        Loaded loaded = Loaded.load("player/2/video/102", player -> player.addProperty("autoplay", true));
        // Autoplay stays held while the age gate view is shown.
        assertNotNull(loaded.find(BridAgeRestricted.class));
        assertTrue(!loaded.playing());

        loaded.player.confirmVerificationAndStartVideo();

        assertTrue(loaded.playing());
    }

    @Test
    public void aMonetizedVideoPlaysItsPrerollBreakBeforeTheContent() {
        Loaded loaded = Loaded.load("player/1/playlist/1", player -> { });

        // The r event is logged at once, and the content, the HD file, waits until the break has
        // run.
        assertTrue(loaded.events.contains("r"));
        assertTrue(!loaded.playing());
        assertTrue(loaded.runUntil(() -> loaded.playing() && loaded.media().equals("tone-hd.wav")));
        // The ad start comes before the last play event.
        assertTrue(loaded.events.indexOf("adstart") < loaded.events.lastIndexOf("play"));
    }
}
