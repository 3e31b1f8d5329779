package tv.brid.sdk.api;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.media.MediaBrowserServiceCompat;
import androidx.recyclerview.widget.RecyclerView;

import adplayer.AdPlayerController;
import adplayer.PlayerType;
import app.player.ui.DeviceUtil;
import app.player.ui.PlayerKeyListener;
import app.player.ui.PlayerOverlay;
import autoplay.AnalyticsSender;
import com.github.rubensousa.previewseekbar.PreviewBar;
import com.github.rubensousa.previewseekbar.PreviewLoader;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.video.VideoFrameMetadataListener;

import lifecycle.Releasable;
import tv.brid.domain.Player;
import tv.brid.network.FetchData;
import tv.brid.network.GetLocation;
import tv.brid.sdk.R;
import tv.brid.sdk.SdkUtils;
import tv.brid.sdk.lifecycle.LifecycleTracker;
import tv.brid.sdk.player.BridStyledPlayerView;
import tv.brid.sdk.player.ui.ActionButton;
import tv.brid.sdk.player.ui.BridPreviewTimeBar;
import tv.brid.sdk.player.ui.double_tap_layout.BridPlayerOverlay;

/**
 * The implementation of the BridPlayer.
 */
public final class BridPlayerImpl extends MediaBrowserServiceCompat implements View.OnClickListener, AdapterView.OnItemClickListener, VideoFrameMetadataListener, BridPlayer, AnalyticsSender, FetchData, Releasable, PreviewLoader,
        PreviewBar.OnScrubListener{
    private boolean isTablet = false;
    private boolean playerFullscreen = false;
    private boolean isMuted;
    private boolean isPipEnabled = false;
    private boolean isInPipMode = false;
    private boolean useTouchPlayPause = false;
    private int controllerTimeoutMs = 4000;
    private int playerHolderWidth;
    private int playerHolderHeight;
    private int cornerRadius = 1;
    private BridPlayerOverlay playerDoubleTapOverlay;
    private LinearLayout exoBasicControls;
    private LinearLayout mandatoryControls;
    private LinearLayout extraControlsLayout;
    private LinearLayout tvPlaylistHolder;
    private LinearLayout settingsHolderTv;
    RelativeLayout exoBottomNoNetwork;

    private PlayerKeyListener bridTvFocusChangeListener; //TV
    private BridStyledPlayerView playerView;
    private FrameLayout view;
    private FrameLayout playerHolder;
    private FrameLayout playerOverlayWrapper;
    private FrameLayout exoShareOverlay;
    private AspectRatioFrameLayout playerContentFrame;
    private ExoPlayer player;
    private Dialog fullScreenDialog;
    private Player playerVO;
    private long timeCreated;
    private Context context;
    private ViewGroup centerControllsParent;
    private View rewWithAmount, ffwdWithAmount;
    private View rewButton, ffwdButton;
    private View customController;
    private View controlsBackground;
    private View loadingAdView;
    private TextView txtTVTitle;
    private TextView txtResolutionSD;
    private TextView txtTitle;
    private ImageButton btnReplay,
            btnFastBack,
            btnFastForward,
            btnPrev,
            btnNext,
            btnStart,
            btnPlay,
            btnPlayTV,
            unmuteBtn,
            btnFullScreen,
            btnShare,
            btnPlaylist,
            btnMute,
            btnSettings,
            btnExtraControls,
            hideExtraControls,
            pipMinimise;
    private ImageView btnClosePlaylist;
    private ImageView previewImageView;
    private ListView playlist;
    private RecyclerView rvPlaylistTv;
    private BridPreviewTimeBar progressBar;
    private WebView webView;
    private LifecycleTracker lifecycleTracker;
    @DrawableRes
    private int fullscreenIcon,
            fullscreenCloseIcon,
            playIcon,
            muteIcon,
            unmuteIcon,
            playlistIcon,
            exitIcon,
            shareIcon,
            settingsIcon,
            forwardIcon,
            nextDrawable,
            prevDrawable;
    private AdPlayerController adPlayer;
    private PlayerOverlay visual;
    public SdkContainer sdkContainer;

    public ActionButton mTvLivestreamStart,
            mTvLivestreamLive;
    private ProgressBar pbLoading;
    private ProgressBar pbLoadingPreroll;
    private RelativeLayout playlistHolder;
    private RelativeLayout unmuteLayout;
    /**
     * Builds the whole player view tree, wires every control to this instance and attaches the
     * inflated tree to the holder only as its last step, so the holder never shows a partly wired
     * tree.
     */
    @SuppressLint("ResourceAsColor")
    public BridPlayerImpl(Context context, FrameLayout playerHolder, int cornerRadius) {
        this.context = context;
        this.sdkContainer = new SdkContainerImpl(context);

        // Zero or negative values keep the default radius of 1 instead of overriding it.
        if(cornerRadius > 0) {
            this.cornerRadius = cornerRadius;
        }

        this.lifecycleTracker = new LifecycleTracker(new NetworkLifecycleCallback(this,context));
        // Observes the process lifecycle, so the tracker reacts when the whole app goes to the
        // foreground or background, not when one activity does.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this.lifecycleTracker);

        new GetLocation(this).call();

        adPlayer = newAdPlayer();

        // Tablet or not?
        isTablet = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;

        // Bind the player to the view.
        this.playerHolder = playerHolder;
        ((ViewGroup) playerHolder).removeAllViews();

        // Creation time in seconds
        timeCreated = System.currentTimeMillis() / 1000;

        // Inflated without a parent, so nothing is attached until the holder receives the view at
        // the end of this constructor.
        view = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.exo_player_holder, null);

        btnReplay = view.findViewById(R.id.brid_replay);
        if (btnReplay != null) btnReplay.setOnClickListener(this);

        playerView = view.findViewById(R.id.brid_player_view);
        playerDoubleTapOverlay = view.findViewById(R.id.brid_player_overlay);
        playerDoubleTapOverlay.setVisibility(View.GONE);
        setDoubleTapListener();

        playerView.requestFocus();

        playerView.setShutterBackgroundColor(Color.TRANSPARENT);
        playerView.setControllerShowTimeoutMs(controllerTimeoutMs);// Hide the controller after controllerTimeoutMS milliseconds.
        playerView.setControllerAutoShow(true);

        playerView.setControllerVisibilityListener(new StyledPlayerView.ControllerVisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                SdkUtils.log(this.getClass(), "onVisibilityChange", new String[]{String.valueOf(visibility)});

                // Visibility changes are ignored until player data is set, because every step
                // below reads it.
                if (playerVO == null)  return;

                // Define the visibility of the controlsHolder
                setVisibilityToPlayerControlsLayout(visibility == View.VISIBLE);
                showHideTitleBar(visibility);

                // show or hide minimise button
                if (isPipEnabled && !DeviceUtil.isTvDevice(context)) {
                    // A null title bar flag counts as false. The button shows only when the title
                    // bar is on, the controller is visible and the playlist is not open.
                    pipMinimise.setVisibility(Boolean.TRUE.equals(playerVO.getTitleBar()) && visibility == View.VISIBLE && playlistHolder.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
                }

                // Runs after the steps above, so even a controller that was just shown is hidden
                // again in PiP mode.
                if (isInPipMode) {
                    //hide controller view when we are in pip mode
                    //we only want to see the video in pip mode
                    playerView.hideController();
                }
            }
        });

        playerView.setTouchListener(new BridStyledPlayerView.TouchListener() {
            @Override
            public void onPress() {
                if (useTouchPlayPause) {
                    // The player is read without a null check here, so touch play/pause relies on
                    // it being set before the first press.
                    if (player.isPlaying()) {
                        pause();
                    } else {
                        play();
                    }
                }
            }
        });

        playerContentFrame = view.findViewById(R.id.exo_content_frame);
        exoShareOverlay = view.findViewById(R.id.exo_share_overlay);

        progressBar = view.findViewById(R.id.exo_progress);
        progressBar.addOnScrubListener(this);
        progressBar.setPreviewLoader(this);

        unmuteLayout = view.findViewById(R.id.unmuteLayout);
        if (unmuteLayout != null) unmuteLayout.setOnClickListener(this);

        playerOverlayWrapper = view.findViewById(R.id.playerOverlayWrapper);
        playlistHolder = view.findViewById(R.id.playlistHolder);
        playlist = view.findViewById(R.id.playlist);
        if(DeviceUtil.isTvDevice(context)) {
            // Looked up only on TV. The TV branch at the end of this constructor is the only place
            // that uses it.
            rvPlaylistTv = view.findViewById(R.id.video_list);
        }
        txtTVTitle = view.findViewById(R.id.txtTitleTV);

        playlist.setOnItemClickListener(this);
        // Nested scrolling on ListView needs API 21 or newer.
        if (Build.VERSION.SDK_INT >= 21) {
            playlist.setNestedScrollingEnabled(true);
        }

        pbLoading = view.findViewById(R.id.exo_loading);
        pbLoadingPreroll = view.findViewById(R.id.exo_loading_preroll);
        loadingAdView = view.findViewById(R.id.view_loading_ad);

        exoBasicControls = view.findViewById(R.id.exo_basic_controls);
        extraControlsLayout = view.findViewById(R.id.exo_extra_controls);
        mandatoryControls = view.findViewById(R.id.mandatory_controls);
        exoBottomNoNetwork = view.findViewById(R.id.bottom_no_network);

        btnExtraControls = view.findViewById(R.id.exo_overflow_show);
        hideExtraControls = playerView.findViewById(R.id.exo_overflow_hide);
        previewImageView = view.findViewById(R.id.previewImageView);

        // NEXT
        btnNext = view.findViewById(R.id.brid_exo_next);
        if (btnNext != null) btnNext.setOnClickListener(this);

        // PREV
        btnPrev = view.findViewById(R.id.brid_exo_prev);
        if (btnPrev != null) btnPrev.setOnClickListener(this);

        // START
        btnStart = view.findViewById(R.id.exo_start);
        btnStart.setOnClickListener(this);

        // PLAY
        btnPlay = view.findViewById(R.id.exo_play_pause);
        if (btnPlay != null) btnPlay.setOnClickListener(this);

        // PLAY
        btnPlayTV = view.findViewById(R.id.exo_play_pause_tv);
        if (btnPlayTV != null) btnPlayTV.setOnClickListener(this);

        //TV livestream buttons:
        //back to start
        mTvLivestreamStart = view.findViewById(R.id.brid_exo_livestream_start);
        //Forward to live
        mTvLivestreamLive = view.findViewById(R.id.brid_exo_livestream_live);

        if(mTvLivestreamStart != null){
            mTvLivestreamStart.setOnClickListener(this);
        }
        if(mTvLivestreamLive != null){
            mTvLivestreamLive.setOnClickListener(this);
        }

        //rewind
        btnFastBack = view.findViewById(R.id.brid_exo_back);
        if (btnFastBack != null) {
            btnFastBack.setOnClickListener(this);
            // Together with the forward button's right focus, this makes D-pad focus wrap between
            // the two buttons.
            btnFastBack.setNextFocusLeftId(R.id.brid_exo_ff);
        }

        //forward
        btnFastForward = view.findViewById(R.id.brid_exo_ff);
        if (btnFastForward != null) {
            btnFastForward.setOnClickListener(this);
            btnFastForward.setNextFocusRightId(R.id.brid_exo_back);
        }

        rewButton = view.findViewById(R.id.exo_rew);
        ffwdButton = view.findViewById(R.id.exo_ffwd);
        rewWithAmount = view.findViewById(R.id.exo_rew_with_amount);
        ffwdWithAmount = view.findViewById(R.id.exo_ffwd_with_amount);

        //Outside TV, remove the rewind/forward buttons with amount from the center controls
        if (!DeviceUtil.isTvDevice(context)) {
            centerControllsParent = (ViewGroup) view.findViewById(R.id.exo_center_controls).getParent();
            centerControllsParent.removeView(rewWithAmount);
            centerControllsParent.removeView(ffwdWithAmount);
        } else {
            // On TV the parent of the bottom bar plays the role of the center controls parent, and
            // this is what PlayerOverlay receives.
            centerControllsParent = (ViewGroup) view.findViewById(R.id.exo_bottom_bar).getParent();
        }

        // INVISIBLE rather than GONE keeps their space in the layout where they are still
        // attached.
        if (ffwdWithAmount != null) ffwdWithAmount.setVisibility(View.INVISIBLE);
        if (rewWithAmount != null) rewWithAmount.setVisibility(View.INVISIBLE);

        // On TV this is the same view as centerControllsParent.
        customController = (View) view.findViewById(R.id.exo_bottom_bar).getParent();

        //PiP minimise
        pipMinimise = view.findViewById(R.id.brid_minimise);
        pipMinimise.setOnClickListener(this);

        // MUTE
        btnMute = view.findViewById(R.id.exo_mute);
        btnMute.setOnClickListener(this);

        // CLOSE PLAYLIST
        btnClosePlaylist = view.findViewById(R.id.exo_close_playlist);
        btnClosePlaylist.setOnClickListener(this);

        // FULLSCREEN
        btnFullScreen = view.findViewById(R.id.exo_fullscreen_brid);
        btnFullScreen.setOnClickListener(this);

        // SHARE
        btnShare = view.findViewById(R.id.exo_share);
        btnShare.setOnClickListener(this);

        // PLAYLIST
        btnPlaylist = view.findViewById(R.id.exo_playlist);
        btnPlaylist.setOnClickListener(this);

        controlsBackground = view.findViewById(R.id.exo_controls_background);

        // SETTINGS
        btnSettings = view.findViewById(R.id.exo_settings);
        settingsHolderTv = view.findViewById(R.id.tvSettingsHolder);
        // Settings clicks are handled here only on TV. Elsewhere the button keeps whatever
        // behaviour the layout gives it.
        if(DeviceUtil.isTvDevice(context)) {
            //go to special settings page for tv
            btnSettings.setOnClickListener(this);
        }

        // UNMUTE
        unmuteBtn = view.findViewById(R.id.unmute_button);

        //TITLE
        txtTitle = view.findViewById(R.id.exo_title);

        webView = view.findViewById(R.id.webview);

        //RESOLUTION SD
        txtResolutionSD = view.findViewById(R.id.exo_resolution_SD);
        txtResolutionSD.setOnClickListener(this);

        // Add the created controls to the PlayerOverlay
        this.visual = new PlayerOverlay(context, view, centerControllsParent);

        // Set the drawables for the controlsHolder
        fullscreenIcon = R.drawable.exo_controls_brid_open_fullscreen;
        fullscreenCloseIcon = R.drawable.exo_controls_brid_close_fullscreen;
        btnFullScreen.setImageDrawable(ContextCompat.getDrawable(context, fullscreenIcon));

        muteIcon = R.drawable.exo_controls_brid_mute;
        unmuteIcon = R.drawable.exo_controls_brid_muted;
        // isMuted is still false at this point, so the mute icon is always the one set first.
        btnMute.setImageDrawable(ContextCompat.getDrawable(context, !isMuted ? muteIcon : unmuteIcon));

        playlistIcon = R.drawable.exo_controls_brid_open_playlist;
        btnPlaylist.setImageDrawable(ContextCompat.getDrawable(context, playlistIcon));

        shareIcon = R.drawable.exo_controls_brid_open_share;
        btnShare.setImageDrawable(ContextCompat.getDrawable(context, shareIcon));

        settingsIcon = R.drawable.exo_styled_controls_settings;

        exitIcon = R.drawable.exo_controls_brid_close_playlist;
        btnClosePlaylist.setImageDrawable(ContextCompat.getDrawable(context, exitIcon));

        // From here on, TV requires the fast forward and TV play buttons to exist, and other
        // devices require next, previous and play. They are dereferenced without the null checks
        // used when they were looked up.
        if(DeviceUtil.isTvDevice(context)) {
            forwardIcon = R.drawable.rewind_tv;
            btnFastForward.setImageDrawable(ContextCompat.getDrawable(context, forwardIcon));
        } else {
            nextDrawable = R.drawable.exo_controls_brid_next;
            btnNext.setImageDrawable(ContextCompat.getDrawable(context, nextDrawable));
            prevDrawable = R.drawable.exo_controls_brid_previous;
            btnPrev.setImageDrawable(ContextCompat.getDrawable(context, prevDrawable));
        }
        // Set the icon for the playController button and display it in the controlsholder
        if (!DeviceUtil.isTvDevice(context)) {
            playIcon = R.drawable.exo_icon_play;
            btnPlay.setImageDrawable(ContextCompat.getDrawable(context, playIcon));
        } else {
            playIcon = R.drawable.ic_pause_tv;
            btnPlayTV.setImageDrawable(ContextCompat.getDrawable(context, playIcon));
        }
        fullScreenDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                // Leaves fullscreen before the default handling, which then dismisses the dialog.
                if (playerFullscreen) {
                    closeFullscreenDialog();
                }
                super.onBackPressed();
            }
        };

        // Set title visibility
        txtTitle.setVisibility(View.GONE);

        // Register an ViewTreeObserver.OnGlobalLayoutListener callback to playerHolder.
        this.playerHolder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Called whenever the view tree is laid out
                int w = BridPlayerImpl.this.playerHolder.getMeasuredWidth();
                int h = BridPlayerImpl.this.playerHolder.getMeasuredHeight();

                if (getCurrentVideo() != null) {
                    setUpCreditsText(getCurrentVideo().getCredits());
                }

                // Skips unchanged sizes, zero sizes seen before the first real measure, and any
                // layout while fullscreen, so the inline size is not overwritten during
                // fullscreen.
                if (playerHolderWidth == w && playerHolderHeight == h || w == 0 || h == 0 || playerFullscreen) {
                    // We won't change anything, just return.
                    return;
                }

                // Update private class variables.
                playerHolderWidth = w;
                playerHolderHeight = h;

                if (playerVO == null) {
                    // Until player data arrives there is no aspect ratio, so the player view and
                    // double tap overlay just fill the holder.
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
                    playerView.setLayoutParams(lp);
                    playerDoubleTapOverlay.setLayoutParams(lp);
                    return;
                }

                // Set up the basic load controls.
                setPlayerBasicLoadControls();

                if(playerVO.getBranding() != null) {
                    if(adPlayer.getPlayer(PlayerType.ImaPlayer) != null) {
                        visual.hideWatermark();
                    } else {
                        visual.showWatermark(playerVO.getBranding().getPos(), playerVO.getBranding().getImg(), playerVO.getBranding().getUrl());
                    }
                    visual.showWatermark(playerVO.getBranding().getPos(), playerVO.getBranding().getImg(), playerVO.getBranding().getUrl());
                }

                // calculate the height from the aspect ratio
                int newHeight = Math.round(w * playerVO.getHeight() / playerVO.getWidth());

                // Resize the view if needed.
                if (newHeight != playerView.getHeight() || h != playerView.getHeight()) {
                    // The double tap overlay gets the same params so that its touch area matches
                    // the video.
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, newHeight);
                    playerView.setLayoutParams(lp);
                    playerDoubleTapOverlay.setLayoutParams(lp);
                }
            }
        });

        if (!DeviceUtil.isTvDevice(context)) {
            // Rounded corners for the player on phone/tablet
            setPlayerCornerRadius(cornerRadius);
            // Off TV both control groups start hidden.
            centerControllsParent.setVisibility(View.GONE);
            customController.setVisibility(View.GONE);
        } else {
            // tv KeyListener
            bridTvFocusChangeListener = new PlayerKeyListener(this, visual);
            btnPlaylist.setOnKeyListener(bridTvFocusChangeListener);
            rvPlaylistTv.setOnKeyListener(bridTvFocusChangeListener);
            tvPlaylistHolder = view.findViewById(R.id.playlist_tv_container);
        }

        // Added last, after all lookups, listeners and icons are in place.
        this.playerHolder.addView(view);
    }

}
