package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kotlin.Triple;
import kotlin.Unit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.brid.domain.AdSlot;
import tv.brid.domain.AdSource;
import tv.brid.domain.AdTagVO;
import tv.brid.domain.BravivioData;
import tv.brid.domain.Mobile;
import tv.brid.domain.Player;
import tv.brid.domain.Video;
import tv.brid.sdk.PlayerHarness;
import tv.brid.sdk.SdkUtils;
import viewability.VisibilityWatcher;

/**
 * The rules that choose which ad tag plays when: the tag order, the scheduler's breaks, the
 * midroll cue points and interval, and the ad tag macros.
 */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    private static final Gson GSON = new Gson();

    /** What the scheduler asks of the ad player: "ID type/slot/waterfall" per ad, "done TYPE PENDING" per break end. */
    private final List<String> calls = new ArrayList<>();
    private final AdPlayer recorder = new AdPlayer() {
        @Override
        public void playAd(ArrayList<AdTagVO> tags, AdAnalyticData ad) {
            calls.add(tags.get(0).getId() + " " + ad.getAdType() + "/" + ad.getAdPosition() + "/" + ad.getAdWaterfallPosition()
                    + (ad.isPartnerAd() ? " partner" : ""));
        }

        @Override
        public void onAdsCompleted(int type, Boolean pending) {
            calls.add("done " + type + " " + pending);
        }

        @Override
        public void killAdPlayer() {
        }
    };

    private static AdTagVO tag(int id) {
        return GSON.fromJson("{\"id\": " + id + ", \"url\": \"http://ads.example/" + id + "\"}", AdTagVO.class);
    }

    /** A slot whose ad sources hold these tags; a null tag is a source without an ad. */
    private static AdSlot slot(AdTagVO... tags) {
        List<AdSource> sources = new ArrayList<>();
        for (AdTagVO tag : tags) {
            sources.add(new AdSource(tag));
        }
        return new AdSlot(new Mobile(sources));
    }

    private static String ids(Triple<AdTagVO, Integer, Integer> tag) {
        return tag == null ? "end" : tag.getFirst().getId() + "@" + tag.getSecond() + "." + tag.getThird();
    }

    @Before
    public void clearRegistry() {
        // The registry is one shared instance, so schedules left by an earlier test would
        // otherwise fall due here.
        AdScheduleRegistry.INSTANCE.getAds().clear();
    }

    @Test
    public void theIteratorWalksEachSlotsWaterfallSkippingEmptySlots() {
        // Null sources, a slot without sources and a slot without a mobile part are all passed
        // over. Positions count only real tags and non-empty slots: tag 2, the third source of
        // slot 0, is at waterfall 1, and tag 3, in the fourth slot, is in slot 1.
        List<AdSlot> slots = List.of(slot(tag(1), null, tag(2)), slot(), new AdSlot(null), slot(tag(3)));

        AdTagIterator tags = new AdTagIterator(slots);
        assertEquals(List.of("1@0.0", "2@0.1", "3@1.0", "end"),
                List.of(ids(tags.next()), ids(tags.nextInSlot()), ids(tags.nextInSlot()), ids(tags.nextInSlot())));
        // nextAdTag leaves the rest of the slot's waterfall.
        AdTagIterator skipping = new AdTagIterator(slots);
        assertEquals(List.of("1@0.0", "3@1.0", "end"), List.of(ids(skipping.next()), ids(skipping.nextAdTag()), ids(skipping.nextAdTag())));
    }

    @Test
    public void prerollSlotsKeepTheirAdsAndTheWaterfallThenBackfillFollows() {
        AdScheduler scheduler = new AdScheduler("21", recorder, false, null, false);
        // An empty list ends the break at once with pending false; a slot whose sources have no
        // ads ends it with pending true.
        scheduler.playPrerollAds(List.of());
        scheduler.playPrerollAds(List.of(slot((AdTagVO) null)));
        // A failed ad moves down its slot's waterfall; a played one on to the next slot.
        scheduler.playPrerollAds(List.of(slot(null, tag(1), tag(2)), slot(tag(3))));
        // onAdFinished moves on to tag 2 in slot 0, the first resetAndPlay moves to slot 1, and
        // the second ends the break.
        scheduler.onAdFinished();
        scheduler.resetAndPlay();
        scheduler.resetAndPlay();
        assertEquals(List.of("done 0 false", "done 0 true", "1 0/0/0", "2 0/0/1", "3 0/1/0", "done 0 false"), calls);

        // With backfill, the partner's tags end each slot, and follow once every slot has failed.
        calls.clear();
        AdScheduler backfilled = new AdScheduler("21", recorder, true, List.of(tag(31)), false);
        backfilled.playPrerollAds(List.of(slot(tag(1))));
        backfilled.onAdFinished();
        backfilled.onAdFinished();
        // The backfill tag plays at waterfall 0 after the slot's own tag 1 fails; a second failure
        // ends the break.
        assertEquals(List.of("1 0/0/0", "31 0/0/0 partner", "done 0 true"), calls);

        // A slot whose only ad, once backfill is added, is a backfill tag passes it over as failed,
        // so the backfill follows; backfill on without backfill tags plays the slot's own.
        calls.clear();
        new AdScheduler("21", recorder, true, List.of(tag(31)), false).playPrerollAds(List.of(slot((AdTagVO) null)));
        new AdScheduler("21", recorder, true, null, false).playPrerollAds(List.of(slot(tag(1))));
        assertEquals(List.of("31 0/0/0 partner", "1 0/0/0"), calls);
    }

    @Test
    public void midrollsPlayTheDueSchedulesOfTheRegistryAndPostrollsTheirOwn() {
        List<AdSchedulerDC> registry = AdScheduleRegistry.INSTANCE.getAds();
        registry.add(new AdSchedulerDC(0, 1, List.of(tag(5), tag(6)), 0, 2000L));
        registry.add(new AdSchedulerDC(0, 1, List.of(tag(7)), 1, 6000L));
        AdScheduler scheduler = new AdScheduler("21", recorder, false, null, false);

        scheduler.onProgress(1000, null);
        // 1000 is before the 2000 cue point and 2500 is past it, so only the schedule at 2000
        // falls due.
        scheduler.onProgress(2500, null);
        // Each tag of the due schedule plays; the break's end, here a failed last tag, drops it once.
        scheduler.resetAndPlay();
        scheduler.onAdFinished();
        // Only the schedule at 6000 remains after the break.
        assertEquals(List.of(7), registry.stream().map(dc -> dc.getAdTagsList().get(0).getId()).collect(Collectors.toList()));
        // A break at a time a midroll is due is that midroll's, also when its one slot has no ads.
        scheduler.playAdsAtTime(7000, List.of(slot()));
        registry.clear();
        scheduler.playAdsAtTime(4000, List.of(slot(tag(14))));
        assertEquals(List.of("done 1 true", "5 1/0/0", "6 1/1/0", "done 1 true", "done 1 true", "14 2/0/0"), calls);

        // Without stacking, only the first due schedule plays.
        calls.clear();
        registry.add(new AdSchedulerDC(0, 1, List.of(tag(5)), 0, 2000L));
        registry.add(new AdSchedulerDC(0, 1, List.of(tag(7)), 1, 6000L));
        AdScheduler single = new AdScheduler("21", recorder, false, null, true);
        // 7000 is past both cue points, yet only the schedule at 2000 plays and the one at 6000
        // stays.
        single.onProgress(7000, null);
        single.resetAndPlay();
        assertEquals(List.of("5 1/0/0", "done 1 false"), calls);
        assertEquals(1, registry.size());
    }

    /** The cue point times (ms) that ads.BravivioScheduler registers for a 30 s video with two midroll slots. */
    private List<Long> cuePoints(String type, String cuepoints) {
        ExoPlayer exo = new ExoPlayer.Builder(RuntimeEnvironment.getApplication()).build();
        BravivioData data = GSON.fromJson("{\"cuepoints\": \"" + cuepoints + "\", \"adTimeType\": \"" + type + "\"}", BravivioData.class);
        AdScheduler scheduler = new AdScheduler("21", recorder, false, null, false);
        // With a 30 s duration and two slots, each cue point registers one entry per slot, so
        // every time appears twice.
        new BravivioScheduler(scheduler, 30, exo, List.of(slot(tag(12)), slot(tag(13))), data).schedule();
        exo.release();
        return AdScheduleRegistry.INSTANCE.getAds().stream().map(AdSchedulerDC::getScheduleTime).collect(Collectors.toList());
    }

    @Test
    public void cuePointsAreSecondsPercentsOrAnIntervalWithinTheDuration() {
        // 40 s lies past the 30 s duration and is dropped.
        assertEquals(List.of(10000L, 10000L, 25000L, 25000L), cuePoints("s", "10, 25, 40"));
        // An interval of 10 s gives 10, 20 and 30 s; the video's end counts.
        assertEquals(List.of(10000L, 10000L, 20000L, 20000L, 30000L, 30000L), cuePoints("i", "10"));
        // Percents of 30 s land on whole seconds: 25% is 7.5 s, kept as 7000 ms, and 50% is 15000
        // ms.
        assertEquals(List.of(7000L, 7000L, 15000L, 15000L), cuePoints("%", "25,50"));
        // The registry holds only the last call's four entries, numbered 0 to 3.
        assertEquals(List.of(0, 1, 2, 3), AdScheduleRegistry.INSTANCE.getAds().stream()
                .map(AdSchedulerDC::getSchedulePosition).collect(Collectors.toList()));
        assertEquals(List.of(), cuePoints("x", "10"));
        // An interval without digits or of 0 gives no cue points.
        assertEquals(List.of(), cuePoints("i", ""));
        assertEquals(List.of(), cuePoints("i", "0"));
    }

    @Test
    public void theViewabilityWatcherRunsItsTaskOnTheMainThreadAfterTwoVisibleSeconds() {
        // A thread-safe list, since the thread the task runs on is what the test checks.
        List<Thread> threads = new java.util.concurrent.CopyOnWriteArrayList<>();
        VisibilityWatcher watcher = new VisibilityWatcher(new View(RuntimeEnvironment.getApplication()), () -> {
            threads.add(Thread.currentThread());
            return Unit.INSTANCE;
        });
        watcher.start();
        assertTrue(PlayerHarness.runUntil(() -> !threads.isEmpty(), 5000));
        assertEquals(List.of(Looper.getMainLooper().getThread()), threads);
    }

    @Test(timeout = 30000)
    public void theViewabilityWatcherWaitsWhileTheViewIsUnderHalfVisibleThenRunsAfterTwoSecondsInView() {
        boolean[] inView = {false};
        int[] looks = {0};
        View view = new View(RuntimeEnvironment.getApplication()) {
            @Override
            public boolean getGlobalVisibleRect(Rect rect, Point globalOffset) {
                // A tenth visible, for a bounded number of looks: a watcher that keeps the main
                // thread busy then sees the view and ends, and fails the test instead of hanging it.
                looks[0]++;
                // The view shows a tenth (10 of 100 pixels high) until inView is set or the looks
                // pass 1000.
                rect.set(0, 0, 100, inView[0] || looks[0] > 1000 ? 100 : 10);
                return true;
            }
        };
        view.layout(0, 0, 100, 100);
        long[] ranAt = {0};
        VisibilityWatcher watcher = new VisibilityWatcher(view, () -> {
            ranAt[0] = System.currentTimeMillis();
            return Unit.INSTANCE;
        });
        watcher.start();
        // Out of sight the main looper goes idle between the looks, and the task does not run.
        assertFalse(PlayerHarness.runUntil(() -> ranAt[0] != 0, 3000));
        // Fewer than 1000 looks in 3 s shows the watcher waits between looks rather than polling
        // without pause.
        assertTrue(looks[0] < 1000);
        inView[0] = true;
        long shownAt = System.currentTimeMillis();
        assertTrue(PlayerHarness.runUntil(() -> ranAt[0] != 0, 5000));
        // The task ran no sooner than 2000 ms after the view came into view.
        assertTrue(ranAt[0] - shownAt >= 2000);
    }

    @Test
    public void theIntervalCountsDownWhilePlayingThenPlaysItsSlots() {
        AdScheduler scheduler = new AdScheduler("21", recorder, false, null, false);
        bravivio.BravivioScheduler interval = new bravivio.BravivioScheduler(2, scheduler, new ArrayList<>(List.of(slot(tag(12)))));
        interval.resume();
        assertEquals(2000L, interval.getRemainingMillis());

        interval.start();
        assertTrue(PlayerHarness.runUntil(() -> interval.getRemainingMillis() < 2000L, 5000));
        interval.stop();
        long left = interval.getRemainingMillis();
        // While stopped, the remaining time stays the same across 1500 of looper time.
        PlayerHarness.runUntil(() -> false, 1500);
        assertEquals(left, interval.getRemainingMillis());
        assertTrue(calls.isEmpty());

        interval.resume();
        assertTrue(PlayerHarness.runUntil(() -> !calls.isEmpty(), 5000));
        assertEquals(List.of("12 1/0/0"), calls);
        // After the break, the countdown is back at the full 2 s.
        assertEquals(2000L, interval.getRemainingMillis());
    }

    @Test
    public void adTagMacrosAreFilledFromTheAppThePlayerAndTheVideo() {
        HashMap<String, String> none = new HashMap<>();
        // replaceMacro fills every [x]. A value in the map takes precedence over the one given,
        // and null gives an empty value.
        assertEquals("a=1&b=1", SdkUtils.replaceMacro("a=[x]&b=[x]", "x", "1", none));
        assertEquals("a=2&b=2", SdkUtils.replaceMacro("a=[x]&b=[x]", "x", "1", new HashMap<>(Map.of("x", "2"))));
        assertEquals("a=&b=", SdkUtils.replaceMacro("a=[x]&b=[x]", "x", null, none));

        Video video = GSON.fromJson("{\"id\": 104, \"name\": \"Green tone\", \"duration\": \"4\"}", Video.class);
        Player player = GSON.fromJson("{\"id\": 1, \"autoplay\": true}", Player.class);
        String url = SdkUtils.buildMacroUrl(RuntimeEnvironment.getApplication(),
                "p=[player_id]&v=[video_id]&n=[video_title]&d=[video_duration]&a=[autoplay]&t=[timestamp]&w=[player_width]"
                        + "&h=[player_height]&b=[app_bundle]&lat=[latitude]&c=[custom]&k=[kept]",
                new HashMap<>(Map.of("custom", "z", "player_id", "9")), 123L, 640, 360, video, player, null);
        // player_id comes from the map (9) rather than the player's id 1. An unknown macro like
        // [kept] stays as it is, and latitude is empty here.
        assertEquals("p=9&v=104&n=Green tone&d=4&a=true&t=123&w=640&h=360&b=" + RuntimeEnvironment.getApplication().getPackageName()
                + "&lat=&c=z&k=[kept]", url);
    }
}
