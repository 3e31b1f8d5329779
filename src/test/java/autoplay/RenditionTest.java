/*
 * Checks how a video's source fields turn into rendition labels and how choosing a rendition swaps
 * the media while keeping the position. The first test works through the loaded player, its
 * quality label and the popup that the label opens. The second calls RenditionResolver directly on
 * videos parsed with Gson. The third checks the track-size bounds that playTrack sets on the
 * native player.
 */
package autoplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.brid.common.BridPlayerException;
import tv.brid.domain.Video;
import tv.brid.sdk.R;

/**
 * The quality label shows the video's rendition, opens the options, and a chosen rendition plays
 * on from the same position.
 */
@RunWith(RobolectricTestRunner.class)
public class RenditionTest {

    @Test
    public void aChosenRenditionPlaysOnFromTheSamePosition() {
        // Video 104 has the sd and hd renditions.
        Loaded loaded = Loaded.load("player/2/video/104", player -> { });
        // The view id names SD, but the label shows whichever rendition is current. At load that
        // is 720p, the hd source, as the media file name confirms.
        TextView label = loaded.view(R.id.exo_resolution_SD);
        assertEquals("720p", label.getText().toString());
        assertEquals("tone-hd.wav", loaded.media());

        label.performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // The menu lists one row for each rendition the video has, here sd and hd.
        assertEquals(2, ((RecyclerView) menu.getContentView()).getAdapter().getItemCount());

        // The seek happens before the switch, so a non-zero position, 2500 ms, must carry over to
        // the sd media.
        loaded.player.seekToPosition(2500);
        // The quality menu passes the chosen label in lower case.
        loaded.player.changeVideoSource("360p");
        assertEquals("tone-sd.wav", loaded.media());
        assertEquals(2500, loaded.exo().getCurrentPosition());
        assertEquals("360p", label.getText().toString());

        // The TV settings pass the value of the chosen option.
        loaded.player.seekToPosition(1000);
        // This time the argument is the map value for 720p, not a label, so changeVideoSource
        // takes both forms and both lead to the hd media.
        loaded.player.changeVideoSource(loaded.player.getBridPlayerEngine().getRenditionOptions().get("720p"));
        assertEquals("tone-hd.wav", loaded.media());
        assertEquals(1000, loaded.exo().getCurrentPosition());
        assertEquals("720p", label.getText().toString());
    }

    /**
     * Puts the given text, as it is, into the video's source field, so the argument must already
     * be a valid JSON object.
     */
    private static RenditionResolver resolver(String source) {
        RenditionResolver resolver = new RenditionResolver();
        resolver.setVideo(new Gson().fromJson("{\"source\": " + source + "}", Video.class));
        return resolver;
    }

    @Test
    public void renditionsArePreferredInOrderAndEachLabelHasItsOwnSource() {
        // Each line pairs a key with one it is preferred over. Chained together, the lines give
        // the order streaming, hd, sd, ld, fhd, hsd, shown as AUTO, 720p, 360p, 240p, 1080p and
        // 480p.
        assertEquals("AUTO", resolver("{\"streaming\": \"s\", \"hd\": \"h\"}").getRendition());
        assertEquals("720p", resolver("{\"hd\": \"h\", \"sd\": \"s\"}").getRendition());
        assertEquals("360p", resolver("{\"sd\": \"s\", \"ld\": \"l\"}").getRendition());
        assertEquals("240p", resolver("{\"ld\": \"l\", \"fhd\": \"f\"}").getRendition());
        assertEquals("1080p", resolver("{\"fhd\": \"f\", \"hsd\": \"q\"}").getRendition());
        assertEquals("480p", resolver("{\"hsd\": \"q\"}").getRendition());
        // An empty source throws BridPlayerException, and so does a resolver that was never given
        // a video.
        assertThrows(BridPlayerException.class, () -> resolver("{}").getRendition());
        assertThrows(BridPlayerException.class, () -> new RenditionResolver().getRenditionMap());

        // AUTO maps to the key name "streaming" rather than its value "a", while every other label
        // maps to its own source value.
        assertEquals(Map.of("AUTO", "streaming", "240p", "l", "360p", "s", "480p", "q", "720p", "h", "1080p", "f"),
                resolver("{\"streaming\": \"a\", \"ld\": \"l\", \"sd\": \"s\", \"hsd\": \"q\", \"hd\": \"h\", \"fhd\": \"f\"}").getRenditionMap());
        assertEquals("720p", new RenditionResolver().getRenditionLabel("hd"));
        // An unknown key gives an empty label instead of an exception.
        assertEquals("", new RenditionResolver().getRenditionLabel("4k"));
    }

    @Test
    public void aPickedTrackBoundsTheVideoToItsWidthAndHeight() {
        Loaded loaded = Loaded.load("player/2/video/104", player -> { });

        // Width 640 and height 360 become both the minimum and the maximum, which pins the video
        // selection to that size. The other arguments are not checked here.
        loaded.player.playTrack(0, 640, 360, 30, 800000);

        TrackSelectionParameters parameters = loaded.exo().getTrackSelectionParameters();
        assertEquals(List.of(640, 360, 640, 360), List.of(parameters.minVideoWidth, parameters.minVideoHeight,
                parameters.maxVideoWidth, parameters.maxVideoHeight));
    }
}
