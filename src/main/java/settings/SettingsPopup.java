/*
 * Builds and shows a popup list of options next to an anchor view, marking the current choice with
 * a check icon. Subclasses supply the labels from a map, the index of the selected label and the
 * action on selection. The constructor calls createItems and getSelectedIndex before any subclass
 * field is initialised, so those methods can rely only on their arguments and the fields set
 * before them. A click runs onItemSelected, then dismisses.
 */
package settings;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.util.Util;

import java.util.List;
import java.util.Map;

import tv.brid.sdk.R;

public abstract class SettingsPopup<T> {

    protected Context context;
    private PopupWindow popupWindow;
    protected List<String> items;
    private int margin;
    private RecyclerView recyclerView;
    private View anchor;
    protected String selectedItem;


    public SettingsPopup(View anchor, PopupWindow.OnDismissListener onDismissListener, Map<String, T> map, String selectedItem) {

        this.selectedItem = selectedItem;
        this.anchor = anchor;
        // Runs before context is assigned, so an override must not read context; selectedItem and
        // anchor are already set.
        this.items = createItems(map);
        this.context = anchor.getContext();
        Resources resources = context.getResources();
        String[] mainTexts = new String[items.size()];
        Drawable[] icons = new Drawable[items.size()];

        /// initialize texts
        for (int i = 0; i < items.size(); i++) {
            mainTexts[i] = items.get(i);
        }

        /// initialize right image
        int selectedIndex = this.getSelectedIndex();
        // The index must lie within 0 to items.size() - 1, or this throws; every other row keeps a
        // null icon.
        icons[selectedIndex] = resources.getDrawable(R.drawable.exo_ic_check);

        // Selection first reports the label to the subclass, then closes the popup.
        OptionsAdapter optionsAdapter = new OptionsAdapter(mainTexts, icons, value -> {
            onItemSelected(value);
            dismiss();
        });
        this.margin = context.getResources().getDimensionPixelSize(R.dimen.exo_settings_offset);
        recyclerView = (RecyclerView) LayoutInflater.from(context).inflate(R.layout.exo_styled_settings_list, null);
        recyclerView.setAdapter(optionsAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        popupWindow = new PopupWindow(recyclerView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        if (Util.SDK_INT < 23) {
            popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        }

        popupWindow.setOnDismissListener(onDismissListener);
        // Showing happens inside the constructor, so a new instance appears at once.
        showAdapter(optionsAdapter);
    }

    /**
     * Defined by subclass depending on settings
     */
    public abstract void onItemSelected(String s);

    public abstract int getSelectedIndex();

    protected abstract List<String> createItems(Map<String, T> map);

    private void showAdapter(RecyclerView.Adapter<?> adapter) {

        recyclerView.setAdapter(adapter);
        updateSize();
        // Dismissing first lets an already showing popup come back at the new size and place.
        popupWindow.dismiss();
        // Puts the popup's right edge margin px inside the anchor's right edge and lifts it by its
        // own height plus margin: anchor width 1000, popup width 300 and margin 20 give offsetX
        // 680; a popup height of 200 gives offsetY -220.
        int offsetX = anchor.getWidth() - popupWindow.getWidth() - margin;
        int offsetY = -popupWindow.getHeight() - margin;
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor, offsetX, offsetY);
    }

    /**
     * Update Size
     */
    private void updateSize() {
        // Measured with no constraint so the list reports its full content size.
        recyclerView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = anchor.getWidth() - margin * 2;
        // Width is the content width capped at the anchor width less a margin on each side: anchor
        // 1000, margin 20 and content 1200 give 960. Height is capped the same way.
        int idealWidth = Math.min(recyclerView.getMeasuredWidth(), width);
        popupWindow.setWidth(idealWidth);
        int height =
                Math.min(
                        anchor.getHeight() - margin * 2,
                        recyclerView.getMeasuredHeight());
        popupWindow.setHeight(height);
    }


    public void dismiss() {
        popupWindow.dismiss();
    }


    /**
     * True when s is an optional leading minus followed by at least one character that
     * Character.digit accepts in the radix: "-12" in radix 10 passes; "", "-" and "1-2" fail.
     * Length is not checked, so a long string can pass yet exceed int range. s must not be null.
     */
    public static boolean isParsableInRadix(String s, int radix) {
        if (s.isEmpty()) {
            return false;
        }

        for (int i = 0; i < s.length(); i++) {
            if (i == 0 && s.charAt(i) == '-') {
                if (s.length() == 1) {
                    return false;
                } else {
                    continue;
                }
            }

            if (Character.digit(s.charAt(i), radix) < 0) {
                return false;
            }
        }

        return true;
    }
}
