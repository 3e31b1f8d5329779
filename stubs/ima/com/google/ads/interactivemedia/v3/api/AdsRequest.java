// Stand-in for the IMA SDK type AdsRequest, written for this project's local runs.
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

public interface AdsRequest {
    void setAdTagUrl(String adTagUrl);

    void setContentProgressProvider(ContentProgressProvider provider);
}
