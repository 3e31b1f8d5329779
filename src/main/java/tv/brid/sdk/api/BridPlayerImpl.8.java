package tv.brid.sdk.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;

import ads.AdAnalyticData;
import ads.AdScheduler;
import adplayer.AdPlayerController;
import adplayer.PlayerType;
import app.player.ui.DeviceUtil;
import app.player.ui.PlayerOverlay;
import app.player.ui.SettingsHolder;
import autoplay.AnalyticData;
import autoplay.AnalyticsSender;
import autoplay.PlayerControl;
import com.github.rubensousa.previewseekbar.PreviewBar;
import com.github.rubensousa.previewseekbar.PreviewLoader;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.video.VideoFrameMetadataListener;

import lifecycle.Releasable;
import java.util.ArrayList;
import java.util.Collections;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import tv.brid.domain.AdTagVO;
import tv.brid.domain.Partner;
import tv.brid.domain.Player;
import tv.brid.domain.Video;
import tv.brid.network.FetchData;
import tv.brid.sdk.R;
import tv.brid.sdk.SdkUtils;
import tv.brid.sdk.player.BridStyledPlayerView;
import tv.brid.sdk.player.listeners.BridPlayerListener;
import tv.brid.sdk.player.ui.BridPreviewTimeBar;
import viewability.VisibilityWatcher;

/**
 * Shared by every instance because the field is static, so the listener set last receives events
 * from all players.
 */
