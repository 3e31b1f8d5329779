package tv.brid.sdk.api;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaFormat;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import autoplay.AnalyticData;
import autoplay.AnalyticsSender;
import autoplay.PlaybackController;
import autoplay.PlayerControl;
import ads.AdScheduler;
import com.github.rubensousa.previewseekbar.PreviewBar;
import com.github.rubensousa.previewseekbar.PreviewLoader;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoFrameMetadataListener;

import lifecycle.Releasable;
import lifecycle.ReleasableListHolder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import tv.brid.domain.Api;
import tv.brid.domain.Partner;
import tv.brid.domain.Player;
import tv.brid.domain.Playlist;
import tv.brid.domain.Video;
import tv.brid.network.ApiCall;
import tv.brid.network.FetchData;
import tv.brid.network.location.GeoLocation;
import tv.brid.network.location.Location;
import tv.brid.sdk.SdkUtils;
import tv.brid.sdk.player.BridStyledPlayerView;
import tv.brid.sdk.player.listeners.BridPlayerListener;
import tv.brid.sdk.player.ui.double_tap_layout.BridPlayerOverlay;

import adplayer.AdPlayerController;
import adplayer.PlayerType;
import app.ui.PosterAdapter;
import app.player.ui.DeviceUtil;
import app.player.ui.PlayerOverlay;
import app.player.ui.QualityMenu;
import settings.SettingsPopup;
import settings.TvResolutionView;
import viewability.ErrorOverlay;
import viewability.ErrorOverlayImpl;

public final class BridPlayerImpl extends MediaBrowserServiceCompat implements View.OnClickListener, AdapterView.OnItemClickListener, VideoFrameMetadataListener, BridPlayer ,AnalyticsSender, FetchData, Releasable, PreviewLoader, PreviewBar.OnScrubListener {

    /**
     * Main root view
     */
    private FrameLayout view;
    /**
     * Exoplayer related media items
     */
    private List<MediaItem> mediaItems;
    /**
     * Playlist corresponding VOs
     */
    private ArrayList<Video> videoVOS;
    private ArrayList<Video> relatedVideos;
    private Player playerVO;
    private Playlist playlistVO;
    private Partner partnerVO;
    /**
     * Listener that receives the player events
     */
    static BridPlayerListener mListener;
    /**
     * Resume playback details
     */
    private long resumePosition;
    private int resumeWindow;
    /**
     * Ad manager
     */
    private AdScheduler adProvider;
    /**
     * Whether the ad controls stay visible instead of being auto-hidden
     */
    private boolean adControlsEnabled = false;
    private boolean dontStackMidrolls = false;
    /**
     * Boolean that returns whether the player is in PiP mode
     */
    private boolean isInPipMode = false;
    /**
     * ExoPlayerView
     */
    private BridStyledPlayerView playerView;
    /**
     * Exoplayer Instance
     */
    private ExoPlayer player;
    /**
     * Play/pause on touch, used when the player has no controls
     */
    private boolean useTouchPlayPause = false;
    /**
     * Whether the API response holds an ad schedule
     */
    private boolean existAd = false;
    /**
     * When set, a webview is prepared for VPAID ads
     */
    private boolean useVPAID = false;
    private FrameLayout playerOverlayWrapper;
    private FrameLayout exoShareOverlay;
    /**
     * Views holding playlist resources
     */
    private ListView playlist;
    private RecyclerView rvPlaylistTv;
    private PosterAdapter playlistTvAdapter;
    private RelativeLayout playlistHolder;
    private boolean isTvPlaylistOpen = false;
    private Context context;
    /**
     * Applications current video number in the playlist queue
     */
    private int currentVideo = -1;
    private int buttonsInitiatedFor = -1;
    private SettingsPopup resolutionView;
    /**
     * Playback engine
     */
    PlayerControl bridPlayerEngine;
    /**
     * Custom controller and poster views
     */
    private View customController;
    private BridPoster bridPoster;
    private boolean playerLoaded;
    private boolean isPipEnabled = false;
    private Location location;
    /**
     * Locale used to pick localized error messages.
     */
    private String countryCode = "en";

