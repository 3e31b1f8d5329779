// Stand-in for the IMA SDK type FriendlyObstructionPurpose, written for this project's local runs.
package com.google.ads.interactivemedia.v3.api;

/**
 * Unlike the SDK, this stub lacks the CLOSE_AD and OTHER purposes.
 */
public enum FriendlyObstructionPurpose {
    VIDEO_CONTROLS,
    NOT_VISIBLE
}
