package tv.brid.sdk.api;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.recyclerview.widget.RecyclerView;

import autoplay.AnalyticData;
import autoplay.AnalyticsSender;
import autoplay.PlayerControl;
import ads.AdAnalyticData;
import adplayer.AdPlayerController;
import adplayer.PlayerType;
import app.core.AnalyticsReporter;
import app.core.PingUrlBuilder;
import app.player.ui.DeviceUtil;
import app.ui.PlaylistAdapter;
import app.ui.PosterAdapter;
import com.github.rubensousa.previewseekbar.PreviewBar;
import com.github.rubensousa.previewseekbar.PreviewLoader;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.video.VideoFrameMetadataListener;

import lifecycle.Releasable;
import java.util.ArrayList;
import tv.brid.domain.Partner;
import tv.brid.domain.Player;
import tv.brid.domain.Video;
import tv.brid.network.FetchData;
import tv.brid.sdk.R;
import tv.brid.sdk.SdkUtils;
import tv.brid.sdk.player.BridStyledPlayerView;
import tv.brid.sdk.player.listeners.BridPlayerListener;
import tv.brid.sdk.player.ui.ActionButton;
import tv.brid.sdk.player.ui.double_tap_layout.BridPlayerOverlay;

/**
 * Service-based player that owns the video view, the playlist overlays, fullscreen switching and
 * analytics pings; many UI fields are used without null checks and must be set before the methods
 * that touch them run.
 */
public final class BridPlayerImpl extends MediaBrowserServiceCompat implements View.OnClickListener, AdapterView.OnItemClickListener, VideoFrameMetadataListener, BridPlayer, AnalyticsSender, FetchData, Releasable, PreviewLoader, PreviewBar.OnScrubListener {
    static BridPlayerListener mListener;
    private BridStyledPlayerView playerView;
    private FrameLayout playerHolder;
    private FrameLayout playerOverlayWrapper;
    private ExoPlayer player;
    private Context context;
    private ArrayList<Video> videoVOS;
    private Player playerVO;
    private Partner partnerVO;
    /**
     * -1 means no video has been selected yet.
     */
    private int currentVideo = -1;
    private int debug = 0;
    private int playlistId = 0;
    private int cornerRadius = 1;
    private String creditsLabelColor = null;

    private View creditsLayout;
    private TextView creditsTextView = null;

    private BridPoster bridPoster;

    private ProgressBar pbLoading;

    private RelativeLayout playlistHolder;
    private ImageView btnClosePlaylist;
    private ListView playlist;
    private RecyclerView rvPlaylistTv;
    private PlaylistAdapter playListAdapter;
    private PosterAdapter playlistTvAdapter;
    private LinearLayout tvPlaylistHolder;

    private ImageButton btnReplay;
    private ImageButton btnFastBack;
    private ImageButton btnFastForward;
    private ImageButton btnPlay;
    private ImageButton btnPlayTV;
    private ImageButton btnFullScreen;
    private ImageButton btnPlaylist;

    public SdkContainer sdkContainer;

    private Dialog fullScreenDialog;
    private ViewGroup.LayoutParams originalPlayerParams;
    private BridPlayerOverlay playerDoubleTapOverlay;

    public ActionButton mTvLivestreamStart;
    public ActionButton mTvLivestreamLive;

    @DrawableRes
    private int exitIcon;

    private AdPlayerController adPlayer;

    private boolean isVideoPlaying = false;
    private boolean playAfterPlaylistClosed;
    private boolean vpaidInProgress;

    private AdAnalyticData adAnalyticDC;

    private boolean playerFullscreen = false;

    private boolean playEnded = false;
    private boolean loadingIndicator = true;
    private boolean playInitiated;

    private boolean isMuted;
    private boolean isInPipMode = false;
    private boolean isTvPlaylistOpen = false;

    /**
     * Starts at -1, so the first initButtons call always records the current index.
     */
    private int buttonsInitiatedFor = -1;

