/*
 * Holds the main text, sub-text and icon views of one settings list row, looked up once when the
 * row is created.
 */
package settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.util.Util;

import tv.brid.sdk.R;

final class OptionViewHolder extends RecyclerView.ViewHolder {

    public final TextView mainText;
    public final TextView subText;
    public final ImageView iconView;
    public final ViewGroup container;

    public OptionViewHolder(View itemView) {
        super(itemView);
        // Before API 26 the row is marked focusable here, so focus can land on it.
        if (Util.SDK_INT < 26) {
            itemView.setFocusable(true);
        }

        mainText = itemView.findViewById(R.id.exo_main_text);
        subText = itemView.findViewById(R.id.exo_sub_text);
        iconView = itemView.findViewById(R.id.exo_icon);
        // The icon's parent view; OptionsAdapter puts the click listener on it rather than on
        // itemView.
        this.container = (ViewGroup) iconView.getParent();
    }
}
