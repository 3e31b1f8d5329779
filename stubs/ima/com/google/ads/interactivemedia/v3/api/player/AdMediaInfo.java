// Stand-in for the IMA SDK type AdMediaInfo, written for this project's local runs.
package com.google.ads.interactivemedia.v3.api.player;

/** The media of one ad, as taken from its VAST MediaFile. */
public interface AdMediaInfo {
    String getUrl();
}
