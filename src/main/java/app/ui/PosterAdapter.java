/*
 * Shows videos as poster cards in a focusable TV list. Each bound card gets its title, formatted
 * duration and poster image, and swaps its frame background as focus enters or leaves. On click it
 * passes its position to the listener, and on the back key it calls the listener's onBack. The
 * last focused position is kept so callers can read it through getFocusedPosition.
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

import java.util.ArrayList;

import tv.brid.domain.Video;
import tv.brid.sdk.R;
import tv.brid.sdk.SdkUtils;
import tv.brid.sdk.player.ui.Image;

public class PosterAdapter extends RecyclerView.Adapter<PosterAdapter.PosterViewHolder> {
    private ArrayList<Video> videos;
    private int selectedPosition;
    /**
     * Updated only on focus gain, so after focus leaves the list it still holds the last focused
     * card; it stays 0 until any card is focused.
     */
    private int focusedPosition = 0;
    private LayoutInflater inflater;
    private Context context;
    private PosterListener listener;
    private static final int POSTER_LAYOUT = R.layout.item_poster;

    public PosterAdapter(Context context, ArrayList<Video> videos, int selectedIndex, PosterListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.videos = videos;
        this.selectedPosition = selectedIndex;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public PosterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(POSTER_LAYOUT, parent, false);
        return new PosterViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull PosterViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        final Video video = videos.get(position);
        holder.title.setText(video.getName());
        holder.duration.setText(SdkUtils.formatDuration(video.getDuration()));

        // Focus only switches the frame background between the focused and default drawables; no
        // data changes.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    focusedPosition = (holder.getAdapterPosition());
                    holder.focusFrame.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.focused_item_background));
                } else {
                    holder.focusFrame.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.default_item_background));
                }
            }
        });

        Image image = new Image();
        image.loadImageInTvList(video.getImage(), holder.poster, 24);
        // Set click behavior for the poster
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured at bind time; the click itself changes no
                // selection state and leaves that to the listener.
                listener.onPosterClick(position);
            }
        });

        // Handle the back key on the poster
        holder.itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only BACK key-down is consumed; its key-up and all other keys return false, so
                // normal focus navigation still works.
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
        // The size is read live from the shared list, so whoever owns the list must notify the
        // adapter after adding or removing videos.
        return videos.size();
    }

    /**
     * provides access to the views of each list item
     */
    public static class PosterViewHolder extends RecyclerView.ViewHolder {

        public ImageView poster;
        public TextView title;
        public TextView subtitle;
        public TextView duration;
        public View focusFrame;

        public PosterViewHolder(@NonNull View itemView) {
            super(itemView);
            poster = itemView.findViewById(R.id.poster_image);
            title = itemView.findViewById(R.id.playlistTitleTv);
            subtitle = itemView.findViewById(R.id.playlistSubtitleTv);
            duration = itemView.findViewById(R.id.time_duration_tv);
            focusFrame = itemView.findViewById(R.id.focus_frame);
        }
    }

    // Method to update selectedPosition externally
    public void setSelectedPosition(int position) {
        // Only stores the index; nothing is redrawn.
        this.selectedPosition = position;
    }

    /**
     * Returns the adapter position recorded at the last focus gain, which can be -1 if that holder
     * had no position at the time.
     */
    public int getFocusedPosition() {
        return focusedPosition;
    }

    public interface PosterListener {
        void onPosterClick(int position);
        void onBack();
    }
}
