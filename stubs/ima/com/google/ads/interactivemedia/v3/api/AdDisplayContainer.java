// Stand-in for the IMA SDK type AdDisplayContainer, written for this project's local runs.
package com.google.ads.interactivemedia.v3.api;

public interface AdDisplayContainer {
    void registerFriendlyObstruction(FriendlyObstruction obstruction);

    void unregisterAllFriendlyObstructions();
}