public final class BridPlayerImpl extends MediaBrowserServiceCompat implements
    View.OnClickListener,
    AdapterView.OnItemClickListener,
    VideoFrameMetadataListener,
    BridPlayer,
    AnalyticsSender,
    FetchData,
    Releasable,
    PreviewLoader,
    PreviewBar.OnScrubListener {

    static BridPlayerListener mListener;
    private BridStyledPlayerView playerView;
    private FrameLayout playerHolder;
    private FrameLayout playerOverlayWrapper;
    private ExoPlayer player;
    private RelativeLayout playlistHolder;
    private WebView webView;
    private ImageView btnClosePlaylist;
    private Player playerVO;
    private Partner partnerVO;
    private ArrayList<Video> videoVOS;
    private ArrayList<Video> relatedVideos;
    private Context context;
    private AdScheduler adProvider;
    private AdAnalyticData adAnalyticDC;
    private ViewGroup centerControllsParent;
    private VisibilityWatcher visibilityWatcher;
    private TextView txtTitle;
    private ImageButton btnFastBack;
    private ImageButton btnFastForward;
    private ImageButton btnPlay;
    private ImageButton btnFullScreen;
    private ImageButton btnShare;
    private ImageButton btnPlaylist;
    private ImageButton btnMute;
    private PlayerOverlay visual;
    private BridPreviewTimeBar progressBar;
    @DrawableRes
    private int fullscreenIcon;
    @DrawableRes
    private int fullscreenCloseIcon;
    @DrawableRes
    private int playIcon;
    @DrawableRes
    private int muteIcon;
    @DrawableRes
    private int unmuteIcon;
    @DrawableRes
    private int playlistIcon;
    @DrawableRes
    private int exitIcon;
    @DrawableRes
    private int shareIcon;
    @DrawableRes
    private int settingsIcon;
    @DrawableRes
    private int forwardIcon;
    @DrawableRes
    private int focusDrawable;
    @ColorRes
    private int playedColor;
    @ColorRes
    private int unplayedColor;
    @ColorRes
    private int bufferedColor;
    @ColorRes
    private int scrubberColor;
    private Drawable muteToggleDrawable;
    private Drawable mutedDrawable;
    private AdPlayerController adPlayer;
    private AdTagVO currentAdTag;
    boolean hasInternet;
    private boolean vpaidInProgress;
    private boolean playerFullscreen = false;
    private boolean playEnded = false;
    private boolean isMuted;
    private boolean onPauseWhilePlaying = false;
    private boolean isPipEnabled = false;
    private boolean isInPipMode = false;
    private String countryCode = "en";

    @Override
    public int defineType() {
        // Fixed value reported for this player implementation.
        return 2;
    }
    @Override
    public void onPauseEvent() {
        SdkUtils.log(BridPlayerImpl.class, "onPauseEvent", new String[]{});
        // In picture-in-picture mode the video stays visible, so playback is not paused.
        if(!isInPipMode) {
            if(player!=null){
                // Set whenever a player exists, whether or not it was actually playing at the
                // time.
                onPauseWhilePlaying = true;
                player.pause();
                if (mListener != null) {
                    mListener.onEvent("pause", getPlayerReference());
                }
            }
        }
    }

    public void pauseAd(){
        if (adPlayer.getPlayer(PlayerType.ImaPlayer) != null) {
            adPlayer.getPlayer(PlayerType.ImaPlayer).start();
        }
    }

    @Override
    public void onResumeEvent(int activityCount) {
        SdkUtils.log(BridPlayerImpl.class, "onResumeEvent", new String[]{});

        // While picture-in-picture is enabled, resume leaves playback and mute state untouched.
        if(isPipEnabled){ return;}

        if(activityCount==1){
            // leave everything as it is while the playlist is open
            if(playlistHolder.getVisibility()==View.VISIBLE) return;

            if(bridPlayerEngine!=null) bridPlayerEngine.toggleMute();
        }


        // With two activities, nothing is paused; any count other than one or two falls through to
        // pause().
        if(activityCount==2){
            return;
        }
        this.pause();

    }

    public void resumeEventSend(){
        if (mListener != null) {
            mListener.onEvent("play", getPlayerReference());
        }
    }

    /**
     * Checks whether the timeline controller is currently focused.
     *
     * @return true if timeline controller has focus.
     */
    @Override
    public boolean isTimelineFocused() {
        View progressCtrl;
        // Returns false when the layout has no progress view.
        if ((progressCtrl = playerView.findViewById(R.id.exo_progress)) != null) {
            return progressCtrl.isFocused();
        }

        return false;
    }

    public void changeMuteButton(boolean mute) {
        isMuted = mute;

         // Muted shows the unmute icon and drawable, so the button always offers the opposite
         // action.
         setDrawableForButton(
                 btnMute,
                 mute
                         ? mutedDrawable
                         : muteToggleDrawable,
                 mute
                         ? this.unmuteIcon
                         : muteIcon,
                 context);

    }

    @Override
    public void handleWebBridgeEvent(String event) {
        SdkUtils.log(BridPlayerImpl.class, "handleWebBridgeEvent", new String[]{});
        txtTitle.setVisibility(View.GONE);
        String errValue = "";
        // The bridge may send "name|value"; only the first two parts are used, and the value is
        // passed on only for error analytics.
        String[] firstPart = event.split("\\|");
        if (firstPart.length > 1) {
            event = firstPart[0];
            errValue = firstPart[1];
        }

        // Stays -1 after playback ended or before a player exists.
        long position = -1;
        if(!playEnded && player != null) {
            position = player.getCurrentPosition();
        }
        // Type 1 ads leave the overlay and controls as they are; "playAd" then matches no other
        // branch and does nothing.
        if (event.equals("playAd") && adAnalyticDC.getAdType() != 1)
        {
            showWebview(false);
            playerOverlayWrapper.setVisibility(View.GONE);
            closeAdLoading();
            if(playerView.getUseController()) {
                hideControls();
            }
        }
        else if (event.equals("adImpression"))
        {

            // For type 1, content playback is held on impression and a pause event is sent.
            if(adAnalyticDC.getAdType() == 1 && player.getPlayWhenReady()) {
                player.setPlayWhenReady(false);
                sendAnalytics(new AnalyticData("pa", null));
            }

            sendAdAnalytics("i", position, "");
            showWebview(true);
            playerOverlayWrapper.setVisibility(View.VISIBLE);

            showLoader(false);
            if(playerView.getUseController()) {
                hideControls();
            }

            if (mListener != null) {
                mListener.onEvent("i", getPlayerReference());
            }

            // Replaces any earlier watcher; "vi" is sent when the player view becomes visible.
            visibilityWatcher = new VisibilityWatcher(playerView, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    sendAnalytics(new AnalyticData("vi", null));
                    return null;
                }
            });
            visibilityWatcher.start();
        }
        else if(event.equals("adEnd") || event.equals("adError"))
        {
            adPlayer.setVpaidInProgress(false);

            showControls();
            showLoader(false);

            if (mListener != null) {
                // Listeners are told "v" for an ended ad and "ae" for an errored one, even when no
                // scheduler is set.
                mListener.onEvent(event.equals("adEnd") ? "v" : "ae", getPlayerReference());
            }

            if (adProvider == null) {
                return;
            }

            // A finished ad restarts scheduling and content; an errored ad lets the scheduler move
            // on.
            if(event.equals("adEnd")){
                adProvider.resetAndPlay();
            }else{
                log("BridPlayer handleWebBridgeEvent");
                adProvider.onAdFinished();
            }
        } else if (event.equals("adUnitRequest")) {
            sendAdAnalytics("r", position, "");
        } else if (event.equals("adUnitComplete")) {
            if (visibilityWatcher != null) {
                visibilityWatcher.stop();
            }
            sendAdAnalytics("v", position, "");
        } else if (event.contains("adErrorAnalytics")) {
            sendAdAnalytics("ae", position, errValue);
        }
    }

    @Override
    public void onAdsCompleted(int type, @Nullable Boolean completed) {
        SdkUtils.log(BridPlayerImpl.class, "onAdsCompleted", new String[]{String.valueOf(type), String.valueOf(completed)});

        // Without internet the engine is destroyed and nothing else runs; if no engine is set,
        // handling continues.
        if(!hasInternet) {
            if(bridPlayerEngine!=null) {
                bridPlayerEngine.destroy();
                return;
            }
        }


        if (playerVO != null && playerVO.getBranding() != null) {
            visual.showWatermark(
                    playerVO.getBranding().getPos().intValue(), playerVO.getBranding().getImg(), playerVO.getBranding().getUrl());
        }

        // A null completion flag is handled like false.
        if (completed != null && completed) {
            switch (type) {
                case 0:
                    if (!playerVO.getAutoplay_on_ad()) {
                        player.prepare();
                        player.setPlayWhenReady(true);
                        showControls();
                    }
                    else if (playerVO.getAutoplay_wifi_only() && !DeviceUtil.isWifiConnected(context)) {
                        player.setPlayWhenReady(true);
                        sendAutoplayEvent();
                    }
                    else {
                        showPoster();
                    }
                    break;
                case 1:
                    player.prepare();
                    // Keeps whatever play state the player already had after re-preparing.
                    player.setPlayWhenReady(player.getPlayWhenReady());
                    break;
                case 2:
                    if (bridPlayerEngine != null) { bridPlayerEngine.onAdsCompleted(type, completed); }
                    break;
            }
            playerOverlayWrapper.setVisibility(View.VISIBLE);
        } else {
            txtTitle.setVisibility(View.VISIBLE);
            if (!DeviceUtil.isTvDevice(context)) {
                centerControllsParent.setVisibility(View.VISIBLE);
            }
            adAnalyticDC = null;
            playerOverlayWrapper.setVisibility(View.VISIBLE);
            showWebview(false);

            txtTitle.setVisibility(View.VISIBLE);
            showLoader(false);
            vpaidInProgress = false;

            if(bridPlayerEngine!=null) {
                log(BridPlayerImpl.class.getSimpleName()+" onAdsCompleted");
                bridPlayerEngine.onAdsCompleted(type, completed);
            }

            // Reattaches content playback to the view after ad playback.
            playerView.setPlayer(player);
        }
    }

    public void updatePlaylistWithRelated(){
        // Only the main playlist is shuffled here, and only with more than one item.
        if(videoVOS.size()>1 && Boolean.TRUE.equals(playerVO.getShuffle())){
            Collections.shuffle(videoVOS);
        }
        if(videoVOS.size()<=1 && !relatedVideos.isEmpty()){
            playerVO.setPlaylistPlayback("single");
        }
        // Related videos are shuffled on their own and appended after the main list, so main items
        // always come first.
        if(relatedVideos!=null){
            if(Boolean.TRUE.equals(playerVO.getShuffle())){
                Collections.shuffle(relatedVideos);
            }
            videoVOS.addAll(relatedVideos);
        }
    }

    @Override
    @SuppressLint("ResourceType")
    public void playAd(ArrayList<AdTagVO> adTags, AdAnalyticData ad) {
        visual.hideWatermark();
        SdkUtils.log(BridPlayerImpl.class, "playAd", new String[]{});

        hideControls();
        adAnalyticDC = ad;

        String adXml = "";

        txtTitle.setVisibility(View.GONE);
        hidePoster();


        // Releases the previous ad player before creating a new one, so only one ad player stays
        // active.
        if (adPlayer.getPlayer(PlayerType.ImaPlayer) != null) {
            adPlayer.getPlayer(PlayerType.ImaPlayer).release2();
        }

        adPlayer.createImaPlayer(player, playerView, adProvider, this, ad.getAdType(), this, mListener, playerVO, countryCode);

        // The loading indicator is shown for ad types 0 and 2 only.
        if(ad.getAdType()==0 || ad.getAdType()==2) showAdLoading();


        playerOverlayWrapper.setVisibility(View.GONE);

        // Each tag overwrites the previous one, so only the last tag's ad string is loaded and
        // kept as currentAdTag; an empty list loads an empty string.
        for (AdTagVO adTag : adTags) {
            currentAdTag = adTag;
            adXml = createAdString(adTag, PlayerType.ImaPlayer);
        }

        boolean isPartnerAd = false;

        if (partnerVO.getProgram() != null
                && partnerVO.getProgram().getMobile() != null
                && currentAdTag!=null) {

            // A partner ad is one whose id matches a tag in the partner's mobile program; tags
            // without an id never match.
            for (AdTagVO existingAdTag : partnerVO.getProgram().getMobile()) {
                if (existingAdTag.getId() != null && existingAdTag.getId().equals(currentAdTag.getId())) {
                    isPartnerAd = true;
                    break;
                }
            }

        }

        ad.setPartnerAd(isPartnerAd);

        adPlayer.getPlayer(PlayerType.ImaPlayer).setAdAnalyticData(ad);
        adPlayer.getPlayer(PlayerType.ImaPlayer).loadAd(adXml);

    }

    @Override
    public void playVpaidAd() {

        if(playerVO == null) { return; }

        adPlayer.getPlayer(PlayerType.WebPlayer).setAdAnalyticData(adAnalyticDC);

        // Type 1 ads keep title, controls and overlay visible.
        if(adAnalyticDC.getAdType() != 1) {
            txtTitle.setVisibility(View.GONE);
            if (playerView.getUseController()) {
                hideControls();
            }
            playerOverlayWrapper.setVisibility(View.GONE);
        }

        // Both branches load the same ad; only a ready web player marks the VPAID ad as in
        // progress and reports "lvpaid".
        if (adPlayer.getPlayer(PlayerType.WebPlayer).isReady()) {
            vpaidInProgress = true;
            adPlayer.getPlayer(PlayerType.WebPlayer).loadAd(createAdString(currentAdTag, PlayerType.WebPlayer));
            if (mListener != null) {
                mListener.onEvent("lvpaid", getPlayerReference());
            }
        }
        else {
            adPlayer.getPlayer(PlayerType.WebPlayer).loadAd(createAdString(currentAdTag, PlayerType.WebPlayer));
        }
    }

    public void showWebview(boolean show) {
        SdkUtils.log(BridPlayerImpl.class, "showWebview ", new String[]{String.valueOf(show)});
        if (show) {
            webView.setVisibility(View.VISIBLE);
            // Raises the web view above the player so the ad is drawn on top.
            webView.bringToFront();
        } else {
            webView.setVisibility(View.GONE);
        }
    }

    @Override
    public void killAdPlayer() {
        SdkUtils.log(BridPlayerImpl.class, "killAdPlayer", new String[]{});

        if (adPlayer != null) {
            adPlayer.release2();
        }
    }

    @Override
    public void setFullscreenIcon(@DrawableRes int icon) {
        fullscreenIcon = icon;
        btnFullScreen.setImageDrawable(ContextCompat.getDrawable(context, icon));
    }

    @Override
    @SuppressLint("ResourceType")
    public void setPlayPauseIcon(@DrawableRes int icon) {
        playIcon = icon;
        if(!DeviceUtil.isTvDevice(context)) {
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(ContextCompat.getColor(this.context,icon), PorterDuff.Mode.MULTIPLY);
            btnPlay.setColorFilter(colorFilter);
        }
    }

    @Override
    public void setMuteIcon(@DrawableRes int icon) {
        muteIcon = icon;
        // The stored icon is shown only while unmuted; when muted the unmute icon stays.
        btnMute.setImageDrawable(ContextCompat.getDrawable(context, isMuted ? unmuteIcon : icon));
    }

    @Override
    public void setUnmuteIcon(@DrawableRes int icon) {
        unmuteIcon = icon;
        // The new icon is shown only while muted; otherwise the current mute icon stays.
        btnMute.setImageDrawable(ContextCompat.getDrawable(context, isMuted ? icon : muteIcon));
    }

    @Override
    public void setPlaylistIcon(@DrawableRes int icon) {
        playlistIcon = icon;
        btnPlaylist.setImageDrawable(ContextCompat.getDrawable(context, icon));
    }

    @Override
    public void setPlaylistCloseIcon(@DrawableRes int icon) {
        exitIcon = icon;
        btnClosePlaylist.setImageDrawable(ContextCompat.getDrawable(context, icon));
    }

    @Override
    public void setShareIcon(@DrawableRes int icon) {
        shareIcon = icon;
        btnShare.setImageDrawable(ContextCompat.getDrawable(context, icon));
    }

    @Override
    public void setSettingsIcon(@DrawableRes int icon) {
        settingsIcon = icon;
    }

    @Override
    public void setTimelineColors(@ColorRes int played, @ColorRes int unplayed, @ColorRes int buffered, @ColorRes int scrubber) {
        playedColor = played;
        unplayedColor = unplayed;
        bufferedColor = buffered;
        scrubberColor = scrubber;

        progressBar.setPlayedColor(ContextCompat.getColor(context, played));
        progressBar.setUnplayedColor(ContextCompat.getColor(context, unplayed));
        progressBar.setBufferedColor(ContextCompat.getColor(context, buffered));
        progressBar.setScrubberColor(ContextCompat.getColor(context, scrubber));
    }

    @Override
    public void setFullscreenCloseIcon(@DrawableRes int icon) {
        fullscreenCloseIcon = icon;

        // Outside fullscreen the icon is only stored, and the button keeps the enter-fullscreen
        // icon.
        if (playerFullscreen) {
            btnFullScreen.setImageDrawable(ContextCompat.getDrawable(context, icon));
        }
    }

    @Override
    public void setTVControls(@DrawableRes int icon) {
        forwardIcon = icon;
        btnFastForward.setImageDrawable(ContextCompat.getDrawable(context, icon));
        // Both skip buttons share one icon; the back button is the same image rotated 180 degrees.
        btnFastForward.setRotation(0);

        btnFastBack.setImageDrawable(ContextCompat.getDrawable(context, icon));
        btnFastBack.setRotation(180);
    }

    @Override
    public void setFocusDrawable(@DrawableRes int drawable) {
        focusDrawable = drawable;

        // Stored in the shared settings holder, so the value is visible beyond this instance.
        SettingsHolder.getInstance().setValue(drawable);
    }

    public void adjustPlayerUI() {
        // Live streams leave the timeline visibility unchanged.
        if(!isLiveStreamVideo()) {
            setTimelineVisibility(true);
        }
    }

    private boolean dontStackMidrolls = false;

    private boolean isRepeated = false;

    PlayerControl bridPlayerEngine;

    public void setRepeated(boolean repeated){
        this.isRepeated = repeated;
    }

    public PlayerControl getBridPlayerEngine(){
        return this.bridPlayerEngine;
    }

    public void setBridPlayerEngine(PlayerControl engine){
        this.bridPlayerEngine = engine;
    }

    private int playlistId = 0;

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    public int getPlaylistId() { return playlistId; }
    public Context getContext() { return context; }

    public FrameLayout getPlayerHolder() { return playerHolder; }

    public void setFullscreen(boolean fullscreen)
    {
        playerFullscreen = fullscreen;
    }

    public boolean dontStackMidrolls() { return dontStackMidrolls; }

    public void setDontStackMidrolls(boolean dontStackMidrolls) { this.dontStackMidrolls = dontStackMidrolls; }
}
