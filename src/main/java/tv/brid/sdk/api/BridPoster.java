/*
 * Shows a video's poster as a view made of a title, a poster image and a play button, all inflated
 * from one layout by each constructor. initializePoster stores the video and sets the play
 * button's visibility. loadImage and setPoster then fill in the title and image. A click on the
 * play button passes the stored video to the registered listener.
 */
package tv.brid.sdk.api;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import tv.brid.domain.Player;
import tv.brid.domain.Video;
import tv.brid.sdk.R;
import tv.brid.sdk.player.ui.Image;

import app.player.thumb.BlurTransformation;

public class BridPoster extends FrameLayout implements View.OnClickListener {

    private TextView txtTitle;

    private ImageView poster;

    private boolean showPlayButton = true;

    private ImageButton playButton;

    private BridPosterListener bridPosterListener;

    private Video video;

    public interface BridPosterListener {
        void onBridPosterClicked(Video video);
    }

    public BridPoster(@NonNull Context context) {
        super(context);
        initAttributes(context, null);
    }

    public BridPoster(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public BridPoster(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    public BridPoster(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Every constructor calls this, so the child views are inflated into this view and looked
        // up once, at construction.
        inflate(context, R.layout.brid_poster, this);
        playButton = findViewById(R.id.play_countdown);
        playButton.setOnClickListener(this);
        poster = findViewById(R.id.exo_poster);
        txtTitle = findViewById(R.id.exo_title);
    }

    public void setPoster(Video video, int cornerRadius) {
        txtTitle.setText(video.getName());
        // A radius below 1 is raised to 1 (0 becomes 1) before rounding, and the thumbnail is
        // blurred and then rounded.
        Glide.with(poster)
                .load(video.getThumbnail())
                .transform(new BlurTransformation(getContext()), new RoundedCorners(cornerRadius < 1? 1 : cornerRadius))
                .into(poster);
    }

    public void initializePoster(Player player, Video video) {
        this.video = video;
        // Visibility is read from showPlayButton at this call, so setShowPlayButton must be called
        // before this to take effect.
        if (showPlayButton) {
            playButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.GONE);
        }
    }

    public void setShowPlayButton(boolean showPlayButton) {
        this.showPlayButton = showPlayButton;
    }

    public void setBridPosterListener(BridPosterListener bridPosterListener) {
        this.bridPosterListener = bridPosterListener;
    }

    public void loadImage(int cornerRadius) {
        cornerRadius = cornerRadius < 1? 1 : cornerRadius;

        // Reads the video stored by initializePoster, so initializePoster must have run first.
        txtTitle.setText(video.getName());

        // Falls back from image to thumbnail to snapshots. If all three are null, only the title
        // changes and the poster keeps what it showed before.
        if (video.getImage() != null) {
            new Image().loadImageInView(video.getImage(), poster, cornerRadius);
        } else if (video.getThumbnail() != null){
            new Image().loadImageInView(video.getThumbnail(), poster, cornerRadius);
        } else if (video.getSnapshots() != null) {
            new Image().loadImageInView(video.getSnapshots().getLd(), poster, cornerRadius);
        }
    }

    @Override
    public void onClick(View v) {
        // Passes the video stored by initializePoster, which is null if that never ran.
        if (bridPosterListener != null) {
            bridPosterListener.onBridPosterClicked(video);
        }
    }

    public boolean isPosterShowing() {
        // Reports the visibility of this whole view, not of the play button.
        return getVisibility() == View.VISIBLE;
    }

    public  ImageButton getPlayButton() {
        return playButton;
    }

}
