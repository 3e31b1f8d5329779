// Stand-in for the IMA SDK type VideoProgressUpdate, written for this project's local runs.
package com.google.ads.interactivemedia.v3.api.player;

/** A playback position and duration, given in milliseconds and read back in seconds. */
public class VideoProgressUpdate {
    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1L, -1L);

    private final long currentTimeMs;
    private final long durationMs;

    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
        this.currentTimeMs = currentTimeMs;
        this.durationMs = durationMs;
    }

    /**
     * Unlike the SDK, this stub has no millisecond getters.
     */
    public float getCurrentTime() {
        return currentTimeMs / 1000.0F;
    }

    public float getDuration() {
        return durationMs / 1000.0F;
    }
}
