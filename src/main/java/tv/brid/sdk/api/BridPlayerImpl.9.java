package tv.brid.sdk.api;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.annotation.RequiresApi;
import androidx.media.MediaBrowserServiceCompat;

import autoplay.AnalyticsSender;
import autoplay.PlayerControl;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.github.rubensousa.previewseekbar.PreviewBar;
import com.github.rubensousa.previewseekbar.PreviewLoader;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.video.VideoFrameMetadataListener;

import lifecycle.Releasable;
import java.util.ArrayList;
import tv.brid.domain.Player;
import tv.brid.domain.Video;
import tv.brid.network.FetchData;
import tv.brid.sdk.SdkUtils;
import tv.brid.sdk.player.BridStyledPlayerView;
import tv.brid.sdk.player.listeners.BridPlayerListener;
import tv.brid.sdk.player.ui.BridPreviewTimeBar;
import app.core.AutoplayMode;
import app.player.ui.DeviceUtil;
import app.player.thumb.ThumbnailCrop;
import app.player.thumb.VttParser;
import autoplay.AnalyticData;
import bravivio.PlaybackController;
import bravivio.PlaybackListener;

/**
 * Media browser service that owns the ExoPlayer, its styled view and the video list, and receives
 * view, scrub, preview and analytics callbacks. Most UI methods expect the views to be set before
 * they are called.
 */
public final class BridPlayerImpl extends MediaBrowserServiceCompat implements View.OnClickListener, AdapterView.OnItemClickListener, VideoFrameMetadataListener, BridPlayer, AnalyticsSender, FetchData, Releasable, PreviewLoader, PreviewBar.OnScrubListener {

    private BridStyledPlayerView playerView;
    private ExoPlayer player;
    private PlaybackListener videoSupport;
    private ProgressBar pbLoadingPreroll;

    private boolean isVideoPlaying = false;
    boolean hasInternet;
    private boolean isAgeVerified = false;

    private int currentVideo = -1;
    private int cornerRadius = 1;
    private int seekSeconds = -1;
    private int shouldShowExtraControls = 5;
    private int ageGateId = 1;

    private ArrayList<Video> videoVOS;
    private String countryCode = "en";

    private boolean playerFullscreen = false;
    private boolean isMuted;
    private boolean isInPipMode = false;
    private boolean isPipEnabled = false;

    private Context context;
    private BridPoster bridPoster;
    private RelativeLayout unmuteLayout;
    private ImageButton btnReplay;

    private ImageButton btnNext;
    private ImageButton btnPrev;
    private ImageButton btnPlay;
    private ImageButton btnPlayTV;

    private View loadingAdView;
    private VttParser vttParser;
    PlayerControl bridPlayerEngine;
    private Player playerVO;

    private BridPreviewTimeBar progressBar;
    private ImageView previewImageView;
    private int isVttEnabled = 0;
   private String previewImageVTT = "";

    private String bridPlayerReference = null;
    RelativeLayout exoBottomNoNetwork;
    private int btnNextVisibility = 2;
    private int btnPrevVisibility = 2;
    private int controllerTimeoutMs = 4000;
    private LinearLayout exoBasicControls;
    static BridPlayerListener mListener;

    @Override
    public void reinitializePoster(ArrayList<Video> videoVOS, int i) {
        bridPoster.setPoster(videoVOS.get(i), cornerRadius);
        bridPoster.setShowPlayButton(true);
        // An age gate id of 1 means no age dialog (see isAgeDialogNeeded). A null or non-numeric
        // id throws NumberFormatException.
        ageGateId = Integer.parseInt(videoVOS.get(i).getAge_gate_id());
    }

    @Override
    public void setPlayerReference(String ref) {
        bridPlayerReference = ref;
    }

    @Override
    public String getPlayerReference() {
        return bridPlayerReference;
    }

    @Override
    public void setPlayerLanguage(String lang) {
        countryCode = SdkUtils.toSupportedLanguage(lang);
    }

    public String getPlayerLanguage() {
        return countryCode;
    }

    public void reinitializePlayReplayButton() {
        if (btnReplay != null) {
            btnReplay.setVisibility(View.GONE);
        }
        // Play is shown only if it is not already visible, and replay is always hidden.
        if (btnPlay != null && btnPlay.getVisibility() != View.VISIBLE) {
            btnPlay.setVisibility(View.VISIBLE);
        }
    }

