/*
 * Presents the playlist on the player given to of(), which builds a new instance per call and
 * keeps the latest in a static field.
 */
package listeners;

import endaction.ScreenPresenter;

import tv.brid.sdk.api.BridPlayer;
import tv.brid.sdk.api.BridPlayerImpl;

public class ShowPlaylistListener implements ScreenPresenter {

    private static ShowPlaylistListener instance;
    private BridPlayer player;
    private BridPlayerImpl playerImpl;

    private ShowPlaylistListener(BridPlayer player) {

        this.player = player;
        this.playerImpl = (BridPlayerImpl) player;
    }

    public static ShowPlaylistListener of(BridPlayer player) {

        instance = new ShowPlaylistListener(player);
        return instance;

    }

    @Override
    public void showScreen(BridPlayer player) {
        // Acts on the stored player; the argument is ignored.
        this.player.showPlaylist(true);
    }
}
