/*
 * Drives a TV settings panel with entries for quality, speed and captions that share one
 * RecyclerView for their option lists. The constructor finds the views in the given layout, makes
 * itself the click listener and the PlayerKeyListener the key listener of each entry, and gives
 * each entry a focus listener that swaps its colours and icons. Picking speed or quality hides the
 * entries, fills the list and, once it is laid out, focuses the current value's row. The list's
 * back callback hides it, restores the entries and refocuses the entry that opened it. A speed
 * pick sets the native player's playback parameters; a quality pick calls changeVideoSource.
 */
package settings;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.PlaybackParameters;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.stream.Collectors;

import app.player.ui.PlayerKeyListener;
import app.ui.FloatSettingsAdapter;
import app.ui.SettingsAdapter;
import tv.brid.sdk.R;
import tv.brid.sdk.api.BridPlayerImpl;

public class TvSettingsView implements View.OnClickListener {
    LinearLayout container;
    Context context;
    View renditionView, speedView, captionsView;
    BridPlayerImpl player;
    TextView titleView;
    RecyclerView mRecyclerView;
    Boolean enabled;
    /**
     * The speed list's adapter is kept in a field so the posted focus step can call selectItem on
     * it.
     */
    private FloatSettingsAdapter mAdapter;

    public TvSettingsView(LinearLayout tvSettingsHolder, Context context, PlayerKeyListener playerKeyListener,
                          BridPlayerImpl player) {
        this.container = tvSettingsHolder;
        this.context = context;
        this.player = player;
        this.enabled = true;

        titleView = this.container.findViewById(R.id.tvSettingsHolderTitle);
        mRecyclerView = this.container.findViewById(R.id.rv_options_list_tv);
        renditionView = this.container.findViewById(R.id.rendition_settings_tv);
        // All three entries share this object as click listener; onClick tells them apart by view
        // id.
        renditionView.setOnClickListener(this);
        speedView = this.container.findViewById(R.id.speed_settings_tv);
        speedView.setOnClickListener(this);
        captionsView = this.container.findViewById(R.id.captions_settings_tv);
        captionsView.setOnClickListener(this);

        styleOption(renditionView, R.drawable.icon_hd, R.drawable.icon_hd_selected);
        styleOption(speedView, R.drawable.icon_speed, R.drawable.icon_speed_selected);
        styleOption(captionsView, R.drawable.icon_captions, R.drawable.icon_captions_selected);

        // The player key listener also receives key events while an entry has focus.
        renditionView.setOnKeyListener(playerKeyListener);
        speedView.setOnKeyListener(playerKeyListener);
        captionsView.setOnKeyListener(playerKeyListener);

        // The quality entry starts with focus.
        renditionView.requestFocus();
    }

