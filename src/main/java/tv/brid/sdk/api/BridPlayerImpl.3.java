package tv.brid.sdk.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import adplayer.AdPlayerController;
import adplayer.PlayerType;
import ads.AdScheduler;
import autoplay.AnalyticData;
import autoplay.AnalyticsSender;
import app.core.AutoplayMode;
import com.github.rubensousa.previewseekbar.PreviewBar;
import com.github.rubensousa.previewseekbar.PreviewLoader;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.video.VideoFrameMetadataListener;

import autoplay.PlayerControl;
import drm.player.DashDrmPlayer;
import viewability.ErrorOverlay;
import viewability.ErrorOverlayImpl;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.ui.PlaylistAdapter;
import settings.TvSettingsView;
import tv.brid.domain.Partner;
import tv.brid.domain.Player;
import tv.brid.domain.Playlist;
import tv.brid.domain.Video;
import tv.brid.network.ApiCall;
import tv.brid.network.FetchData;
import tv.brid.sdk.SdkUtils;
import tv.brid.sdk.player.BridStyledPlayerView;
import tv.brid.sdk.player.listeners.BridPlayerListener;
import tv.brid.sdk.player.ui.double_tap_layout.BridPlayerOverlay;
import app.player.ui.DeviceUtil;
import ui.PlayerVisual;
import ui.TvFocusChangeListener;