    private TextView txtTVTitle;
    private TextView txtResolutionSD;
    private TextView txtTitle;
    private ImageButton btnPrev;
    private ImageButton btnNext;
    private ImageButton btnStart;
    private ImageButton btnPlay;
    private ImageButton pipMinimise;
    private PlayerOverlay visual;
    private boolean playerHaveSkin = false;

    private int seekSeconds = -1;
    private int ageGateId = 1;
    private BridPlayerOverlay playerDoubleTapOverlay;
    private int isVttEnabled = 0;
    private Video customVideo;
    private AdPlayerController adPlayer;
    private ErrorOverlay networkParsingErrorHandler;
    private ApiCall lastApiCall;
    public SdkContainer sdkContainer;

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int i, long id) {
        SdkUtils.log(BridPlayerImpl.class, "onItemClick", String.valueOf(i));
        // Only clicks from the mobile playlist are handled. The list closes, then the poster and
        // play button are reset before jumping to the chosen index.
        if (listView == playlist) {
            playlist.setVisibility(View.GONE);
            playlistHolder.setVisibility(View.GONE);
            reinitializePoster(videoVOS, i);
            reinitializePlayReplayButton();
            gotoVideoIndex(i);
        }
    }

    @Override
    public void playAd(String vastTag) {
        SdkUtils.log(BridPlayerImpl.class, "playAd");
        hidePoster();
        // Both the mobile control parent and the controls are hidden so nothing covers the ad.
        hideControlsParentMobile();
        hideControls();
    }


    @Override
    public void prepareVideo(Video video, int index, String videoUrl) {
        SdkUtils.log(BridPlayerImpl.class, "prepareVideo", String.valueOf(this.currentVideo), String.valueOf(index));
        setShareOptionsVisibility(false);
        this.currentVideo = index;
        generateSeekCaption(isVttEnabled, video);
        // Read before the items are cleared, so the non-HLS path can restore the same
        // play-when-ready state after preparing.
        boolean playOnReady = player.getPlayWhenReady();
        if(player !=null) player.clearMediaItems();

        if (DeviceUtil.isTv(context)) {
            if (txtTVTitle != null) {
                txtTVTitle.setText(video.getName());
            }
            if (txtTitle != null) {
                txtTitle.setText("");
            }
        } else {
            if (txtTitle != null) {
                txtTitle.setText(video.getName());
            }
            if (txtTVTitle != null) {
                txtTVTitle.setText("");
            }
        }
        // A Widevine DRM config takes precedence over the URL; only without it does the ".m3u8"
        // check choose between the provided MediaSource and plain media items.
        if(video.getDrmConfigVO()!=null && video.getDrmConfigVO().getWidevine()!=null){
            createDRMSource(video,mListener);
        } else {
            if (videoUrl.contains(".m3u8")) {
                player.setMediaSource(sdkContainer.provide(MediaSource.class, Uri.parse(videoUrl)));
                player.prepare();
                if(mListener != null) {
                    mListener.onEvent("pload", getPlayerReference());
                }
            } else {
                mediaItems = createMediaItems(video, videoUrl);
                // With no media items the method stops here: no "pload" event, no play counter
                // update and no media session for this video.
                if (mediaItems.isEmpty()) return;
                // A resume window of -1 means there is nothing to resume. Otherwise the seek runs
                // first and setMediaItems is told not to reset, so playback starts at the stored
                // window and position.
                boolean haveResumePosition = resumeWindow != -1;
                if (haveResumePosition && player != null)
                    player.seekTo(resumeWindow, resumePosition);
                if(player != null) {
                    player.setMediaItems(mediaItems, !haveResumePosition);
                    player.prepare();
                    player.setPlayWhenReady(playOnReady);
                }
                if(mListener != null) {
                    mListener.onEvent("pload", getPlayerReference());
                }
            }
        }
        // Count the videos played by this player
        if (currentVideo != buttonsInitiatedFor) {
            SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences("BridPlayer" + playerVO.getId(), MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("videosPlayed", sharedPref.getInt("videosPlayed", 0) + 1).apply();
        }
        initializeMediaSession(video);

    }

    @Override
    public void playTrack(int currentVideo, int selectedWidth, int selectedHeight, int selectedFPS, int selectedBitrate) {
        SdkUtils.log(BridPlayerImpl.class, "playTrack");
        this.currentVideo = currentVideo;
        player.setTrackSelectionParameters(
                player.getTrackSelectionParameters()
                        .buildUpon()
                        .setMinVideoSize(selectedWidth, selectedHeight)
                        .setMaxVideoSize(selectedBitrate, selectedBitrate)
                        .build());
    }


    @Override
    public void setPreviousButtonVisibility(boolean isVisible) {
        SdkUtils.log(BridPlayerImpl.class, "setPreviousButtonVisibility", String.valueOf(isVisible));
        if (btnPrev == null) return;
        // Shown only when the player has controls and the caller asks for it. INVISIBLE keeps the
        // space so neighbouring buttons do not shift.
        if (playerVO.getControls() && isVisible) {
            btnPrev.setVisibility(View.VISIBLE);
        } else {
            btnPrev.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setNextButtonVisibility(boolean isVisible) {
        SdkUtils.log(BridPlayerImpl.class, "setNextButtonVisibility", String.valueOf(isVisible));
        if (btnNext == null) return;
        if (playerVO.getControls() && isVisible) {
            btnNext.setVisibility(View.VISIBLE);
        } else {
            btnNext.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setTimelineVisibility(boolean isVisible) {
        SdkUtils.log(BridPlayerImpl.class, "ShowController-BridPlayer-setTimelineVisibility");

        // The timeline is shown only on TV; on other devices this always hides it.
        if (isVisible && DeviceUtil.isTv(context)) {
            showControls();
        } else {
            hideControls();
        }
    }

    @Override
    public void setControllerVisibility(boolean isVisible) {
        SdkUtils.log(BridPlayerImpl.class, "ShowController-BridPlayer-setControllerVisibility");

        // On TV the controls are always hidden here, whatever isVisible says.
        if (DeviceUtil.isTv(context)) {
            hideControls();
        }else if(isVisible) {
            showControls();
        }else {
            playerView.hideController();
        }
    }

    public boolean IsTV(){
        return DeviceUtil.isTv(context);
    }


    @Override
    public void setStartButtonVisibility(boolean isVisible) {
        SdkUtils.log(BridPlayerImpl.class, "setStartButtonVisibility", String.valueOf(isVisible));
        btnStart.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPlayButtonVisiblity(boolean isVisible) {
        SdkUtils.log(BridPlayerImpl.class, "setPlayButtonVisiblity", String.valueOf(isVisible));
        if (btnPlay != null) {
            btnPlay.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            // Without controls the button stays INVISIBLE and keeps its layout space, whatever
            // isVisible asked for.
            if(!playerVO.getControls()) btnPlay.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void seekToPosition(long positionMs) {
        SdkUtils.log(BridPlayerImpl.class, "seekToPosition", String.valueOf(positionMs));
        bridPlayerEngine.seekTo(positionMs);
        if(mListener != null) {
            mListener.onEvent("vseek", getPlayerReference());
        }
    }

    @Override
    public void showRenditionOptions(Map<String, String> hlsPlaylists, String currVideoLabel) {
        SdkUtils.log(BridPlayerImpl.class, "showRenditionOptions",currVideoLabel);
        // Live streams get the TV resolution view and others the quality menu. Both switch to the
        // chosen URL, and the dismiss callbacks do nothing.
        if(isLiveStreamVideo()){
            resolutionView = new TvResolutionView(customController, () -> {

            }, (String url) -> {
                changeVideoSource(url);
            }, hlsPlaylists, txtResolutionSD.getText().toString());
        } else {
            resolutionView = new QualityMenu(customController, () -> {

            }, (String url) -> {
                changeVideoSource(url);
            }, hlsPlaylists, txtResolutionSD.getText().toString());
        }
    }

    @Override
    public void setShareOptionsVisibility(boolean isVisible) {
        SdkUtils.log(BridPlayerImpl.class, "setShareOptionsVisibility");
        // The title is hidden whether the share overlay is being shown or hidden.
        txtTitle.setVisibility(View.INVISIBLE);
        exoShareOverlay.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void hidePoster() {
        SdkUtils.log(BridPlayerImpl.class, "hidePoster");
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(300);
        alpha.setFillAfter(true);
        if (bridPoster != null) {
            // Removal happens only while attached, so a second call does nothing.
            if (bridPoster.getParent() != null) {
                bridPoster.startAnimation(alpha);
                ((ViewGroup) bridPoster.getParent()).removeView(bridPoster);
            }
        }
    }


    @Override
    public void showPoster() {
        SdkUtils.log(BridPlayerImpl.class, "showPoster");
        // The poster is added to the player view's parent with the player view's layout params, so
        // it covers the same area. It must not already be attached, since addView rejects a child
        // that has a parent. It is not shown in PiP.
        if (bridPoster == null || isInPipMode) return;
        ViewGroup.LayoutParams params = playerView.getLayoutParams();
        bridPoster.setLayoutParams(params);
        ((ViewGroup) playerView.getParent()).addView(bridPoster);
        hideControls();
        if (DeviceUtil.isTv(context)) {
            bridPoster.getPlayButton().requestFocus();
        }
    }


    @Override
    public void showPlaylist(boolean isVertical) {
        if (!DeviceUtil.isTv(context)) {
            showPlaylistMobile(isVertical);
        } else {
            // On TV the same call toggles the playlist open or closed.
            if (!isTvPlaylistOpen) showPlaylistTv();
            else closePlaylistTv();
        }
    }

    public void setFocusOnElementTv() {
        if (rvPlaylistTv == null) return;
        final LinearLayoutManager layoutManager = (LinearLayoutManager) rvPlaylistTv.getLayoutManager();
        // Posted so it runs after the list has laid out. The holder can still be null when the
        // focused row is not bound yet, and then focus is left as it was.
        rvPlaylistTv.post(new Runnable() {
            @Override
            public void run() {
                layoutManager.smoothScrollToPosition(rvPlaylistTv, new RecyclerView.State(), playlistTvAdapter.getFocusedPosition());
                RecyclerView.ViewHolder viewHolder = rvPlaylistTv.findViewHolderForAdapterPosition(playlistTvAdapter.getFocusedPosition());
                if (viewHolder != null)
                    viewHolder.itemView.requestFocus();
            }
        });
    }

    @Override
    public void releaseAdPlayer() {
        SdkUtils.log(BridPlayerImpl.class, "releaseAdPlayer");
        // Only one ad player is released per call, with IMA checked before the web player.
        if (adPlayer.getPlayer(PlayerType.ImaPlayer) != null) {
            adPlayer.getPlayer(PlayerType.ImaPlayer).release();
        }
        else if(adPlayer.getPlayer(PlayerType.WebPlayer) != null) {
            adPlayer.getPlayer(PlayerType.WebPlayer).release();
        }
    }

    @Override
    public void onVideoFrameAboutToBeRendered(long presentationTimeUs, long releaseTimeNs, Format format, @Nullable MediaFormat mediaFormat) {

    }

    @Override
    public void log(String s) {
        if(mListener != null) {
            // Log lines reach the listener as event names, each followed by a separator line.
            mListener.onEvent("Log: " + s + "\n------------------------------\n", getPlayerReference());
        }
    }

    @Override
    public void onResult(@NonNull Api api, @Nullable String token) {
        SdkUtils.log(BridPlayerImpl.class, "taskSuccess", "onResult");
        // The holder is emptied first, so this player is the only releasable it keeps after each
        // successful load.
        ReleasableListHolder.getInstance().clear();
        ReleasableListHolder.getInstance().add(this);
        this.playerVO = api.getPlayer();
        this.partnerVO = api.getPartner();
        this.playlistVO = api.getPlaylist();
        this.videoVOS = new ArrayList<>();
        existAd = api.getAdSchedule() != null;
        dontStackMidrolls = playerVO.getDont_stack_midrolls();
        adControlsEnabled = !playerVO.getAutohide_ad_controls();
        // A custom video replaces the whole API video list, so the queue then holds exactly one
        // entry.
        if (customVideo!=null) {
            this.videoVOS.add(customVideo);
        }else {
            this.videoVOS.addAll(api.getVideo());
        }

        try {
            // Starting from the initial -1, currentVideo+1 is the first entry on the first load.
            // The token and age-gate id come from the entry after the current one. Only an
            // out-of-range index is caught here, as with an empty list; the error overlay is then
            // shown and the rest of onResult still runs.
            videoVOS.get(currentVideo+1).setToken(token);
            ageGateId = Integer.parseInt(Objects.requireNonNull(videoVOS.get(currentVideo+1).getAge_gate_id()));
        }catch (IndexOutOfBoundsException e){
            error("IndexOutOfBoundsException");
        }

        if (api.getRelated() != null) {
            relatedVideos = new ArrayList<>();
            relatedVideos.addAll(api.getRelated());
        }

        // The VPAID webview is prepared only when there is at least one video.
        if (videoVOS != null && videoVOS.size() > 0) {
            if (useVPAID) prepareWebviewForWpaid();
        }
        
        updatePlaylistWithRelated();
        restartPlayer();
        // Boolean.TRUE.equals treats a null pip flag as disabled. The minimise button is never
        // shown on TV.
        isPipEnabled = Boolean.TRUE.equals(playerVO.getPip());
        pipMinimise.setVisibility(isPipEnabled && !DeviceUtil.isTv(context) ? View.VISIBLE : View.GONE);

        initializeBridPoster();

        // The "l" analytic is sent at most once per player instance, even when onResult runs
        // again.
        if (!playerLoaded) {
            sendAnalytics(new AnalyticData("l", null));
            playerLoaded = true;
        }

        LayoutTransition layoutTransition = new LayoutTransition();
        // With DISAPPEARING disabled, views removed from the overlay wrapper vanish at once
        // instead of animating out.
        layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);
        playerOverlayWrapper.setLayoutTransition(layoutTransition);
        setPlayerBasicLoadControls();

        visual.setTitleVisible(Objects.requireNonNull(playerVO.getTitleBar()));
        if (playerVO.getStart_volume() == 0) {
            changeMute(true, true);
        } else {
            changeMute(false, false);
        }

        // Touch play/pause is used only when controls are explicitly false; a null value leaves it
        // off.
        useTouchPlayPause = Boolean.FALSE.equals(playerVO.getControls());

        // Skin id 1 does not count as a custom skin. Nothing here sets playerHaveSkin back to
        // false, so a later load without a skin still keeps it true.
        if(api.getSkin() != null && api.getSkin().getId() != 1) playerHaveSkin = true;
        if(playerHaveSkin) generateCustomPlayerSkin(api.getSkin());

        if(playerDoubleTapOverlay != null) {
            // seekSeconds above 0 sets the double-tap seek step and 0 turns gestures off; the
            // default -1 leaves the overlay unchanged.
            if(seekSeconds > 0) playerDoubleTapOverlay.setSeekSeconds(seekSeconds);
            else if(seekSeconds == 0) playerView.disableGestures();
        }

        // The engine is built only after the VOs, mute state and overlays are set up. "STARTED" is
        // sent after start() returns.
        bridPlayerEngine = new PlaybackController(sdkContainer, playerVO, partnerVO, api.getAdSchedule(), videoVOS, this, player, adProvider, this, context, determineAutoplayMode());
        bridPlayerEngine.start();
        if(mListener != null) {
            mListener.onEvent("STARTED", getPlayerReference());
        }
    }


    @org.jetbrains.annotations.Nullable
    @Override
    public void onLocation(@Nullable GeoLocation geoLocation) {
        location = new Location();
        location = geoLocation.getLocation();
    }

    @Override
    public void error(@NonNull String error) {
        SdkUtils.log(BridPlayerImpl.class, "error", error);

        // A new overlay is made for each error. Retrying repeats the last API call, drops the
        // overlay reference and sends "cmserror".
        networkParsingErrorHandler = new ErrorOverlayImpl(playerView);
        if(mListener != null) {
            mListener.onEvent("videoloadneterror", getPlayerReference());
        }
        networkParsingErrorHandler.show(SdkUtils.getLocalizedString(context, error, countryCode), new Function0<Unit>() {
            @Override public Unit invoke() {
                lastApiCall.call();
                SdkUtils.log(getClass(), "error", "invoke");
                networkParsingErrorHandler = null;
                if(mListener != null) {
                    mListener.onEvent("cmserror", getPlayerReference());
                }
                return null;
            }
        });
    }
}
