/*
 * Exercises the loaders of BridPlayerImpl against the local server that StandInServer runs. It
 * checks which videos each load yields, how failed or malformed answers raise the error overlay
 * and its retry, and how overlapping loads, a rebuilt player and the player's language behave.
 * recording() wraps the player's own callbacks and appends each Api to results, so
 * nextResultVideoIds can wait for the next entry and read its video ids. Most checks poll with
 * PlayerHarness.runUntil, which waits until its condition holds or the given milliseconds pass and
 * returns whether it held. findText searches the view tree for an error message.
 */
package tv.brid.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.brid.domain.Api;
import tv.brid.domain.Video;
import tv.brid.network.location.GeoLocation;
import tv.brid.sdk.PlayerHarness;
import tv.brid.sdk.R;
import tv.brid.sdk.StandInServer;
import tv.brid.sdk.api.BridPlayerBuilder;
import tv.brid.sdk.api.BridPlayerImpl;

@RunWith(RobolectricTestRunner.class)
public class LoadingTest {

    private PlayerHarness harness;
    private BridPlayerImpl player;
    /**
     * Holds every Api that passed through recording(), in order of arrival, across all the loads
     * of one test.
     */
    private final List<Api> results = new ArrayList<>();

    @Before
    public void setUp() {
        harness = new PlayerHarness();
        player = harness.player;
    }

    /** The player's own FetchData, with each result noted on its way. */
    private FetchData recording() {
        // Forwards each callback to the player so that loads still play, and records only
        // onResult.
        return new FetchData() {
            @Override
            public void onResult(Api api, String token) {
                results.add(api);
                player.onResult(api, token);
            }

            @Override
            public void onLocation(GeoLocation geoLocation) {
                player.onLocation(geoLocation);
            }

            @Override
            public void error(String error) {
                player.error(error);
            }
        };
    }

    private List<Integer> nextResultVideoIds() {
        // The size is taken before waiting, so the entry read is the one after all earlier
        // results: 0 for a test's first load, 1 for its second.
        int count = results.size();
        assertTrue(PlayerHarness.runUntil(() -> results.size() > count, 10000));
        return ids(results.get(count).getVideo());
    }

    private static List<Integer> ids(List<Video> videos) {
        return videos.stream().map(Video::getId).collect(Collectors.toList());
    }

    @Test
    public void loadVideoGivesThePlayerConfigAndTheVideoAskedFor() {
        // Player 1 with video 103: the answer must carry that player and partner along with an ad
        // schedule and a skin.
        player.loadVideo(103, 1, recording(), null);

        assertEquals(Collections.singletonList(103), nextResultVideoIds());
        Api api = results.get(0);
        assertEquals(1, api.getPlayer().getId());
        assertEquals(1, api.getPartner().getId());
        assertNotNull(api.getAdSchedule());
        assertNotNull(api.getSkin());
    }

    @Test
    public void playlistLoadersGiveTheVideosOfTheIdsAskedFor() {
        player.loadPlaylist(2, 1, recording());
        assertEquals(Arrays.asList(103, 104, 105), nextResultVideoIds());

        // The paged, channel, tag and latest loaders each give their own video list, compared in
        // the order of the answer.
        player.loadPlaylistPagination(2, 2, 1, 2, recording());
        assertEquals(Arrays.asList(104, 103), nextResultVideoIds());

        player.loadPlaylistForChannel(2, 10, 0, 10, recording());
        assertEquals(Arrays.asList(103, 104), nextResultVideoIds());

        player.loadPlaylistForTag(2, "red", 0, 10, recording());
        assertEquals(Collections.singletonList(105), nextResultVideoIds());

        player.loadLatestPlaylists(2, 0, 10, recording());
        assertEquals(Arrays.asList(105, 104, 103, 102, 101), nextResultVideoIds());
    }

    @Test
    public void loadFromConfigPlaysTheVideoOfTheConfigText() throws Exception {
        String config = StandInServer.get("player/2/video/104");

        player.loadFromConfig(config);

        assertTrue(PlayerHarness.runUntil(() -> player.getCurrentVideo() != null, 10000));
        assertEquals(104, player.getCurrentVideo().getId());
    }

