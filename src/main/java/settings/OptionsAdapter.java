/*
 * RecyclerView adapter that shows one row per label, with an optional sub-label and icon, and
 * reports the clicked row's label to an ItemSelectListener. The arrays are read by position, and
 * labels sets the row count.
 */
package settings;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import tv.brid.sdk.R;

class OptionsAdapter extends RecyclerView.Adapter<OptionViewHolder> {

    private final String[] subLabels;
    private final String[] labels;
    private final ItemSelectListener listener;
    private final Drawable[] icons;


    public OptionsAdapter(String[] labels,  Drawable[] icons, ItemSelectListener listener) {
        this.listener = listener;
        this.labels = labels;
        // A fresh array of nulls the same length as labels, so each row binds with its sub-text
        // hidden.
        this.subLabels = new String[labels.length];
        // Binding reads icons by position, so the array needs at least labels.length entries; a
        // null entry means no icon for that row.
        this.icons = icons;
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.exo_styled_settings_list_item, parent, false);
        return new OptionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {

        holder.mainText.setText(labels[position]);

        String subLabel = subLabels[position];
        if (subLabel == null) {
            holder.subText.setVisibility(View.GONE);
        } else {
            holder.subText.setVisibility(View.VISIBLE);
            holder.subText.setText(subLabel);
        }

        Drawable icon = icons[position];
        if (icon == null) {
            // INVISIBLE rather than GONE keeps the icon's space, so rows with and without an icon
            // keep the same layout.
            holder.iconView.setVisibility(View.INVISIBLE);
        } else {
            holder.iconView.setVisibility(View.VISIBLE);
            holder.iconView.setImageDrawable(icon);
        }

        // Set on each bind, replacing the listener from the holder's previous position, so a
        // recycled row reports its current label.
        holder.container.setOnClickListener(v -> listener.onSelected(labels[position]));

    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions.
        return position;
    }

    @Override
    public int getItemCount() {
        return labels.length;
    }
}
