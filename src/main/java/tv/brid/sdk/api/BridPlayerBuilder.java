package tv.brid.sdk.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

import app.player.ui.DeviceUtil;

/**
 * A builder for creating BridPlayer instances
 */
public final class BridPlayerBuilder {

    private final Context context;
    private final FrameLayout frameLayout;
    private boolean useVpaidSupport;
    private boolean enableAdControls = false;
    private boolean enableAutoplay = true;
    private String colorHex;
    /**
     * play and pause are stored by their setters but never read in this class, so they do not
     * reach the player.
     */
    private boolean play;
    private boolean pause;
    private boolean mute;
    private boolean fullscreen;

    // OPTIONS
    private BridPlayer player;
    /**
     * Stays null unless setPlayerReference is called; validate forwards it as-is.
     */
    private String playerReference = null;
    private String playerLanguage = "en";

    /**
     * Used only once, as a constructor argument in build(); validate never applies it, so changing
     * it before rebuild() has no effect.
     */
    private int cornerRadius = 0;
    /**
     * Default -1; passed to the player unchanged when setSeekSeconds is never called.
     */
    private int seekSeconds = -1;

    /**
     * An int rather than a boolean; the value from setSeekPreviewEnabled is forwarded as-is.
     */
    private int seekPreview = 0;

    /**
     * Default of 4000 ms, 4 seconds, applied when setControllerTimeoutMs is never called.
     */
    private int controllerTimeoutMs = 4000;

    // PlayerSkin
    @ColorRes private int playPauseIcon;
    @DrawableRes private int fullscreenIcon;
    @DrawableRes private int fullscreenCloseIcon;
    @DrawableRes private int unmuteIcon;
    @DrawableRes private int muteIcon;
    @DrawableRes private int playlistIcon;
    @DrawableRes private int exitIcon;
    @DrawableRes private int shareIcon;
    @DrawableRes private int settingsIcon;
    @ColorRes private int playedColor;
    @ColorRes private int unplayedColor;
    @ColorRes private int bufferedColor;
    @ColorRes private int scrubberColor;

    @DrawableRes private int forwardIcon;
    @DrawableRes public int focusDrawable;

    /**
     * Create a new {@link BridPlayerBuilder}
     */
    public  BridPlayerBuilder(Context context, FrameLayout frameLayout) {
        this.context = context;
        this.frameLayout = frameLayout;
    }

    /**
     * Applies the collected options to the player; every skin resource setter is skipped while its
     * field is 0 or negative, so an unset resource id leaves the player's own default in place.
     */
    @SuppressLint("ResourceType")
    private void validate(BridPlayer player) {

        player.setFullScreen(fullscreen);
        player.setMute(mute);

        if (fullscreenIcon > 0) {
            player.setFullscreenIcon(fullscreenIcon);
        }
        if (fullscreenCloseIcon > 0) {
            player.setFullscreenCloseIcon(fullscreenCloseIcon);
        }

        if (playPauseIcon >0) {
            player.setPlayPauseIcon(playPauseIcon);
        }
        if (muteIcon > 0) {
            player.setMuteIcon(muteIcon);
        }

        if (unmuteIcon > 0) {
            player.setUnmuteIcon(unmuteIcon);
        }

        if (playlistIcon > 0) {
            player.setPlaylistIcon(playlistIcon);
        }

        if (exitIcon > 0) {
            player.setPlaylistCloseIcon(exitIcon);
        }

        if (shareIcon > 0) {
            player.setShareIcon(shareIcon);
        }

        if (settingsIcon > 0) {
            player.setSettingsIcon(settingsIcon);
        }

        // Timeline colors are applied only as a set: if any one of the four is still 0, none of
        // them reach the player.
        if (playedColor >0 && unplayedColor >0 && bufferedColor >0 && scrubberColor >0) {
            player.setTimelineColors(playedColor, unplayedColor, bufferedColor, scrubberColor);
        }

        // The forward icon and focus drawable are applied only when DeviceUtil reports a TV
        // device; on other devices they are stored but never passed on.
        if (DeviceUtil.isTvDevice(context)) {
            if (forwardIcon >0) {
                player.setTVControls(forwardIcon);
            }
        }

        if (DeviceUtil.isTvDevice(context)) {
            if (focusDrawable >0) {
                player.setFocusDrawable(focusDrawable);
            }
        }

        // These are passed through unconditionally, so a null colorHex or playerReference reaches
        // the player as null, and seekSeconds goes through as its default of -1 when never set.
        player.useVPAIDSupport(useVpaidSupport);
        player.enableAdControls(enableAdControls);
        player.enableAutoplay(enableAutoplay);
        player.setCreditsLabelColor(colorHex);
        player.setPlayerLanguage(playerLanguage);
        player.setPlayerReference(playerReference);
        player.setSeekSeconds(seekSeconds);
        player.setSeekPreview(seekPreview);
        player.setControllerTimeoutMs(controllerTimeoutMs);
    }

