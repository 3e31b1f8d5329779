/*
 * Restarts playback from the first playlist item once the playlist has ended, through the
 * PlayerControl given at construction.
 */
package playlist2;

import autoplay.PlayerControl;
import endaction.AfterPlaylistEndAction;

import tv.brid.domain.Player;
import tv.brid.sdk.SdkUtils;

/**
 * Listener for the playlist end
 */
public class PlaylistEndListener implements AfterPlaylistEndAction {

    private PlayerControl controller;
    private Player player;

    public PlaylistEndListener(PlayerControl controller, Player player) {
        this.controller = controller;
        this.player = player;
        SdkUtils.log(getClass(), "constructor");
    }

    /**
     * Autoplays playlist from first element
     */
    @Override
    public void onAfterPlaylistEnded() {
        // The continue-with-preview setting is only logged here; it doesn't change what follows.
        SdkUtils.log(getClass(), "onAfterPlaylistEnded " + player.getContinueWithPreview());

        // Always index 0, whichever item played last.
        this.controller.playVideoAt(0);
    }
}
