package tv.brid.example;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.lifecycle.ProcessLifecycleOwner;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import tv.brid.sdk.api.BridPlayerImpl;
import tv.brid.domain.Video;

/**
 * Runs ExampleActivity under Robolectric, as a device would, until the playlist's first video
 * plays after its preroll break; prints the player's state as it changes and saves a picture of
 * the window to target/example-window.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // The app's process lifecycle, which androidx.startup starts on a device before any activity.
        ProcessLifecycleOwner.init$lifecycle_process_release(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start, resume and visible, so onCreate has
        // built the player before it is read here.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // The cast throws ClassCastException if the builder returns any other BridPlayer.
        BridPlayerImpl player = (BridPlayerImpl) activity.player;

        boolean contentPlays = false;
        String last = "";
        // The loop gives up after 60 s of wall time. That is at most about 600 s of player time at
        // 10 ms per loop.
        long end = System.currentTimeMillis() + 60000;
        while (!contentPlays && System.currentTimeMillis() < end) {
            // Robolectric's clock moves 10 ms for each real millisecond.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            // The real millisecond lets work on other threads, such as downloads, progress between
            // looper steps.
            Thread.sleep(1);
            String state = state(player);
            // The state prints only when it changes, so the log shows one line per state rather
            // than one per loop.
            if (!state.equals(last)) {
                System.out.println("state " + state);
                last = state;
            }
            // The content's "play" comes after the preroll's "adstart".
            contentPlays = activity.events.contains("adstart") && activity.events.lastIndexOf("play") > activity.events.indexOf("adstart")
                    && !player.isPlayingAd() && !player.isPaused() && player.getCurrentPosition() > 1000;
        }
        // The window is saved before the assertion, so a picture exists even when the run fails.
        saveWindow(activity.getWindow().getDecorView(), "target/example-window.png");
        assertTrue("the first video did not play after its preroll", contentPlays);
    }

    /**
     * Gives a text such as: video 12 "Name", playing at 3 s. The position is in ms and divided
     * with truncation, so 3999 ms reads as 3 s.
     */
    private static String state(BridPlayerImpl player) {
        Video video = player.getCurrentVideo();
        // The video is null until the player has one.
        String current = video == null ? "no video yet" : "video " + video.getId() + " \"" + video.getName() + "\"";
        // The ad check comes first, so a paused ad reads as "ad".
        String playing = player.isPlayingAd() ? "ad" : player.isPaused() ? "paused" : "playing";
        return current + ", " + playing + (playing.equals("playing") ? " at " + player.getCurrentPosition() / 1000 + " s" : "");
    }

    private static void saveWindow(View window, String path) throws Exception {
        // The window must be laid out: a width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("window saved to " + path);
    }
}
