package app.player.ui;

import android.view.View;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import settings.ItemSelectListener;
import settings.SettingsPopup;

/**
 * Quality popup listing the available resolutions, highest first, with "AUTO" on top when present.
 * A selected item is passed in lower case to the {@link ItemSelectListener}.
 */

public class QualityMenu extends SettingsPopup<String> {

    private ItemSelectListener listener;
    
    public QualityMenu(View anchor, PopupWindow.OnDismissListener dismissListener, ItemSelectListener listener, Map<String, String> items, String currentResolution) {
        super(anchor, dismissListener, items, currentResolution);
        this.listener = listener;
    }

    @Override
    protected List<String> createItems(Map<String, String> items) {
        List<Integer> resolutions = new ArrayList<>();
        for (String s : items.keySet()) {
            // Keys such as "720p" keep only the digits before "p"; keys without a numeric prefix,
            // like "AUTO", are skipped here.
            if (isParsableInRadix(s.split("p")[0], 10)) {
                resolutions.add(Integer.parseInt(s.split("p")[0]));
            }
        }
        // Sorting then reversing gives highest first, e.g. 360, 1080, 720 becomes 1080, 720, 360.
        Collections.sort(resolutions);
        Collections.reverse(resolutions);

        List<String> sortedList = new ArrayList<>();
        // "AUTO" is matched in upper case only and always goes first when present.
        if (items.containsKey("AUTO")) {
            sortedList.add("AUTO");
        }
        // Labels are rebuilt as number plus "p", so a key like "720p60" is listed as "720p".
        for (int res : resolutions) {
            sortedList.add(res + "p");
        }
        return sortedList;
    }

    @Override
    public void onItemSelected(String item) {
        // Lower-casing with Locale.ROOT keeps "AUTO" as "auto" on every device locale.
        listener.onSelected(item.toLowerCase(Locale.ROOT));
    }

    @Override
    public int getSelectedIndex() {
        // Returns the position of the item equal to the selected item, falling back to 0 (the top
        // item) when none matches.
        for (int index = 0; index < items.size(); index++) {
            String item = items.get(index);
            if (item.equals(selectedItem)) {
                return index;
            }
        }
        return 0;
    }


    /**
     * Creates the string to display for a quality
     * Returns "Auto" if the quality is "AUTO", "auto" or "Auto", otherwise the quality unchanged
     * @param quality quality to display
     * @return the string to be displayed
     */
    public static String formatAutoLabel(String quality) {
        if (quality.equals("AUTO") || quality.equals("auto") || quality.equals("Auto")) {
            return "Auto";
        } else {
            return quality;
        }
    }
}
