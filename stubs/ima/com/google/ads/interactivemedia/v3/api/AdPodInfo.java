// Stand-in for the IMA SDK type AdPodInfo, written for this project's local runs.
package com.google.ads.interactivemedia.v3.api;

/** Where an ad sits in its pod; handed to VideoAdPlayer.loadAd, not read by the project. */
public interface AdPodInfo {
}
