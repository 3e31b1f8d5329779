/*
 * Robolectric tests that drive a harness player, mostly through Ui, which waits for the player
 * holder to be laid out and then loads a config answer after editing its JSON. Each test waits
 * with runUntil, which reports whether a condition came true, and then checks the views the player
 * has added. Age gates are found as visible BridAgeRestricted siblings of the player view. Private
 * fields of the overlay and the time bar are read by reflection. Birth dates are set relative to
 * the current year, so the age checks hold on any run date.
 */
package tv.brid.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.drawable.PictureDrawable;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import countdown.CountablePlayView;

import tv.brid.sdk.PlayerHarness;
import tv.brid.sdk.R;
import tv.brid.sdk.api.BridAgeRestricted;
import tv.brid.sdk.api.BridPoster;
import tv.brid.sdk.player.ui.double_tap_layout.BridPlayerOverlay;

/**
 * What the player shows over and around the video: the age gate, the credits label, the
 * watermark, the API's skin icons, the builder's autoplay switch, the corners and the log.
 */
@RunWith(RobolectricTestRunner.class)
public class OverlaysTest {

    @Test
    public void theAgeGateStartsTheVideoOnlyForAnOldEnoughDate() {
        // Video 102 has age gate 3 (18 years).
        Ui ui = Ui.load("player/2/video/102", player -> player.addProperty("autoplay", true));
        BridAgeRestricted gate = ui.find(BridAgeRestricted.class);
        DatePicker picker = gate.findViewById(R.id.datePicker);
        Button confirm = gate.findViewById(R.id.btnConfimAge);
        int year = Calendar.getInstance().get(Calendar.YEAR);

        // Ten years old is under the 18 the gate asks for, so confirming swaps in the failure
        // title and playback stays off.
        picker.updateDate(year - 10, 0, 1);
        confirm.performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.verification_failed_en),
                ((TextView) gate.findViewById(R.id.age_restricted_title)).getText().toString());
        assertFalse(ui.playing());

        // Thirty years old passes: the gate is set to GONE rather than taken out, and the video
        // starts because autoplay was set.
        picker.updateDate(year - 30, 0, 1);
        confirm.performClick();
        assertEquals(View.GONE, gate.getVisibility());
        assertTrue(ui.playing());
    }

    @Test
    public void nextAndPreviousGiveEachVideoItsPosterAndOnlyItsOwnAgeGate() {
        // Player 2 does not autoplay; its playlist 3 holds videos 104, 102 (age gate 3) and 103.
        PlayerHarness ui = new PlayerHarness();
        ui.player.loadPlaylist(2, 3);
        // The poster appears only once the config has loaded, and its title view is kept and read
        // again after each next.
        assertTrue(ui.runUntil(() -> ui.find(BridPoster.class) != null));
        TextView title = ui.find(BridPoster.class).findViewById(R.id.exo_title);
        ui.player.next();
        assertEquals("Late night tone", title.getText().toString());
        // Index 1 is video 102, so exactly one visible gate is expected.
        assertEquals(1, gates(ui).size());

        ui.player.next();
        assertEquals("Blue tone", title.getText().toString());
        // Moving on to 103 must leave no visible gate from 102 behind.
        assertTrue(gates(ui).isEmpty());
        ui.player.clickPlay();
        assertTrue(ui.playing());
        // Going back to the gated 102 shows its gate again and stops the playback that clickPlay
        // started.
        ui.player.previous();
        assertEquals(1, gates(ui).size());
        assertFalse(ui.playing());
    }

    @Test
    public void theCountdownOntoAGatedVideoShowsOneGateWhoseConfirmationPlaysIt() {
        // Playlist 3 holds videos 104, 102 (age gate 3) and 103.
        Ui ui = Ui.load("player/2/playlist/3", player -> player.addProperty("continueWithPreview", true));
        ui.player.clickPlay();
        // Waits until playback reaches index 1, the gated 102, and the countdown view has gone.
        assertTrue(ui.runUntil(() -> ui.player.getCurrentVideoIndex() == 1 && ui.find(CountablePlayView.class) == null));
        // This is a bounded extra wait for a second gate, and its result is ignored because the
        // assertion below expects no second gate to come.
        ui.runUntil(() -> gates(ui).size() > 1, 500);
        assertEquals(1, gates(ui).size());
        assertFalse(ui.playing());

        // Choosing a date thirty years back and confirming must clear every visible gate and start
        // 102.
        gates(ui).get(0).<DatePicker>findViewById(R.id.datePicker).updateDate(Calendar.getInstance().get(Calendar.YEAR) - 30, 0, 1);
        gates(ui).get(0).findViewById(R.id.btnConfimAge).performClick();
        assertTrue(gates(ui).isEmpty());
        assertTrue(ui.playing());
    }

    @Test
    public void theCountdownRunsItsWholeTimeWhenTheWindowGainsFocus() {
        Ui ui = Ui.load("player/2/playlist/1", player -> player.addProperty("continueWithPreview", true));
        ui.player.clickPlay();
        assertTrue(ui.runUntil(() -> ui.find(CountablePlayView.class) != null));
        // Robolectric's clock moves only as the looper runs, so the difference below measures the
        // countdown's own running time.
        long shown = SystemClock.uptimeMillis();

        // Focus gained while the countdown shows must not cut it short: the move to index 1 must
        // come at least 9.5 s after the countdown appeared.
        ui.activity.getWindow().getDecorView().getViewRootImpl().windowFocusChanged(true);
        assertTrue(ui.runUntil(() -> ui.player.getCurrentVideoIndex() == 1));
        assertTrue(SystemClock.uptimeMillis() - shown >= 9500);
    }

    /** The age gates showing over the player, the top one last. */
    private static List<BridAgeRestricted> gates(PlayerHarness ui) {
        // Gates are added next to the player view, so the search runs over its parent's children,
        // in child order, and skips any gate that is not visible.
        ViewGroup parent = (ViewGroup) ui.player.getPlayerView().getParent();
        List<BridAgeRestricted> gates = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof BridAgeRestricted && parent.getChildAt(i).getVisibility() == View.VISIBLE) {
                gates.add((BridAgeRestricted) parent.getChildAt(i));
            }
        }
        return gates;
    }

    @Test
    public void creditsAndWatermarkShow() {
        // Player 2 with a watermark in the top right corner.
        Ui ui = new Ui(builder -> builder.setCreditsLabelColor("00ff00"), "player/2/playlist/1", api -> {
            JsonObject branding = new JsonObject();
            branding.addProperty("pos", 1);
            branding.addProperty("img", "https://www.example.com/watermark.png");
            branding.addProperty("url", "https://www.example.com/");
            api.getAsJsonObject("player").add("branding", branding);
        });
        View watermark = ui.view(R.id.watermark);
        assertTrue(ui.runUntil(() -> watermark.getVisibility() == View.VISIBLE));

        TextView credits = ui.view(R.id.credits_text);
        assertEquals("Tone studio", credits.getText().toString());
        assertEquals(0xff00ff00, credits.getCurrentTextColor());

        // A watermark click must open its url with an ACTION_VIEW intent, which Robolectric
        // records instead of starting an activity.
        watermark.performClick();
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://www.example.com/", link.getDataString());
    }

    @Test
    public void aVideoWithoutAgeGateIdHasNoGateAndTheCreditsShowAgainAfterOneWithout() {
        Ui ui = new Ui(builder -> builder, "player/2/playlist/1", api -> {
            for (JsonElement video : api.getAsJsonArray("video")) {
                // With age_gate_id removed from every video, no video is gated, and video index 2
                // gets its own credits text.
                video.getAsJsonObject().remove("age_gate_id");
            }
            api.getAsJsonArray("video").get(2).getAsJsonObject().addProperty("credits", "Third studio");
        });
        assertTrue(ui.runUntil(() -> ui.view(R.id.credits_text) != null));
        TextView credits = ui.view(R.id.credits_text);
        assertTrue(ui.runUntil(() -> credits.isShown()));

        ui.player.next();
        assertTrue(gates(ui).isEmpty());
        // Index 1 has no credits, so the label hides. The same label view is reused and must
        // reappear for index 2 with the new text.
        assertTrue(ui.runUntil(() -> !credits.isShown()));
        ui.player.next();
        assertTrue(ui.runUntil(() -> credits.isShown()));
        assertEquals("Third studio", credits.getText().toString());
    }

    @Test
    public void theSkinsSvgIconsShowAfterNext() {
        // Player 1 has skin 2, whose icons are whole SVG documents; without autoplay no preroll starts.
        PlayerHarness ui = new PlayerHarness(builder -> builder.enableAutoplay(false));
        // The poster signals that the config has loaded before next is called.
        ui.player.loadPlaylist(1, 1);
        assertTrue(ui.runUntil(() -> ui.find(BridPoster.class) != null));
        ui.player.next();

        // Each skin icon must come out as a PictureDrawable, the form that svgToDrawable gives.
        for (int id : new int[] {R.id.brid_exo_prev, R.id.brid_exo_next, R.id.brid_replay}) {
            assertTrue(((ImageView) ui.view(id)).getDrawable() instanceof PictureDrawable);
        }
        assertEquals(View.VISIBLE, ui.view(R.id.brid_exo_prev).getVisibility());
    }

    @Test
    public void aPosterShowsItsPlayButtonOnlyWhenToldTo() {
        BridPoster poster = new BridPoster(new PlayerHarness().activity);
        for (boolean show : new boolean[]{false, true}) {
            poster.setShowPlayButton(show);
            // With both arguments null, only the flag decides whether the play button shows.
            poster.initializePoster(null, null);
            assertEquals(show ? View.VISIBLE : View.GONE, poster.getPlayButton().getVisibility());
        }
    }

    @Test
    public void theBuildersAutoplaySwitchKeepsThePoster() {
        // The builder's enableAutoplay(false) overrides autoplay true in the answer: the poster
        // stays, nothing plays and no videoautoplay event is sent.
        Ui ui = new Ui(builder -> builder.enableAutoplay(false), "player/2/playlist/1",
                api -> api.getAsJsonObject("player").addProperty("autoplay", true));

        assertNotNull(ui.find(BridPoster.class));
        assertFalse(ui.playing());
        assertFalse(ui.events.contains("videoautoplay"));
    }

    @Test
    public void cornersAreRoundedAndLogLinesReachTheLogListener() {
        Ui ui = Ui.load("player/2/playlist/1", player -> { });
        List<String> lines = new ArrayList<>();
        ui.player.setBridLogListener(lines::add);

        ui.player.setCornerRadius(12);
        ui.player.log("one line");

        View view = ui.player.getPlayerView();
        Outline outline = new Outline();
        // The radius is applied as a clipping outline on the player view, so the outline provider
        // is asked for it directly.
        view.getOutlineProvider().getOutline(view, outline);
        assertTrue(view.getClipToOutline());
        assertEquals(12f, outline.getRadius(), 0f);
        // The line reaches the listener once and unchanged.
        assertEquals(List.of("one line"), lines);
    }

    @Test
    public void theBuildersLanguageSeekStepControllerTimeoutTimelineColoursAndMuteReachThePlayer() throws Exception {
        // The colours are passed as resource ids. The assertions below tie the first colour to the
        // played paint, the second to the unplayed paint and the fourth to the scrubber; the third
        // is not checked.
        Ui ui = new Ui(builder -> builder.setPlayerLanguage("de").setSeekSeconds(10).setControllerTimeoutMs(1500)
                .setTimelineColors(R.color.brid, R.color.black, R.color.tv_text_main, R.color.brid_white).mute(),
                "player/2/playlist/1", api -> { });

        assertTrue(ui.player.isMuted());
        assertEquals(0f, ui.exo().getVolume(), 0f);
        assertEquals("de", ui.player.getPlayerLanguage());
        assertEquals(1500, ui.player.getPlayerView().getControllerShowTimeoutMs());
        // The field comes back boxed, so it must be an int for the boxed Integer 10 to equal it.
        assertEquals(10, field(BridPlayerOverlay.class, "seekSeconds", ui.view(R.id.brid_player_overlay)));
        DefaultTimeBar bar = ui.view(R.id.exo_progress);
        assertEquals(0xFFE53935, ((Paint) field(DefaultTimeBar.class, "playedPaint", bar)).getColor());
        assertEquals(0xFF000000, ((Paint) field(DefaultTimeBar.class, "unplayedPaint", bar)).getColor());
        assertEquals(0xFFFFFFFF, ((Paint) field(DefaultTimeBar.class, "scrubberPaint", bar)).getColor());
    }

    /**
     * getDeclaredField only sees fields declared on type itself, not inherited ones, so type must
     * be the class that declares the field.
     */
    private static Object field(Class<?> type, String name, Object owner) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
