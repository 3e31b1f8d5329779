package tv.brid.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.brid.domain.Api;
import tv.brid.domain.Video;
import tv.brid.network.location.GeoLocation;
import tv.brid.sdk.PlayerHarness;
import tv.brid.sdk.StandInServer;
import tv.brid.sdk.api.BridPlayerImpl;

@RunWith(RobolectricTestRunner.class)
public class LoadingTest {

    private PlayerHarness harness;
    private BridPlayerImpl player;
    private final List<Api> results = new ArrayList<>();

    @Before
    public void setUp() {
        harness = new PlayerHarness();
        player = harness.player;
    }

    /** The player's own FetchData, with each result noted on its way. */
    private FetchData recording() {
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
        int count = results.size();
        assertTrue(PlayerHarness.runUntil(() -> results.size() > count, 10000));
        return ids(results.get(count).getVideo());
    }

    private static List<Integer> ids(List<Video> videos) {
        return videos.stream().map(Video::getId).collect(Collectors.toList());
    }

    @Test
    public void loadVideoGivesThePlayerConfigAndTheVideoAskedFor() {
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
        String message = player.getPlayerView().getContext().getString(tv.brid.sdk.R.string.network_error_en);

        player.loadVideo(999, 1);
        assertTrue(PlayerHarness.runUntil(() -> harness.events.contains("videoloadneterror"), 10000));
        TextView retry = findText((ViewGroup) player.getPlayerView().getParent(), message);
        assertNotNull(retry);

        retry.performClick();
        assertTrue(PlayerHarness.runUntil(() -> harness.count("videoloadneterror") == 2, 10000));
        assertTrue(harness.events.contains("cmserror"));

        player.loadPlaylist(3, 1);
        assertTrue(PlayerHarness.runUntil(() -> harness.count("videoloadneterror") == 3, 10000));
        player.loadFromConfig("{\"player\": [1, 2]}");
        assertEquals(4, harness.count("videoloadneterror"));
    }

    @Test
    public void theLoadPingsCarryThePartnerPlayerAndVideoIds() {
        player.loadVideo(103, 1);

        assertTrue(PlayerHarness.runUntil(() -> StandInServer.pings().stream()
                .anyMatch(p -> p.startsWith("/ping.gif?p=1&pid=1&ow=1&id=103&")), 10000));
        List<String> loads = StandInServer.pings().stream().filter(p -> p.contains("e=l&")).collect(Collectors.toList());
        assertTrue(loads.get(loads.size() - 1).startsWith("/ping.gif?p=1&pid=1&ow=1&"));
    }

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