    public void showUnmuteButton() {
        if (unmuteLayout != null) {
            unmuteLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideUnmuteButton() {
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.8f);
        // The fade runs only when the button is visible.
        if (unmuteLayout != null && unmuteLayout.getVisibility() == View.VISIBLE) {
            unmuteLayout.startAnimation(animation);
            unmuteLayout.setVisibility(View.INVISIBLE);
        }
        // This runs even when the layout is missing or already hidden.
        changeMute(false, false);

    }

    public int getSeekSeconds() {
        return seekSeconds;
    }

    public boolean getVideoPlaying() {
        return isVideoPlaying;
    }

    public ExoPlayer getNativePlayer() {
        return player;
    }

    public BridStyledPlayerView getNativePlayerControler() {
        return playerView;
    }

    public void showBigLoading() {
        pbLoadingPreroll.setVisibility(View.VISIBLE);
    }

    public void hideBigLoading() {
        pbLoadingPreroll.setVisibility(View.GONE);
    }

    public void hideOverlayForAd() {
        loadingAdView.setVisibility(View.GONE);
    }

    public void hideControlsOnNetworkError() {
        if (exoBasicControls != null) {
            exoBasicControls.setVisibility(View.GONE);
            exoBottomNoNetwork.setVisibility(View.VISIBLE);
            // Visibilities are saved before hiding so showControlsOnNetworkError can restore them.
            // Swapping these lines would save GONE. Only exoBasicControls is null-checked, so the
            // other views must be set whenever it is.
            btnNextVisibility = btnNext.getVisibility();
            btnPrevVisibility = btnPrev.getVisibility();
            btnNext.setVisibility(View.GONE);
            btnPrev.setVisibility(View.GONE);

        }
    }

    /**
     * The restored values are plain ints from the last hide call, not annotated visibility
     * constants.
     */
    @SuppressLint("WrongConstant")
    public void showControlsOnNetworkError() {
        if (exoBasicControls != null) {
            exoBasicControls.setVisibility(View.VISIBLE);
            exoBottomNoNetwork.setVisibility(View.GONE);
            btnNext.setVisibility(btnNextVisibility);
            btnPrev.setVisibility(btnPrevVisibility);
        }
    }

    @Override
    public void setSeekSeconds(int seconds) {
        // Negative values are ignored and the previous value (initially -1) is kept.
        if (seconds > -1) seekSeconds = seconds;
    }

    @Override
    public void setSeekPreview(int vttMode) {
        // Only 1 and 2 are accepted. 1 shows previews always and 2 only in fullscreen. The default
        // 0 disables them.
        if (vttMode > 0 && vttMode < 3) isVttEnabled = vttMode;
    }

    @Override
    public void onScrubStart(PreviewBar previewBar) {
        Log.d("Test", "TEST");
    }

    @Override
    public void onScrubMove(PreviewBar previewBar, int progress, boolean fromUser) {
        Log.d("Test", "TEST");
    }

    @Override
    public void onScrubStop(PreviewBar previewBar) {
        Log.d("Test", "TEST");
    }

    @RequiresApi(api = Build.VERSION_CODES.N)

    @Override
    public void loadPreview(long currentPosition, long max) {
        // Mode 2 loads previews only in fullscreen. Without a parser the crop gets null segments.
        if (isVttEnabled == 1
                || (isVttEnabled == 2 && playerFullscreen)) {

            // SIZE_ORIGINAL keeps Glide from scaling the image to the view, so the crop works on
            // the image at its original size.
            Glide.with(previewImageView)
                    .load(SdkUtils.vttToThumbnailUrl(previewImageVTT))
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .transform
                            (new ThumbnailCrop(currentPosition, vttParser != null ? vttParser.getSegments() : null))
                    .into(previewImageView);
        }
    }

    @Override
    public void setControllerTimeoutMs(int timeoutMs) {
        // Timeouts of 1000 ms or less are ignored, keeping the previous value (initially 4000).
        if (timeoutMs > 1000) {
            controllerTimeoutMs = timeoutMs;
            ((StyledPlayerView) playerView).setControllerShowTimeoutMs(controllerTimeoutMs);
        }
    }

    public void resetUI() {
        if (!isFullscreen()) {
            if ((shouldShowExtraControls() > 0)) {
                setupExtraLayout();
            }

        } else {
            if (shouldShowExtraControls > 0) {
                // The fullscreen path passes the field plus one. For example, 5 passes 6.
                reverseExtraLayout(playerVO, shouldShowExtraControls + 1);
            }
        }
    }

    public void sendAutoplayEvent() {
        if (mListener != null) {
            mListener.onEvent("videoautoplay", getPlayerReference());
        }
    }

    public void sendAutoplayEventIfAdExists(int originalSize) {
        // The event fires only in the two ad-dependent autoplay modes, and only when originalSize
        // is 0.
        if (
                (determineAutoplayMode() == AutoplayMode.AUTOPLAY_IF_AD_PRESENT || determineAutoplayMode() == AutoplayMode.AUTOPLAY_IF_AD_AND_WIFI) &&
                        originalSize == 0) {
            if (mListener != null) {
                mListener.onEvent("videoautoplay", getPlayerReference());
            }
        }
    }

    public boolean isInPipMode() {
        return isInPipMode;
    }

    public boolean isPipEnabled() {
        return isPipEnabled;
    }

    public boolean isAgeDialogNeeded() {
        // A dialog is needed only for a gate id other than 1 that has not yet been confirmed.
        if (ageGateId == 1 || isAgeVerified) {
            return false;
        }
        return true;
    }

    public void showAgeRestrictedDialog() {
        // The overlay copies the player's layout params. The player's parent must be a ViewGroup.
        BridAgeRestricted ageRestricted = new BridAgeRestricted(context, ageGateId, this);
        ageRestricted.setLayoutParams(playerView.getLayoutParams());
        ((ViewGroup) playerView.getParent()).addView(ageRestricted);
    }

    public void confirmVerificationAndStartVideo() {
        // The flag is set before refresh, so isAgeDialogNeeded already returns false while the
        // engine refreshes.
        isAgeVerified = true;
        if (bridPlayerEngine != null) {
            bridPlayerEngine.refresh();
        }
    }

    private class PlayerEventListener implements com.google.android.exoplayer2.Player.Listener {
        @Override
        @SuppressLint("SuspiciousIndentation")
        public void onEvents(com.google.android.exoplayer2.Player player, com.google.android.exoplayer2.Player.Events events) {
            com.google.android.exoplayer2.Player.Listener.super.onEvents(player, events);

            // Event flags are turned into strings only for logging.
            String[] e = new String[events.size()];
            for (int i = 0; i < events.size(); i++) {
                e[i] = String.valueOf(events.get(i));
            }
            SdkUtils.log(getClass(), "onEvents", e);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            com.google.android.exoplayer2.Player.Listener.super.onTimelineChanged(timeline, reason);
            if (videoSupport != null) videoSupport.onTimelineChanged(timeline);
        }

        @Override
        public void onRenderedFirstFrame() {
            com.google.android.exoplayer2.Player.Listener.super.onRenderedFirstFrame();
            SdkUtils.log(this.getClass(), "onRenderedFirstFrame");
            // For live streams, the first frame creates the PlaybackController once. Later first
            // frames end the previous cycle on the same controller before marking the UI ready
            // again.
            if (isLiveStreamVideo()) {
                if (videoSupport == null) {
                    videoSupport = new PlaybackController(BridPlayerImpl.this);
                    videoSupport.onUiReady();
                } else {
                    videoSupport.onPlaybackEnded();
                    videoSupport.onUiReady();
                }
            } else {
                resetUI();
            }
            if (isMuted) {
                // Boolean.TRUE.equals treats a null unmute_button like false, so playback is muted
                // without showing the button.
                if (Boolean.TRUE.equals((playerVO.getUnmute_button()))) {
                    showUnmuteButton();
                } else changeMute(true, false);
            } else {
                changeMute(false, false);
            }
            if (bridPlayerEngine != null) bridPlayerEngine.load();
            // In picture-in-picture the controls stay hidden and only the media session is
            // updated. This needs videoVOS to hold the current index.
            if (!isInPipMode) {
                setVisibilityToPlayerControlsLayout(true);
            } else {
                updateMediaSessionPlaybackState(videoVOS.get(getCurrentVideoIndex()));
            }
            // progressBar must be a DefaultTimeBar subtype, or this cast throws.
            DefaultTimeBar timeBar = (DefaultTimeBar) progressBar;
            timeBar.showScrubber();
        }


        @Override
        public void onPositionDiscontinuity(com.google.android.exoplayer2.Player.PositionInfo oldPosition, com.google.android.exoplayer2.Player.PositionInfo newPosition, int reason) {
            com.google.android.exoplayer2.Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
            SdkUtils.log(this.getClass(), "onPositionDiscontinuity");
            // Any position jump fires "vseek", whatever the reason, even when the seek branch
            // below does not run.
            if (oldPosition.positionMs != newPosition.positionMs && mListener != null) {
                mListener.onEvent("vseek", getPlayerReference());
            }
            // Only user or programmatic seeks are forwarded. A seek whose content position is 0
            // both before and after is ignored.
            if ((reason == com.google.android.exoplayer2.Player.DISCONTINUITY_REASON_SEEK)
                    && ((oldPosition.contentPositionMs) != (newPosition.contentPositionMs)
                    || (oldPosition.contentPositionMs) != 0L
            )) {
                // A PlaybackController exists only after a live stream has rendered a frame.
                // Otherwise the seek goes to the engine.
                if (videoSupport != null) {
                    videoSupport.onSeek(player.getCurrentPosition());
                } else {
                    bridPlayerEngine.seekTo2(player.getCurrentPosition());
                }
            }
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            com.google.android.exoplayer2.Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
            SdkUtils.log(getClass(), "onPlayWhenReadyChanged", new String[]{String.valueOf(playWhenReady), String.valueOf(reason)});
            if (playWhenReady) {
                // The position is cast to int milliseconds, which holds up to 2147483647 ms, about
                // 24.8 days. Id 1 is reported when there is no current video.
                updatePlaybackState(PlaybackStateCompat.STATE_PLAYING, (int) player.getCurrentPosition(), (getCurrentVideo() != null ? getCurrentVideo().getId() : 1));
            } else {
                updatePlaybackState(PlaybackStateCompat.STATE_PAUSED, (int) player.getCurrentPosition(), (getCurrentVideo() != null ? getCurrentVideo().getId() : 1));
            }
            if (btnPlayTV != null && DeviceUtil.isTvDevice(context)) {
                SdkUtils.setPlayPauseButtonIcon(playWhenReady, context, btnPlayTV);
            }
            // The screen is kept on only while playback is requested.
            playerView.setKeepScreenOn(playWhenReady);
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            SdkUtils.log(getClass(), "onPlaybackStateChanged", new String[]{String.valueOf(playbackState)});
            // The callback gives only the state, so playWhenReady is read from the player.
            playerStatusChanged(player.getPlayWhenReady(), playbackState);
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            SdkUtils.log(getClass(), "onPlayerError", new String[]{error.getMessage()});
            String msg = error.getMessage();
            // getMessage can be null. Then the toast is skipped, but the analytics event and
            // listener event are still sent.
            if (msg != null) {
                toast(msg, 2);
            }
            sendAnalytics(new AnalyticData("ve", null));
            if (!hasInternet) {
                showNetworkErrorView();
                ((StyledPlayerView) playerView).setUseController(false);
                if (mListener != null) mListener.onEvent("neterror", getPlayerReference());
            } else if (mListener != null) {
                // With a connection, HLS sources report "liveerror" and all others report "error".
                if (isHlsVideo()) mListener.onEvent("liveerror", getPlayerReference());
                else mListener.onEvent("error", getPlayerReference());
            }
        }
    }

    /**
     * Implementation of Media Session Compat.
     * The long values passed to updatePlaybackState are masks of the supported session actions.
     */
    private class MediaSessionCallback extends MediaSessionCompat.Callback {
        private BridStyledPlayerView styledView;

        public MediaSessionCallback(BridStyledPlayerView styledView) {
            this.styledView = styledView;
        }

        @Override
        public void onSeekTo(long pos) {
            super.onSeekTo(pos);
            seekToPosition(pos);
            // STATE_PLAYING with the 822L mask is reported after every seek, whatever the state
            // was before.
            updatePlaybackState(PlaybackStateCompat.STATE_PLAYING, 822L, (int) player.getCurrentPosition(), (getCurrentVideo() != null ? getCurrentVideo().getId() : 1));
        }

        @Override
        public void onFastForward() {
            super.onFastForward();
        }

        @Override
        public void onPlay() {
            super.onPlay();
            // Session play and pause are ignored while an ad plays.
            if (!isPlayingAd()) play();
        }

        @Override
        public void onPause() {
            super.onPause();
            if (!isPlayingAd()) pause();
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            // With the initial currentVideo of -1 this guard passes, so skipping forward works
            // before any video is selected. Ads block skipping.
            if (currentVideo < videoVOS.size() && !isPlayingAd()) {
                bridPlayerEngine.replay();
                // currentVideo is read after replay() returns. With 3 videos, index 1 reports the
                // 822L mask (1 + 1 < 3) and index 2 reports 790L.
                if (currentVideo + 1 < videoVOS.size()) {
                    updatePlaybackState(PlaybackStateCompat.STATE_PLAYING, 822L, (int) player.getCurrentPosition(), (getCurrentVideo() != null ? getCurrentVideo().getId() : 1));
                } else {
                    updatePlaybackState(PlaybackStateCompat.STATE_PLAYING, 790L, (int) player.getCurrentPosition(), (getCurrentVideo() != null ? getCurrentVideo().getId() : 1));
                }
            }
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            // Previous needs currentVideo of at least 1, so it does nothing at the initial -1 or
            // at the first video.
            if (currentVideo > 0 && !isPlayingAd()) {
                bridPlayerEngine.retry();
                // Index 2 or more reports the 822L mask. Index 1 reports 806L.
                if (currentVideo - 1 > 0) {
                    updatePlaybackState(PlaybackStateCompat.STATE_PLAYING, 822L, (int) player.getCurrentPosition(), (getCurrentVideo() != null ? getCurrentVideo().getId() : 1));
                } else {
                    updatePlaybackState(PlaybackStateCompat.STATE_PLAYING, 806L, (int) player.getCurrentPosition(), (getCurrentVideo() != null ? getCurrentVideo().getId() : 1));
                }
            }
        }
    }
}
