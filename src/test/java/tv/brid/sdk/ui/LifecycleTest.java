package tv.brid.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.widget.LinearLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.brid.sdk.api.BridPlayerImpl;

/**
 * The network error view, the app going to the background and back, picture-in-picture and the
 * media session's controls, on player 2's playlist 1 playing its first video.
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    private static Ui started(boolean pip) {
        Ui ui = Ui.load("player/2/playlist/1", player -> player.addProperty("pip", pip));
        process().setCurrentState(Lifecycle.State.RESUMED);
        ui.player.clickPlay();
        assertTrue(ui.playing());
        return ui;
    }

    /** The app's process lifecycle, which the player follows. */
    private static LifecycleRegistry process() {
        return (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
    }

    @Test
    public void theNetworkErrorViewIsShownAndDismissed() {
        Ui ui = started(false);
        int children = ui.player.getPlayerView().getChildCount();

        ui.player.showNetworkErrorView();
        View error = ui.player.getPlayerView().getChildAt(children);
        assertTrue(error instanceof LinearLayout && error.isAttachedToWindow());
        ui.player.dismissNetworkErrorView();
        assertEquals(children, ui.player.getPlayerView().getChildCount());
        assertFalse(error.isAttachedToWindow());
    }

    @Test
    public void aMissingMediaFileIsReportedAsAnError() {
        Ui ui = new Ui(builder -> builder, "player/2/video/103", api -> {
            JsonObject video = api.getAsJsonArray("video").get(0).getAsJsonObject();
            String missing = video.get("origin_video").getAsString().replace("tone-hd.wav", "missing.wav");
            video.addProperty("origin_video", missing);
            video.getAsJsonObject("source").addProperty("sd", missing);
            video.getAsJsonObject("source").addProperty("hd", missing);
        });

        ui.player.clickPlay();

        assertTrue(ui.runUntil(() -> ui.harness.events.contains("error")));
    }

    @Test
    public void theAppGoingToTheBackgroundPausesTheVideoAndItStaysPausedOnReturn() {
        Ui ui = started(false);

        process().handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        assertFalse(ui.playing());
        assertTrue(ui.harness.events.contains("pause"));
        process().handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        assertFalse(ui.playing());
    }

    @Test
    public void pictureInPictureKeepsPlayingInTheBackground() {
        Ui ui = started(true);

        ui.player.enterPictureInPictureMode();
        assertTrue(ui.harness.activity.isInPictureInPictureMode());
        ui.player.onPictureInPictureModeChanged(true, new Configuration());
        assertTrue(ui.player.isInPipMode());
        process().handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        assertTrue(ui.playing());
        ui.player.onPictureInPictureModeChanged(false, new Configuration());
        assertFalse(ui.player.isInPipMode());
        assertTrue(ui.harness.events.indexOf("enpip") < ui.harness.events.indexOf("expip"));
    }

    @Test
    public void theMediaSessionPlaysPausesSeeksAndSkips() throws ReflectiveOperationException {
        Ui ui = started(false);
        // What the system's media controls call on the player's session.
        Field field = BridPlayerImpl.class.getDeclaredField("mMediaSessionCallback");
        field.setAccessible(true);
        MediaSessionCompat.Callback session = (MediaSessionCompat.Callback) field.get(ui.player);

        session.onPause();
        assertFalse(ui.playing());
        session.onPlay();
        assertTrue(ui.playing());
        session.onSeekTo(1000);
        assertEquals(1000, ui.player.getCurrentPosition());
        session.onSkipToNext();
        assertEquals("104", ui.exo().getCurrentMediaItem().mediaId);
        session.onSkipToPrevious();
        assertEquals("103", ui.exo().getCurrentMediaItem().mediaId);
    }
}
