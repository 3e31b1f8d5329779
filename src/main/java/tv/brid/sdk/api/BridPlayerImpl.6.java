package tv.brid.sdk.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;

import adplayer.AdPlayerController;
import adplayer.PlayerType;
import autoplay.AnalyticData;
import autoplay.AnalyticsSender;
import autoplay.BridPlayerEngine;
import com.github.rubensousa.previewseekbar.PreviewBar;
import com.github.rubensousa.previewseekbar.PreviewLoader;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.video.VideoFrameMetadataListener;
import app.core.ErrorView;
import app.core.ErrorViewConfig;
import countdown.CountablePlayView;
import lifecycle.Releasable;
import bravivio.PlaybackController;
import bravivio.PlaybackListenerBehaviour;
import java.util.ArrayList;
import java.util.List;
import settings.TvSettingsView;
import tv.brid.domain.Player;
import tv.brid.domain.Video;
import tv.brid.network.FetchData;
import tv.brid.sdk.R;
import tv.brid.sdk.SdkUtils;
import tv.brid.sdk.player.BridStyledPlayerView;
import tv.brid.sdk.player.listeners.BridPlayerListener;
import tv.brid.sdk.player.ui.BridPreviewTimeBar;
import ui.CountFinishedListener;
import app.player.ui.DeviceUtil;
import ui.UiStatesManager;

