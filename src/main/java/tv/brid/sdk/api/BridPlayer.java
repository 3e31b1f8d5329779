/*
 * Declares what a player exposes to callers: loading content by video id, playlist or config
 * string, playback and seeking, ad playback, visibility of on-screen controls, restyling through
 * Android resource ids, and picture-in-picture. It extends AdPlayer and redeclares three of that
 * interface's methods with @Override, so one implementation serves both contracts. Only signatures
 * are given here, and call-order and state rules belong to the implementations.
 */
package tv.brid.sdk.api;

import android.content.res.Configuration;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;

import ads.AdPlayer;

import java.util.ArrayList;
import java.util.Map;

import logging.LogListener;

import org.jetbrains.annotations.NotNull;

import ads.AdAnalyticData;
import tv.brid.domain.AdTagVO;
import tv.brid.domain.Video;
import tv.brid.sdk.player.BridStyledPlayerView;
import tv.brid.sdk.player.listeners.BridPlayerListener;

public interface BridPlayer extends AdPlayer {
    void prepareVideo(Video video,int position, String mimeType );

    void play();

    void pause();

    void setRenditionText(String rendition);

    void playAd(String text);

    void playVpaidAd();

    /**
     * currentVideo is the index of the video in the playlist; the video track is held to
     * selectedWidth by selectedHeight.
     */
    void playTrack(int currentVideo, int selectedWidth, int selectedHeight, int selectedFPS, int selectedBitrate);

    void setPreviousButtonVisibility(boolean visible);

    void setNextButtonVisibility(boolean visible);

    void setControllerVisibility(boolean visible);

    void setTimelineVisibility(boolean visible);

    void setStartButtonVisibility(boolean visible);

    void setPlayButtonVisiblity(boolean visible);

    void seekToPosition(long currentPosition);

    void showRenditionOptions(Map<String, String> renditions, String textLabel);

    void setShareOptionsVisibility(boolean visible);

    void hidePoster();

    void showPoster();

    void showPlaylist(boolean atPlaylistEnd);

    void releaseAdPlayer();

    void log(String message);

    void loadVideo(int videoId, int playerId);

    /**
     * Overload that adds a reference, which is declared nullable, so callers may pass null.
     */
    void loadVideo(int videoId, int playerId, @androidx.annotation.Nullable String reference);

    void loadPlaylist(int playlistId, int counterItem);

    /**
     * Paged variant of loadPlaylist, taking a page number and a page size on top of playlistId and
     * counterItem.
     */
    void loadPlaylistPagination(int playlistId, int counterItem, int page, int pageSize);

    void loadFromConfig(String config);

    void setBridListener(BridPlayerListener bridListener);

    void setBridLogListener(LogListener logListener);

    boolean isPlayingAd();

    boolean isPaused();

    boolean isRepeated();

    long getCurrentPosition();

    long getDuration();

    /**
     * Overload that returns a plain View chosen by the inIma flag, whereas the no-argument form
     * returns the concrete BridStyledPlayerView.
     */
    View getPlayerView(boolean inIma);

    BridStyledPlayerView getPlayerView();

    boolean isTimelineFocused();

    boolean isFullscreen();

    boolean isMuted();

    /**
     * Takes the ad tag as a string together with position, provider, type and a flag for a VMAP
     * request.
     */
    void setAd(String adTag, int position, String adProvider, String type, boolean vmapRequest);
    void useVPAIDSupport(boolean adSupport);
    boolean isVpaidEnabled();
    void previous();

    void next();

    void setFullScreen(boolean fullscreen);

    void setMute(boolean mute);

    void onSeeked(long seekPosition);

    void resume();

    void setAutoPlay(boolean autoplay);

    void reset();

    void release();

    void fastForward();

    void fastBack();

    void showControls();

    void hideControls();

    void showProgressCountdownVideo();

    void setProgressCountdownVideo(int seconds);

    void hideProgressCountdownVideo();

    void setFullscreenIcon(@DrawableRes int fullscreenIcon);

    /**
     * Despite the method name, the argument is annotated as a colour resource, not a drawable.
     */
    void setPlayPauseIcon(@ColorRes int playPauseButton);

    void setMuteIcon(@DrawableRes int muteIcon);

    void setUnmuteIcon(@DrawableRes int unmuteIcon);

    void setPlaylistIcon(@DrawableRes int playlistIcon);

    void setShareIcon(@DrawableRes int shareIcon);

    void setSettingsIcon(@DrawableRes int settingsIcon);

    /**
     * Four colour resource ids, given in the order watched, buffered, progress, background.
     */
    void setTimelineColors(@ColorRes int watched, @ColorRes int buffered, @ColorRes int progress, @ColorRes int background);

    void setFullscreenCloseIcon(@DrawableRes int closeFullscreenIcon);

    void setTVControls(@DrawableRes int tvControls);

    void setFocusDrawable(@DrawableRes int tvFocusDrawable);

    void setPlaylistCloseIcon(@DrawableRes int playlistCloseIcon);

    void closeAdLoading();

    void handleWebBridgeEvent(String stringJson);

    void showNetworkErrorView();

    void dismissNetworkErrorView();

    void enableAdControls(boolean adControlsEnabled);

    boolean isAdControlsEnabled();

    void enableAutoplay(boolean autoplay);

    void setCornerRadius(int cornerRadius);

    boolean isAutoplayEnabled();
    boolean isAutoplay();
    void setCreditsLabelColor(String creditsLabelColorHex);
    /**
     * Takes the full video list and counterItem so the poster can be rebuilt for the item at that
     * position.
     */
    void reinitializePoster(ArrayList<Video> videos, int counterItem);

    void setPlayerReference(String reference);

    String getPlayerReference();

    void setPlayerLanguage(String lang);

    void setSeekSeconds(int seconds);

    void setSeekPreview(int seekPreview);

    void setControllerTimeoutMs(int timeout);

    void clickPlay();

    void enterPictureInPictureMode();

    void onPictureInPictureModeChanged(boolean isInPictureInPictureMode,Configuration newConfig);

    /**
     * AdPlayer's entry point, which takes a list of tags plus analytics data, unlike the
     * single-string playAd above.
     */
    @Override
    void playAd(@NotNull ArrayList<AdTagVO> adTags, @NotNull AdAnalyticData adAnalyticData);

    @Override
    void onAdsCompleted(int trackId,@org.jetbrains.annotations.Nullable Boolean cancelled);

    @Override
    void killAdPlayer();
}
