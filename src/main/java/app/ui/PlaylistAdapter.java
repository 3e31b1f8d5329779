/*
 * Lists videos as rows with thumbnail, name and formatted duration, painting the row at
 * selectedIndex with the active color and every other row transparent.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import tv.brid.domain.Video;
import tv.brid.sdk.R;
import tv.brid.sdk.SdkUtils;
import tv.brid.sdk.player.ui.Image;

public class PlaylistAdapter extends ArrayAdapter {
    private ArrayList<Video> videos;

    private int selectedIndex = 0;

    private static final int ITEM_LAYOUT = R.layout.row_playlist_item;
    private int activeColor;

    public PlaylistAdapter(Context context, ArrayList<Video> videos, int selectedIndex) {
        super(context, ITEM_LAYOUT, videos);

        this.videos = videos;
        this.selectedIndex = selectedIndex;

        activeColor = context.getResources().getColor(R.color.playListActiveBackground);
    }

    /**
     * Changes only the index; the highlight moves when the caller next makes the list call
     * getView, for example through notifyDataSetChanged.
     */
    public void setSelectedIndex(int selectedIndex) { this.selectedIndex = selectedIndex; }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @NonNull
    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A new row is inflated on every call and convertView is never reused, so no view state
        // carries over between positions.
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View row = layoutInflater.inflate(ITEM_LAYOUT, parent, false);

        // Comparing with selectedIndex on each call keeps the highlight on exactly one row, or on
        // none when the index is out of range.
        row.findViewById(R.id.playlistItem).setBackgroundColor(position == selectedIndex ? activeColor : Color.TRANSPARENT);

        ImageView imgVideo = row.findViewById(R.id.imgVideo);
        TextView txtVideo = row.findViewById(R.id.txtVideo);
        TextView txtVideoDuration = row.findViewById(R.id.txtVideoDuration);

        Image image = new Image();
        image.loadImageInView(videos.get(position).getThumbnail(), imgVideo, 5);
        txtVideo.setText(videos.get(position).getName());
        txtVideoDuration.setText(SdkUtils.formatDuration(videos.get((position)).getDuration()));

        return row;
    }
}
