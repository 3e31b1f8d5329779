/*
 * Chooses and shows an end screen when a playlist ends. On non-tablets the player's videoPlayback
 * setting picks the presenter from PlaybackStartListener, ShowPlaylistListener or
 * VideoEndedListener, while tablets always get the VideoEndedListener one built from the
 * navigator. The chosen ScreenPresenter is stored in the screen field and shown immediately
 * afterwards.
 */
package playlist;

import autoplay.PlayerControl;

import endaction.PlaylistEndListener;
import endaction.ScreenPresenter;

import app.player.ui.DeviceUtil;
import listeners.PlaybackStartListener;
import listeners.ShowPlaylistListener;
import listeners.VideoEndedListener;

import tv.brid.domain.Player;
import tv.brid.domain.Video;
import tv.brid.sdk.SdkUtils;
import tv.brid.sdk.api.BridPlayer;
import tv.brid.sdk.api.SdkContainer;

public class PlaylistEndScreenRouter implements PlaylistEndListener {

    /**
     * Null until onPlaylistEnded assigns it, so presentScreen must only run after that assignment.
     */
    private ScreenPresenter screen;
    private SdkContainer container;
    private BridPlayer bridPlayer;
    private Player player;
    private Video video;
    private PlayerControl navigator;

    public PlaylistEndScreenRouter(SdkContainer container, Video video, Player player, BridPlayer bridPlayer, PlayerControl navigator) {
        this.container = container;
        this.bridPlayer = bridPlayer;
        this.player = player;
        this.video = video;
        this.navigator = navigator;
    }

    private void presentScreen() {
        screen.showScreen(bridPlayer);
    }

    @Override
    public void onPlaylistEnded() {
        SdkUtils.log(getClass(), "onPlaylistEnded");
        // The tablet check uses the context of the player's view.
        if (!DeviceUtil.isTablet(bridPlayer.getPlayerView().getContext())) {
            // A missing or unlisted setting gets the start screen.
            switch (String.valueOf(player.getVideoPlayback())) {
                case "shareScreen":
                    screen = PlaybackStartListener.create(container, video);
                    break;
                case "relatedScreen":
                    screen = ShowPlaylistListener.of(bridPlayer);
                    break;
                case "startScreen":
                default:
                    screen = VideoEndedListener.create(navigator);
                    break;
            }
        } else {
            screen = VideoEndedListener.create(navigator);
        }
        // Every branch above sets screen, so this call always has a presenter.
        presentScreen();
    }
}