    @Test
    public void failedAndMalformedAnswersShowTheErrorOverlayWhoseRetryCallsAgain() {
        // The overlay for this player shows the English network error text.
        String message = player.getPlayerView().getContext().getString(tv.brid.sdk.R.string.network_error_en);

        // Video 999 gives a failed answer, which raises videoloadneterror and shows the overlay
        // with its retry text.
        player.loadVideo(999, 1);
        assertTrue(PlayerHarness.runUntil(() -> harness.events.contains("videoloadneterror"), 10000));
        TextView retry = findText((ViewGroup) player.getPlayerView().getParent(), message);
        assertNotNull(retry);

        // Retry repeats the failed call, so the event comes a second time and cmserror is recorded
        // as well.
        retry.performClick();
        assertTrue(PlayerHarness.runUntil(() -> harness.count("videoloadneterror") == 2, 10000));
        assertTrue(harness.events.contains("cmserror"));

        player.loadPlaylist(3, 1);
        assertTrue(PlayerHarness.runUntil(() -> harness.count("videoloadneterror") == 3, 10000));
        // A config whose player is an array instead of an object fails before this call returns,
        // so the count reaches 4 with no wait.
        player.loadFromConfig("{\"player\": [1, 2]}");
        assertEquals(4, harness.count("videoloadneterror"));
    }

    @Test
    public void answersWithoutLocationOrRelatedVideosPlayOnlyTheirOwnVideos() {
        // Without a location, an answer that carries a related list lets next move to that list's
        // video, 105, while one without the list leaves next on the current video, 103.
        player.onLocation(null);
        harness.loadConfig("player/2/video/103", api -> api.remove("related"));
        JsonArray related = new JsonArray();
        related.add(PlayerHarness.answer("player/2/video/105").getAsJsonArray("video").get(0));
        harness.loadConfig("player/2/video/104", api -> api.add("related", related));
        player.next();
        assertEquals(105, player.getCurrentVideo().getId());

        harness.loadConfig("player/2/video/103", api -> api.remove("related"));
        player.next();
        assertEquals(103, player.getCurrentVideo().getId());
    }

    @Test
    public void theAnswerOfALaterLoadReleasesThePlayerOfTheAnswerBefore() {
        // Two loads in a row, whose answers come in the order of the calls.
        List<Api> held = new ArrayList<>();
        // This answer goes to the player, while the playlist answer is only kept in held until the
        // step below.
        player.loadVideo(104, 2);
        player.loadPlaylist(2, 1, new FetchData() {
            @Override
            public void onResult(Api api, String token) {
                held.add(api);
            }

            @Override
            public void onLocation(GeoLocation geoLocation) {
            }

            @Override
            public void error(String error) {
            }
        });
        assertTrue(PlayerHarness.runUntil(() -> player.getCurrentVideo() != null && !held.isEmpty(), 10000));
        ExoPlayer first = player.getNativePlayer();

        // Handing the held answer to the player puts the earlier answer's native player into
        // STATE_IDLE and shows the playlist's first video, 103.
        player.onResult(held.get(0), null);
        assertEquals(Player.STATE_IDLE, first.getPlaybackState());
        assertEquals(103, player.getCurrentVideo().getId());
    }

    @Test
    public void twoLoadsBeforeEitherAnswerPlayEachAnswerWithoutAnError() {
        player.loadVideo(103, 2);
        player.loadVideo(104, 2);
        // Waits until each load has either started or failed, then requires that both started.
        assertTrue(PlayerHarness.runUntil(() -> harness.count("STARTED") + harness.count("videoloadneterror") == 2, 10000));
        assertEquals(2, harness.count("STARTED"));
    }

    @Test
    public void theLoadPingsCarryThePartnerPlayerAndVideoIds() {
        int before = StandInServer.pings().size();
        // Expects, among the pings after before, one with the ids p=1, pid=1, ow=1 followed by
        // id=103, and one with the same start that carries e=l.
        player.loadVideo(103, 1);

        // Only this test's pings: those of earlier tests' players may still come in.
        assertTrue(PlayerHarness.runUntil(() -> StandInServer.pingsSince(before).stream().anyMatch(p -> p.startsWith("/ping.gif?p=1&pid=1&ow=1&id=103&"))
                && StandInServer.pingsSince(before).stream().anyMatch(p -> p.startsWith("/ping.gif?p=1&pid=1&ow=1&") && p.contains("e=l&")), 10000));
    }