public final class BridPlayerImpl extends MediaBrowserServiceCompat implements View.OnClickListener,
        AdapterView.OnItemClickListener, VideoFrameMetadataListener, BridPlayer, AnalyticsSender, FetchData, PlayerControl, PreviewLoader,
        PreviewBar.OnScrubListener {
  /**
   * Static, so every instance shares one listener.
   */
  static BridPlayerListener mListener;
  private TvFocusChangeListener bridTvFocusChangeListener;
  private BridStyledPlayerView playerView;
  private FrameLayout view;
  private AspectRatioFrameLayout playerContentFrame;
  private ExoPlayer player;
  private Dialog fullScreenDialog;
  private RelativeLayout playlistHolder;
  private ListView playlist;
  private PlaylistAdapter playListAdapter;
  private Player playerVO;
  private Playlist playlistVO;
  private Partner partnerVO;
  private ArrayList<Video> videoVOS;
  private long timeCreated;
  private Context context;
  private AdScheduler adProvider;
  private PlayerEventListener playerEventListener = new PlayerEventListener();
  private ViewGroup centerControllsParent;
  private BridPoster bridPoster;
  private TextView txtTitle;
  private ImageButton btnFullScreen;
  private PlayerVisual visual;
  public SdkContainer sdkContainer;
  @DrawableRes
  private int fullscreenCloseIcon;
  private Drawable fullscreenOffDrawable;
  private AdPlayerController adPlayer;
  private ErrorOverlay networkParsingErrorHandler;
  private ApiCall lastApiCall;
  private boolean isVideoPlaying = false;
  private boolean isTablet = false;
  private boolean dontStackMidrolls = false;
  private boolean webViewloaded;
  private boolean vpaidInProgress;
  private boolean tvMode;
  private boolean playerFullscreen = false;
  private boolean playEnded = false;
  private boolean playInitiated;
  private boolean shouldAutoPlay;
  /**
   * -1 means no video has been chosen.
   */
  private int currentVideo = -1;
  private int buttonsInitiatedFor = -1;
  private BridPlayerOverlay playerDoubleTapOverlay;
  private ViewGroup.LayoutParams originalPlayerParams;
  private LinearLayout settingsHolderTv;
  private boolean isFirstPlaying = true;
  private boolean existAd = false;
  private MediaSessionCompat mSession;
  private MediaSessionCallback mMediaSessionCallback;
  private TvSettingsView settingsTvViewManager;

  /**
   * Double tap on the left part of the player rewinds, on the right part it forwards
   */
  private void setDoubleTapListener() {
    playerDoubleTapOverlay.setPerformListener(new BridPlayerOverlay.PerformListener() {
      // FALSE rewinds, TRUE forwards, null ignores the tap
      @Override
      @Nullable
      public Boolean shouldForward(@NonNull com.google.android.exoplayer2.Player player, @NonNull BridStyledPlayerView view,
              float posX) {
        // Taps are only handled while media is loaded and not finished. When idle or ended every
        // tap is ignored.
        if (player.getPlaybackState() != com.google.android.exoplayer2.Player.STATE_IDLE
                && player.getPlaybackState() != com.google.android.exoplayer2.Player.STATE_ENDED) {
          // Rewind needs more than 500 ms played and a tap in the left 35% of the width. Forward
          // needs the position short of the duration and a tap in the right 35%. Taps in the
          // middle 30% are ignored. With a 1000 px wide view, x < 350 rewinds and x > 650
          // forwards.
          if (player.getCurrentPosition() > 500L && posX < view.getWidth() * 0.35) {
            return Boolean.FALSE;
          }
          if (player.getCurrentPosition() < player.getDuration() && posX > view.getWidth() * 0.65) {
            return Boolean.TRUE;
          }
          return null;
        }
        return null;
      }

      @Override
      public void onAnimationStart() {
        // The overlay is visible only while its animation runs.
        playerDoubleTapOverlay.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationEnd() {
        playerDoubleTapOverlay.setVisibility(View.GONE);
      }
    });
  }

  /**
   * Sets how players corners look like
   */
  private void setPlayerCornerRadius(int radiusInPixels) {
    // A radius of zero or less leaves the outline untouched. Clipping is needed for the rounded
    // outline to actually cut the content.
    if (radiusInPixels > 0) {
      final int radius = radiusInPixels;
      playerView.setOutlineProvider(new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
          outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
        }
      });
      playerView.setClipToOutline(true);
    }
  }

  /**
   * Prepopulates player view with control buttons so player can immediately be displayed in initial state
   */
  private void setPlayerBasicLoadControls() {
    // A null controls flag matches neither branch and leaves the view as it is.
    if (playerVO.getControls() != null && !playerVO.getControls()) {
      visual.setControlsEnabled(playerVO.getControls());
    } else if (playerVO.getControls() != null && playerVO.getControls()) {
      visual.loadControls(playerVO);
    }
  }

  private void makeApiCall(ApiCall apiCall) {
    // The reset runs before the null check, so even a null call clears all player state and
    // releases the player.
    resetPlayerBeforeFetchingData();
    if (apiCall == null) {  //wrong parameters
      return;
    }

    lastApiCall = apiCall;

    try {
      apiCall.call();
    } catch (Exception e) {
      networkParsingErrorHandler = new ErrorOverlayImpl(playerView);
      // Retry runs the same call again and then reports "neterror" to the listener.
      networkParsingErrorHandler.show(e.getMessage(),  () -> {
        apiCall.call();
        if (mListener != null)
          mListener.onEvent("neterror", getPlayerReference());

        return null;
      });
    }
  }

  private void useExperimentalVPAIDSupport(boolean vpaid) {
    useVPAIDSupport(vpaid);
  }

  /**
   * Marks the player as running in TV mode
   */
  private void disableButtonsForTV() {
    tvMode = true;
  }

  /**
   * Shows the TV settings menu with a fade-in animation
   */
  private void openSettingsMenuOnTv() {
    AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
    visual.setControlsVisible(false);
    settingsHolderTv.startAnimation(fadeIn);
    settingsHolderTv.setVisibility(View.VISIBLE);

    // The TV settings view is built on first open and only re-enabled afterwards.
    if (settingsTvViewManager == null) {
      settingsTvViewManager = new TvSettingsView(settingsHolderTv, context, bridTvFocusChangeListener, this);
    } else {
      settingsTvViewManager.setEnabled(true);
    }

  }

  private void hideControlsParentMobile() {
    if (!DeviceUtil.isTvDevice(context)) {
      centerControllsParent.setVisibility(View.GONE);
    }
  }

  /**
   * Hides the playlist on mobile
   */
  private void hidePlaylistMobile() {
    playlistHolder.setVisibility(View.GONE);
    playlist.setVisibility(View.GONE);
    player.setPlayWhenReady(player.getPlayWhenReady());
  }

  /**
   * Shows or hides Titlebar in player based on given parameters
   */
  private void showHideTitleBar(int duration) {
    if (!DeviceUtil.isTvDevice(context) && txtTitle != null) {
      // The title shows only when the title bar is on, the duration is 0 and the playlist is not
      // visible. Boolean.TRUE.equals treats a null flag as off.
      txtTitle.setVisibility(Boolean.TRUE.equals(playerVO.getTitleBar()) && duration == 0 && playlistHolder.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Player creator for drm
   */
  private void createDRMSource(Video video, BridPlayerListener listener) {
    SdkUtils.log(BridPlayerImpl.class, "createDRMSource");

    new DashDrmPlayer(context, player, video, listener).startPlayback();
  }

  /**
   * Restarts user player instance
   */
  private void restartPlayer() {
    // The reference is dropped and a new instance is taken from sdkContainer.
    player = null;

    initializePlayer();
  }

  /**
   * SetUp users player instance and AdScheduler
   */
  private void initializePlayer() {
    SdkUtils.log(BridPlayerImpl.class, "initializePlayer");

    // With no videos nothing is built, and player stays as it was, which is null after
    // restartPlayer.
    if (videoVOS == null || videoVOS.size() == 0)
      return;


    if (playerVO != null) {
      // The width is kept and the height is computed. The overlay gets the same params so it
      // matches the player.
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(playerView.getWidth(), Math.round(calculateVideoHeight()));
      playerView.setLayoutParams(params);
      playerDoubleTapOverlay.setLayoutParams(params);
    }

    player = sdkContainer.provide(ExoPlayer.class);
    player.setVideoFrameMetadataListener(this);
    player.addListener(playerEventListener);
    // Passing true lets ExoPlayer handle audio focus itself.
    player.setAudioAttributes(AudioAttributes.DEFAULT, true);

    playerView.setPlayer(player);
    playerDoubleTapOverlay.setPlayer(player);

    // A null schedule id becomes an empty string.
    String adSchedulerID = playerVO.getAd_schedule_id() == null ? "" : playerVO.getAd_schedule_id();

    boolean backfill_monetize = playerVO.getBackfill_monetize();

    // Falls back to an empty list when the partner or its program is missing.
    List<String> programType = partnerVO != null && partnerVO.getProgram() != null ? partnerVO.getProgram().getMobile() : new ArrayList<>();
    adProvider = new AdScheduler(adSchedulerID, this, backfill_monetize, programType, dontStackMidrolls);

    // Reapplies the stored fullscreen state so a rebuilt player keeps its mode.
    if (playerFullscreen) {
      setFullScreen(true);
    } else {
      setFullScreen(false);
    }

    if (mListener != null)
      mListener.onEvent("pinit", getPlayerReference());

  }


  /**
   * Initialize parameters depending on current video item for the media session
   */
  private void initializeMediaSession(Video video) {
    // No media session is used on TV devices. The playback-state updates below return early there
    // as well.
    if (DeviceUtil.isTvDevice(context))
      return;

    // The session is created only once and needs context to be an Activity, because of the cast
    // below.
    if (mSession == null) {
      // Create a new MediaSession.
      mSession = new MediaSessionCompat(context, "MediaSessionPlayback");
      mSession.setActive(true);
      MediaControllerCompat.setMediaController((Activity) context, mSession.getController());
    }

    MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, video != null ? video.getName() : "BridTv Video")
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, video != null ? video.getName() : "BridTv Video")
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, video != null ? video.getDescription() : "BridTv Video")
            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, video.getDuration() != null ? Long.parseLong(Objects.requireNonNull(video.getDuration())) * 1000 : -1000)
            .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, Uri.parse(video.getImage()).toString())
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, Uri.parse(video.getImage()).toString())
            .build();

    mSession.setMetadata(metadata);
    // The callback is bound once, to the player view present on the first call.
    if (mMediaSessionCallback == null) {
      mMediaSessionCallback = new MediaSessionCallback(this.playerView);
      mSession.setCallback(mMediaSessionCallback);
    }

    updateMediaSessionPlaybackState(video);
  }

  private void updateMediaSessionPlaybackState(Video video) {

    int stateBuilder = player.isPlaying() ?
            PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;

    // Index 1 up to size-1 allows both next and previous. Index 0 or -1 allows only next. Any
    // index at or past the size allows only previous. With 3 videos, index 0 gets next only, and 1
    // or 2 get both.
    if (currentVideo > 0 && currentVideo < videoVOS.size()) {
      updatePlaybackState(stateBuilder, PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
              PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE |
              PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_PLAY_PAUSE, (int) player.getCurrentPosition(),
              video != null ? (int) video.getId() : 1);

    } else if (currentVideo < 1) {
      updatePlaybackState(stateBuilder, PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
              PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE |
              PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_PLAY_PAUSE, (int) player.getCurrentPosition(),
              video != null ? (int) video.getId() : 1);
    } else {
      updatePlaybackState(stateBuilder, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
              PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE |
              PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_PLAY_PAUSE, (int) player.getCurrentPosition(),
              video != null ? (int) video.getId() : 1);
    }

  }


  private void updatePlaybackState(int state, int position, int videoPosition) {
    if (DeviceUtil.isTvDevice(context))
      return;

    // This reuses the actions already on the session, so a playback state must have been set
    // before this is called.
    updatePlaybackState(state, mSession.getController().getPlaybackState().getActions(), position, videoPosition);
  }

  private void updatePlaybackState(int state, long mediaActionsBuilder, int position, int videoPosition) {
    if (DeviceUtil.isTvDevice(context))
      return;

    // State is set at normal speed, 1.0.
    PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder().setActions(mediaActionsBuilder).setActiveQueueItemId(videoPosition).setState(state, position, 1.0f);

    mSession.setPlaybackState(stateBuilder.build());
  }

  /**
   * Returns a list holding the exoplayer MediaItem for the given video and url.
   */
  private List<MediaItem> createMediaItems(Video video, String url) {
    SdkUtils.log(BridPlayerImpl.class,
            "createMediaItems", url);

    List<MediaItem> mediaItems = new ArrayList<>();
    // A single item, with the video id as its media id.
    MediaItem mediaItem = new MediaItem.Builder()
            .setUri(url)
            .setMediaId(String.valueOf(video.getId()))
            .setMediaMetadata(new MediaMetadata.Builder().setTitle(video.getName()).setArtist(video.getDescription()).setArtworkUri(Uri.parse(video.getImage())).build())
            .build();
    mediaItems.add(mediaItem);
    return mediaItems;
  }


  private void releasePlayer() {
    SdkUtils.log(BridPlayerImpl.class, "releasePlayer");

    // isFirstPlaying is reset only when there was a player to release.
    if (player != null) {
      player.release();
      isFirstPlaying = true;
      player = null;
    }
  }


  /**
   * Clears players state to inactive
   */
  private void resetPlayerBeforeFetchingData() {

    SdkUtils.log(BridPlayerImpl.class, "resetPlayerBeforeFetchingData");

    if (networkParsingErrorHandler != null)
      networkParsingErrorHandler.hide();

    this.dismissNetworkErrorView();

    webViewloaded = false;

    // Stored in seconds since the epoch.
    this.timeCreated = System.currentTimeMillis() / 1000;

    //reset view
    txtTitle.setVisibility(View.VISIBLE);
    playerContentFrame.setVisibility(View.VISIBLE);
    this.showWebview(false);

    playEnded = false;
    shouldAutoPlay = false;
    playInitiated = false;
    vpaidInProgress = false;
    // -1 means no video is selected yet. buttonsInitiatedFor uses the same sentinel.
    currentVideo = -1;// reset video position, as if first
    buttonsInitiatedFor = -1;

    playerVO = null;
    playlistVO = null;
    partnerVO = null;
    videoVOS = null;
    playListAdapter = null;
    adProvider = null;

    // Pause and rewind first, while the player still exists. It is released at the end of this
    // method.
    if (player != null) {
      player.setPlayWhenReady(false);
      player.seekTo(0);
      playerView.hideController();
    }

    if (playlist != null) {
      playlist.setVisibility(View.GONE);
    }

    if (playlistHolder != null) {
      playlistHolder.setVisibility(View.GONE);
    }

    // Hide the poster before dropping the reference to it.
    if (bridPoster != null) {
      hidePoster();
      bridPoster = null;
    }

    reinitializePlayReplayButton();


    releasePlayer();
    this.killAdPlayer();
  }


  private AutoplayMode determineAutoplayMode() {

    SdkUtils.log(BridPlayerImpl.class, "determineAutoplayMode");

    // null means no player config has been loaded.
    if (this.playerVO == null)
      return null;

    if (this.playerVO.getAutoplay()) {
      //autoplay=1, autoplay_on_ad=0, autoplay_wifi_only=0
      if (!this.playerVO.getAutoplay_wifi_only() && !this.playerVO.getAutoplay_on_ad())
        return AutoplayMode.ONLY_AUTOPLAY;

        //autoplay=1, autoplay_on_ad=1, autoplay_wifi_only=0
      else if (!this.playerVO.getAutoplay_wifi_only() && this.playerVO.getAutoplay_on_ad()) {
        // With autoplay on ad set, the result depends on existAd.
        if (existAd)
          return AutoplayMode.AUTOPLAY_IF_AD_PRESENT;
        else
          return AutoplayMode.AUTOPLAY_NO_AD;

        //autoplay=1, autoplay_on_ad=0, autoplay_wifi_only=1
      } else if (this.playerVO.getAutoplay_wifi_only() && !this.playerVO.getAutoplay_on_ad()) {
        if (DeviceUtil.isWifiConnected(context)) {
          return AutoplayMode.AUTOPLAY_ON_WIFI_ONLY;
        } else {
          return AutoplayMode.AUTOPLAY_NONE;
        }
        //autoplay=1, autoplay_on_ad=1, autoplay_wifi_only=1
      } else if (this.playerVO.getAutoplay_wifi_only() && this.playerVO.getAutoplay_on_ad()) {
        // If either wifi or an ad is missing, the result is AUTOPLAY_NO_AD, not AUTOPLAY_NONE.
        if (DeviceUtil.isWifiConnected(context) && this.existAd)
          return AutoplayMode.AUTOPLAY_IF_AD_AND_WIFI;
        else
          return AutoplayMode.AUTOPLAY_NO_AD;

        //autoplay=1, autoplay_on_ad=1, autoplay_wifi_only=0
      } else if (!this.playerVO.getAutoplay_wifi_only() && this.playerVO.getAutoplay_on_ad() && !this.existAd) {
        return AutoplayMode.AUTOPLAY_NO_AD;
      }
    }
    return AutoplayMode.AUTOPLAY_NONE;
  }


  private void openFullscreenDialog() {

    if (mListener != null)
      mListener.onEvent("fsreq", getPlayerReference());

    // Layout params are saved before the view is moved into the dialog.
    originalPlayerParams = playerView.getLayoutParams();
    playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    ((ViewGroup) playerView.getParent()).removeView(playerView);
    ((ViewGroup) playerDoubleTapOverlay.getParent()).removeView(playerDoubleTapOverlay);
    // A view that still has a parent cannot be added elsewhere, so both views are detached above
    // first. They then fill the whole dialog.
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    fullScreenDialog.addContentView(playerView, params);
    fullScreenDialog.addContentView(playerDoubleTapOverlay, params);

    playerFullscreen = true;

    // Phones are forced to sensor landscape, while tablets follow the sensor.
    if (!isTablet)
      ((Activity) BridPlayerImpl.this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    else
      ((Activity) BridPlayerImpl.this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);


    fullScreenDialog.setOnDismissListener((new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {

        // With no IMA player, or none playing an ad, controls return and playback stays paused
        // unless video was playing. During an ad only the controller is hidden.
        if (adPlayer.getPlayer(PlayerType.ImaPlayer) == null) {
          showControls();
          if (!isVideoPlaying)
            player.setPlayWhenReady(false);
        } else if (!adPlayer.getPlayer(PlayerType.ImaPlayer).isPlayingAd()) {
          showControls();
          if (!isVideoPlaying)
            player.setPlayWhenReady(false);
        } else {
          playerView.hideController();
        }

        if (mListener != null)
          mListener.onEvent("fsendreq", getPlayerReference());
        // Phones go back to portrait on dismiss.
        if (!isTablet)
          ((Activity) BridPlayerImpl.this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
          ((Activity) BridPlayerImpl.this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

      }

    }));

    // The close icon is set only when an IMA player exists and is not playing an ad.
    if (adPlayer.getPlayer(PlayerType.ImaPlayer) != null && !adPlayer.getPlayer(PlayerType.ImaPlayer).isPlayingAd()) {
      setDrawableForButton(btnFullScreen, fullscreenOffDrawable, fullscreenCloseIcon, context);
    }
    fullScreenDialog.show();

    // report fullscreen to analytics
    sendAnalytics(new AnalyticData("fs", null));
  }

}
