/*
 * Presents the start screen: it fetches the controller the SDK container provides for
 * VideoController and the stored video, runs it, then, given a player, shows the engine's start
 * screen. create() builds a new instance per call and keeps the latest in a static field.
 */
package listeners;

import app.callback.Callback;
import app.callback.VideoController;
import endaction.ScreenPresenter;

import tv.brid.domain.Video;
import tv.brid.sdk.api.BridPlayer;
import tv.brid.sdk.api.BridPlayerImpl;
import tv.brid.sdk.api.SdkContainer;

public class PlaybackStartListener implements ScreenPresenter {

    private static PlaybackStartListener instance;

    private SdkContainer container;

    private Video video;

    private PlaybackStartListener(SdkContainer container, Video video) {
        this.container = container;
        this.video = video;
    }

    public static PlaybackStartListener create(SdkContainer container, Video video) {
        instance = new PlaybackStartListener(container, video);
        return instance;
    }

    @Override
    public void showScreen(BridPlayer player) {
        // The provided object is cast to Callback, so the container must return one for this key.
        Callback controller = (Callback) container.provide(VideoController.class, video);
        controller.run();
        if (player != null)
            ((BridPlayerImpl) player).getBridPlayerEngine().showStartScreen();
    }
}