    @Test
    public void anAnswerWithoutVideosEndsAtOneErrorOverlayAndALaterLoadPlays() {
        ViewGroup holder = player.getPlayerHolder();
        String message = holder.getContext().getString(R.string.network_error_en);

        // Playlist 1 of the stand-in has three videos: a page from offset 10 has none.
        player.loadPlaylistPagination(2, 1, 10, 5);
        // The extra 300 ms give any second error time to arrive, so the count of exactly 1 means
        // one overlay for the empty page.
        assertTrue(PlayerHarness.runUntil(() -> harness.events.contains("videoloadneterror"), 10000));
        PlayerHarness.runUntil(() -> false, 300);
        assertEquals(1, harness.count("videoloadneterror"));
        assertNotNull(findText(holder, message));

        // A later load that succeeds plays 103 and removes the overlay.
        player.loadPlaylist(2, 1);
        assertTrue(PlayerHarness.runUntil(() -> player.getCurrentVideo() != null, 10000));
        assertEquals(103, player.getCurrentVideo().getId());
        assertNull(findText(holder, message));
    }

    @Test
    public void theConfigForOneVideoShowsItAndTheNextLoadShowsItsOwnVideosAlsoWhenTheConfigFailed() {
        // Video 105 is taken out of that answer's video array and parsed with Gson into a Video.
        Video video = new Gson().fromJson(PlayerHarness.answer("player/2/video/105").getAsJsonArray("video").get(0), Video.class);
        // Config 999 fails, yet the next loadVideo still shows its own video, 104.
        player.loadPlayerConfigForVideo(999, video);
        assertTrue(PlayerHarness.runUntil(() -> harness.events.contains("videoloadneterror"), 10000));
        player.loadVideo(104, 2);
        assertTrue(PlayerHarness.runUntil(() -> player.getCurrentVideo() != null, 10000));
        assertEquals(104, player.getCurrentVideo().getId());

        // With config 2 the given video, 105, is shown, and the playlist load after it shows 103
        // rather than the earlier video.
        player.loadPlayerConfigForVideo(2, video);
        assertTrue(PlayerHarness.runUntil(() -> player.getCurrentVideo() != null, 10000));
        assertEquals(105, player.getCurrentVideo().getId());

        player.loadPlaylist(2, 1);
        assertTrue(PlayerHarness.runUntil(() -> player.getCurrentVideo() != null, 10000));
        assertEquals(103, player.getCurrentVideo().getId());
    }

    @Test
    public void aPlayerBuiltWhereAReleasedOneWasLaysOutBoundedAndPlays() {
        // The holder is kept so that the second player is built in the same place after the first
        // is released.
        FrameLayout holder = player.getPlayerHolder();
        player.loadVideo(103, 2);
        assertTrue(PlayerHarness.runUntil(() -> player.getCurrentVideo() != null, 10000));
        PlayerHarness.runUntil(() -> false, 300);
        player.release();

        BridPlayerImpl second = (BridPlayerImpl) new BridPlayerBuilder(harness.activity, holder).build();
        // An endless layout stops at this bound instead of holding the looper.
        int[] layouts = {0};
        // Each global layout pass raises the counter, and the 30th pass fails the assertion,
        // turning an endless layout into a test failure.
        holder.getViewTreeObserver().addOnGlobalLayoutListener(() -> assertTrue(++layouts[0] < 30));
        second.loadVideo(103, 2);
        assertTrue(PlayerHarness.runUntil(() -> second.getCurrentVideo() != null, 10000));
        PlayerHarness.runUntil(() -> false, 500);
        second.clickPlay();
        // Playback must really start on the rebuilt player, not just load.
        assertTrue(PlayerHarness.runUntil(() -> second.getNativePlayer().isPlaying(), 10000));
    }

    @Test
    public void aPlayerInASupportedLanguageShowsItsErrorText() {
        // The builder sets the language to "de", so the overlay must show the German error string.
        PlayerHarness german = new PlayerHarness(builder -> builder.setPlayerLanguage("de"));

        german.player.loadVideo(999, 1);
        assertTrue(PlayerHarness.runUntil(() -> german.events.contains("videoloadneterror"), 10000));
        String message = german.activity.getString(R.string.network_error_de);
        assertNotNull(findText(german.player.getPlayerHolder(), message));
    }

    /**
     * Searches the view tree depth-first and returns the first TextView whose text matches, or
     * null. contentEquals compares the characters of any CharSequence, so styled text matches as
     * well.
     */
    private static TextView findText(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return (TextView) child;
            }
            if (child instanceof ViewGroup) {
                TextView found = findText((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
