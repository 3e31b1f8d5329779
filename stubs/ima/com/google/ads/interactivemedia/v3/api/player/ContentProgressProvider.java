// Stand-in for the IMA SDK type ContentProgressProvider, written for this project's local runs.
package com.google.ads.interactivemedia.v3.api.player;

/** Reports the content's playback position to the ads request. */
public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
