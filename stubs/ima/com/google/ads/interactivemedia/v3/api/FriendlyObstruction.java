// Stand-in for the IMA SDK type FriendlyObstruction, written for this project's local runs.
package com.google.ads.interactivemedia.v3.api;

/** A view over the ad that viewability measurement should ignore. */
public interface FriendlyObstruction {
}
