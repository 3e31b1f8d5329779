/*
 * Decides what happens when a playlist ends. Without auto-advance it either plays the next video
 * at once or shows the progress countdown, based on the player's continue-with-preview setting.
 * With auto-advance it maps the after-playlist-end setting to an action, "stop" to
 * StopAfterPlaylistAction and "loop" to playlist2.PlaylistEndListener, and runs it.
 */
package playlist;

import autoplay.PlayerControl;

import endaction.AfterPlaylistEndAction;
import endaction.PlaylistEndListener;

import tv.brid.domain.Player;
import tv.brid.domain.Video;
import tv.brid.sdk.SdkUtils;
import tv.brid.sdk.api.BridPlayer;
import tv.brid.sdk.api.SdkContainer;

public class PlaylistEndHandler implements PlaylistEndListener {

    private final boolean autoAdvance;
    private final Player player;
    private final PlayerControl navigator;
    private final SdkContainer container;
    private final Video video;
    private final BridPlayer bridPlayer;

    public PlaylistEndHandler(SdkContainer container, Video video, Player player, BridPlayer bridPlayer, PlayerControl navigator, boolean autoAdvance) {
        this.navigator = navigator;
        this.player = player;
        this.autoAdvance = autoAdvance;
        this.container = container;
        this.video = video;
        this.bridPlayer = bridPlayer;
    }

    @Override
    public void onPlaylistEnded() {
        SdkUtils.log(getClass(), "onPlaylistEnded", String.valueOf(player.getContinueWithPreview()));
        if (!autoAdvance) {
            // Only an explicit false plays the next video directly; true and null both show the
            // countdown.
            if (Boolean.FALSE.equals(player.getContinueWithPreview())) {
                navigator.playNextVideo();
            } else {
                bridPlayer.showProgressCountdownVideo();
            }
        } else {

            AfterPlaylistEndAction action = null;

            // A null setting throws NullPointerException here; values other than "stop" and "loop"
            // leave action null, so nothing runs.
            if (player.getAfterPlaylistEnd().equals("stop")) {
                action = new StopAfterPlaylistAction(container, video, player, bridPlayer, navigator);
            } else if (player.getAfterPlaylistEnd().equals("loop")) {
                action = new playlist2.PlaylistEndListener(navigator, player);
            }
            if (action != null) {
                action.onAfterPlaylistEnded();
            }
        }
    }
}