    PlayerControl bridPlayerEngine;

    /**
     * Steps run in this order on purpose. Playing state is read before the views are detached.
     * Both views are removed from the dialog before dismissing it, because a view with a parent
     * cannot be added to another ViewGroup.
     */
    private void closeFullscreenDialog() {
        isVideoPlaying = player.isPlaying();
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        ((ViewGroup) playerDoubleTapOverlay.getParent()).removeView(playerDoubleTapOverlay);
        setTimelineVisibility(true);
        playerFullscreen = false;
        fullScreenDialog.dismiss();
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        // Re-attaching is posted, so it runs after the dismiss call has returned. The overlay gets
        // the player's bounds so it covers exactly the same area.
        playerHolder.post(new Runnable() {
            @Override
            public void run() {
                playerHolder.addView(playerView, originalPlayerParams);
                playerHolder.addView(playerDoubleTapOverlay, originalPlayerParams);
                playerView.layout(playerView.getLeft(), playerView.getTop(), playerView.getRight(), playerView.getBottom());
                playerDoubleTapOverlay.layout(playerView.getLeft(), playerView.getTop(), playerView.getRight(), playerView.getBottom());
            }
        });
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        btnFullScreen.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.exo_controls_brid_open_fullscreen));
        sendAnalytics(new AnalyticData("fs", null));
        if (mListener != null) {
            mListener.onEvent("fsendreq", getPlayerReference());
        }
    }

    /**
     * Builds one ping URL per event. Ad fields stay empty strings when no ad data is held.
     * Visibility is 1 only when at least half of the player is on screen.
     */
    private void sendAnalytics(String actionType, String position) {
        SdkUtils.log(this.getClass(), "sendAnalytics", actionType);
        int visible = 0;
        if (DeviceUtil.getVisiblePercent(playerView) >= 50) {
            visible = 1;
        }
        String adType = "";
        if (adAnalyticDC != null) {
            if (adAnalyticDC.isPartnerAd()) {
                adType = "b";
            }
            else {
                adType = "p";
            }
        }
        String inventoryType = "";
        if (adAnalyticDC != null) {
            inventoryType = String.valueOf(adAnalyticDC.getAdType());
        }
        String adPosition = "";
        if (adAnalyticDC != null) {
            adPosition = String.valueOf(adAnalyticDC.getAdPosition());
        }
        String adWaterfallPosition = "";
        if (adAnalyticDC != null) {
            adWaterfallPosition = String.valueOf(adAnalyticDC.getAdWaterfallPosition());
        }
        String adSourceId = "";
        if (adAnalyticDC != null) {
            adSourceId = String.valueOf(adAnalyticDC.getAdSourceId());
        }
        String adScheduleId = "";
        if (adAnalyticDC != null) {
            adScheduleId = String.valueOf(adAnalyticDC.getAdScheduleId());
        }

        int videoId = 0;
        Video activeVideo = getCurrentVideo();
        if (activeVideo != null) {
            videoId = activeVideo.getId();
        }

        // For example, a 1080 px wide view with a 607.5 px video height gives "1080|608".
        String dim = "" + playerView.getWidth() + "|" + Math.round(calculateVideoHeight());
        String drmProtected = activeVideo != null && activeVideo.getDrmConfig() != null ? "d" : "";

        String device = DeviceUtil.isTvDevice(context) ? "s" : "m";

        // Nothing is sent until both partner and player config are loaded.
        if (partnerVO != null && playerVO != null) {
            String url = null;
            PingUrlBuilder pingUrlBuilder = new PingUrlBuilder();

            // If building the URL throws, url stays null and trackPath still receives it.
            try {
                url = pingUrlBuilder.buildPingUrl(String.valueOf(partnerVO.getId()),
                        String.valueOf(playerVO.getOwner_id()),
                        String.valueOf(playerVO.getId()), String.valueOf(videoId),
                        actionType, dim, inventoryType, adWaterfallPosition, position, adType,
                        device, String.valueOf(visible), adPosition, adSourceId, drmProtected,
                        adScheduleId, playlistId, (activeVideo != null? activeVideo.getChannel() : null));
            } catch (Exception e) {
                e.printStackTrace();
            }

            AnalyticsReporter analyticsReporter = sdkContainer.provide(AnalyticsReporter.class);
            analyticsReporter.trackPath(url);
        }
    }

    private boolean isHlsVideo() {
        return player.getCurrentManifest() != null && player.getCurrentManifest() instanceof HlsManifest;
    }

    /**
     * An HLS media playlist without an end tag is still growing, so it is treated as a live
     * stream.
     */
    private boolean isLiveStreamVideo() {
        return isHlsVideo() && !((HlsManifest)player.getCurrentManifest()).mediaPlaylist.hasEndTag;
    }


    private void setFocusOnPlayButtonTV() {
        if (btnPlayTV != null) {
            btnPlayTV.requestFocus();
        }
    }

    private void gotoVideoIndex(int index) {
        SdkUtils.log(this.getClass(), "gotoVideoIndex", String.valueOf(index));
        bridPlayerEngine.playVideoAt(index);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void showPlaylistTv() {
        isTvPlaylistOpen = true;
        btnPlaylist.setImageDrawable(ContextCompat.getDrawable(context, exitIcon));
        tvPlaylistHolder.setVisibility(View.VISIBLE);
        // The adapter is created only on first open. Later opens only move the selection to the
        // current video and refresh.
        if (playlistTvAdapter == null) {
            playlistTvAdapter = new PosterAdapter(context, videoVOS, currentVideo, new PosterAdapter.PosterListener() {
                @Override
                public void onPosterClick(int index) {
                    // The TV playlist closes and the poster is rebuilt for the chosen index before
                    // playback moves there.
                    closePlaylistTv();
                    reinitializePoster(videoVOS, index);
                    gotoVideoIndex(index);
                }

                @Override
                public void onBack() {
                    closePlaylistTv();
                }
            });
            rvPlaylistTv.setAdapter(playlistTvAdapter);
            setFocusOnElementTv();
        }
        else {
            playlistTvAdapter.setSelectedPosition(currentVideo);
            playlistTvAdapter.notifyDataSetChanged();
            setFocusOnElementTv();
        }
    }

    /**
     * Does nothing in picture-in-picture mode. The list is sized to the overlay wrapper's current
     * height.
     */
    private void showPlaylistMobile(boolean pauseThePlayer) {
        if (!isInPipMode) {
            SdkUtils.log(this.getClass(), "showPlaylist");
            ViewGroup.LayoutParams viewLayoutParams = playlist.getLayoutParams();
            viewLayoutParams.height = playerOverlayWrapper.getHeight();
            playlist.setLayoutParams(viewLayoutParams);
            if (playListAdapter == null) {
                playListAdapter = new PlaylistAdapter(context, videoVOS, currentVideo);
                playlist.setAdapter(playListAdapter);
            }
            else {
                playListAdapter.setSelectedIndex(currentVideo);
                playListAdapter.notifyDataSetChanged();
            }
            playlistHolder.setVisibility(View.VISIBLE);
            playlist.setVisibility(View.VISIBLE);
            playlist.bringToFront();

            // Play intent is captured before pause(), so closing the playlist can restore it.
            playAfterPlaylistClosed = player.getPlayWhenReady();
            pause();
            sendAnalytics(new AnalyticData("pl", null));

            // With pauseThePlayer and controls on, a non-TV device shows replay instead of play.
            // With controls off the close button is hidden. Without pauseThePlayer it is always
            // shown.
            if (pauseThePlayer) {
                if (Boolean.TRUE.equals(playerVO.getControls())) {
                    if (!DeviceUtil.isTvDevice(context)) {
                        btnReplay.setVisibility(View.VISIBLE);
                        btnPlay.setVisibility(View.GONE);
                    }
                } else {
                    btnClosePlaylist.setVisibility(View.GONE);
                }
            } else {
                btnClosePlaylist.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Uses the first video, so videoVOS must not be empty. Clicking the poster stops the engine.
     */
    private void initializeBridPoster() {
        final BridPoster bridPoster = new BridPoster(context);
        this.bridPoster = bridPoster;
        this.bridPoster.initializePoster(playerVO, videoVOS.get(0));
        this.bridPoster.setShowPlayButton(true);
        this.bridPoster.loadImage(cornerRadius);
        this.bridPoster.setBridPosterListener(new BridPoster.BridPosterListener() {
            @Override
            public void onBridPosterClicked(Video video) {
                bridPlayerEngine.stop();
            }
        });
    }

    /**
     * Null, empty credits or a TV device only hide an existing label. The layout is inflated once,
     * 64 px tall, with its top margin set to the video height so it sits below the video.
     */
    private void setUpCreditsText(String credits) {
        if (credits != null && !credits.equals("") && !DeviceUtil.isTvDevice(context)) {
            if (creditsLayout == null) {
                creditsLayout = LayoutInflater.from(context).inflate(R.layout.player_credits_holder, null);
                final ViewGroup.MarginLayoutParams paramsCreditsTxt = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 64);
                paramsCreditsTxt.setMargins(0, (int) calculateVideoHeight(), 0, 0);
                creditsLayout.setLayoutParams(paramsCreditsTxt);
                creditsTextView = creditsLayout.findViewById(R.id.credits_text);
            }
            creditsTextView.setVisibility(View.VISIBLE);
            creditsTextView.setText(credits);
            if (creditsLabelColor != null) {
                // The color is stored without '#'. A malformed value makes parseColor throw.
                creditsTextView.setTextColor(Color.parseColor("#" + creditsLabelColor));
            }
            // Removing first keeps the label from being added twice and puts it last in the
            // holder.
            playerHolder.removeView(creditsLayout);
            playerHolder.addView(creditsLayout);
        } else {
            if (creditsLayout != null) {
                creditsLayout.setVisibility(View.GONE);
                creditsTextView.setText("");
            }
        }
    }

    private void playerStatusChanged(boolean playWhenReady, int playbackState) {
        SdkUtils.log(this.getClass(), "playerStatusChanged", String.valueOf(playWhenReady), String.valueOf(playbackState));
        if(playbackState == ExoPlayer.STATE_BUFFERING) {
            if(mListener != null) {
                mListener.onEvent("buffering", getPlayerReference());
            }

            showLoader(true);
        }
        if(playbackState == ExoPlayer.STATE_ENDED) {
            // "end" is reported only when a positive duration is known.
            if (mListener != null && getDuration() > 0) {
                mListener.onEvent("end", getPlayerReference());
            }
            // Clearing ad data makes later pings carry empty ad fields.
            adAnalyticDC = null;
            playEnded = true;
            bridPlayerEngine.setDuration(player.getDuration());
        }
        if(playbackState == ExoPlayer.STATE_READY) {
            SdkUtils.log(this.getClass(), "Player.STATE_READY", String.valueOf(isHlsVideo()));
            if (isLiveStreamVideo() && DeviceUtil.isTvDevice(context)) {
                SdkUtils.log(this.getClass(), "isSDKRunningOnTvDevice = true", String.valueOf(isHlsVideo()));
                mTvLivestreamStart.setVisibility(View.VISIBLE);
                mTvLivestreamStart.setOnClickListener(this);
                mTvLivestreamLive.setVisibility(View.VISIBLE);
                mTvLivestreamLive.setOnClickListener(this);
                if (mTvLivestreamStart != null) {
                    btnFastBack.setNextFocusLeftId(R.id.brid_exo_livestream_start);
                    mTvLivestreamLive.setNextFocusRightId(R.id.brid_exo_livestream_start);
                }
                if (mTvLivestreamLive != null) {
                    btnFastForward.setNextFocusRightId(R.id.brid_exo_livestream_live);
                    mTvLivestreamStart.setNextFocusLeftId(R.id.brid_exo_livestream_live);
                }

            }

            playEnded = false;
            // While a VPAID ad runs, the loader and buttons are left as they are.
            if(!vpaidInProgress) {
                showLoader(false);

                if (!player.isPlayingAd()) {
                    initButtons();
                }
            }
            if(playWhenReady == true) {
                hidePoster();
                playInitiated = true;

                if (mListener != null) {
                    mListener.onEvent("play", getPlayerReference());
                }
            }
            else if (playInitiated) {
                sendAnalytics(new AnalyticData("pa", null));

                if (mListener != null) {
                    mListener.onEvent("pause", getPlayerReference());
                }
            }
            hideBigLoading();
        }
    }

    /**
     * Returns early when no player exists. Ad players are kept in the same mute state as the
     * content player.
     */
    private void changeMute(boolean muted, boolean sendAnalytic) {
        SdkUtils.log(this.getClass(), "changeMute");
        if (player == null) {
            return;
        }
        isMuted = muted;
        // Unmuting sets volume 0.7, not full volume.
        player.setVolume(muted ? 0 : 0.7f);

        if (adPlayer.getPlayer(PlayerType.ImaPlayer) != null) {
            adPlayer.getPlayer(PlayerType.ImaPlayer).setMuted2(isMuted);
        }

        if (adPlayer.getPlayer(PlayerType.WebPlayer) != null) {
            adPlayer.getPlayer(PlayerType.WebPlayer).setMuted2(isMuted);
        }
        changeMuteButton(isMuted);

        if (sendAnalytic) {
            if (muted) {
                sendAnalytics(new AnalyticData("m", null));
            }
            else {
                sendAnalytics(new AnalyticData("u", null));
            }
        }
    }


    /**
     * Only records which video index the buttons were set up for.
     */
    private void initButtons() {
        SdkUtils.log(this.getClass(), "initButtons");
        if (buttonsInitiatedFor != currentVideo) {
            buttonsInitiatedFor = currentVideo;
        }
    }

    private void showLoader(boolean status) {
        SdkUtils.log(this.getClass(), "showLoader");
        // When the loading indicator is disabled, both showing and hiding are skipped.
        if (!loadingIndicator) return;

        pbLoading.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    /**
     * Shown only when every bit of mask is set in debug. With debug 3, mask 2 shows and mask 4
     * does not. A mask of 0 always shows.
     */
    private void toast(String msg, int mask) {
        if ((mask & debug) == mask) {
            Toast toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Counts the upcoming video as played: stored count plus one, read from a preferences file
     * kept per player id. This method does not write the counter. With offset 2 and frequency 3 it
     * returns true on videos 2, 5, 8 and so on. A frequency of 0 throws ArithmeticException.
     */
    private boolean checkOffsetAndFrequency() {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("BridPlayer"+playerVO.getId(), Context.MODE_PRIVATE);
        int videosPlayed = prefs.getInt("videosPlayed", 0) + 1;

        if (videosPlayed >= playerVO.getAdOffset()
                && (videosPlayed - playerVO.getAdOffset()) % playerVO.getAdFrequency() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Scales the view width by the configured aspect ratio. Mobile dimensions are parsed from
     * strings, so non-numeric values throw. Width 1080 with mobile 16×9 gives 607.5. Returns 1
     * when no player config is loaded.
     */
    private float calculateVideoHeight() {
        return playerVO != null ?
                playerVO.getMobileWidth() != null && playerVO.getMobileHeight() != null ?
                        (playerView.getWidth() * Float.parseFloat(playerVO.getMobileHeight())) / Float.parseFloat(playerVO.getMobileWidth()) :
                        (playerView.getWidth() * playerVO.getHeight()) / playerVO.getWidth() : 1f;
    }
}