    /**
     * Configure whether the player is shown in fullscreen.
     * @param fullscreen is fullscreen
     */
    public BridPlayerBuilder fullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        return this;
    }

    /**
     * Configure whether the player should play when constructed
     * @param play should play
     */
    public BridPlayerBuilder play(boolean play) {
        this.play = play;
        return this;
    }

    /**
     * Configure whether the player should pause when constructed
     * @param pause should pause
     */
    public BridPlayerBuilder pause(boolean pause) {
        this.pause = pause;
        return this;
    }

    /**
     * Configure whether the player should mute the volume when constructed
     */
    public BridPlayerBuilder mute() {
        this.mute = true;
        return this;
    }
    /**
     * Configure whether the player should un-mute the volume when constructed
     */
    public BridPlayerBuilder unmute() {
        this.mute = false;
        return this;
    }

    /**
     * Configure whether the player allows VPAID or not.
     * @param useVpaidSupport should allow
     */
    public BridPlayerBuilder useVpaidSupport(boolean useVpaidSupport) {
        this.useVpaidSupport = useVpaidSupport;
        return this;
    }

    /**
     * Configure whether the AD view shows the different controls buttons; by default, the controls buttons are disabled.
     * @param enableAdControls should show ad controls buttons
     */
    public BridPlayerBuilder enableAdControls(boolean enableAdControls) {
        this.enableAdControls = enableAdControls;
        return this;
    }

    /**
     * Enable player autoplay.
     * @param enableAutoplay enable auto play
     */
    public BridPlayerBuilder enableAutoplay(boolean enableAutoplay) {
        this.enableAutoplay = enableAutoplay;
        return this;
    }


    /**
     * Properties for the skin color
     * @param colorHex color string
     */
    public BridPlayerBuilder setCreditsLabelColor(String colorHex) {
        this.colorHex = colorHex;
        return this;
    }

    /**
     * Set the player reference.
     * @param playerReference player reference
     */
    public BridPlayerBuilder setPlayerReference(String playerReference) {
        this.playerReference = playerReference;
        return this;
    }

    /**
     * Null arguments leave the current value untouched, so a skin can be set in several partial
     * calls.
     */
    public BridPlayerBuilder setPlayerSkin(@Nullable @ColorRes Integer playPauseIcon,
                                             @Nullable @DrawableRes Integer fullscreenIcon,
                                             @Nullable @DrawableRes Integer fullscreenCloseIcon,
                                             @Nullable @DrawableRes Integer unmuteIcon,
                                             @Nullable @DrawableRes Integer muteIcon,
                                             @Nullable @DrawableRes Integer playlistIcon,
                                             @Nullable @DrawableRes Integer exitIcon,
                                             @Nullable @DrawableRes Integer shareIcon,
                                             @Nullable @DrawableRes Integer settingsIcon ) {

        if (playPauseIcon != null) this.playPauseIcon = playPauseIcon;
        if (fullscreenIcon != null) this.fullscreenIcon = fullscreenIcon;
        if (fullscreenCloseIcon != null) this.fullscreenCloseIcon = fullscreenCloseIcon;
        if (unmuteIcon != null) this.unmuteIcon = unmuteIcon;
        if (muteIcon != null) this.muteIcon = muteIcon;
        if (playlistIcon != null) this.playlistIcon = playlistIcon;
        if (exitIcon != null) this.exitIcon = exitIcon;
        if (shareIcon != null) this.shareIcon = shareIcon;
        if (settingsIcon != null) this.settingsIcon = settingsIcon;

        return this;
    }

    /**
     * Same null-skipping rule as setPlayerSkin; both values only take effect on TV devices.
     */
    public BridPlayerBuilder setTvPlayerSkin(@Nullable @DrawableRes Integer focusDrawable,
                                               @Nullable @DrawableRes Integer forwardIcon ) {

        if (focusDrawable != null) this.focusDrawable = focusDrawable;
        if (forwardIcon != null) this.forwardIcon = forwardIcon;

        return this;
    }

    /**
     * Set color Play Pause button
     * @param playPauseColor playPauseColor
     */
    public BridPlayerBuilder setPlayPauseButtonColor(@ColorRes int playPauseColor) {
        // Writes the same field as the first argument of setPlayerSkin, so whichever is called
        // last wins.
        this.playPauseIcon = playPauseColor;
        return this;
    }


    /**
     * Set fullscreen icon
     * @param fullscreenIcon fullscreenIcon
     */
    public BridPlayerBuilder setFullscreenIcon(@DrawableRes int fullscreenIcon) {
        this.fullscreenIcon = fullscreenIcon;
        return this;
    }

    /**
     * Set fullscreenCloseIcon icon
     * @param fullscreenCloseIcon fullscreenCloseIcon
     */
    public BridPlayerBuilder setCloseFullscreenIcon(@DrawableRes int fullscreenCloseIcon) {
        this.fullscreenCloseIcon = fullscreenCloseIcon;
        return this;
    }

    /**
     * Set unmute icon
     * @param unmuteIcon unmuteIcon
     */
    public BridPlayerBuilder setUnmuteIcon(@DrawableRes int unmuteIcon) {
        this.unmuteIcon = unmuteIcon;
        return this;
    }

    /**
     * Set mute icon
     * @param muteIcon muteIcon
     */
    public BridPlayerBuilder setMuteIcon(@DrawableRes int muteIcon) {
        this.muteIcon = muteIcon;
        return this;
    }

    /**
     * Set playlist icon
     * @param playlistIcon playlistIcon
     */
    public BridPlayerBuilder setPlaylistIcon(@DrawableRes int playlistIcon) {
        this.playlistIcon = playlistIcon;
        return this;
    }

    /**
     * Set playlist exit icon
     * @param exitIcon exitIcon
     */
    public BridPlayerBuilder setPlaylistExitIcon(@DrawableRes int exitIcon) {
        this.exitIcon = exitIcon;
        return this;
    }

    /**
     * Set share icon
     * @param shareIcon shareIcon
     */
    public BridPlayerBuilder setShareIcon(@DrawableRes int shareIcon) {
        this.shareIcon = shareIcon;
        return this;
    }

    /**
     * Set settings icon
     * @param settingsIcon settingsIcon
     */
    public BridPlayerBuilder setSettingsIcon(@DrawableRes int settingsIcon) {
        this.settingsIcon = settingsIcon;
        return this;
    }

    /**
     * Set timeline colors
     * @param playedColor playedColor
     * @param unplayedColor unplayedColor
     * @param bufferedColor bufferedColor
     * @param scrubberColor scrubberColor
     */
    public BridPlayerBuilder setTimelineColors(@ColorRes int  playedColor,
                                                            @ColorRes int unplayedColor,
                                                            @ColorRes int bufferedColor,
                                                            @ColorRes int scrubberColor) {
        this.playedColor = playedColor;
        this.unplayedColor = unplayedColor;
        this.bufferedColor = bufferedColor;
        this.scrubberColor = scrubberColor;
        return this;
    }

    /**
     * Set Tv forward icon only in TV mode
     * @param forwardIcon forwardIcon
     */
    public BridPlayerBuilder setTVControls(int forwardIcon) {
        this.forwardIcon = forwardIcon;
        return this;
    }

    /**
     * Set color focus on TV devices
     * @param focusDrawable focusDrawable
     */
    public BridPlayerBuilder setTVFocusColor(int focusDrawable) {
        this.focusDrawable = focusDrawable;
        return this;
    }

    /**
     * Set Corner Radius
     * @param radius int
     */
    public BridPlayerBuilder setCornerRadius(int radius) {
        this.cornerRadius = radius;
        return this;
    }

    /**
     * Set fast forward seconds
     * @param seconds int
     */
    public BridPlayerBuilder setSeekSeconds(int seconds) {
        this.seekSeconds = seconds;
        return this;
    }

    /**
     * Set the player language.
     * @param playerLanguage language
     */
    public BridPlayerBuilder setPlayerLanguage(String playerLanguage) {
        this.playerLanguage = playerLanguage;
        return this;
    }


    /**
     * Enable seek preview in timebar.
     * @param seekPreview enabled
     */
    public BridPlayerBuilder setSeekPreviewEnabled(int seekPreview) {
        this.seekPreview = seekPreview;
        return this;
    }

    /**
     * Controller Timeout
     * @param controllerTimeoutMs milliseconds
     */
    public BridPlayerBuilder setControllerTimeoutMs(int controllerTimeoutMs) {
        this.controllerTimeoutMs = controllerTimeoutMs;
        return this;
    }

    /**
     * Create the {@link BridPlayer} instance.
     */
    public BridPlayer build() {
        player = new BridPlayerImpl(context, frameLayout, cornerRadius);
        validate(player);
        return player;
    }

    /**
     * Re-applies the current options to the player made by the last build(); calling it before
     * build() passes a null player into validate.
     */
    public BridPlayer rebuild() {
        validate(player);
        return player;
    }

}
