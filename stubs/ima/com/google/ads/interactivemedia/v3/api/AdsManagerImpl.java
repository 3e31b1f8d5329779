// Stand-in for the IMA SDK's AdsManager implementation, written for this project's local runs.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.AdMediaInfo;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays one linear ad through the app's VideoAdPlayer: init reports LOADED; start reports
 * CONTENT_PAUSE_REQUESTED and has the player load and play the media; the player's progress
 * reports give STARTED, the quartiles and AD_PROGRESS; its end gives whichever of STARTED and the
 * quartiles no report gave yet (the ad has passed them all), then COMPLETED,
 * CONTENT_RESUME_REQUESTED and ALL_ADS_COMPLETED. While the ad plays, a tap on the ad display
 * container's view gives TAPPED. Events are not sent once destroy was called.
 * A single ad has no schedule, so the rendering settings have nothing to act on.
 */
final class AdsManagerImpl implements AdsManager, VideoAdPlayer.VideoAdPlayerCallback {
    private static final AdEvent.AdEventType[] QUARTILES = {
            AdEvent.AdEventType.FIRST_QUARTILE, AdEvent.AdEventType.MIDPOINT, AdEvent.AdEventType.THIRD_QUARTILE};

    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Error listeners are kept but never called here, whereas IMA sends ad playback failures to
     * them.
     */
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<>();
    private final VideoAdPlayer player;
    private final ViewGroup container;
    private final AdMediaInfo media;
    private final AdPodInfo podInfo = new AdPodInfo() {
    };
    private VideoProgressUpdate progress = VideoProgressUpdate.VIDEO_TIME_NOT_READY;
    private Ad currentAd;
    private boolean started;
    private int quartilesReached;
    private boolean destroyed;

    AdsManagerImpl(VideoAdPlayer player, ViewGroup container, String mediaUrl) {
        this.player = player;
        this.container = container;
        this.media = () -> mediaUrl;
    }

    @Override
    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    @Override
    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    @Override
    public void init(AdsRenderingSettings settings) {
        post(AdEvent.AdEventType.LOADED);
    }

    @Override
    public void start() {
        if (destroyed || currentAd != null) {
            return;
        }
        currentAd = new Ad() {
        };
        player.addCallback(this);
        container.setOnClickListener(view -> {
            if (currentAd != null) {
                dispatch(AdEvent.AdEventType.TAPPED);
            }
        });
        post(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
        main.post(() -> {
            if (!destroyed) {
                player.loadAd(media, podInfo);
                player.playAd(media);
            }
        });
    }

    /**
     * IMA reports PAUSED and RESUMED for pause and resume; this stub sends neither.
     */
    @Override
    public void pause() {
        if (currentAd != null) {
            player.pauseAd(media);
        }
    }

    @Override
    public void resume() {
        if (currentAd != null) {
            player.playAd(media);
        }
    }

    @Override
    public void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        if (currentAd != null) {
            currentAd = null;
            container.setClickable(false);
            player.stopAd(media);
        }
        player.removeCallback(this);
    }

    @Override
    public Ad getCurrentAd() {
        return currentAd;
    }

    @Override
    public VideoProgressUpdate getAdProgress() {
        return progress;
    }

    @Override
    public void onAdProgress(AdMediaInfo adMediaInfo, VideoProgressUpdate update) {
        if (destroyed || currentAd == null || adMediaInfo != media) {
            return;
        }
        progress = update;
        if (update.getDuration() <= 0) {
            return;
        }
        passQuartiles(Math.min(QUARTILES.length, (int) (4 * update.getCurrentTime() / update.getDuration())));
        dispatch(AdEvent.AdEventType.AD_PROGRESS);
    }

    @Override
    public void onEnded(AdMediaInfo adMediaInfo) {
        if (destroyed || currentAd == null || adMediaInfo != media) {
            return;
        }
        passQuartiles(QUARTILES.length);
        currentAd = null;
        container.setClickable(false);
        player.stopAd(media);
        post(AdEvent.AdEventType.COMPLETED, AdEvent.AdEventType.CONTENT_RESUME_REQUESTED,
                AdEvent.AdEventType.ALL_ADS_COMPLETED);
    }

    /** Reports the start, then each quartile up to the reached count that was not reported yet. */
    private void passQuartiles(int reached) {
        if (!started) {
            started = true;
            dispatch(AdEvent.AdEventType.STARTED);
        }
        while (quartilesReached < reached) {
            dispatch(QUARTILES[quartilesReached++]);
        }
    }

    private void post(AdEvent.AdEventType... types) {
        main.post(() -> {
            for (AdEvent.AdEventType type : types) {
                dispatch(type);
            }
        });
    }

    private void dispatch(AdEvent.AdEventType type) {
        if (destroyed) {
            return;
        }
        AdEvent event = () -> type;
        for (AdEvent.AdEventListener listener : new ArrayList<>(eventListeners)) {
            listener.onAdEvent(event);
        }
    }
}
