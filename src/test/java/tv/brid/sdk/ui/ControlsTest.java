/*
 * Each test reaches a playing player through one shared helper, then drives a single control,
 * either by an API call on the player or by a click on its view, and checks the engine, the view
 * tree and the recorded listener events. Order checks compare indices in the event list, and count
 * checks take the number of matching names, so they read only what has been recorded so far. Where
 * a change lands later, as a layout pass, an animation or a dialog closing, the test runs the main
 * looper until a condition holds instead of asserting at once.
 */
package tv.brid.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.gson.JsonObject;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tv.brid.sdk.R;

/**
 * The playback controls, as the app calls them and as the user clicks them, on player 2's
 * playlist 1 (videos 103, 104, 105 of 4 s each, nothing monetized).
 */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    /**
     * Shared start of the tests: the assertion after the play click makes every test begin from a
     * player whose engine is set to play.
     */
    private static Ui started(Consumer<JsonObject> player) {
        Ui ui = Ui.load("player/2/playlist/1", player);
        ui.player.clickPlay();
        assertTrue(ui.playing());
        return ui;
    }

    @Test
    public void pauseResumeSeekSkipAndTheControllerWork() {
        Ui ui = started(player -> { });
        // Until the media's duration is known the engine reports a negative unset value, so the
        // fast-forward check below needs this wait.
        assertTrue(ui.runUntil(() -> ui.exo().getDuration() > 0));

        ui.player.pause();
        assertFalse(ui.playing());
        ui.player.resume();
        assertTrue(ui.playing());
        // lastIndexOf compares the latest pause with the latest play, so the check passes only if
        // a play was recorded after the pause.
        assertTrue(ui.events.lastIndexOf("pause") < ui.events.lastIndexOf("play"));

        // The count is taken first so that the later check passes only if the seek adds at least
        // one seek event.
        long seeks = ui.count("vseek");
        ui.player.seekToPosition(3000);
        assertEquals(3000, ui.player.getCurrentPosition());
        assertTrue(ui.count("vseek") > seeks);
        // The step is 5 s each way, kept within the video.
        ui.view(R.id.brid_exo_back).performClick();
        // From 3000 ms a 5 s step back would give -2000, so the expected 0 shows the position held
        // at the video's start.
        assertEquals(0, ui.player.getCurrentPosition());
        ui.view(R.id.brid_exo_ff).performClick();
        // From 0 a 5 s step forward would pass the 4 s video, so the position is expected at its
        // end, within 1 ms of the duration.
        assertEquals(ui.exo().getDuration(), ui.player.getCurrentPosition(), 1);

        ui.player.showControls();
        // The controller's visibility changes over looper time, so it is polled rather than
        // asserted at once.
        assertTrue(ui.runUntil(() -> ui.player.getPlayerView().isControllerFullyVisible()));
        ui.player.hideControls();
        assertTrue(ui.runUntil(() -> !ui.player.getPlayerView().isControllerFullyVisible()));
    }

    @Test
    public void theMuteButtonAndTheBigUnmuteButtonSwitchTheSound() throws Exception {
        Ui ui = started(player -> player.addProperty("unmute_button", true));
        ui.player.setMute(true);
        assertEquals(0f, ui.exo().getVolume(), 0f);

        // The unmute button is checked only after the first rendered frame, which the test
        // delivers itself.
        ui.firstFrame();
        View unmute = ui.view(R.id.unmuteLayout);
        assertEquals(View.VISIBLE, unmute.getVisibility());
        unmute.performClick();
        assertEquals(View.INVISIBLE, unmute.getVisibility());
        assertFalse(ui.player.isMuted());
        // Unmuting brings the volume back to 0.7, not 1.0.
        assertEquals(0.7f, ui.exo().getVolume(), 0.001f);

        ui.view(R.id.exo_mute).performClick();
        assertTrue(ui.player.isMuted());
        assertEquals(0f, ui.exo().getVolume(), 0f);
        ui.view(R.id.exo_mute).performClick();
        assertFalse(ui.player.isMuted());
    }

    @Test
    public void fullscreenOpensAndClosesByButtonCallAndBackKey() {
        Ui ui = started(player -> { });
        ImageButton button = ui.view(R.id.exo_fullscreen_brid);

        button.performClick();
        // The fullscreen player is shown in a dialog; the latest dialog is taken as that one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(ui.player.isFullscreen() && dialog.isShowing());
        assertEquals(R.drawable.exo_controls_brid_close_fullscreen, shadowOf(button.getDrawable()).getCreatedFromResId());
        // Sharing a root view with the dialog's decor view shows the player view has moved into
        // the dialog's window.
        assertSame(dialog.getWindow().getDecorView(), ui.player.getPlayerView().getRootView());
        button.performClick();
        // Returning the view to its holder is not immediate, so the looper runs until the holder
        // is its parent again.
        assertTrue(ui.runUntil(() -> ui.player.getPlayerView().getParent() == ui.player.getPlayerHolder()));
        assertFalse(ui.player.isFullscreen() || dialog.isShowing());
        assertEquals(R.drawable.exo_controls_brid_open_fullscreen, shadowOf(button.getDrawable()).getCreatedFromResId());
        assertTrue(ui.events.indexOf("fsreq") < ui.events.indexOf("fsendreq"));

        ui.player.setFullScreen(true);
        assertTrue(ui.player.isFullscreen());
        // The back key on the fullscreen dialog must end fullscreen just as the button does.
        ShadowDialog.getLatestDialog().onBackPressed();
        assertTrue(ui.runUntil(() -> ui.player.getPlayerView().getParent() == ui.player.getPlayerHolder()));
        assertFalse(ui.player.isFullscreen());
        // Two openings, by button and by call, each pair with one end, so both counts are exactly
        // 2.
        assertEquals(2, ui.count("fsreq"));
        assertEquals(2, ui.count("fsendreq"));
    }

    @Test
    public void theShareButtonOffersTheVideosLink() {
        Ui ui = started(player -> { });

        ui.view(R.id.exo_share).performClick();

        // The share click starts a chooser activity, which the application's shadow records.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // A substring check, so only the video's path segment is fixed and not the host of the
        // link.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("/103_2/"));
        assertEquals(ui.player.getCurrentVideo().getName(), share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void theMobilePlaylistOpensPicksAVideoAndCloses() {
        Ui ui = started(player -> { });
        View holder = ui.view(R.id.playlistHolder);

        ui.view(R.id.exo_playlist).performClick();
        assertEquals(View.VISIBLE, holder.getVisibility());
        // Opening the playlist pauses playback, and closing it below plays on.
        assertFalse(ui.playing());
        ui.view(R.id.exo_close_playlist).performClick();
        assertEquals(View.GONE, holder.getVisibility());
        assertTrue(ui.playing());

        ui.view(R.id.exo_playlist).performClick();
        ListView list = ui.view(R.id.playlist);
        // Position 2 is the third entry, video 105; the view argument may be null here.
        list.performItemClick(null, 2, 2);
        assertEquals(View.GONE, holder.getVisibility());
        assertEquals(2, ui.player.getCurrentVideoIndex());
        assertEquals("105", ui.exo().getCurrentMediaItem().mediaId);
    }

    @Test
    public void resetAndReleaseLetGoOfThePlaybackEngine() {
        Ui ui = started(player -> { });
        // The engine is kept before reset so its state can still be read after the player lets go
        // of it.
        ExoPlayer exo = ui.exo();

        ui.player.reset();
        assertEquals(Player.STATE_IDLE, exo.getPlaybackState());
        // A second release after the reset finds nothing left to release; the app's lifecycle
        // no longer holds the player.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // The observer count is read before release, so exactly one observer must be removed.
        int observers = process.getObserverCount();
        ui.player.release();
        assertEquals(Player.STATE_IDLE, exo.getPlaybackState());
        assertEquals(observers - 1, process.getObserverCount());
    }

    @Test
    public void aNarrowPlayerMovesControlsIntoTheOverflowRow() throws Exception {
        Ui ui = started(player -> { });
        // A width of 240 pixels is narrow enough to send controls to the overflow row.
        ui.player.getPlayerHolder().getLayoutParams().width = 240;
        ui.player.getPlayerHolder().requestLayout();
        // The new width takes effect only after a layout pass, so the looper runs until the player
        // view is 240 wide.
        assertTrue(ui.runUntil(() -> ui.player.getPlayerView().getWidth() == 240));

        // The first frame is what makes the controls lay themselves out for the current width.
        ui.firstFrame();
        assertEquals(View.VISIBLE, ui.view(R.id.exo_overflow_show).getVisibility());
        assertSame(ui.view(R.id.exo_extra_controls), ui.view(R.id.exo_share).getParent());
        ui.view(R.id.exo_overflow_show).performClick();
        assertTrue(ui.runUntil(() -> ui.view(R.id.exo_extra_controls_scroll_view).getVisibility() == View.VISIBLE));

        // In fullscreen the next first frame puts the controls back in the basic row.
        ui.player.setFullScreen(true);
        // In fullscreen the controls live in the dialog's window, so below they are looked up
        // through the player view, not the activity.
        ui.firstFrame();
        View view = ui.player.getPlayerView();
        assertEquals(View.GONE, view.findViewById(R.id.exo_overflow_show).getVisibility());
        assertSame(view.findViewById(R.id.exo_basic_controls), view.findViewById(R.id.exo_share).getParent());
    }
}
