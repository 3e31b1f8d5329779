/*
 * Shows a list of speed options as checkable rows for a TV remote. Binding draws each row's check
 * icon from its selected flag and from whether the row holds focus, and focus changes recolor the
 * text and icon. A click moves the single selection and reports the speed and label to the
 * listener, while the back key calls the listener's onBack. selectedPosition is shared by every
 * row's click handler and is the only record of which item to clear next.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import settings.SpeedOption;

import tv.brid.sdk.R;

public class FloatSettingsAdapter extends RecyclerView.Adapter<FloatSettingsAdapter.FloatSettingsViewHolder> {
    private List<SpeedOption> items;
    /**
     * Index of the option cleared by the next click elsewhere; starting at 3, a click before
     * selectItem runs needs at least four items, or items.get(3) throws.
     */
    private int selectedPosition = 3;
    /**
     * Written when a row gains focus and read when a row loses it, to choose the unfocused icon.
     */
    private int focusedPosition = 0;
    private LayoutInflater inflater;
    private Context context;
    private FloatSettingsListener listener;
    private View view;
    private static final int ITEM_LAYOUT = R.layout.item_settings_child_tv;
    private SpeedOption boundItem;

    public FloatSettingsAdapter(Context context, List<SpeedOption> items, FloatSettingsListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.listener = listener;
        this.items = items;
    }

    @NonNull
    @Override
    public FloatSettingsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        view = inflater.inflate(ITEM_LAYOUT, parent, false);
        return new FloatSettingsViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull FloatSettingsViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        boundItem = items.get(position);
        holder.text.setText(boundItem.label());
        boolean focused = holder.itemView.hasFocus();
        // Four icon cases, unselected or selected, each with a focused and an unfocused variant,
        // so a rebind after notifyItemChanged keeps the focus highlight.
        if (!boundItem.isSelected()) holder.checkButton.setImageDrawable(ContextCompat.getDrawable(context, focused ? R.drawable.icon_unchecked_selected : R.drawable.icon_unchecked));
        else holder.checkButton.setImageDrawable(ContextCompat.getDrawable(context, focused ? R.drawable.icon_checked_selected : R.drawable.icon_checked));

        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    focusedPosition = (holder.getAdapterPosition());
                    holder.text.setTextColor(ContextCompat.getColor(context, R.color.tv_text_main_selected));

                    if (!items.get(focusedPosition).isSelected()) {
                        holder.checkButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_unchecked_selected));
                    } else holder.checkButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_checked_selected));

                } else {
                    holder.text.setTextColor(ContextCompat.getColor(context, R.color.tv_text_main));

                    if (!items.get(focusedPosition).isSelected()) holder.checkButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_unchecked));
                    else holder.checkButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_checked));
                }
            }
        });

        // Set click behavior for the item
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old item is cleared and rebound first, so that once the new item is marked
                // only one row shows a check; clicking the already selected row skips the clear.
                // Example: with selectedPosition 3, a click on row 1 clears item 3, marks item 1
                // and sets selectedPosition to 1.
                if (selectedPosition != position) {
                    items.get(selectedPosition).setSelected(false);
                    notifyItemChanged(selectedPosition);
                }
                items.get(position).setSelected(true);
                notifyItemChanged(position);
                selectedPosition = position;
                if (listener != null) listener.onValueSelected(items.get(position).getSpeed(), items.get(position).label());
            }
        });

        // Handle the back key on the item
        holder.itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down of BACK is handled; unlike the click handler there is no null
                // check, so the listener must be set for the back key.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Call the onBack() method from the listener
                    listener.onBack();
                    return true; // Consumes the event
                }
                return false; // Propagates the event to other views
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * provides access to the views of each list item
     */
    public static class FloatSettingsViewHolder extends RecyclerView.ViewHolder {
        public ImageView checkButton;
        public TextView text;

        public FloatSettingsViewHolder(@NonNull View itemView) {
            super(itemView);
            checkButton = itemView.findViewById(R.id.settings_check_btn);
            text = itemView.findViewById(R.id.tv_settings_child_text);
        }
    }

    /**
     * Marks the item and records its index without clearing the previous item or notifying, so the
     * caller must clear any old selection and refresh the list for the icons to change.
     */
    public void selectItem(int position) {
        items.get(position).setSelected(true);
        selectedPosition = position;
    }

    public interface FloatSettingsListener {
        /**
         * Receives the chosen option's speed and its label.
         */
        void onValueSelected(float value, String text);
        void onBack();
    }
}
