/*
 * Checks how QualityMenu orders its rendition labels, which index it selects for the current
 * rendition, how a choice is reported, and how formatAutoLabel capitalises.
 */
package app.player.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QualityMenuTest {

    @Test
    public void autoComesFirstThenResolutionsHighestFirstAndTheChoiceIsLowerCase() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View anchor = new View(activity);
        activity.setContentView(anchor);
        List<String> chosen = new ArrayList<>();
        // Map.of has no fixed order, so the sorted list cannot come from insertion order.
        Map<String, String> renditions = Map.of("360p", "s", "AUTO", "streaming", "1080p", "f", "720p60", "h");

        QualityMenu menu = new QualityMenu(anchor, () -> { }, chosen::add, renditions, "720p");
        // 720p60 is listed as 720p, below 1080p; index 2 is that 720p row.
        assertEquals(List.of("AUTO", "1080p", "720p", "360p"), menu.createItems(renditions));
        assertEquals(2, menu.getSelectedIndex());
        menu.onItemSelected("AUTO");
        // The choice reaches the callback in lower case.
        assertEquals(List.of("auto"), chosen);

        assertEquals("Auto", QualityMenu.formatAutoLabel("AUTO"));
        assertEquals("Auto", QualityMenu.formatAutoLabel("auto"));
        assertEquals("Auto", QualityMenu.formatAutoLabel("Auto"));
        // Only the all-upper, all-lower and already capitalised spellings become Auto.
        assertEquals("aUto", QualityMenu.formatAutoLabel("aUto"));
        assertEquals("720p", QualityMenu.formatAutoLabel("720p"));
    }
}
