package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.google.android.exoplayer2.Player;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.player.thumb.VttParser;
import tv.brid.sdk.PlayerHarness;
import tv.brid.sdk.R;
import tv.brid.sdk.api.BridPlayerImpl;
import tv.brid.sdk.player.BridStyledPlayerView;
import tv.brid.sdk.player.ui.BridPreviewTimeBar;
import tv.brid.sdk.player.ui.double_tap_layout.BridPlayerOverlay;

/**
 * Double taps on the player's sides seek by the seek seconds, and scrubbing the time bar shows the
 * storyboard tile of the scrubbed time.
 */
@RunWith(RobolectricTestRunner.class)
public class SeekGesturesTest {

    /**
     * Builds a harness with the given seek seconds and preview mode, loads the config at path, and
     * plays until the duration is known so that the later seek has a timeline to land in. Pausing
     * before the seek keeps the position at 1500 ms while the assertions run, and waiting for the
     * ready state means the seek has finished.
     */
    private static PlayerHarness paused(int seekSeconds, int seekPreview, String path) throws Exception {
        PlayerHarness loaded = new PlayerHarness(builder -> builder.setSeekSeconds(seekSeconds).setSeekPreviewEnabled(seekPreview));
        loaded.loadConfig(path, api -> { });
        loaded.player.clickPlay();
        assertTrue(loaded.runUntil(() -> loaded.exo().getDuration() > 0));
        loaded.player.pause();
        loaded.player.seekToPosition(1500);
        assertTrue(loaded.runUntil(() -> loaded.exo().getPlaybackState() == Player.STATE_READY));
        return loaded;
    }

