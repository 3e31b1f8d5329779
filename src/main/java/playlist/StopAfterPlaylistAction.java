/*
 * Handles the "stop" end-of-playlist setting by handing off to a new PlaylistEndScreenRouter built
 * from the same container, video, player settings, BridPlayer and navigator. That router then
 * picks and shows the end screen.
 */
package playlist;

import autoplay.PlayerControl;

import endaction.AfterPlaylistEndAction;

import tv.brid.domain.Player;
import tv.brid.domain.Video;
import tv.brid.sdk.SdkUtils;
import tv.brid.sdk.api.BridPlayer;
import tv.brid.sdk.api.SdkContainer;

public class StopAfterPlaylistAction implements AfterPlaylistEndAction {

    private SdkContainer container;
    private Video video;
    private Player player;
    private BridPlayer bridPlayer;
    private PlayerControl navigator;


    public StopAfterPlaylistAction(SdkContainer container, Video video, Player player, BridPlayer bridPlayer, PlayerControl navigator) {
        this.container = container;
        this.bridPlayer = bridPlayer;
        this.player = player;
        this.video = video;
        this.navigator = navigator;
        SdkUtils.log(getClass(), "constructor");
    }

    @Override
    public void onAfterPlaylistEnded() {

        SdkUtils.log(getClass(), "onAfterPlaylistEnded");

        // A fresh router is built on each call, so no screen choice carries over between playlist
        // ends.
        new PlaylistEndScreenRouter(container, video, player, bridPlayer, navigator)
                .onPlaylistEnded();
    }
}
