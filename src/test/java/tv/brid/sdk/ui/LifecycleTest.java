/*
 * Each test loads player 2 with one config edit, or one replaced video source, and drives a path
 * outside the basic controls: the error view, playback errors, process lifecycle events,
 * picture-in-picture or the media session. The process lifecycle is one shared registry that the
 * tests move by hand, and the player's listener events show which path was taken. Fields the
 * player does not expose, its connection flag and its session callback, are reached by reflection
 * so the tests can act as the system would.
 */
package tv.brid.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.LinearLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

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

    /**
     * Picture-in-picture is switched through the config's pip property before loading.
     */
    private static Ui started(boolean pip) {
        Ui ui = Ui.load("player/2/playlist/1", player -> player.addProperty("pip", pip));
        // The process lifecycle is set to RESUMED so that the ON_PAUSE and ON_RESUME events sent
        // by the tests move it down from the foreground state and back.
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
        // Showing the view twice must still add just one child.
        ui.player.showNetworkErrorView();
        assertEquals(children + 1, ui.player.getPlayerView().getChildCount());
        // The error view is appended after the existing children, so it sits at the old child
        // count.
        View error = ui.player.getPlayerView().getChildAt(children);
        assertTrue(error instanceof LinearLayout && error.isAttachedToWindow());
        ui.player.dismissNetworkErrorView();
        assertEquals(children, ui.player.getPlayerView().getChildCount());
        // Dismissing detaches the view from the window as well as removing it from the player
        // view.
        assertFalse(error.isAttachedToWindow());
    }

    @Test
    public void aMissingMediaFileIsReportedAsAnError() {
        Ui ui = new Ui(builder -> builder, "player/2/video/103", LifecycleTest::missingMedia);

        ui.player.clickPlay();

        assertTrue(ui.runUntil(() -> ui.events.contains("error")));
    }

    /**
     * Every URL the video offers, its origin and both sd and hd sources, is pointed at the same
     * file, so whichever one the player picks fails.
     */
    private static void missingMedia(JsonObject api) {
        JsonObject video = api.getAsJsonArray("video").get(0).getAsJsonObject();
        // replace leaves the URL unchanged when it does not contain that name, so this edit relies
        // on the origin URL naming that file.
        String missing = video.get("origin_video").getAsString().replace("tone-hd.wav", "missing.wav");
        video.addProperty("origin_video", missing);
        video.getAsJsonObject("source").addProperty("sd", missing);
        video.getAsJsonObject("source").addProperty("hd", missing);
    }

    @Test
    public void withoutAConnectionAPlayerErrorShowsTheNetworkErrorViewAndIsReportedAsNeterror() throws Exception {
        Ui ui = new Ui(builder -> builder, "player/2/video/103", LifecycleTest::missingMedia);
        int children = ui.player.getPlayerView().getChildCount();
        // The player's connection flag is forced false by reflection, so the same failing media is
        // handled as a lost connection.
        Field internet = BridPlayerImpl.class.getDeclaredField("hasInternet");
        internet.setAccessible(true);
        internet.setBoolean(ui.player, false);

        ui.player.clickPlay();

        assertTrue(ui.runUntil(() -> ui.events.contains("neterror")));
        // With no connection the failure is reported only as neterror, never as error.
        assertFalse(ui.events.contains("error"));
        assertEquals(children + 1, ui.player.getPlayerView().getChildCount());
        // The error view is added and the controller is switched off while it shows.
        assertFalse(ui.player.getPlayerView().getUseController());
    }

    @Test
    public void aLiveStreamWhoseSegmentIsMissingIsReportedAsLiveerror() throws Exception {
        // A live media playlist (no end tag) whose only segment is not served.
        byte[] playlist = "#EXTM3U\n#EXT-X-TARGETDURATION:30\n#EXT-X-MEDIA-SEQUENCE:0\n#EXTINF:30.0,\nmissing.mp3\n"
                .getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free loopback port, which the config then reads back.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/live.m3u8", exchange -> {
            // The length sent is the playlist's exact byte count, so the body needs no chunking.
            exchange.sendResponseHeaders(200, playlist.length);
            exchange.getResponseBody().write(playlist);
            exchange.close();
        });
        server.start();
        try {
            // The video's source object is replaced by one holding only the streaming URL, so no
            // file source remains to fall back on.
            Ui ui = new Ui(builder -> builder, "player/2/video/105", api -> {
                JsonObject source = new JsonObject();
                source.addProperty("streaming", "http://127.0.0.1:" + server.getAddress().getPort() + "/live.m3u8");
                api.getAsJsonArray("video").get(0).getAsJsonObject().add("source", source);
            });
            ui.player.clickPlay();
            assertTrue(ui.runUntil(() -> ui.events.contains("liveerror")));
            assertFalse(ui.events.contains("error"));
        } finally {
            // Stopping with no delay in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void theAppGoingToTheBackgroundPausesTheVideoAndItStaysPausedOnReturn() {
        Ui ui = started(false);

        process().handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        assertFalse(ui.playing());
        assertTrue(ui.events.contains("pause"));
        process().handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        // The return of the app alone does not restart playback after a background pause.
        assertFalse(ui.playing());
        // A resume with one activity plays on.
        ui.player.onResumeEvent(1);
        // The argument is taken as the number of activities, and with one playback goes on.
        assertTrue(ui.playing());
    }

    @Test
    public void pictureInPictureKeepsPlayingInTheBackground() {
        Ui ui = started(true);

        ui.player.enterPictureInPictureMode();
        assertTrue(ui.activity.isInPictureInPictureMode());
        // The mode change is passed on by hand, as the activity would on a device.
        ui.player.onPictureInPictureModeChanged(true, new Configuration());
        assertTrue(ui.player.isInPipMode());
        // In picture-in-picture the app going to the background leaves playback running.
        process().handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        assertTrue(ui.playing());
        ui.player.onPictureInPictureModeChanged(false, new Configuration());
        assertFalse(ui.player.isInPipMode());
        // The entry event must come before the exit event in the recorded order.
        assertTrue(ui.events.indexOf("enpip") < ui.events.indexOf("expip"));
    }

    /** What the system's media controls call on the player's session. */
    private static MediaSessionCompat.Callback session(Ui ui) throws ReflectiveOperationException {
        // The callback is read from the player's private field, as the system's media controls
        // would call it.
        Field field = BridPlayerImpl.class.getDeclaredField("mMediaSessionCallback");
        field.setAccessible(true);
        return (MediaSessionCompat.Callback) field.get(ui.player);
    }

    @Test
    public void theMediaSessionPlaysPausesSeeksAndSkips() throws ReflectiveOperationException {
        Ui ui = started(false);
        MediaSessionCompat.Callback session = session(ui);

        session.onPause();
        assertFalse(ui.playing());
        session.onPlay();
        assertTrue(ui.playing());
        session.onSeekTo(1000);
        assertEquals(1000, ui.player.getCurrentPosition());
        session.onSkipToNext();
        // The skips move through the playlist order 103, 104, 105 by media id.
        assertEquals("104", ui.exo().getCurrentMediaItem().mediaId);
        session.onSkipToPrevious();
        assertEquals("103", ui.exo().getCurrentMediaItem().mediaId);
    }

    @Test
    public void theSessionOffersTheSkipsOfItsVideoAndAfterASeekThePlayersOwnState() throws ReflectiveOperationException {
        Ui ui = started(false);
        MediaSessionCompat.Callback session = session(ui);
        // The controller read from the activity reports the playback state the session publishes.
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(ui.activity);
        long next = PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        long previous = PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;

        ui.player.next();
        ui.player.next();
        // After two skips the last video, 105, is current, so only previous is offered; the mask
        // ignores every other action bit.
        assertEquals(previous, controller.getPlaybackState().getActions() & (next | previous));
        session.onSkipToPrevious();
        // On the middle video both skips are offered.
        assertEquals(next | previous, controller.getPlaybackState().getActions() & (next | previous));
        session.onSkipToPrevious();
        session.onPause();
        session.onSeekTo(1500);
        assertEquals(PlaybackStateCompat.STATE_PAUSED, controller.getPlaybackState().getState());
        // Back on the first video, paused and after a seek, the state is paused and only next is
        // offered.
        assertEquals(next, controller.getPlaybackState().getActions() & (next | previous));
    }
}
