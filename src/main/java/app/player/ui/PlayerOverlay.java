/*
 * Shows, hides and positions the player's overlay views: watermark, titles, resolution label,
 * control buttons and control bars. The constructor looks up most views once from root or
 * tvControls and keeps them in fields; the methods then change only visibility or layout. Several
 * methods branch on DeviceUtil.isTv. The bottom bar and center controls are looked up only on
 * non-TV devices and stay null on TV, so the TV checks in the setters keep them from being
 * touched.
 */
package app.player.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import tv.brid.domain.Player;
import tv.brid.sdk.R;

public class PlayerOverlay {
    private Context context;
    private ImageView watermark;
    private LinearLayout centerControls;
    private FrameLayout bottomBar;
    private View controlsBackground;
    private TextView resolutionView;
    private View tvControls;
    private ImageButton muteButton;
    private ImageButton fullscreenButton;
    private ImageButton playlistButton;
    private ImageButton shareButton;
    private FrameLayout root;
    private TextView tvTitle;
    private TextView titleView;

    public PlayerOverlay(Context context, FrameLayout root, View tvControls) {
        this.context = context;
        this.root = root;

        watermark = root.findViewById(R.id.watermark);
        resolutionView = root.findViewById(R.id.exo_resolution_SD);
        tvTitle = root.findViewById(R.id.txtTitleTV);
        titleView = root.findViewById(R.id.exo_title);
        controlsBackground = tvControls.findViewById(R.id.exo_controls_background);

        this.tvControls = tvControls;

        if (!DeviceUtil.isTv(context)) {
            bottomBar = tvControls.findViewById(R.id.exo_bottom_bar);
            centerControls = tvControls.findViewById(R.id.exo_center_controls);
        }

        muteButton = root.findViewById(R.id.exo_mute);
        fullscreenButton = root.findViewById(R.id.exo_fullscreen_brid);
        playlistButton = root.findViewById(R.id.exo_playlist);
        shareButton = root.findViewById(R.id.exo_share);

    }

    /**
     * @param position
     * :0 top left corner
     * :1 top right corner
     * :2 bottom left corner
     * :3 bottom right corner
     * any other value hides the watermark
     */
    public void showWatermark(final int position, String watermarkUrl, final String watermarkUrlLink) {

        // The image is requested at 150 by 150 whatever its source size, and Glide loads it while
        // the layout below is applied.
        Glide.with(context).load(watermarkUrl).apply(new RequestOptions().override(150, 150)).into(watermark);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // The view is made visible before the switch so that the default branch can still hide it
        // for an unknown position.
        watermark.setVisibility(View.VISIBLE);

        switch (position) {
            case 0:
                params.gravity = Gravity.TOP | Gravity.LEFT;
                // All four corners use the same 25-pixel margin, so the logo sits the same
                // distance from both edges it touches.
                params.setMargins(25, 25, 25, 25);
                watermark.setLayoutParams(params);
                break;
            case 1:
                params.gravity = Gravity.TOP | Gravity.RIGHT;
                params.setMargins(25, 25, 25, 25);
                watermark.setLayoutParams(params);
                break;
            case 2:
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                params.setMargins(25, 25, 25, 25);
                watermark.setLayoutParams(params);
                break;
            case 3:
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                params.setMargins(25, 25, 25, 25);
                watermark.setLayoutParams(params);
                break;
            default:
                hideWatermark();
                break;
        }

        // The click listener is set for every position, even when the watermark is hidden. With a
        // null link a click does nothing; otherwise the link opens through an ACTION_VIEW intent.
        watermark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (watermarkUrlLink != null) {

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(watermarkUrlLink));
                    context.startActivity(i);
                }
            }
        });
    }

    /**
     * Uses GONE, so the watermark gives up its layout space rather than just turning invisible.
     */
    public void hideWatermark() {
        watermark.setVisibility(View.GONE);
    }

    public void updateControls(Player player) {
        // On TV the fullscreen, mute and share buttons are always hidden, while the playlist
        // button and resolution label keep their current state.
        if (DeviceUtil.isTv(context)) {
            setIconVisibility(false, this.fullscreenButton);
            setIconVisibility(false, this.muteButton);
            setIconVisibility(false, this.shareButton);
        } else {
            // Each flag is a nullable Boolean: null leaves that button as it is, true shows it and
            // false hides it.
            if (player.getVolume() != null) {
                setIconVisibility(player.getVolume(), this.muteButton);
            }
            if (player.getFullscreen() != null) {
                setIconVisibility(player.getFullscreen(), this.fullscreenButton);
            }
            if (player.getPlaylistScreen() != null) {
                setIconVisibility(player.getPlaylistScreen(), this.playlistButton);
            }
            if (player.getShareScreen() != null) {
                setIconVisibility(player.getShareScreen(), this.shareButton);
            }

            // Unlike the other flags, a null cogwheel value hides the resolution label.
            if(Boolean.TRUE.equals(player.getCogwheel())) {
                resolutionView.setVisibility(View.VISIBLE);
            } else {
                resolutionView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * visibility must not be null, since the ternary unboxes it; a null view is skipped.
     */
    public void setIconVisibility(Boolean visibility, ImageView imageView) {
        if (imageView != null) {
            imageView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    public void setBottomControlsVisible(Boolean isVisible) {
        // This guard is needed because centerControls and bottomBar are never looked up on TV, so
        // they are null there.
        if (!DeviceUtil.isTv(context)) {
            // isVisible must not be null, because it is unboxed here.
            if (isVisible) {
                centerControls.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
                controlsBackground.setVisibility(View.VISIBLE);
            } else {
                centerControls.setVisibility(View.GONE);
                bottomBar.setVisibility(View.GONE);
                controlsBackground.setVisibility(View.GONE);
            }
        }
    }

    public void setTvControlsVisible(Boolean isVisible) {
        // The play-pause and progress views are toggled along with their parent.
        if (DeviceUtil.isTv(context)) {
            if (isVisible) {
                tvControls.setVisibility(View.VISIBLE);
                tvControls.findViewById(R.id.exo_play_pause_tv).setVisibility(View.VISIBLE);
                tvControls.findViewById(R.id.exo_progress).setVisibility(View.VISIBLE);
            } else {
                tvControls.setVisibility(View.GONE);
                tvControls.findViewById(R.id.exo_play_pause_tv).setVisibility(View.GONE);
                tvControls.findViewById(R.id.exo_progress).setVisibility(View.GONE);
            }
        }
    }

    public void setTitleVisible(@NonNull Boolean isVisible) {

        // On TV only tvTitle is changed, and on other devices only titleView; the other view is
        // left untouched.
        boolean isTV = DeviceUtil.isTv(context);

        if (isVisible) {
            if (this.tvTitle != null && isTV) {
                this.tvTitle.setVisibility(View.VISIBLE);
            } else if (this.titleView != null && !isTV) {
                this.titleView.setVisibility(View.VISIBLE);
            }
        } else {
            if (this.tvTitle != null && isTV) {
                this.tvTitle.setVisibility(View.GONE);
            } else if (this.titleView != null && !isTV) {
                this.titleView.setVisibility(View.GONE);
            }
        }

    }

}
