/*
 * Plays IMA video ads in a dedicated ExoPlayer on the shared player view, then hands the view back
 * to the content player. The constructor builds the ad player, an IMA display container around a
 * custom VideoAdPlayer, and an AdsLoader. requestAds sends the tag, and AdsLoadedListenerImpl
 * takes the resulting AdsManager and turns its events into listener codes and analytics. IMA
 * drives the VideoAdPlayer (loadAd, playAd, pauseAd), which prepares the media, moves the view to
 * adPlayer and starts a 250 ms progress poll. The error, completion and resume paths all end in
 * releaseAdPlayer, which releases adPlayer, so a controller serves one ad session.
 */
package app.ads;

import android.content.Context;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.FriendlyObstructionPurpose;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;

import adplayer.AdPlayerController;

import ads.AdAnalyticData;
import ads.AdScheduler;

import autoplay.AnalyticData;
import autoplay.AnalyticsSender;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import lifecycle.Releasable;
import lifecycle.ReleasableListHolder;

import tv.brid.domain.Partner;
import tv.brid.domain.Player;
import tv.brid.sdk.R;
import tv.brid.sdk.SdkUtils;
import tv.brid.sdk.api.BridPlayer;
import tv.brid.sdk.api.BridPlayerImpl;
import tv.brid.sdk.player.BridStyledPlayerView;
import tv.brid.sdk.player.listeners.BridPlayerListener;

import viewability.VisibilityWatcher;

/**
 * Releasable lets ReleasableListHolder release this controller from outside, and the
 * player-control visibility callback turns the content controller back on.
 */
public class AdsPlayerController extends AdPlayerController implements Releasable, StyledPlayerControlView.VisibilityListener {
    /**
     * Forwarded to sendAutoplayEventIfAdExists when the ads manager reports LOADED.
     */
    private int adType;
    private AnalyticsSender analytics;
    private AdScheduler adEventCallback;
    /**
     * Set by the visibility watcher callback; while false, each PAUSED event restarts the watcher.
     */
    private boolean viewabilitySent;
    /**
     * Ad length in milliseconds, taken at STATE_READY and reported by getAdProgress; it stays 0
     * until the first ready state.
     */
    private int duration;
    Runnable progressRunnable;
    Handler progressHandler;
    /**
     * Millisecond position kept by pauseAd and restored at the next STATE_READY; it is reset to 0
     * when the ad ends.
     */
    private int savedPosition;
    private AdsLoader adsLoader;
    private AdsManager adsManager;
    private String adTagUrl;
    private Player domainPlayer;
    /**
     * The single IMA callback given through addCallback; reportProgress and onAdEnded call it
     * without a null check, so both need IMA to have registered it first.
     */
    private VideoAdPlayer.VideoAdPlayerCallback adCallback;
    private ImaSdkFactory imaFactory;
    private AdDisplayContainer adContainer;
    private VideoAdPlayer videoAdPlayer;
    private VisibilityWatcher visibilityWatcher;
    /**
     * Starts true; the IMA events, the release paths and isReady read and write it.
     */
    public boolean adActive;
    /**
     * When true, ALL_ADS_COMPLETED hands off to playVpaidAd instead of finishing the ad session.
     */
    private boolean vpaidActive;
    /**
     * Separate from contentPlayer, so the content keeps its own media item while the view shows
     * the ad.
     */
    private final ExoPlayer adPlayer;
    private ExoPlayer contentPlayer;
    private BridStyledPlayerView playerView;
    /**
     * Ad position at the last TAPPED event; hideOverlayIfIdle measures idle time from it.
     */
    private long lastTapPosition;
    private final long skipDelayMs;
    private ViewGroup adOverlay;
    MediaItem currentMediaItem;
    private AdMediaInfo currentMediaInfo;
    /**
     * Both fullscreen icon ids are replaced with the exo_ variants by the first fullscreen click.
     */
    private int openFullscreenIcon;
    private int closeFullscreenIcon;
    /**
     * The same object as bridPlayer, cast once more in the constructor; the fullscreen and
     * picture-in-picture checks use it.
     */
    private BridPlayerImpl fullscreenHost;
    @DrawableRes
    private int mutedIconRes;
    @DrawableRes
    private int playIconRes;
    @DrawableRes
    private int pauseIconRes;
    private BridPlayerImpl bridPlayer;
    private Context context;
    private boolean muted;
    private boolean paused;
    private AudioManager audioManager;
    @DrawableRes
    private int muteIconRes;
    private ImageView playButton;
    private ImageView fullscreenButton;
    private ImageView muteButton;
    /**
     * Null when ad controls are disabled; it is also registered as the transparent friendly
     * obstruction.
     */
    RelativeLayout controlsOverlay;
    private BridPlayerListener playerListener;
    private ProgressBar loadingBar;
    private ProgressBar adProgressBar;
    /**
     * Handle returned by ReleasableListHolder, kept so releaseImaPlayer can unregister this
     * controller.
     */
    private Releasable playerHandle;
    private AdAnalyticData adAnalyticData;
    private TextView titleView;