    /**
     * Looks up the entry's title, subtitle, icon and arrow once and captures them in a focus
     * listener. On focus they switch to the selected colours and drawables, and on losing focus
     * they switch back; only the icon drawables differ per entry.
     */
    private void styleOption(View view, @DrawableRes int unselectedDrawable, @DrawableRes int selectedDrawable) {
        TextView titleText = view.findViewById(R.id.tv_settings_text);
        TextView subtitleText = view.findViewById(R.id.tv_settings_subtitle);
        ImageButton settingsIcon = view.findViewById(R.id.settings_icon_img);
        ImageView openButton = view.findViewById(R.id.open_settings_btn);

        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @RequiresApi(api = Build.VERSION_CODES.M)
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    titleText.setTextColor(ContextCompat.getColor(context, R.color.tv_text_main_selected));
                    subtitleText.setTextColor(ContextCompat.getColor(context, R.color.tv_text_subtitle_selected));
                    settingsIcon.setImageDrawable(ContextCompat.getDrawable(context, selectedDrawable));
                    openButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_right_selected));
                } else {
                    titleText.setTextColor(ContextCompat.getColor(context, R.color.tv_text_main));
                    subtitleText.setTextColor(ContextCompat.getColor(context, R.color.tv_text_subtitle));
                    settingsIcon.setImageDrawable(ContextCompat.getDrawable(context, unselectedDrawable));
                    openButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.icon_right));
                }
            }
        });
    }

    private void showCaptionsOptions() {


    }

    private void showSpeedOptions(View view) {
        // The entries are hidden first so the list takes their place.
        hideOptions();
        titleView.setText("Video playback speed");
        // This is the clicked entry's subtitle, which shows the label of each speed picked.
        TextView subtitleText = view.findViewById(R.id.tv_settings_subtitle);
        List<SpeedOption> items = new ArrayList<>();
        int index = 0;
        float rate = 0.25f;

        // Builds rates from 0.25 to 2.00 in 0.25 steps, eight options indexed 0 to 7; 0.25 is
        // exact in binary, so the sum reaches 2.00 exactly and the loop includes it. Rate 1.0 gets
        // index 3.
        while (rate <= 2.00f) {
            items.add(new SpeedOption(rate, index));
            index++;
            rate = rate + 0.25f;
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        mAdapter = new FloatSettingsAdapter(this.context, items, new FloatSettingsAdapter.FloatSettingsListener() {
            @Override
            public void onValueSelected(float value, String label) {
                // The single-argument PlaybackParameters changes speed and leaves pitch at its
                // default.
                player.getNativePlayer().setPlaybackParameters(new PlaybackParameters(value));
                subtitleText.setText(label);
            }

            @Override
            public void onBack() {
                // Back hides the list, brings the entries back and returns focus to the entry that
                // opened it.
                mRecyclerView.setVisibility(View.GONE);
                showOptions();
                view.requestFocus();
            }
        });
        mRecyclerView.setVisibility(View.VISIBLE);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        // Posted so it runs after the list has laid out; before then no view holder exists for the
        // row. Option indexes equal list positions, as items were added in order. If the current
        // speed's row has no view holder, nothing is selected or focused.
        mRecyclerView.post(() -> {
            FloatSettingsAdapter.FloatSettingsViewHolder viewHolder = (FloatSettingsAdapter.FloatSettingsViewHolder) mRecyclerView.findViewHolderForAdapterPosition(findSpeedIndex(player.getNativePlayer().getPlaybackParameters().speed, items));
            if (viewHolder != null) {
                mAdapter.selectItem(findSpeedIndex(player.getNativePlayer().getPlaybackParameters().speed, items));
                viewHolder.itemView.requestFocus();
            }
        });
    }

    /**
     * Returns the index of the first option whose speed equals the given one exactly, else 0: 1.5
     * gives 5, 1.1 gives 0. Below API 24 it returns 0 without searching.
     */
    private int findSpeedIndex(float speed, List<SpeedOption> items) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (items.stream().anyMatch(i -> i.getSpeed() == speed)) {
                return items.stream().filter(i -> i.getSpeed() == speed).findFirst().get().getIndex();
            }
        }
        return 0;
    }

    /**
     * Uses streams, which need API 24.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    private void showRenditionOptions(View view) {
        hideOptions();
        titleView.setText("Video quality");
        TextView subtitleText = view.findViewById(R.id.tv_settings_subtitle);
        // Maps each rendition entry, in the map's iteration order, to a SelectableOption with its
        // key, its value and a running index from the counter, so indexes match list positions.
        List<SelectableOption> items = player.getBridPlayerEngine().getRenditionOptions().entrySet().stream().map(new Function<Map.Entry<String, String>, SelectableOption>() {
            private final AtomicInteger counter = new AtomicInteger(0);

            @Override
            public SelectableOption apply(Map.Entry<String, String> pair) {
                return new SelectableOption(pair.getKey(), pair.getValue(), counter.getAndIncrement());
            }
        }).collect(Collectors.toList());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this.context);
        SettingsAdapter adapter = new SettingsAdapter(this.context, items, new SettingsAdapter.SettingsListener() {
            @Override
            public void onSettingSelected(String value) {
                // The subtitle shows the same string that is passed to changeVideoSource.
                subtitleText.setText(value);
                player.changeVideoSource(value);
            }

            @Override
            public void onBack() {
                mRecyclerView.setVisibility(View.GONE);
                showOptions();
                view.requestFocus();
            }
        });
        // Selected before the list is shown, which can give its first row the focus at once.
        int current = findSourceIndex(player.getBridPlayerEngine().getRenditionOptions().get(player.getRenditionText()), items);
        adapter.selectItem(current);
        mRecyclerView.setVisibility(View.VISIBLE);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        // Selection already happened above, so this post only focuses the current row once it is
        // laid out.
        mRecyclerView.post(() -> {
            SettingsAdapter.SettingsViewHolder viewHolder = (SettingsAdapter.SettingsViewHolder) mRecyclerView.findViewHolderForAdapterPosition(current);
            if (viewHolder != null) {
                viewHolder.itemView.requestFocus();
            }
        });
    }

    private void hideOptions() {
        renditionView.setVisibility(View.GONE);
        speedView.setVisibility(View.GONE);
        captionsView.setVisibility(View.GONE);
    }

    private void showOptions() {
        // Restores the panel title from resources along with the three entries.
        titleView.setText(R.string.brid_settings);
        renditionView.setVisibility(View.VISIBLE);
        speedView.setVisibility(View.VISIBLE);
        captionsView.setVisibility(View.VISIBLE);
    }

    /**
     * Same search as findSpeedIndex, matching option values with equals; returns 0 below API 24 or
     * when no value matches, including a null s.
     */
    private int findSourceIndex(String s, List<SelectableOption> items) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (items.stream().anyMatch(i -> i.getValue().equals(s))) {
                return items.stream().filter(i -> i.getValue().equals(s)).findFirst().get().getIndex();
            }
        }
        return 0;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The clicked entry itself is passed on, so its subtitle can be updated and back can return
     * focus to it.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    public void onClick(View view) {
        if (view.getId() == R.id.rendition_settings_tv) {
            showRenditionOptions(view);

        } else if (view.getId() == R.id.speed_settings_tv) {
            showSpeedOptions(view);

        } else if (view.getId() == R.id.captions_settings_tv) {
            showCaptionsOptions();

        }

    }
}