public final class BridPlayerImpl extends MediaBrowserServiceCompat
    implements View.OnClickListener,
        AdapterView.OnItemClickListener,
        VideoFrameMetadataListener,
        BridPlayer,
    AnalyticsSender,
        FetchData, Releasable,
    PreviewLoader, PreviewBar.OnScrubListener {

  /**
   * Static, so it is shared by every instance; the last listener assigned replaces the earlier
   * one.
   */
  static BridPlayerListener mListener;
  private BridStyledPlayerView playerView;
  private FrameLayout playerHolder;
  private ExoPlayer player;
  private Dialog fullScreenDialog;
  private RelativeLayout playlistHolder;
  private RelativeLayout unmuteLayout;
  private Player playerVO;
  private ArrayList<Video> videoVOS;
  private Context context;
  BridPlayerEngine bridPlayerEngine;
  private View networkErrorView;
  private BridPoster bridPoster;
  private TextView txtResolutionSD;
  private ImageButton btnPlay;
  private ImageButton btnPlayTV;
  private ImageButton btnFullScreen;
  private ImageButton btnPlaylist;
  private UiStatesManager visual;
  private CountablePlayView countablePlayView;
  private PlaybackListenerBehaviour videoSupport;
  private BridPreviewTimeBar progressBar;
  @DrawableRes
  private int fullscreenIcon;
  @DrawableRes
  private int playIcon;
  @DrawableRes
  private int playlistIcon;
  private AdPlayerController adPlayer;
  private boolean isVideoPlaying = false;
  private boolean adControlsEnabled = false;
  private boolean isTablet = false;
  private boolean playerFullscreen = false;
  private boolean isMuted;
  private boolean isAutoPlayEnabled = true;
  private boolean isPipEnabled = false;
  private boolean isInPipMode = false;
  private boolean isTvPlaylistOpen = false;
  private int currentVideo = -1;
  private int isVttEnabled = 0;
  private String creditsLabelColor = null;
  private LinearLayout tvPlaylistHolder;
  private LinearLayout settingsHolderTv;
  private boolean isFirstPlaying = true;
  private MediaSessionCompat mSession;
  private TvSettingsView settingsTvViewManager;

  @Override
  public void enableAdControls(boolean adControlsEnabled) {
    this.adControlsEnabled = adControlsEnabled;
  }

  @Override
  public void enableAutoplay(boolean isAutoPlayEnabled) {
    this.isAutoPlayEnabled = isAutoPlayEnabled;
  }

  @Override
  public void setCornerRadius(int cornerRadius) {}

  @Override
  public void setCreditsLabelColor(String creditsLabelColor) {
    this.creditsLabelColor = creditsLabelColor;
  }

  @Override
  public boolean isAutoplay() {
    // Returns false until player settings are loaded. This is independent of the local
    // isAutoPlayEnabled flag.
    if (playerVO != null) {
      return playerVO.getAutoplay();
    }
    return false;
  }

  @Override
  public boolean isAutoplayEnabled() {
    return isAutoPlayEnabled;
  }

  @Override
  public boolean isAdControlsEnabled() {
    return adControlsEnabled;
  }

  @Override
  public void play() {
    SdkUtils.log(BridPlayerImpl.class, "play");

    // Ads resume only when an IMA player exists. Otherwise the content player is reattached to the
    // view before playback is requested.
    if (isPlayingAd() && adPlayer.getPlayer(PlayerType.ImaPlayer) != null) {
      adPlayer.resumeAd();
    } else if (player != null) {
      playerView.setPlayer(player);
      player.setPlayWhenReady(true);
    }

    // The "play" event fires even when neither branch above did anything.
    if (mListener != null) {
      mListener.onEvent("play", getPlayerReference());
    }
  }

  @Override
  public void clickPlay() {
    // The first click starts playback through the engine, later clicks resume the player
    if (isFirstPlaying) {
      isFirstPlaying = false;
      bridPlayerEngine.stop();
    } else {
      playerView.setPlayer(player);
      player.setPlayWhenReady(true);
    }
  }

  @Override
  public void enterPictureInPictureMode() {
    if (isPipEnabled) {
      if (playerView != null) {
        // The poster and the mobile playlist are hidden first so they are not carried into the
        // picture-in-picture window.
        if (bridPoster.isPosterShowing()) {
          hidePoster();
        }
        if (playlistHolder.getVisibility() == View.VISIBLE) {
          hidePlaylistMobile();
        }
        playerView.enterPictureInPicture();
      } else {
        SdkUtils.log(BridPlayerImpl.class, "enterPictureInPictureMode",
            "Ad is currently playing, you can't enter PIP mode");
      }
    } else {
      SdkUtils.log(BridPlayerImpl.class, "enterPictureInPictureMode",
          "PIP is not enabled, you need to enabled first in CMS");
    }
  }

  @Override
  public void onPictureInPictureModeChanged(boolean isInPipMode, Configuration configuration) {
    if (isPipEnabled) {
      if (playerView != null) {
        // isInPipMode is updated only when PIP is enabled and the view exists.
        this.isInPipMode = isInPipMode;
        playerView.onPipModeChanged(isInPipMode, configuration);
        if (mListener != null) {
          if (isInPipMode) {
            mListener.onEvent("enpip", getPlayerReference());
          } else {
            mListener.onEvent("expip", getPlayerReference());
          }
        }
      } else {
        SdkUtils.log(BridPlayerImpl.class, "enterPictureInPictureMode", "PlayerView is null");
      }
    } else {
      SdkUtils.log(BridPlayerImpl.class, "enterPictureInPictureMode",
          "PIP is not enabled, you need to enabled first in CMS");
    }
  }

  @Override
  public void showProgressCountdownVideo() {
    countablePlayView = new CountablePlayView(context);
    countablePlayView.setCountFinishedListener(new CountFinishedListener() {
      @Override
      public void onCountFinished() {
        // The overlay is removed before the engine is called, in both the finish and cancel paths.
        hideProgressCountdownVideo();
        bridPlayerEngine.replay();
        bridPlayerEngine.stop();
      }

      @Override
      public void onCountCancelled() {
        hideProgressCountdownVideo();
        bridPlayerEngine.selectCurrent();
        bridPlayerEngine.stop();
      }
    });
    // Shows the poster of the upcoming video over the player
    countablePlayView.setPoster(videoVOS.get(currentVideo + 1));
    // The overlay reuses the player's own layout params so it covers exactly the player's area.
    ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
    countablePlayView.setLayoutParams(layoutParams);
    ((ViewGroup) playerView.getParent()).addView(countablePlayView);
  }

  @Override
  public void setProgressCountdownVideo(int progress) {}

  @Override
  public void hideProgressCountdownVideo() {
    // Does nothing when the overlay was never created or has already been removed.
    if (countablePlayView != null && countablePlayView.getParent() != null) {
      ((ViewGroup) countablePlayView.getParent()).removeView(countablePlayView);
    }
  }

  @Override
  public void pause() {
    SdkUtils.log(BridPlayerImpl.class, "pause");

    // Pausing content also sends the "pa" analytics tag and the "pause" event, while pausing an ad
    // sends neither.
    if (player != null && !isPlayingAd()) {
      player.setPlayWhenReady(false);
      sendAnalytics(new AnalyticData("pa", null));
      if (mListener != null) {
        mListener.onEvent("pause", getPlayerReference());
      }
    } else if (isPlayingAd()) {
      adPlayer.pauseAd();
    }
  }

  @Override
  public void setRenditionText(String text) {
    SdkUtils.log(BridPlayerImpl.class, "setRenditionText", text);
    txtResolutionSD.setText(text);
  }

  @Override
  public void previous() {
    SdkUtils.log(BridPlayerImpl.class, "previous");
    if (currentVideo != 0 && !isPlayingAd()) {
      bridPlayerEngine.retry();
    }
  }

  @Override
  public void next() {
    SdkUtils.log(BridPlayerImpl.class, "next");
    if (currentVideo != videoVOS.size() && !isPlayingAd() && !isPlayingAd()) {
      bridPlayerEngine.replay();
    }
  }

  @Override
  public void setFullScreen(boolean fullscreen) {
    SdkUtils.log(BridPlayerImpl.class, "setFullScreen");
    if (player != null) {
      // Acts only on a real state change, so repeated calls with the same value do nothing. When
      // no player exists the call is ignored.
      if (fullscreen && !playerFullscreen) {
        openFullscreenDialog();
      } else if (!fullscreen && playerFullscreen) {
        closeFullscreenDialog();
      }
    }
  }

  @Override
  public boolean isFullscreen() {
    return playerFullscreen;
  }

  @Override
  public boolean isMuted() {
    return isMuted;
  }

  @Override
  public void setMute(boolean mute) {
    SdkUtils.log(BridPlayerImpl.class, "setMute", String.valueOf(mute));
    changeMute(mute, false);
  }

  @Override
  public void onSeeked(long position) {
    SdkUtils.log(BridPlayerImpl.class, "seekTo");
    if (player != null && !isPlayingAd()) {
      // Seeks within media item 0; position is in milliseconds.
      player.seekTo(0, position);
    }
  }

  @Override
  public void resume() {
    SdkUtils.log(BridPlayerImpl.class, "resume");
  }

  @Override
  public void reset() {
    SdkUtils.log(BridPlayerImpl.class, "reset");

    // Nulling the session lets a second reset skip it.
    if (mSession != null) {
      mSession.release();
      mSession = null;
    }
    releasePlayer();
    killAdPlayer();
  }

  @Override
  public void release() {
    SdkUtils.log(BridPlayerImpl.class, "release");
    reset();
  }

  @Override
  public void fastForward() {
    SdkUtils.log(BridPlayerImpl.class, "fastForward");
    // Requires a non-null player. The seek step is the player's own seek-forward increment, and
    // playback resumes afterwards.
    player.seekForward();
    player.setPlayWhenReady(true);
  }

  @Override
  public void fastBack() {
    SdkUtils.log(BridPlayerImpl.class, "fastBack");
    player.seekBack();
    player.setPlayWhenReady(true);
  }

  @Override
  public void showControls() {
    SdkUtils.log(BridPlayerImpl.class, "showControls");
    playerView.showController();
    setFocusOnPlayButtonTV();
  }

  @Override
  public void hideControls() {
    SdkUtils.log(BridPlayerImpl.class, "hideControls");
    playerView.hideController();
  }

  @Override
  public void showNetworkErrorView() {
    ErrorViewConfig errorConfig = new ErrorViewConfig(null, null, null, R.drawable.wifi_off);
    ErrorView errorView = new ErrorView(context, errorConfig) {};
    ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      networkErrorView = errorView.createView();
    }
    playerView.addView(networkErrorView, layoutParams);
  }

  @Override
  public void dismissNetworkErrorView() {
    // Clearing the reference means the next show builds a fresh view. Does nothing when no view is
    // attached.
    if (networkErrorView != null && networkErrorView.getParent() != null) {
      ((ViewGroup) networkErrorView.getParent()).removeView(networkErrorView);
      networkErrorView = null;
    }
  }

  // Onclick listeners method
  @Override
  public void onClick(View view) {
    SdkUtils.log(BridPlayerImpl.class, "onClick", view.toString());

    // Until a player exists, every button click is ignored.
    if (player == null)
      return;

    if (view.getId() == R.id.exo_resolution_SD) {
      bridPlayerEngine.onEnd();
    } else if (view.getId() == R.id.exo_fullscreen_brid) {
      if (!playerFullscreen) {
        // Preview thumbnails are toggled only when isVttEnabled is 2: switched on when entering
        // fullscreen and off when leaving it.
        if (isVttEnabled == 2) {
          progressBar.setPreviewEnabled(true);
        }
        openFullscreenDialog();
      } else {
        if (isVttEnabled == 2) {
          progressBar.setPreviewEnabled(false);
        }
        closeFullscreenDialog();
      }

    } else if (view.getId() == R.id.exo_mute) {
      // With the unmute button configured and the player muted, this goes through hideUnmuteButton
      // instead of changeMute.
      if (playerVO.getUnmute_button() && isMuted) {
        hideUnmuteButton();
      } else {
        changeMute(!isMuted, true);
      }
    } else if (view.getId() == R.id.exo_share) {
      sendAnalytics(new AnalyticData("sh", null));

      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");

      String shareVideoLink = "https://share.example/" + videoVOS.get(currentVideo).getId() +
          "_" + playerVO.getId() + "/#cp";
      intent.putExtra(Intent.EXTRA_SUBJECT, videoVOS.get(currentVideo).getName());
      intent.putExtra(Intent.EXTRA_TEXT, shareVideoLink);

      context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_video)));

    } else if (view.getId() == R.id.exo_playlist) {
      showPlaylist(false);
      playerView.hideController();
    } else if (view.getId() == R.id.exo_close_playlist) {
      hidePlaylistMobile();
    } else if (view.getId() == R.id.brid_replay) {
      reinitializePlayReplayButton();
      // Restarts the current item from its beginning and resumes playback.
      player.seekTo(0L);
      player.setPlayWhenReady(true);
    } else if (view.getId() == R.id.brid_exo_prev) {
      hideControlsParentMobile();
      bridPlayerEngine.retry();
    } else if (view.getId() == R.id.brid_exo_next) {
      hideControlsParentMobile();
      bridPlayerEngine.replay();
    } else if (view.getId() == R.id.exo_start) {
      hideControlsParentMobile();
      bridPlayerEngine.stop();
    } else if (view.getId() == R.id.exo_play_pause) {
      ((ImageView) btnPlay).setImageDrawable(ContextCompat.getDrawable(context, playIcon));
      bridPlayerEngine.hideControls();
    } else if (view.getId() == R.id.exo_play_pause_tv) {
      ((ImageView) btnPlayTV).setImageDrawable(ContextCompat.getDrawable(context, playIcon));
      bridPlayerEngine.hideControls();
    } else if (view.getId() == R.id.brid_exo_back) {
      // Seeking is skipped while an IMA ad player exists and reports ready.
      if (adPlayer.getPlayer(PlayerType.ImaPlayer) == null || !adPlayer.isReady()) {
        fastBack();
      }
    } else if (view.getId() == R.id.brid_exo_ff) {
      if (adPlayer.getPlayer(PlayerType.ImaPlayer) == null || !adPlayer.isReady()) {
        fastForward();
      }
    } else if (view.getId() == R.id.brid_exo_livestream_live) {
      // The instanceof test already excludes null.
      if (videoSupport instanceof PlaybackController && videoSupport != null) {
        ((PlaybackController) videoSupport).seekToEnd();
      }
    } else if (view.getId() == R.id.brid_exo_livestream_start) {
      if (videoSupport instanceof PlaybackController && videoSupport != null) {
        ((PlaybackController) videoSupport).rewindToStart();
      }
    } else if (view.getId() == R.id.unmuteLayout) {
      hideUnmuteButton();
    } else if (view.getId() == R.id.brid_minimise) {
      playerView.enterPictureInPicture();
    } else if (view.getId() == R.id.exo_settings) {
      openSettingsMenuOnTv();
    }
  }

  /**
   * Close TV settings menu
   */
  public void closeSettingsMenuOnTv() {
    // Does nothing unless the settings menu is currently enabled.
    if (settingsTvViewManager.getEnabled()) {
      final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
      visual.setOverlayLocked(Boolean.TRUE);
      settingsHolderTv.startAnimation(fadeOut);
      settingsHolderTv.setVisibility(View.GONE);
      settingsTvViewManager.setEnabled(Boolean.FALSE);
    }
  }

  /**
   * Close TV playlist
   */
  public void closePlaylistTv() {
    // Resets the playlist button back to its default icon along with the open flag.
    isTvPlaylistOpen = false;
    tvPlaylistHolder.setVisibility(View.GONE);
    ((ImageView) btnPlaylist).
        setImageDrawable(ContextCompat.getDrawable(context, playlistIcon));
  }

  /**
   * Calls Brid player engine to change video source at the current position.
   */
  public void changeVideoSource(String url) {
    SdkUtils.log(BridPlayerImpl.class, "changeVideoSource", url);
    // Passes the current position so the new rendition continues from the same point.
    bridPlayerEngine.changeRendition(url, getCurrentPosition());
  }

  public void stop() {
    if (player != null)
      player.stop();
  }

  public void restartStream() {
    // Requires a non-null player; prepare is needed again after stop() before playback can
    // restart.
    player.prepare();
    player.setPlayWhenReady(true);
  }

  @Nullable
  @Override
  public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid,
      @Nullable Bundle rootHints) {
    // Returning null from onGetRoot refuses every media browser client connection.
    return null;
  }

  @Override
  public void onLoadChildren(@NonNull String parentId,
      @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {}

  // do dismiss dialog
  public void dismissFullscreenDialog() {
    // Records the playing state before the view is detached from the dialog.
    isVideoPlaying = player.isPlaying();

    // remove player from dialog
    ((ViewGroup) playerView.getParent()).removeView(playerView);
    // update flag
    playerFullscreen = false;
    // hide dialog
    fullScreenDialog.dismiss();
    // reset UI
    playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    // revert to normal view hierarchy
    playerHolder.post(new Runnable() {
      @Override
      public void run() {
        playerHolder.addView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        playerView.layout(playerHolder.getLeft(), playerHolder.getTop(), playerHolder.getRight(), playerHolder.getBottom());
      }
    });
    if (!isTablet) {
      ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else {
      ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    // back to initial image icon
    ((ImageView) btnFullScreen).setImageDrawable(ContextCompat.getDrawable(context, fullscreenIcon));

    sendAnalytics(new AnalyticData("fs", null));
    setVisibilityToPlayerControlsLayout(false);
    if (mListener != null) {
      mListener.onEvent("fsendreq", getPlayerReference());
    }
  }

  /**
   * Set visibility to Player controls layout.
   *
   * @param visible true||false 'GONE' or 'VISIBLE'
   */
  public void setVisibilityToPlayerControlsLayout(boolean visible) {
    // A null controls setting counts as off. TV devices never get this toggle.
    if (Boolean.TRUE.equals(playerVO.getControls()) && !DeviceUtil.isTvDevice(context)) {
      visual.setControlsVisible(visible);
    }
  }

  @Override
  public void sendAnalytics(AnalyticData analyticData) {
    // A missing event code is sent as an empty string.
    if (analyticData.getEventCode() == null) {
      sendAnalytics(analyticData.getEventTag(), "");
    } else {
      sendAnalytics(analyticData.getEventTag(), String.valueOf(analyticData.getEventCode()));
    }
  }

  public void sendAdAnalytics(String event, double offsetMili, String eventCode) {
    // The ad offset is shown in the toast only. The listener receives the raw ad event name.
    toast("Ad status: " + event + ", offset: " + offsetMili, 4);
    sendAnalytics(event, eventCode);
    if (mListener != null)
      mListener.onEvent(event, getPlayerReference());
  }
}
