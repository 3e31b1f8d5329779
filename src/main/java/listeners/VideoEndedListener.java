package listeners;

import autoplay.PlayerControl;
import endaction.ScreenPresenter;

import tv.brid.sdk.SdkUtils;
import tv.brid.sdk.api.BridPlayer;

/**
 * Ends the playlist on its start screen: the first video, behind its poster.
 */
public class VideoEndedListener implements ScreenPresenter {

    private static VideoEndedListener instance;
    private PlayerControl controller;

    /**
     * Initialize listener
     */
    private VideoEndedListener(PlayerControl controller) {
        this.controller = controller;
    }

    /**
     * Each call builds a new listener and overwrites the static instance.
     */
    public static VideoEndedListener create(PlayerControl controller) {

        instance = new VideoEndedListener(controller);
        return instance;
    }

    @Override
    public void showScreen(BridPlayer player) {
        SdkUtils.log(getClass(), "onVideoEnded");
        // The player argument is ignored; the start screen comes from the controller given to
        // create().
        controller.showStartScreen();
    }


}
