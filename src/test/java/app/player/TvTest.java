package app.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewRootImpl;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.player.ui.QualityMenu;
import tv.brid.sdk.PlayerHarness;
import tv.brid.sdk.R;
import tv.brid.sdk.StandInServer;
import tv.brid.sdk.api.BridPlayerBuilder;
import tv.brid.sdk.api.BridPlayerImpl;

/**
 * On a device whose UI mode is television the player shows its TV controls, title, settings menu
 * and poster playlist. An HLS playlist without an end tag plays as a live stream: on its first
 * frame the live controller shows a countdown to the live edge (a minute or longer) or a full
 * bar, and the TV start and live buttons seek.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "television")
public class TvTest {

    /**
     * Waits for layout, focuses the view and asserts that it consumed a back key press, which is
     * how a menu, list or playlist takes the remote's back.
     */
    private static void back(View view) {
        // A view group takes keys itself only once it has been laid out.
        assertTrue(PlayerHarness.runUntil(view::isLaidOut, 5000));
        assertTrue(view.requestFocus());
        assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    /**
     * Rows exist only once the list has bound them, so the helper waits for the holder at that
     * position before returning its item view.
     */
    private static View row(PlayerHarness loaded, RecyclerView list, int position) {
        assertTrue(loaded.runUntil(() -> list.findViewHolderForAdapterPosition(position) != null));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void theSettingsMenuChangesSpeedAndRenditionAndClosesOnBack() throws Exception {
        // Gives the TV controls a custom drawable; the title text comes from the video's config.
        PlayerHarness loaded = new PlayerHarness(builder -> builder.setTVControls(R.drawable.rewind_tv));
        loaded.loadConfig("player/2/video/104", api -> { });
        assertEquals("Green tone", ((TextView) loaded.view(R.id.txtTitleTV)).getText().toString());
        // The back control is shown turned half a turn.
        assertEquals(180f, loaded.view(R.id.brid_exo_back).getRotation(), 0f);

        loaded.player.clickPlay();
        // After play, the TV play/pause button carries an animation.
        assertNotNull(((ImageButton) loaded.view(R.id.exo_play_pause_tv)).getAnimation());

        View menu = loaded.view(R.id.tvSettingsHolder);
        RecyclerView list = loaded.view(R.id.rv_options_list_tv);
        loaded.view(R.id.exo_settings).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());

        View speed = loaded.view(R.id.speed_settings_tv);
        speed.performClick();
        TextView title = loaded.view(R.id.tvSettingsHolderTitle);
        assertEquals("Video playback speed", title.getText().toString());
        // The speed list has eight rows, with 0.5x in position 1.
        assertEquals(8, list.getAdapter().getItemCount());
        row(loaded, list, 1).performClick();
        assertEquals(0.5f, loaded.exo().getPlaybackParameters().speed, 0f);
        assertEquals("0.5x", ((TextView) speed.findViewById(R.id.tv_settings_subtitle)).getText().toString());
        // Back from a speed row hides the list and shows the menu rows again, with the speed row
        // visible.
        back(row(loaded, list, 1));
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, speed.getVisibility());

        loaded.view(R.id.rendition_settings_tv).performClick();
        assertEquals("Video quality", title.getText().toString());
        assertEquals(2, list.getAdapter().getItemCount());
        View sd = row(loaded, list, 0);
        // The order of the two quality rows is not fixed, so the 360p row is looked up by its
        // label.
        if (!"360p".equals(((TextView) sd.findViewById(R.id.tv_settings_child_text)).getText().toString())) sd = row(loaded, list, 1);
        sd.performClick();
        // Choosing 360p switches the media item to the SD file.
        assertEquals("tone-sd.wav", loaded.exo().getCurrentMediaItem().localConfiguration.uri.getLastPathSegment());
        back(sd);

        // A back from a menu row, with no list open, hides the whole menu.
        back(speed);
        assertEquals(View.GONE, menu.getVisibility());
    }

    /** The label of the list's row that gets the focus, which shows the checked mark. */
    private static String focused(PlayerHarness loaded, RecyclerView list) {
        // Waits for a focused row, since focus is given only after the list lays out.
        assertTrue(loaded.runUntil(() -> list.getFocusedChild() != null));
        View row = list.getFocusedChild();
        // The focused row's check icon must be the selected variant.
        assertEquals(R.drawable.icon_checked_selected, shadowOf(((ImageView) row.findViewById(R.id.settings_check_btn)).getDrawable()).getCreatedFromResId());
        return label(row);
    }

    @Test
    public void theRenditionListFocusesAndChecksTheRenditionThatPlays() throws Exception {
        PlayerHarness loaded = new PlayerHarness(builder -> builder);
        loaded.loadConfig("player/2/video/104", api -> { });
        loaded.player.clickPlay();
        loaded.view(R.id.exo_settings).performClick();
        View rendition = loaded.view(R.id.rendition_settings_tv);
        RecyclerView list = loaded.view(R.id.rv_options_list_tv);
        rendition.performClick();
        // The playing rendition, 720p, starts focused and checked.
        assertEquals("720p", focused(loaded, list));
        // With two rows, 1 minus the focused row's position is the other row, whatever the order.
        View sd = row(loaded, list, 1 - list.getChildAdapterPosition(list.getFocusedChild()));
        sd.performClick();
        back(sd);
        rendition.performClick();
        // Reopening the list focuses the new choice, 360p.
        assertEquals("360p", focused(loaded, list));
    }

    @Test
    public void backFromAListFocusesItsMenuRowAndTheNextBackClosesTheMenu() throws Exception {
        PlayerHarness loaded = new PlayerHarness(builder -> builder);
        loaded.loadConfig("player/2/video/104", api -> { });
        loaded.view(R.id.exo_settings).performClick();
        View speed = loaded.view(R.id.speed_settings_tv);
        speed.performClick();
        // Back from the third speed row returns the focus to the speed menu row.
        back(row(loaded, loaded.view(R.id.rv_options_list_tv), 2));
        assertTrue(speed.isFocused());
        // The next back on the remote, after the shown rows were laid out, goes to the focused
        // view, then to the activity.
        assertTrue(loaded.runUntil(speed::isLaidOut));
        // The menu consumes this back, so the holder ends up hidden and the activity is not
        // finishing.
        loaded.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        loaded.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(loaded.activity.isFinishing());
        assertEquals(View.GONE, loaded.view(R.id.tvSettingsHolder).getVisibility());
    }

    /** Video 104 of player 2, with 240p and 480p besides its 360p and 720p, in a window that has the focus. */
    private static PlayerHarness remote() {
        PlayerHarness loaded = new PlayerHarness(builder -> builder);
        loaded.loadConfig("player/2/video/104", api -> {
            JsonObject source = api.getAsJsonArray("video").get(0).getAsJsonObject().getAsJsonObject("source");
            // Adds 240p and 480p sources under the ld and hsd keys, both served from the SD file
            // with a query that sets them apart.
            source.addProperty("ld", StandInServer.url("media/tone-sd.wav?r=240"));
            source.addProperty("hsd", StandInServer.url("media/tone-sd.wav?r=480"));
        });
        // Keys come after the video is ready, whose controls would take the focus from under them.
        assertTrue(loaded.runUntil(() -> loaded.exo().getPlaybackState() == Player.STATE_READY));
        // Marks the window as having focus, as a device's window has while the user presses keys.
        loaded.activity.getWindow().getDecorView().getViewRootImpl().windowFocusChanged(true);
        return loaded;
    }

    /** A key of the remote, pressed and released through the activity's window as a device delivers it. */
    private static void press(PlayerHarness loaded, int keyCode) {
        ViewRootImpl window = loaded.activity.getWindow().getDecorView().getViewRootImpl();
        // Down and up share the same time stamps; idling afterwards runs the work the keys posted.
        long now = SystemClock.uptimeMillis();
        window.dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        window.dispatchInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Shows the controls, moves to the settings button and presses centre on it. */
    private static void openMenu(PlayerHarness loaded) {
        // The first D-pad down shows the controls; the settings button then takes the focus, and
        // centre opens the menu.
        press(loaded, KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(loaded.view(R.id.exo_settings).requestFocus());
        press(loaded, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    private static String label(View row) {
        // Returns null for a missing row, so choose keeps pressing while the list has no focused
        // row.
        return row == null ? null : ((TextView) row.findViewById(R.id.tv_settings_child_text)).getText().toString();
    }

    /** Moves down the open list to the row that reads text and presses centre on it. */
    private static void choose(PlayerHarness loaded, String text) {
        RecyclerView list = loaded.view(R.id.rv_options_list_tv);
        // Stops after as many presses as the list has rows, so a label that never comes cannot
        // loop forever. Centre then goes to whichever row has the focus.
        for (int row = 0; row < list.getAdapter().getItemCount() && !text.equals(label(list.getFocusedChild())); row++) {
            press(loaded, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        press(loaded, KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /** The labels of the open list's rows that show a check mark. */
    private static List<String> checked(PlayerHarness loaded) {
        RecyclerView list = loaded.view(R.id.rv_options_list_tv);
        List<String> checked = new ArrayList<>();
        // Only rows attached as children are read, and both the plain and the selected check icon
        // count as checked.
        for (int row = 0; row < list.getChildCount(); row++) {
            int icon = shadowOf(((ImageView) list.getChildAt(row).findViewById(R.id.settings_check_btn)).getDrawable()).getCreatedFromResId();
            if (icon == R.drawable.icon_checked || icon == R.drawable.icon_checked_selected) checked.add(label(list.getChildAt(row)));
        }
        return checked;
    }

    @Test
    public void theCentreKeyOnTheSettingsButtonOpensTheMenuOnItsFirstRowEachTime() {
        PlayerHarness loaded = remote();
        // Opening twice checks that the menu starts on its first row, rendition, again after a
        // back has closed it.
        for (int opening = 1; opening <= 2; opening++) {
            openMenu(loaded);
            assertTrue(loaded.view(R.id.rendition_settings_tv).isFocused());
            // One back closes the whole menu and leaves the activity running.
            press(loaded, KeyEvent.KEYCODE_BACK);
            assertEquals(View.GONE, loaded.view(R.id.tvSettingsHolder).getVisibility());
            assertFalse(loaded.activity.isFinishing());
        }
    }

    /** Opens the list of the focused menu row, chooses first, goes back, opens it again and chooses second. */
    private static List<String> checkedAfterChoosing(PlayerHarness loaded, String first, String second) {
        press(loaded, KeyEvent.KEYCODE_DPAD_CENTER);
        choose(loaded, first);
        press(loaded, KeyEvent.KEYCODE_BACK);
        press(loaded, KeyEvent.KEYCODE_DPAD_CENTER);
        choose(loaded, second);
        return checked(loaded);
    }

    @Test
    public void aChoiceInAListThatOpenedOnAnotherChoiceLeavesOnlyItselfChecked() {
        PlayerHarness loaded = remote();
        openMenu(loaded);
        // After choosing 360p, then 480p in the reopened list, only 480p is checked.
        assertEquals(List.of("480p"), checkedAfterChoosing(loaded, "360p", "480p"));
        press(loaded, KeyEvent.KEYCODE_BACK);
        // Back closes the open list, and down moves the focus from the rendition row to the speed
        // row.
        press(loaded, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(List.of("1.75x"), checkedAfterChoosing(loaded, "1.5x", "1.75x"));
        assertEquals(1.75f, loaded.exo().getPlaybackParameters().speed, 0f);
    }

    @Test
    public void eachChoiceInAnOpenListLeavesOnlyItselfChecked() {
        PlayerHarness loaded = remote();
        openMenu(loaded);
        // Opens the rendition list and makes each choice without leaving the list.
        press(loaded, KeyEvent.KEYCODE_DPAD_CENTER);
        for (String rendition : List.of("360p", "240p")) {
            choose(loaded, rendition);
            assertEquals(List.of(rendition), checked(loaded));
        }
        press(loaded, KeyEvent.KEYCODE_BACK);
        press(loaded, KeyEvent.KEYCODE_DPAD_DOWN);
        press(loaded, KeyEvent.KEYCODE_DPAD_CENTER);
        for (String speed : List.of("1.5x", "1.75x", "2.0x")) {
            choose(loaded, speed);
            assertEquals(List.of(speed), checked(loaded));
        }
    }

    @Test
    public void backOnThePlaylistButtonBeforeTheMenuWasOpenedIsTakenWithNothingToClose() throws Exception {
        PlayerHarness loaded = new PlayerHarness(builder -> builder);
        loaded.loadConfig("player/2/playlist/1", api -> { });
        // Back on the playlist button is still consumed when no menu was ever opened.
        back(loaded.view(R.id.exo_playlist));
    }

    @Test
    public void aPosterOfTheTvPlaylistPlaysItsVideoAndBackClosesTheList() throws Exception {
        PlayerHarness loaded = new PlayerHarness(builder -> builder);
        loaded.loadConfig("player/2/playlist/1", api -> { });
        View holder = loaded.view(R.id.playlist_tv_container);
        RecyclerView posters = loaded.view(R.id.video_list);

        // Opens the poster playlist, whose list holds the playlist's three videos.
        loaded.player.showPlaylist(false);
        assertEquals(View.VISIBLE, holder.getVisibility());
        assertEquals(3, posters.getAdapter().getItemCount());
        // Back from the first poster hides the list.
        back(row(loaded, posters, 0));
        assertEquals(View.GONE, holder.getVisibility());

        loaded.player.showPlaylist(false);
        // Clicking the third poster hides the list and plays that video, and the TV title shows
        // its name.
        row(loaded, posters, 2).performClick();
        assertEquals(View.GONE, holder.getVisibility());
        assertEquals(2, loaded.player.getCurrentVideoIndex());
        assertEquals("Red tone", ((TextView) loaded.view(R.id.txtTitleTV)).getText().toString());
    }

    private static PlayerHarness playing(String playlist, UnaryOperator<BridPlayerBuilder> options) throws Exception {
        PlayerHarness loaded = new PlayerHarness(options);
        loaded.loadConfig("player/2/video/105", api -> {
            JsonObject source = new JsonObject();
            source.addProperty("streaming", StandInServer.url("media/" + playlist));
            api.getAsJsonArray("video").get(0).getAsJsonObject().add("source", source);
        });
        loaded.player.clickPlay();
        assertTrue(loaded.runUntil(() -> loaded.exo().getPlaybackState() == Player.STATE_READY));
        assertTrue(loaded.exo().isCurrentMediaItemLive());
        return loaded;
    }

    @Test
    public void aLongLiveStreamCountsDownAndTheTvButtonsGoToTheStartAndBackLive() throws Exception {
        // The focus color given to the builder becomes the start button's background when the
        // button has the focus.
        PlayerHarness loaded = playing("live.m3u8", builder -> builder.setTVFocusColor(R.drawable.circle_gray));
        View start = loaded.view(R.id.brid_exo_livestream_start);
        assertEquals(View.VISIBLE, start.getVisibility());
        assertTrue(start.requestFocus());
        assertEquals(R.drawable.circle_gray, shadowOf(start.getBackground()).getCreatedFromResId());

        loaded.firstFrame();
        // The position at the first frame, used below to seek past it.
        long live = loaded.exo().getCurrentPosition();
        TextView countdown = loaded.view(R.id.exo_hls_position);
        // The live frame and the time text show, while the plain position text is hidden.
        assertEquals(View.VISIBLE, loaded.view(R.id.liveStreamFrame).getVisibility());
        assertEquals(View.VISIBLE, loaded.view(R.id.exo_time).getVisibility());
        assertEquals(View.GONE, loaded.view(R.id.exo_position).getVisibility());

        // Start seeks to 0, where the countdown reads two and a half minutes to the live edge; at
        // the duration it reads zero.
        start.performClick();
        assertEquals(0, loaded.exo().getCurrentPosition());
        assertEquals("-00:02:30", countdown.getText().toString());

        // A seek past the point the stream was at on its first frame stays where it went.
        loaded.player.seekToPosition(live + 30000);
        assertEquals(live + 30000, loaded.exo().getCurrentPosition());

        // Live is the end of the stream, where a click on the LIVE label turns it live.
        loaded.view(R.id.brid_exo_livestream_live).performClick();
        assertEquals(loaded.exo().getDuration(), loaded.exo().getCurrentPosition());
        assertEquals("-00:00:00", countdown.getText().toString());
        // A click on the frame while already live changes the label's text color and keeps the
        // position at the end.
        loaded.view(R.id.liveStreamFrame).performClick();
        assertEquals(0xFF777777, ((TextView) loaded.view(R.id.ls_lbl)).getCurrentTextColor());
        assertEquals(loaded.exo().getDuration(), loaded.exo().getCurrentPosition());
    }

    @Test
    public void aLiveStreamUnderAMinuteShowsTheLiveButtonOverAFullBar() throws Exception {
        PlayerHarness loaded = playing("live-short.m3u8", builder -> builder);
        loaded.firstFrame();
        assertEquals(View.VISIBLE, loaded.view(R.id.liveStreamFrame).getVisibility());
        // There is no duration text, and the progress parent holds one seek bar at progress 1.
        assertEquals(View.GONE, loaded.view(R.id.exo_duration).getVisibility());
        ViewGroup bar = loaded.view(R.id.progress_parent);
        assertEquals(1, bar.getChildCount());
        assertEquals(1, ((SeekBar) bar.getChildAt(0)).getProgress());
    }

    @Test
    public void aLiveStreamsQualityMenuIsTheQualityMenuWithAutoFirst() throws Exception {
        PlayerHarness loaded = playing("live-short.m3u8", builder -> builder);
        // Clicking the SD resolution button builds the quality menu, which is read from
        // BridPlayerImpl's private field; its items list sits in the menu's superclass.
        loaded.view(R.id.exo_resolution_SD).performClick();
        Field field = BridPlayerImpl.class.getDeclaredField("resolutionView");
        field.setAccessible(true);
        QualityMenu menu = (QualityMenu) field.get(loaded.player);
        Field items = QualityMenu.class.getSuperclass().getDeclaredField("items");
        items.setAccessible(true);
        assertEquals("AUTO", ((List<?>) items.get(menu)).get(0));
    }
}