    /**
     * bridPlayer must be a BridPlayerImpl because of the casts, locale must be non-null because
     * equals is called on it, and playerView must contain the exo_title view, which is used
     * without a null check.
     */
    public AdsPlayerController(ExoPlayer contentPlayer, BridStyledPlayerView playerView, AdScheduler adEventCallback,
                               AnalyticsSender analytics, int adType, BridPlayer bridPlayer,
                               BridPlayerListener playerListener, Player player, String locale) {
        skipDelayMs = 2700;
        viewabilitySent = false;
        adActive = true;
        vpaidActive = false;
        paused = false;
        this.bridPlayer = (BridPlayerImpl) bridPlayer;
        this.playerListener = playerListener;
        this.adType = adType;
        this.analytics = analytics;
        titleView = playerView.findViewById(tv.brid.sdk.R.id.exo_title);
        titleView.setVisibility(View.INVISIBLE);
        this.adEventCallback = adEventCallback;
        this.contentPlayer = contentPlayer;
        this.context = playerView.getContext();
        this.playerView = playerView;
        this.domainPlayer = player;
        if (contentPlayer.getCurrentMediaItem() != null) {
            currentMediaItem = contentPlayer.getCurrentMediaItem();
        }
        adOverlay = playerView.findViewById(R.id.exo_ad_overlay);
        loadingBar = playerView.findViewById(R.id.exo_loading);
        // setupControls must run before registerFriendlyObstructions and the mute icon code below,
        // because both read the button fields it fills.
        if (bridPlayer.isAdControlsEnabled()) {
            setupControls();
        }
        // Decoder fallback lets ExoPlayer try another decoder when the preferred one fails to
        // initialise.
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(context);
        renderersFactory.setEnableDecoderFallback(true);
        imaFactory = ImaSdkFactory.getInstance();
        ImaSdkSettings imaSdkSettings = imaFactory.createImaSdkSettings();
        if (locale.equals("bs") || locale.equals("me")) {
            locale = "sr";
        }
        imaSdkSettings.setLanguage(locale);
        // adPlayer is final and created once per controller. After releaseAdPlayer it cannot be reused,
        // so a new ad session needs a new controller.
        this.adPlayer = new ExoPlayer.Builder(context).setRenderersFactory(renderersFactory).build();
        // The VideoAdPlayer is created before the container, which routes IMA playback through it.
        videoAdPlayer = createVideoAdPlayer();
        adContainer = ImaSdkFactory.createAdDisplayContainer(adOverlay, videoAdPlayer);
        // controlsOverlay fills the adOverlay parameter, so with ad controls disabled the
        // transparent overlay is not registered either.
        registerFriendlyObstructions(controlsOverlay, adProgressBar, playButton, adContainer,
                fullscreenButton, muteButton);
        // A playback failure of the ad media ends the session through handleAdError, which also
        // notifies the scheduler with onAdFinished.
        this.adPlayer.addListener(new com.google.android.exoplayer2.Player.Listener() {
            @Override
            public void onPlayerError(PlaybackException error) {
                com.google.android.exoplayer2.Player.Listener.super.onPlayerError(error);
                handleAdError();
            }
        });
        if (playerListener != null) {
            playerListener.onEvent("r", bridPlayer.getPlayerReference());
        }
        this.adPlayer.setAudioAttributes(AudioAttributes.DEFAULT, true);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The ad follows the content's mute state: content at volume 0 gives a muted ad, any other
        // volume starts the ad at 0.7.
        if (contentPlayer.getVolume() == 0.0F) {
            this.adPlayer.setVolume(0.0F);
            muted = true;
            if (bridPlayer.isAdControlsEnabled()) {
                muteButton.setImageDrawable(ContextCompat.getDrawable(context, mutedIconRes));
            }
        } else {
            this.adPlayer.setVolume(0.7F);
            if (bridPlayer.isAdControlsEnabled()) {
                muteButton.setImageDrawable(ContextCompat.getDrawable(context, muteIconRes));
            }
        }
        // The callback passed to the VisibilityWatcher sends a "vi" analytics event and sets
        // viewabilitySent. Once it is set, the PAUSED handler no longer restarts the watcher.
        visibilityWatcher = new VisibilityWatcher(playerView, new Function0<Unit>() {
            public Unit invoke() {
                analytics.sendAnalytics(new AnalyticData("vi", null));
                viewabilitySent = true;
                return null;
            }
        });
        // Registered so the holder can release this controller; releaseImaPlayer removes the
        // registration.
        this.playerHandle = ReleasableListHolder.getInstance().register(this);
        if (adsLoader != null) {
            adsLoader.release();
        }
        // The loader is bound to adContainer, so ads it loads render into adOverlay through
        // videoAdPlayer.
        adsLoader = imaFactory.createAdsLoader(context, imaSdkSettings, adContainer);
        adsLoader.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
            public void onAdError(AdErrorEvent adErrorEvent) {
                // Error 900 may come from a VPAID ad, which is then played separately
                // "ae" is sent before handleAdError, which may already start the next tag's ad.
                if (adErrorEvent.getError().getErrorCode().getErrorNumber() != 900) {
                    int errorNumber = adErrorEvent.getError().getErrorCode().getErrorNumber();
                    analytics.sendAnalytics(new AnalyticData("ae", errorNumber));
                    handleAdError();
                } else if (bridPlayer.isVpaidEnabled()) {
                    vpaidActive = true;
                    bridPlayer.playVpaidAd();
                } else {
                    int errorNumber = adErrorEvent.getError().getErrorCode().getErrorNumber();
                    analytics.sendAnalytics(new AnalyticData("ae", errorNumber));
                    handleAdError();
                }
            }
        });
        // Successful requests reach AdsLoadedListenerImpl, which stores the manager and wires its
        // events.
        adsLoader.addAdsLoadedListener(new AdsLoadedListenerImpl());
        this.fullscreenHost = (BridPlayerImpl) bridPlayer;
    }

    /**
     * Looks up the ad control views and picks the fullscreen icon from the current fullscreen
     * state; it runs only when isAdControlsEnabled is true, and the other methods that touch these
     * views depend on that.
     */
    private void setupControls() {
        playButton = playerView.findViewById(R.id.ad_play_button);
        muteButton = playerView.findViewById(R.id.ad_mute);
        fullscreenButton = playerView.findViewById(R.id.ad_fullscreen);
        muteIconRes = R.drawable.exo_controls_brid_mute;
        mutedIconRes = R.drawable.exo_controls_brid_muted;
        playIconRes = tv.brid.sdk.R.drawable.exo_icon_play;
        pauseIconRes = tv.brid.sdk.R.drawable.exo_icon_pause;
        openFullscreenIcon = R.drawable.ad_controls_brid_open_fullscreen;
        closeFullscreenIcon = R.drawable.ad_controls_brid_close_fullscreen;
        controlsOverlay = playerView.findViewById(R.id.overlay);
        adProgressBar = playerView.findViewById(R.id.ad_progress_bar);
        if (bridPlayer.isFullscreen()) {
            fullscreenButton.setImageDrawable(ContextCompat.getDrawable(context, closeFullscreenIcon));
            bridPlayer.setFullscreenIcon(closeFullscreenIcon);
        } else {
            fullscreenButton.setImageDrawable(ContextCompat.getDrawable(context, openFullscreenIcon));
            bridPlayer.setFullscreenIcon(openFullscreenIcon);
        }
        // The toggle reads adPlayer.isPlaying rather than the paused field, and the icon shows the
        // action the next click will take.
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (adPlayer.isPlaying()) {
                    playButton.setImageResource(playIconRes);
                    adPlayer.pause();
                    if (AdsPlayerController.this.playerListener != null) {
                        AdsPlayerController.this.playerListener.onEvent("p", AdsPlayerController.this.bridPlayer.
                                getPlayerReference());
                    }
                } else {
                    playButton.setImageResource(pauseIconRes);
                    adPlayer.play();
                    if (AdsPlayerController.this.playerListener != null) {
                        AdsPlayerController.this.playerListener.onEvent("res", AdsPlayerController.this.bridPlayer.
                                getPlayerReference());
                    }
                }
            }
        });
        // The muted flag is flipped first, so the branch and changeMuteButton get the state after
        // the click.
        muteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                muted = !muted;
                if (muted) {
                    adPlayer.setVolume(0.0F);
                    contentPlayer.setVolume(0.0F);
                    muteButton.setImageDrawable(ContextCompat.getDrawable(context, mutedIconRes));
                    bridPlayer.changeMuteButton(muted);
                } else {
                    // Unmuting sets both players to 0.7, the same level the constructor uses.
                    adPlayer.setVolume(0.7F);
                    contentPlayer.setVolume(0.7F);
                    muteButton.setImageDrawable(ContextCompat.getDrawable(context, muteIconRes));
                    bridPlayer.changeMuteButton(muted);
                }
            }
        });
        // Exiting goes through exitFullscreen, which dismisses the fullscreen dialog only while
        // adActive is true; entering asks bridPlayer for fullscreen directly.
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openFullscreenIcon = R.drawable.exo_controls_brid_open_fullscreen;
                closeFullscreenIcon = R.drawable.exo_controls_brid_close_fullscreen;
                if (bridPlayer.isFullscreen()) {
                    controlsOverlay.setVisibility(View.GONE);
                    exitFullscreen();
                    fullscreenButton.setImageDrawable(ContextCompat.getDrawable(context, openFullscreenIcon));
                    bridPlayer.setFullscreenIcon(openFullscreenIcon);
                } else {
                    bridPlayer.setFullScreen(true);
                    fullscreenButton.setImageDrawable(ContextCompat.getDrawable(context, closeFullscreenIcon));
                    bridPlayer.setFullscreenIcon(closeFullscreenIcon);
                }
            }
        });
    }

    /**
     * The manager is destroyed and nulled first, so releaseAdPlayer also releases the loader;
     * onAdFinished comes last, after the view is back on contentPlayer.
     */
    private void handleAdError() {
        SdkUtils.log(this.getClass(), "onAdErrorHappend");
        if (adsManager != null) {
            adsManager.destroy();
            adsManager = null;
        }
        this.releaseAdPlayer();
        bridPlayer.closeAdLoading();
        adEventCallback.onAdFinished();
    }

    /**
     * Reached from ALL_ADS_COMPLETED after adsManager is nulled, so the loader is released too;
     * resetAndPlay then hands control back to the scheduler.
     */
    private void handleAdCompleted() {
        SdkUtils.log(this.getClass(), "onAdCompleted");
        this.releaseAdPlayer();
        bridPlayer.closeAdLoading();
        adEventCallback.resetAndPlay();
    }

    /**
     * Stops playback and polling, removes the IMA obstructions and the holder registration, and
     * hides and resets every ad control; it clears adActive so isReady reports false.
     */
    private void releaseImaPlayer() {
        SdkUtils.log(this.getClass(), "releaseImaPlayer");
        adActive = false;
        adPlayer.release();
        stopProgressUpdates();
        if (adContainer != null) {
            adContainer.unregisterAllFriendlyObstructions();
        }
        if (playerHandle != null) {
            ReleasableListHolder.getInstance().unregister(playerHandle);
        }
        hideAllControls();
        if (adProgressBar != null) {
            adProgressBar.setProgress(0);
        }
    }

    /**
     * IMA calls these in order: loadAd prepares the media, playAd moves the view to adPlayer and
     * starts polling, pauseAd keeps the position, and stopAd ends the polling.
     */
    private VideoAdPlayer createVideoAdPlayer() {
        return new VideoAdPlayer() {
            public void loadAd(AdMediaInfo adMediaInfo, AdPodInfo podInfo) {
                currentMediaInfo = adMediaInfo;
                AdsPlayerController.this.loadMedia(adMediaInfo);
            }

            // The adMediaInfo argument is not read; the media prepared by the last loadAd is
            // played.
            public void playAd(AdMediaInfo adMediaInfo) {
                bridPlayer.closeAdLoading();
                bridPlayer.hideControls();
                playerView.hideController();
                AdsPlayerController.this.attachPlayerToView();
                AdsPlayerController.this.startAdTracking();
            }

            // The kept position is applied by the playback listener once the player is READY
            // again.
            public void pauseAd(AdMediaInfo adMediaInfo) {
                // The position is saved on every pauseAd call.
                savedPosition = (int) adPlayer.getCurrentPosition();
                adPlayer.pause();
            }

            public void stopAd(AdMediaInfo adMediaInfo) {
                stopProgressUpdates();
            }

            @Override
            public void release() {
                releaseAdPlayer();
            }

            @Override
            public VideoProgressUpdate getAdProgress() {
                long currentPosition = adPlayer.getCurrentPosition();
                if (bridPlayer.isAdControlsEnabled()) {
                    hideOverlayIfIdle(currentPosition);
                }
                return new VideoProgressUpdate(currentPosition, duration);
            }

            // Reports the device volume, not the value passed to adPlayer.setVolume.
            public int getVolume() {
                return adPlayer.getDeviceVolume();
            }

            public void addCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
                adCallback = videoAdPlayerCallback;
            }

            // Clears the callback whatever argument is passed, since only one is kept.
            public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback videoAdPlayerCallback) {
                adCallback = null;
            }
        };
    }

    // Hides the ad controls once more than 2.7 s of the ad have played since the last tap
    private void hideOverlayIfIdle(long currentPosition) {
        // Example: a tap at 1000 ms and a position of 3800 ms give 2800 > 2700, so the controls
        // hide. The visibility check stops polls that follow from hiding them again.
        if (currentPosition - lastTapPosition > 2700L && controlsOverlay.getVisibility() == View.VISIBLE) {
            controlsOverlay.setVisibility(View.INVISIBLE);
            hideControls();
        }
    }

    /**
     * Each call adds a fresh playback listener; the STATE_ENDED branch removes it again.
     */
    private void loadMedia(AdMediaInfo mediaInfo) {
        MediaItem mediaItem = (new MediaItem.Builder()).setUri(mediaInfo.getUrl()).build();
        adPlayer.setMediaItem(mediaItem);
        adPlayer.addListener(createPlaybackListener());
        // The ad is letterboxed rather than cropped.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        // Preparing is asynchronous; the duration and the resume seek are handled when the
        // listener sees STATE_READY.
        adPlayer.prepare();
    }

    /**
     * The ExoPlayer controller is switched off, so only the separate ad controls react while the
     * ad plays.
     */
    private void attachPlayerToView() {
        adPlayer.setPlayWhenReady(true);
        playerView.setPlayer(adPlayer);
        playerView.setUseController(false);
    }

    /**
     * Flips the overlay, then shows or hides the buttons to match, and sets the play icon from the
     * real playback state. It needs ad controls enabled and is called only from TAPPED when they
     * are.
     */
    private void toggleControls() {
        if (controlsOverlay.getVisibility() != View.VISIBLE) {
            controlsOverlay.setVisibility(View.VISIBLE);
        } else {
            controlsOverlay.setVisibility(View.INVISIBLE);
        }
        if (controlsOverlay.getVisibility() == View.VISIBLE) {
            bringControlsToFront();
        } else {
            hideControls();
        }
        if (adPlayer.isPlaying()) {
            playButton.setImageResource(pauseIconRes);
        } else {
            playButton.setImageResource(playIconRes);
        }
    }

    /**
     * Unlike handleAdError and handleAdCompleted, it does not notify adEventCallback.
     */
    private void resumeContent() {
        Log.i("NIO", "resumeContent");
        this.releaseAdPlayer();
        bridPlayer.closeAdLoading();
    }

    /**
     * Polls progress every 250 ms on the main looper. Each call first stops the loop of the call
     * before, so only one loop runs.
     */
    private void startAdTracking() {
        Log.i("NIO", "startAdTracking");
        stopProgressUpdates();
        progressHandler = new Handler(Looper.getMainLooper());
        // The runnable posts itself again before updateAdProgress, so the loop continues until
        // stopProgressUpdates removes it.
        progressRunnable = new Runnable() {
            public void run() {
                VideoProgressUpdate currentProgress = videoAdPlayer.getAdProgress();
                reportProgress(currentProgress);
                progressHandler.postDelayed(this, 250L);
                updateAdProgress();
            }
        };
        progressHandler.postDelayed(progressRunnable, 250L);
    }

    /**
     * Sends "pa" only when adAnalyticData holds ad type 1. adAnalyticData must already be set via
     * setAdAnalyticData when analytics is non-null.
     */
    private void onContentPaused() {
        adActive = true;
        if (analytics != null) {
            if (adAnalyticData.getAdType() == 1) {
                analytics.sendAnalytics(new AnalyticData("pa", null));
            }
        }
    }

    private com.google.android.exoplayer2.Player.Listener createPlaybackListener() {
        return new com.google.android.exoplayer2.Player.Listener() {
            public void onPlaybackStateChanged(int state) {
                com.google.android.exoplayer2.Player.Listener.super.onPlaybackStateChanged(state);
                switch (state) {
                    // Records the ad length and seeks back to a position saved by pauseAd, if any.
                    case ExoPlayer.STATE_READY:
                        // getDuration is in milliseconds and is narrowed to int for
                        // VideoProgressUpdate.
                        duration = (int) (adPlayer.getDuration());
                        if (savedPosition > 0) {
                            adPlayer.seekTo(savedPosition);
                        }
                        adPlayer.setPlayWhenReady(true);
                        break;
                    // The listener removes itself so the one added by the next loadMedia is the
                    // only one reacting.
                    case ExoPlayer.STATE_ENDED:
                        savedPosition = 0;
                        AdsPlayerController.this.onAdEnded();
                        // Removing the listener here keeps STATE_ENDED from reaching onAdEnded
                        // twice for the same media.
                        adPlayer.removeListener(this);
                }

            }
        };
    }

    /**
     * Tells IMA the current media finished; IMA then moves on to the next ad or fires
     * ALL_ADS_COMPLETED.
     */
    private void onAdEnded() {
        savedPosition = 0;
        adCallback.onEnded(currentMediaInfo);
    }

    /**
     * Passes the polled position to IMA for the media IMA last loaded.
     */
    private void reportProgress(VideoProgressUpdate currentProgress) {
        adCallback.onAdProgress(currentMediaInfo, currentProgress);
    }

    /**
     * No-op before the first startAdTracking, since the handler is still null.
     */
    private void stopProgressUpdates() {
        if (progressHandler != null) {
            progressHandler.removeCallbacks(progressRunnable);
        }
    }

    /**
     * Needs adsManager to be non-null. Example: currentTime 7.5 s and duration 30 s give 7.5 / 30
     * * 100 = 25, so the bar shows 25 %. The bar is hidden when no ad is current.
     */
    private void updateAdProgress() {
        if (adsManager.getCurrentAd() != null && bridPlayer.isAdControlsEnabled()) {
            VideoProgressUpdate progress = adsManager.getAdProgress();
            if (adProgressBar != null) {
                adProgressBar.setVisibility(View.VISIBLE);
            }
            float progressPercent = progress.getCurrentTime() / progress.getDuration() * 100.0F;
            setProgressPercent((int) progressPercent);
        } else {
            if (adProgressBar != null) {
                adProgressBar.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * Unmuting sets the ad to 1.0, and contentPlayer's volume is left as it is. A missing drawable
     * only leaves the icon unchanged because NotFoundException is swallowed.
     */
    private void muteAd(boolean muted) {
        SdkUtils.log(this.getClass(), "muteAd");
        if (adPlayer == null) {
            return;
        }
        this.muted = muted;
        adPlayer.setVolume(muted ? 0.0F : 1.0F);
        try {
            if (this.muted) {
                if (bridPlayer.isAdControlsEnabled()) {
                    muteButton.setImageDrawable(ContextCompat.getDrawable(context, mutedIconRes));
                }
            } else if (bridPlayer.isAdControlsEnabled()) {
                muteButton.setImageDrawable(ContextCompat.getDrawable(context, muteIconRes));
            }
        } catch (Resources.NotFoundException ignored) {
        }

    }


    /**
     * Acts only while adActive is true. Setting SYSTEM_UI_FLAG_VISIBLE restores the normal
     * status and navigation bars.
     */
    private void exitFullscreen() {
        if (adActive) {
            fullscreenHost.dismissFullscreenDialog();
            if (fullscreenHost.isAdControlsEnabled()) {
                hideControls();
                controlsOverlay.setVisibility(View.GONE);
            }
            playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * bringToFront lifts each button above the ad surface inside its parent, so taps reach the
     * buttons.
     */
    private void bringControlsToFront() {
        playButton.setVisibility(View.VISIBLE);
        playButton.bringToFront();
        fullscreenButton.setVisibility(View.VISIBLE);
        fullscreenButton.bringToFront();
        muteButton.setVisibility(View.VISIBLE);
        muteButton.bringToFront();
    }

    /**
     * INVISIBLE keeps the buttons' layout space so toggling does not shift the overlay;
     * hideAllControls uses GONE at teardown.
     */
    private void hideControls() {
        muteButton.setVisibility(View.INVISIBLE);
        fullscreenButton.setVisibility(View.INVISIBLE);
        playButton.setVisibility(View.INVISIBLE);
    }

    private void setProgressPercent(int percent) {
        if (adProgressBar != null) {
            adProgressBar.setProgress(percent);
        }
    }

    /**
     * Each view is null-checked because this runs at release even when ad controls were never set
     * up.
     */
    private void hideAllControls() {
        if (adProgressBar != null) {
            adProgressBar.setVisibility(View.GONE);
        }
        if (playButton != null) {
            playButton.setVisibility(View.GONE);
        }
        if (fullscreenButton != null) {
            fullscreenButton.setVisibility(View.GONE);
        }
        if (muteButton != null) {
            muteButton.setVisibility(View.GONE);
        }
        if (controlsOverlay != null) {
            controlsOverlay.setVisibility(View.GONE);
        }
        if (adOverlay != null && controlsOverlay != null) {
            controlsOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * adActive is cleared first, so isReady reports false during teardown. The view is
     * reverted to contentPlayer last.
     */
    @Override
    public void releaseAdPlayer() {
        adActive = false;
        // The loader waits while an ads manager still owes the session's last events.
        if (adsManager == null) {
            adsLoader.release();
        }
        releaseImaPlayer();
        revertPlayer();
        SdkUtils.log(this.getClass(), "releaseAdPlayer");
    }

    /**
     * Points the view back at contentPlayer after releasing adPlayer.
     */
    public void revertPlayer() {
        SdkUtils.log(this.getClass(), "revertPlayer");
        adPlayer.release();
        this.playerView.setPlayer(contentPlayer);
    }

    /**
     * A null or empty tag skips the request and goes straight to resumeContent, which releases the
     * ad player.
     */
    public void requestAds(String adTagUrl) {
        if (adTagUrl != null && !adTagUrl.isEmpty()) {
            this.adTagUrl = adTagUrl;
            if (adsManager != null) {
                adsManager.destroy();
            }
            // The main player's control layout is hidden while the request is pending.
            bridPlayer.setVisibilityToPlayerControlsLayout(false);
            AdsRequest request = imaFactory.createAdsRequest();
            request.setAdTagUrl(adTagUrl);
            // While the content's duration is unknown or non-positive, IMA gets VIDEO_TIME_NOT_READY
            // instead of a bogus 0/0 position.
            request.setContentProgressProvider(() -> {
                if (contentPlayer.getDuration() <= 0L) {
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                } else {
                    return new VideoProgressUpdate(contentPlayer.getCurrentPosition(), contentPlayer.getDuration());
                }
            });
            // The request is asynchronous; the result reaches AdsLoadedListenerImpl or the
            // loader's error listener.
            adsLoader.requestAds(request);
            if (analytics != null) {
                // The "r" analytics event is sent when a request goes out, not when ads arrive.
                analytics.sendAnalytics(new AnalyticData("r", null));
            }
        } else {
            resumeContent();
        }
    }

    @Override
    public void start() {
        SdkUtils.log(this.getClass(), "pause");
        this.paused = true;
        this.adPlayer.setPlayWhenReady(false);
    }

    @Override
    public int defineType() {
        // A fixed type value of 2 for this controller.
        return 2;
    }

    /**
     * Receives the AdsManager for a request and connects its errors and events to the player, the
     * listener and analytics.
     */
    private class AdsLoadedListenerImpl implements AdsLoader.AdsLoadedListener {
        private AdsLoadedListenerImpl() {
        }

        public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
            // Stored for updateAdProgress, the pause and resume handling and the release paths.
            adsManager = adsManagerLoadedEvent.getAdsManager();
            adsManager.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
                public void onAdError(AdErrorEvent adErrorEvent) {
                    // Any error code except 403 stops viewability measurement and returns to
                    // content; a 403 with VPAID enabled only marks vpaidActive, so
                    // ALL_ADS_COMPLETED later starts the VPAID ad.
                    if (adErrorEvent.getError().getErrorCode().getErrorNumber() != 403) {
                        if (visibilityWatcher != null) {
                            visibilityWatcher.stop();
                        }
                        resumeContent();
                    } else if (bridPlayer.isVpaidEnabled()) {
                        vpaidActive = true;
                    }
                }
            });
            adsManager.addAdEventListener(new AdEvent.AdEventListener() {
                public void onAdEvent(AdEvent adEvent) {
                    if (adEvent.getType() != AdEvent.AdEventType.AD_PROGRESS) {
                        SdkUtils.log(getClass(), "adEvent = " + adEvent.getType());
                    }
                    // Most cases just forward a short event code to playerListener; the cases
                    // below that also change state are the ones to keep in step with the release
                    // paths.
                    switch (adEvent.getType()) {
                        // LOADED follows adsManager.init below; start begins playback, which in
                        // turn reaches the VideoAdPlayer loadAd and playAd calls.
                        case LOADED:
                            adsManager.start();
                            bridPlayer.sendAutoplayEventIfAdExists(adType);
                            playerView.setUseController(false);
                            if (playerListener != null) {
                                playerListener.onEvent("r", bridPlayer.getPlayerReference());
                            }
                            break;
                        // Viewability measurement starts when IMA takes the player from the
                        // content.
                        case CONTENT_PAUSE_REQUESTED:
                            adActive = true;
                            onContentPaused();
                            if (visibilityWatcher != null) {
                                visibilityWatcher.start();
                            }
                            if (playerListener != null) {
                                playerListener.onEvent("adstart", bridPlayer.getPlayerReference());
                            }
                            break;
                        // resumeContent releases the ad player, so this controller cannot play a
                        // later break.
                        case CONTENT_RESUME_REQUESTED:
                            adActive = false;
                            resumeContent();
                            if (playerListener != null) {
                                playerListener.onEvent("ares", bridPlayer.getPlayerReference());
                            }
                            break;
                        // adActive goes false while the ad is paused, so isReady reports false
                        // until RESUMED.
                        case PAUSED:
                            adActive = false;
                            adsManager.pause();
                            if (bridPlayer.isAdControlsEnabled()) {
                                controlsOverlay.setVisibility(View.VISIBLE);
                                bringControlsToFront();
                            }
                            // While no "vi" has been sent, the visibility watcher is
                            // restarted on every pause, so its measurement starts over.
                            if (viewabilitySent == false && visibilityWatcher != null) {
                                visibilityWatcher.stop();
                                visibilityWatcher.start();
                            }
                            if (playerListener != null) {
                                playerListener.onEvent("p", bridPlayer.getPlayerReference());
                            }
                            break;
                        case RESUMED:
                            adActive = true;
                            adsManager.resume();
                            if (bridPlayer.isAdControlsEnabled()) {
                                controlsOverlay.setVisibility(View.INVISIBLE);
                                hideControls();
                            }
                            if (playerListener != null) {
                                playerListener.onEvent("res", bridPlayer.getPlayerReference());
                            }
                            break;
                        // The manager is destroyed and nulled before handleAdCompleted, so
                        // releaseAdPlayer also releases the loader.
                        case ALL_ADS_COMPLETED:
                            if (adsManager != null) {
                                adsManager.destroy();
                                adsManager = null;
                            }
                            if (!vpaidActive) {
                                handleAdCompleted();
                                if (playerListener != null) {
                                    playerListener.onEvent("v", bridPlayer.getPlayerReference());
                                }

                            } else {
                                bridPlayer.playVpaidAd();
                            }
                            if (bridPlayer.isAdControlsEnabled()) {
                                controlsOverlay.setVisibility(View.INVISIBLE);
                                hideControls();
                            }
                            break;
                        // Content resumes as on a resume request, and the watcher is started as
                        // well.
                        case AD_BREAK_FETCH_ERROR:
                            adActive = false;
                            resumeContent();
                            if (visibilityWatcher != null) {
                                visibilityWatcher.start();
                            }
                            if (playerListener != null) {
                                playerListener.onEvent("adbferror", bridPlayer.getPlayerReference());
                            }
                            break;
                        // The tap position starts the idle timer in hideOverlayIfIdle; without ad
                        // controls a tap toggles playback instead.
                        case TAPPED:
                            lastTapPosition = adPlayer.getCurrentPosition();
                            if (playerListener != null) {
                                playerListener.onEvent("adtap", bridPlayer.getPlayerReference());
                            }
                            if (bridPlayer.isAdControlsEnabled()) {
                                toggleControls();
                            } else {
                                if (adPlayer.isPlaying()) {
                                    if (playerListener != null) {
                                        playerListener.onEvent("p", bridPlayer.getPlayerReference());
                                    }
                                    adPlayer.pause();
                                } else {
                                    if (playerListener != null) {
                                        playerListener.onEvent("res", bridPlayer.getPlayerReference());
                                    }
                                    adPlayer.play();
                                }
                            }
                            break;
                        case CLICKED:
                            if (playerListener != null) {
                                playerListener.onEvent("adc", bridPlayer.getPlayerReference());
                            }
                            break;
                        case SKIPPED:
                            if (playerListener != null) {
                                playerListener.onEvent("s", bridPlayer.getPlayerReference());
                            }
                            break;
                        // The "i" analytics event is sent once for each ad that starts.
                        case STARTED:
                            playerView.setUseController(false);
                            if (playerListener != null) {
                                playerListener.onEvent("adstart", bridPlayer.getPlayerReference());
                            }
                            if (analytics != null) {
                                analytics.sendAnalytics(new AnalyticData("i", null));
                            }
                            break;
                        case MIDPOINT:
                            if (playerListener != null) {
                                playerListener.onEvent("admid", bridPlayer.getPlayerReference());
                            }
                            break;
                        // COMPLETED fires for each ad, and ALL_ADS_COMPLETED sends another "v"
                        // listener event when the whole session ends.
                        case COMPLETED:
                            if (playerListener != null) {
                                playerListener.onEvent("v", bridPlayer.getPlayerReference());
                            }
                            if (analytics != null) {
                                analytics.sendAnalytics(new AnalyticData("v", null));
                            }
                            break;
                        // The progress event is forwarded only while adPlayer is actually playing.
                        case AD_PROGRESS:
                            if (playerListener != null && adPlayer.isPlaying()) {
                                playerListener.onEvent("adprogres", bridPlayer.getPlayerReference());
                            }
                            break;
                        case AD_BUFFERING:
                            if (playerListener != null) {
                                playerListener.onEvent("adbuff", bridPlayer.getPlayerReference());
                            }
                            break;
                        case AD_BREAK_ENDED:
                            if (playerListener != null) {
                                playerListener.onEvent("adbend", bridPlayer.getPlayerReference());
                            }
                            break;
                        case AD_BREAK_READY:
                            if (playerListener != null) {
                                playerListener.onEvent("adbread", bridPlayer.getPlayerReference());
                            }
                            break;
                        case FIRST_QUARTILE:
                            if (playerListener != null) {
                                playerListener.onEvent("adfirstq", bridPlayer.getPlayerReference());
                            }
                            break;
                        case THIRD_QUARTILE:
                            if (playerListener != null) {
                                playerListener.onEvent("adthirdq", bridPlayer.getPlayerReference());
                            }
                            break;
                        case AD_PERIOD_ENDED:
                            if (playerListener != null) {
                                playerListener.onEvent("adperend", bridPlayer.getPlayerReference());
                            }
                            break;
                        case AD_BREAK_STARTED:
                            if (playerListener != null) {
                                playerListener.onEvent("adbstart", bridPlayer.getPlayerReference());
                            }
                            break;
                        case AD_PERIOD_STARTED:
                            if (playerListener != null) {
                                playerListener.onEvent("adperstart", bridPlayer.getPlayerReference());
                            }
                            break;
                    }
                }
            });
            AdsRenderingSettings settings = ImaSdkFactory.getInstance().createAdsRenderingSettings();
            // With preloading on, IMA may call loadAd for a later ad before playAd.
            settings.setPlayAdsAfterTime(5000.0);
            settings.setEnablePreloading(true);
            // init must come after both listeners are added, since it leads to the LOADED event
            // handled above.
            adsManager.init(settings);
        }
    }

    @Override
    public void onResumeEvent(int adState) {
        SdkUtils.log(this.getClass(), "onResumeEvent");
        if (fullscreenHost.isPipEnabled()) {
            this.playerView.setUseController(false);
            this.playerView.hideController();
        } else {
            switch (adState) {
                case 1:
                    if (adPlayer == null) {
                        return;
                    }
                    adPlayer.setPlayWhenReady(true);
                    if (playButton != null) {
                        playButton.setImageResource(pauseIconRes);
                    }

                    if (playerListener != null) {
                        playerListener.onEvent("ares", bridPlayer.getPlayerReference());
                    }
                    break;
                case 2:
                    break;
                default:
                    adPlayer.pause();
                    if (playButton != null) {
                        playButton.setImageResource(playIconRes);
                    }
                    if (playerListener != null) {
                        playerListener.onEvent("adcpreq", bridPlayer.getPlayerReference());
                    }
            }

        }
    }

    @Override
    public void onPauseEvent() {
        SdkUtils.log(this.getClass(), "onPauseEvent");
        if (fullscreenHost.isInPipMode()) {
            return;
        }

        if (adPlayer == null) {
            return;
        }
        adPlayer.pause();

        if (playerListener != null) {
            playerListener.onEvent("adcpreq", bridPlayer.getPlayerReference());
        }
    }

    @Override
    public void release() {
        this.releaseAdPlayer();

    }

    /**
     * Ready means an ad break currently holds the player, as tracked by adActive.
     */
    @Override
    public boolean isReady() {
        return this.adActive;
    }

    @Override
    public void setAdAnalyticData(@NonNull AdAnalyticData adAnalyticData) {
        this.adAnalyticData = adAnalyticData;
    }

    @Override
    public void loadAd(@NonNull String adTagUrl) {
        this.requestAds(adTagUrl);
    }

    @Override
    public void onVisibilityChange(int visibility) {
        playerView.setUseController(true);
    }


    @Override
    public void setMuted(Boolean muted) {
        muteAd(muted);
    }

    @Override
    public void init(@NonNull Player player, @NonNull Partner partner) {

    }

    @Override
    public void destroy() {

    }

    public void setVpaidActive(boolean vpaidActive) {
        // When set, ALL_ADS_COMPLETED starts the VPAID ad instead of completing the session.
        this.vpaidActive = vpaidActive;
    }


    /**
     * Registers the overlay as transparent and the ad controls as video controls, so IMA
     * viewability measurement does not count them as blocking the ad; each view is skipped when it
     * is null.
     */
    public void registerFriendlyObstructions(ViewGroup adOverlay, ProgressBar adProgressBarView, ImageView playIcon, AdDisplayContainer adContainer,
                                             ImageView fullscreenButton, ImageView muteButton) {
        if (adContainer != null && adOverlay != null) {
            adContainer.registerFriendlyObstruction(imaFactory.createFriendlyObstruction(adOverlay,
                    FriendlyObstructionPurpose.NOT_VISIBLE, "This overlay is transparent"));
        }
        // The control views are registered only when ad controls are enabled, since setupControls
        // fills them only then.
        if (bridPlayer.isAdControlsEnabled()) {
            if (adContainer != null && adProgressBarView != null) {
                adContainer.registerFriendlyObstruction(imaFactory.createFriendlyObstruction(adProgressBarView,
                        FriendlyObstructionPurpose.VIDEO_CONTROLS, "This is the video player progress bar"));
            }
            if (adContainer != null && playIcon != null) {
                adContainer.registerFriendlyObstruction(imaFactory.createFriendlyObstruction(playIcon,
                        FriendlyObstructionPurpose.VIDEO_CONTROLS, "This is the custom layout for skip ad"));
            }
            if (adContainer != null && fullscreenButton != null) {
                adContainer.registerFriendlyObstruction(imaFactory.createFriendlyObstruction(fullscreenButton,
                        FriendlyObstructionPurpose.VIDEO_CONTROLS, "This is the fullscreen button"));
            }

            if (adContainer != null && muteButton != null) {
                adContainer.registerFriendlyObstruction(imaFactory.createFriendlyObstruction(muteButton,
                        FriendlyObstructionPurpose.VIDEO_CONTROLS, "This is the mute button"));
            }

        }

    }
}