    /**
     * Sends two taps at x, 100 ms apart, each held for 50 ms at y 100. The second pair gets its
     * own down time, so it reads as a new tap. Idling the main looper for a second then runs the
     * work the taps posted, so the position is read after the seek.
     */
    private static void doubleTap(BridStyledPlayerView view, float x) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, x, 100, 0));
        view.onTouchEvent(MotionEvent.obtain(t + 100, t + 150, MotionEvent.ACTION_UP, x, 100, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void aDoubleTapOnTheRightForwardsBySeekSecondsUnlessTheSecondsAreZero() throws Exception {
        // One seek second from 1500 ms lands at 2500 ms after a tap at 90% of the width.
        PlayerHarness loaded = paused(1, 0, "player/2/video/104");
        BridStyledPlayerView view = loaded.player.getPlayerView();
        doubleTap(view, view.getWidth() * 0.9f);
        assertEquals(2500, loaded.exo().getCurrentPosition());

        // With zero seek seconds the same tap leaves the position at 1500 ms.
        PlayerHarness disabled = paused(0, 0, "player/2/video/104");
        doubleTap(disabled.player.getPlayerView(), view.getWidth() * 0.9f);
        assertEquals(1500, disabled.exo().getCurrentPosition());
    }

    @Test
    public void aPlayerViewBuiltInCodeTakesADoubleTap() {
        // Asserts nothing: the test passes when views built with the one-argument and
        // three-argument constructors both take a double tap without throwing.
        PlayerHarness harness = new PlayerHarness();
        doubleTap(new BridStyledPlayerView(harness.activity), 10);
        doubleTap(new BridStyledPlayerView(harness.activity, null, 0), 10);
    }

    @Test
    public void theLeftAndRight35PercentRewindAndForwardWhileThereIsRoom() throws Exception {
        PlayerHarness loaded = paused(1, 0, "player/2/video/104");
        // Reads the overlay's private listener to ask it directly which way a tap at x would seek:
        // FALSE for rewind, TRUE for forward, null for neither.
        Field field = BridPlayerOverlay.class.getDeclaredField("performListener");
        field.setAccessible(true);
        BridPlayerOverlay.PerformListener zones = (BridPlayerOverlay.PerformListener) field.get(loaded.view(R.id.brid_player_overlay));
        BridStyledPlayerView view = loaded.player.getPlayerView();
        float width = view.getWidth();

        // Taps at 34% and 66% fall inside the outer 35% zones; taps at 36% and 64% fall in the
        // middle, which gives no seek.
        assertEquals(Boolean.FALSE, zones.shouldForward(loaded.exo(), view, width * 0.34f));
        assertNull(zones.shouldForward(loaded.exo(), view, width * 0.36f));
        assertNull(zones.shouldForward(loaded.exo(), view, width * 0.64f));
        assertEquals(Boolean.TRUE, zones.shouldForward(loaded.exo(), view, width * 0.66f));
        // At 500 ms a tap at x 0 gets null, because a one-second rewind has no room left.
        loaded.exo().seekTo(500);
        assertNull(zones.shouldForward(loaded.exo(), view, 0));
    }

    @Test
    public void scrubbingTheTimeBarShowsTheStoryboardTile() throws Exception {
        // Mode 1 turns the preview on. The controller has to be shown before the time bar scrubs.
        PlayerHarness loaded = paused(1, 1, "player/2/video/103");
        loaded.player.getPlayerView().showController();
        BridPreviewTimeBar timeBar = loaded.view(R.id.exo_progress);
        // The storyboard comes in on a thread of its own, as on a device; the scrub waits for it.
        Field field = BridPlayerImpl.class.getDeclaredField("vttParser");
        field.setAccessible(true);
        VttParser storyboard = (VttParser) field.get(loaded.player);
        assertTrue(loaded.runUntil(() -> storyboard.getSegments() != null && timeBar.getProgress() == 1500 && timeBar.getMax() == 4000));
        // The first step starts scrubbing at 1700 ms and the second moves it to 1900 ms, in the
        // second tile (1 s to 2 s).
        for (int step = 0; step < 2; step++) {
            timeBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }

        ImageView preview = loaded.view(R.id.previewImageView);
        assertTrue(timeBar.isShowingPreview());
        // The tile appears some time after the preview opens, so the test waits for a bitmap
        // drawable instead of reading it at once.
        assertTrue(loaded.runUntil(() -> preview.getDrawable() instanceof BitmapDrawable));
        Bitmap tile = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        assertEquals(120, tile.getWidth());
        assertEquals(68, tile.getHeight());
        // Robolectric's shadow describes a bitmap cut from another with the offset it was cut at,
        // so x 120, y 0 is the second tile.
        String cut = shadowOf(tile).getDescription();
        assertTrue(cut, cut.contains(" at (120,0) "));
    }

    @Test
    public void inModeTwoTheStoryboardTileShowsOnlyInFullscreen() throws Exception {
        // Mode 2 keeps the preview off while the player is not fullscreen, so the first scrub
        // shows nothing.
        PlayerHarness loaded = paused(1, 2, "player/2/video/103");
        loaded.player.getPlayerView().showController();
        BridPreviewTimeBar timeBar = loaded.view(R.id.exo_progress);
        ImageView preview = loaded.view(R.id.previewImageView);
        assertTrue(loaded.runUntil(() -> timeBar.getProgress() == 1500 && timeBar.getMax() == 4000));
        scrub(timeBar);
        assertFalse(timeBar.isShowingPreview());
        // Lets two seconds of main-looper work posted by the first scrub run before the player
        // goes fullscreen.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        loaded.view(R.id.exo_fullscreen_brid).performClick();
        assertTrue(loaded.player.isFullscreen());
        scrub(timeBar);
        assertTrue(timeBar.isShowingPreview());
        assertTrue(loaded.runUntil(() -> preview.getDrawable() instanceof BitmapDrawable));
    }

    @Test
    public void aVideoWithoutStoryboardShowsNoTileOfTheVideoBefore() throws Exception {
        // Playlist 1: video 103 has a storyboard, 104 none.
        PlayerHarness loaded = new PlayerHarness(builder -> builder.setSeekPreviewEnabled(1));
        // Strips the tracks entry from the playlist's second video, so that video has no
        // storyboard; next then moves playback to it.
        loaded.loadConfig("player/2/playlist/1", api -> api.getAsJsonArray("video").get(1).getAsJsonObject().remove("tracks"));
        loaded.player.next();
        assertTrue(loaded.runUntil(() -> loaded.exo().getDuration() > 0));
        loaded.player.seekToPosition(1500);
        loaded.player.getPlayerView().showController();
        BridPreviewTimeBar timeBar = loaded.view(R.id.exo_progress);
        assertTrue(loaded.runUntil(() -> timeBar.getProgress() == 1500));
        scrub(timeBar);

        assertTrue(timeBar.isShowingPreview());
        ImageView preview = loaded.view(R.id.previewImageView);
        // No drawable may appear within the 2000 wait, so the first video's tiles are not shown
        // for the second video.
        assertFalse(loaded.runUntil(() -> preview.getDrawable() != null, 2000));
        // Confirms that the scrub ran on video 104, not on the first video.
        assertEquals(104, loaded.player.getCurrentVideo().getId());
    }

    /**
     * Two D-pad right presses start a scrub and move it one step further, as in the storyboard
     * test.
     */
    private static void scrub(BridPreviewTimeBar timeBar) {
        for (int step = 0; step < 2; step++) {
            timeBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
    }
}
