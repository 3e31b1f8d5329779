package endaction;

import tv.brid.sdk.api.BridPlayer;

/**
 * Shows an end-of-playlist screen on the given player; PlaylistEndScreenRouter picks which one.
 */
public interface ScreenPresenter {

    void showScreen(BridPlayer bridPlayer);
}
