package tv.brid.sdk.api;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;

import autoplay.AnalyticsSender;
import com.github.rubensousa.previewseekbar.PreviewBar;
import com.github.rubensousa.previewseekbar.PreviewLoader;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.video.VideoFrameMetadataListener;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import lifecycle.Releasable;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.brid.domain.AdTagVO;
import tv.brid.domain.Partner;
import tv.brid.domain.Player;
import tv.brid.domain.Skin;
import tv.brid.domain.Track;
import tv.brid.domain.Video;
import tv.brid.network.FetchData;
import tv.brid.network.GetLatest;
import tv.brid.network.GetLatestConfig;
import tv.brid.network.GetPlayersConfig;
import tv.brid.network.GetPlaylist;
import tv.brid.network.GetPlaylistByChannel;
import tv.brid.network.GetPlaylistByTag;
import tv.brid.network.GetPlaylistPagination;
import tv.brid.network.GetVideo;
import tv.brid.network.GetVideoConfig;
import tv.brid.network.location.Location;
import tv.brid.sdk.R;
import tv.brid.sdk.SdkUtils;
import tv.brid.sdk.player.BridStyledPlayerView;
import tv.brid.sdk.player.listeners.BridPlayerListener;
import tv.brid.sdk.player.ui.BridPreviewTimeBar;
import ads.AdAnalyticData;
import adplayer.AdPlayerController;
import adplayer.PlayerType;
import app.player.thumb.VttParser;
import app.player.ui.DeviceUtil;
import logging.LogListener;

public final class BridPlayerImpl extends MediaBrowserServiceCompat
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        BridPlayer, AnalyticsSender, FetchData, Releasable,
        PreviewLoader, PreviewBar.OnScrubListener, VideoFrameMetadataListener {
    /**
     * Static, so one listener is shared by every instance and the last setBridListener call wins.
     */
    static BridPlayerListener mListener;
    private BridStyledPlayerView playerView;
    private FrameLayout view;
    private ExoPlayer player;
    private ProgressBar pbLoadingPreroll;
    private WebView webView;
    private Player playerVO;
    private Partner partnerVO;
    private ArrayList<Video> videoVOS;
    private Location location;
    private long timeCreated;
    private HashMap<String, String> macroTargeting = new HashMap<>();
    private Context context;
    private AdAnalyticData adAnalyticDC;
    private View loadingAdView;
    private TextView txtResolutionSD;
    private ImageButton btnReplay;
    private ImageButton btnPrev;
    private ImageButton btnNext;
    private ImageButton btnPlay;
    private ImageButton btnFullScreen;
    private ImageButton btnShare;
    private ImageButton btnPlaylist;
    private ImageButton btnMute;
    private ImageButton btnExtraControls;
    private ImageButton hideExtraControls;
    public SdkContainer sdkContainer;
    private Video customVideo;
    private BridPreviewTimeBar progressBar;
    private Drawable fullscreenToggleDrawable;
    private Drawable fullscreenOffDrawable;
    private Drawable muteToggleDrawable;
    private Drawable mutedDrawable;
    private AdPlayerController adPlayer;
    private AdTagVO currentAdTag;
    private boolean forceAutoplay;
    private boolean isRepeated = false;
    private boolean webViewloaded;
    private boolean loadingIndicator = true;
    private boolean useVPAID = false;
    private boolean isInPipMode = false;
    /**
     * -1 means no video is selected yet; getCurrentVideo() returns null for it.
     */
    private int currentVideo = -1;
    /**
     * 0 or below keeps sendDebug silent.
     */
    private int debug = 0;
    private int shouldShowExtraControls = 5;
    private String previewImageVTT = "";
    private LinearLayout exoBasicControls;
    private LinearLayout extraControlsLayout;
    private VttParser vttParser;

    // helper methods
    // reports the given text to a remote debug endpoint when debugging is enabled
    private void sendDebug(final String message) {
        // Nothing is sent unless debug has been set above zero.
        if (debug <= 0) {
            return;
        }
        String encodedMessage;
        try {
            // Player names are stripped and spaces become hyphens before UTF-8 URL encoding. The
            // send time follows a "----" separator so each request URL differs.
            encodedMessage = URLEncoder.encode(message.replace("ImaPlayer", "").replace("BridPlayer", "").replace(" ", "-"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return;
        }
        String url = "https://ENDPOINT_ID.m.pipedream.net/?p=" + encodedMessage + "----" + System.currentTimeMillis();
        // Fire-and-forget: the response and any error are ignored.
        Ion.with(context)
                .load(url)
                .asString()
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                    }
                });
    }

    /**
     * For the IMA player this returns one plain ad tag URL. Every other player type gets a JSON
     * array holding one {"id", "url"} object. The tag is remembered as currentAdTag in both cases.
     */
    private String createAdString(AdTagVO adTagVO, PlayerType playerType) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        String parsedUrl = SdkUtils.encodeUrl(SdkUtils.buildAdTagUrl(context,
                adTagVO.getUrl(),
                macroTargeting,
                timeCreated,
                playerVO.getWidth(),
                playerVO.getHeight(),
                this.getCurrentVideo(),
                playerVO,
                location));

        try {
            jsonObject.put("id", adTagVO.getId());
            jsonObject.put("url", parsedUrl);
            jsonArray.put(jsonObject);
            toast("WebBridge: adTag " + jsonObject.get("url"), Toast.LENGTH_LONG);
        } catch (JSONException ignored) {
        }
        currentAdTag = adTagVO;
        sendDebug(parsedUrl);
        if (playerType == PlayerType.ImaPlayer) {
            // IMA gets the url URL-decoded. If the put calls above failed, optString gives "" and
            // "" is returned.
            try {
                return URLDecoder.decode(jsonObject.optString("url").toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return "";
        }
        return jsonArray.toString();
    }

    private void setupVpaidSupport() {
        adPlayer.createWebPlayer(webView, partnerVO, playerVO, this, adAnalyticDC, null);
    }

    /**
     * Runs only for monetized players whose web view has not loaded. The web ad player is
     * initialised and then destroyed straight away.
     */
    private void prepareWebviewForWpaid() {
        if (playerVO.getMonetize() && !webViewloaded) {
            adPlayer.getPlayer(PlayerType.WebPlayer).init(
                    playerVO,
                    partnerVO);
            adPlayer.getPlayer(PlayerType.WebPlayer).destroy();
        }
    }

    // ad player utils
    private AdPlayerController newAdPlayer() {
        return new AdPlayerController() {
            @Override
            public void release2() {

                // adPlayer is checked each time because the field may not be assigned yet, or may
                // be cleared, when this runs.
                if (adPlayer != null && adPlayer.getPlayer(PlayerType.WebPlayer) != null) {
                    adPlayer.getPlayer(PlayerType.WebPlayer).release2();
                }
                if (adPlayer != null && adPlayer.getPlayer(PlayerType.ImaPlayer) != null) {
                    adPlayer.getPlayer(PlayerType.ImaPlayer).release2();
                }
            }

            @Override
            public void start() {

                if (adPlayer != null && adPlayer.getPlayer(PlayerType.WebPlayer) != null) {
                    adPlayer.getPlayer(PlayerType.WebPlayer).start();
                }
                if (adPlayer != null && adPlayer.getPlayer(PlayerType.ImaPlayer) != null) {
                    adPlayer.getPlayer(PlayerType.ImaPlayer).start();
                }
            }

            @Override
            public void setMuted2(@Nullable Boolean muted) {

            }

            @Override
            public void init(@NonNull Player player, @NonNull Partner partnerVO) {

            }

            @Override
            public void destroy() {

            }

            @Override
            public boolean isReady() {
                return false;
            }

            @Override
            public void setAdAnalyticData(@NonNull AdAnalyticData adAnalyticData) {

            }

            @Override
            public void loadAd2(@NonNull String adTagUrl) {

            }
        };
    }

    // player settings
    private void generateCustomPlayerSkin(final Skin skin) {
        // Every icon is optional and a missing one keeps the layout default. An exception stops
        // the remaining icons, but those already set stay.
        try {
            // load buttons & icons from settings
            if (skin.getPlayToggle() != null) {
                Drawable drawable = SdkUtils.svgToDrawable(skin.getPlayToggle(), context);
                btnPlay.setImageDrawable(drawable);
            }
            if (skin.getPause() != null) {
                Drawable drawable = SdkUtils.svgToDrawable(skin.getPause(), context);
            }
            // The toggle icon is shown now. The "off" and "muted" icons are only stored for when
            // the state changes.
            if (skin.getFullscreenToggle() != null) {
                fullscreenToggleDrawable = SdkUtils.svgToDrawable(skin.getFullscreenToggle(), context);
                setDrawableForButton(btnFullScreen, fullscreenToggleDrawable, 0, context);
            }
            if (skin.getFullscreenOff() != null) {
                fullscreenOffDrawable = SdkUtils.svgToDrawable(skin.getFullscreenOff(), context);
            }
            if (skin.getMuteToggle() != null) {
                muteToggleDrawable = SdkUtils.svgToDrawable(skin.getMuteToggle(), context);
                setDrawableForButton(btnMute, muteToggleDrawable, 0, context);
            }
            if (skin.getMuted() != null) {
                mutedDrawable = SdkUtils.svgToDrawable(skin.getMuted(), context);
            }
            if (skin.getOpenShare() != null) {
                Drawable drawable = SdkUtils.svgToDrawable(skin.getOpenShare(), context);
                btnShare.setImageDrawable(drawable);
            }
            if (skin.getOpenPlaylist() != null) {
                Drawable drawable = SdkUtils.svgToDrawable(skin.getOpenPlaylist(), context);
                btnPlaylist.setImageDrawable(drawable);
            }
            if (skin.getNext() != null) {
                Drawable drawable = SdkUtils.svgToDrawable(skin.getNext(), context);
                btnNext.setImageDrawable(drawable);
            }
            if (skin.getPrevious() != null) {
                Drawable drawable = SdkUtils.svgToDrawable(skin.getPrevious(), context);
                btnPrev.setImageDrawable(drawable);
            }
            if (skin.getRewind() != null) {
                Drawable drawable = SdkUtils.svgToDrawable(skin.getRewind(), context);
            }
            if (skin.getRepeat() != null) {
                Drawable drawable = SdkUtils.svgToDrawable(skin.getRepeat(), context);
                btnReplay.setImageDrawable(drawable);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * A null drawable falls back to resId, and a resId of 0 leaves the button unchanged. The skin
     * code passes 0, so a failed icon keeps the current image.
     */
    private void setDrawableForButton(ImageButton button, Drawable drawable, @DrawableRes int resId, Context context) {
        if (drawable == null) {
            if (resId != 0) (button).setImageDrawable(ContextCompat.getDrawable(context, resId));
        } else {
            (button).setImageDrawable(drawable);
        }
    }

    /**
     * Large screens always get 0 and the stored field is not changed. Otherwise the count is
     * enabled features minus the scale ratio, which can be zero or negative.
     */
    private int shouldShowExtraControls() {
        if (!DeviceUtil.isLargeScreen(context)) {
            shouldShowExtraControls = this.playerView.countEnabledFeatures(playerVO) - this.playerView.computeScaleRatio();
            return shouldShowExtraControls;
        }
        return 0;
    }

    private void setupExtraLayout() {
        // In picture-in-picture the controls are left where they are.
        if (isInPipMode) {
            return;
        }

        // The field is used as stored, so shouldShowExtraControls() must run first for it to
        // reflect this screen. The +1 lets one more control move than the stored count.
        int n = this.shouldShowExtraControls;
        setupControlsExtraLayout(playerVO, n + 1);
        // Attached only while detached, so repeated calls do not add it twice. It goes last in the
        // extra row.
        if (hideExtraControls != null && hideExtraControls.getParent() == null) {
            this.extraControlsLayout.addView(hideExtraControls, this.extraControlsLayout.getChildCount());
        }
        // push "more" to the end of the basic controls
        btnExtraControls.setVisibility(View.VISIBLE);
        // Removing and re-adding puts the button at the end even if it was already in the row.
        this.exoBasicControls.removeView(btnExtraControls);
        this.exoBasicControls.addView(btnExtraControls);
    }

    // player layout builders
    private void setupControlsExtraLayout(Player playerVO, int n) {

        if (playerVO.getShareScreen()) {
            ((ViewGroup) btnShare.getParent()).removeView(btnShare);
            this.extraControlsLayout.addView(btnShare);
            if (--n == 0) {
                return;
            }
        }
        if (playerVO.getCogwheel()) {
            ((ViewGroup) txtResolutionSD.getParent()).removeView(txtResolutionSD);
            this.extraControlsLayout.addView(txtResolutionSD);
            if (--n == 0) {
                return;
            }
        }

        if (playerVO.getPlaylistScreen()) {
            ((ViewGroup) btnPlaylist.getParent()).removeView(btnPlaylist);
            this.extraControlsLayout.addView(btnPlaylist);
            if (--n == 0) {
                return;
            }
        }
        if (playerVO.getFullscreen()) {
            ((ViewGroup) btnFullScreen.getParent()).removeView(btnFullScreen);
            this.extraControlsLayout.addView(btnFullScreen);
        }

    }

    /**
     * Mirror of setupControlsExtraLayout with the same order and count, putting the controls back
     * into the basic row. It also hides the "more" button and drops the overflow-hide view.
     */
    private void reverseExtraLayout(Player playerVO, int n) {
        btnExtraControls.setVisibility(View.GONE);
        exoBasicControls.removeView(playerView.findViewById(R.id.exo_overflow_hide));

        if (playerVO.getShareScreen()) {
            ((ViewGroup) btnShare.getParent()).removeView(btnShare);
            this.exoBasicControls.addView(btnShare);
            if (--n == 0) {
                return;
            }
        }
        if (playerVO.getCogwheel()) {
            ((ViewGroup) txtResolutionSD.getParent()).removeView(txtResolutionSD);
            this.exoBasicControls.addView(txtResolutionSD);
            if (--n == 0) {
                return;
            }
        }

        if (playerVO.getPlaylistScreen()) {
            ((ViewGroup) btnPlaylist.getParent()).removeView(btnPlaylist);
            this.exoBasicControls.addView(btnPlaylist);
            if (--n == 0) {
                return;
            }
        }
        if (playerVO.getFullscreen()) {
            ((ViewGroup) btnFullScreen.getParent()).removeView(btnFullScreen);
            this.exoBasicControls.addView(btnFullScreen);
        }
    }

    /**
     * Only positive vttSrc on API 24+ is handled, since the stream API needs Android N. 1 turns
     * the scrub preview on and other positive values turn it off. The first "storyboard" track
     * feeds the parser either way.
     */
    private void generateSeekCaption(int vttSrc, Video video) {
        if (vttSrc > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (video.getTracks() != null) {
                previewImageVTT = video.getTracks().stream().filter(track -> "storyboard".equals(track.getKind())).map(Track::getSrc).findFirst().orElse("");
            }

            if (vttSrc == 1) {
                progressBar.setPreviewEnabled(true);
            } else {
                progressBar.setPreviewEnabled(false);

            }
            // No storyboard track means no parser is built.
            if (!previewImageVTT.equals("")) {
                vttParser = new VttParser(previewImageVTT);
            }

        }
    }

    // loading
    @Override
    public void loadVideo(int playerIdentifier, int videoIdentifier, @androidx.annotation.Nullable String apiKey) {
        // This instance receives the fetched data.
        loadVideo(playerIdentifier, videoIdentifier, this, apiKey);
    }

    @Override
    public void loadVideo(int playerIdentifier, int videoIdentifier) {
        // No API key is sent on this path.
        loadVideo(playerIdentifier, videoIdentifier, null);
    }

    public void loadVideo(int id, int playerId, FetchData fetchData, @androidx.annotation.Nullable String apiKey) {
        SdkUtils.log(BridPlayerImpl.class, "loadVideo");
        GetVideoConfig getVideoConfig = new GetVideoConfig(id, fetchData, playerId, apiKey);
        GetVideo getVideo = sdkContainer.provide(GetVideo.class, getVideoConfig);
        makeApiCall(getVideo);
    }

    public void loadPlayerConfigForVideo(int playerId, Video video) {
        // load new player configs
        SdkUtils.log(BridPlayerImpl.class, "loadPlayerConfigForVideo");
        // Stored before the request so the config callback can pair it with the video.
        this.customVideo = video;
        GetPlayersConfig getPlayersConfig = new GetPlayersConfig(playerId, this);
        makeApiCall(getPlayersConfig);
    }

    @Override
    public void closeAdLoading() {
        pbLoadingPreroll.setVisibility(View.GONE);
        loadingAdView.setVisibility(View.GONE);
        // Re-enabling the controller is what lets the user interact again after the ad loader
        // closes.
        playerView.setUseController(true);
    }

    public void showAdLoading() {
        pbLoadingPreroll.setVisibility(View.VISIBLE);
        loadingAdView.setVisibility(View.VISIBLE);
        // The controller is hidden before being disabled so it does not stay on screen over the ad
        // loader.
        playerView.hideController();
        playerView.setUseController(false);
    }

    @Override
    public void loadPlaylist(int playerId, int playlistId) {
        loadPlaylist(playerId, playlistId, this);
    }

    @Override
    public void loadPlaylistPagination(int playerId, int playlistId, int offset, int size) {
        loadPlaylistPagination(playerId, playlistId, offset, size, this);
    }

    public void loadPlaylist(int playerId, int playlistId, FetchData fetchData) {
        SdkUtils.log(BridPlayerImpl.class, "loadPlaylist");
        setPlaylistId(playlistId);
        makeApiCall(new GetPlaylist(playerId, playlistId, fetchData));
    }

    public void loadPlaylistPagination(int playerId, int playlistId, int offset, int size, FetchData fetchData) {
        SdkUtils.log(BridPlayerImpl.class, "loadPlaylistPagination");
        setPlaylistId(playlistId);
        // Unlike loadPlaylist, paginated loads reset the player before the request.
        resetPlayerBeforeFetchingData();
        makeApiCall(new GetPlaylistPagination(playerId, playlistId, offset, size, fetchData));
    }

    @Override
    public void loadFromConfig(String value) {
    }

    public void loadPlaylistForChannel(int playerId, int channelId, int offset, int size) {
        loadPlaylistForChannel(playerId, channelId, offset, size, this);
    }

    public void loadPlaylistForChannel(int playerId, int channelId, int offset, int size, FetchData fetchData) {
        SdkUtils.log(BridPlayerImpl.class, "loadPlaylist");
        makeApiCall(new GetPlaylistByChannel(playerId, fetchData, channelId));
    }

    public void loadLatestPlaylists(int playerId, int offset, int size) {
        loadLatestPlaylists(playerId, offset, size, this);
    }

    public void loadLatestPlaylists(int playerId, int offset, int size, FetchData fetchData) {
        SdkUtils.log(BridPlayerImpl.class, "loadPlaylist");
        GetLatestConfig latestConfig = new GetLatestConfig(playerId, fetchData);
        GetLatest getLatest = sdkContainer.provide(GetLatest.class, latestConfig);
        makeApiCall(getLatest);
    }

    public void loadPlaylistForTag(int playerId, String tag, int offset, int size) {
        loadPlaylistForTag(playerId, tag, offset, size, this);
    }

    public void loadPlaylistForTag(int playerId, String tag, int offset, int size, FetchData fetchData) {
        SdkUtils.log(BridPlayerImpl.class, "loadPlaylist");
        makeApiCall(new GetPlaylistByTag(playerId, fetchData, tag));
    }

    @Override
    public void setBridListener(BridPlayerListener listener) {
        mListener = listener;
    }

    @Override
    public void setBridLogListener(LogListener listener) {
    }

    public void setLoadingIndicator(boolean loadingIndicator) {
        this.loadingIndicator = loadingIndicator;
    }

    @Override
    public boolean isPlayingAd() {
        return adPlayer.isAdPlaying();
    }

    @Override
    public boolean isPaused() {
        // With no player yet this reports "not paused".
        if (player != null) return !player.isPlaying();
        return false;
    }

    @Override
    public boolean isRepeated() {
        return isRepeated;
    }

    @Override
    public long getCurrentPosition() {
        // Both getters give 0 when no player exists. ExoPlayer itself reports an unknown duration
        // as C.TIME_UNSET.
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public long getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    @Override
    public View getPlayerView(boolean mode) {
        // true gives the styled player view and false the outer frame.
        return mode ? playerView : view;
    }

    @Override
    public BridStyledPlayerView getPlayerView() {
        return playerView;
    }

    public int getCurrentVideoIndex() {
        return currentVideo;
    }

    public Video getCurrentVideo() {
        SdkUtils.log(BridPlayerImpl.class, "getCurrentVideo", String.valueOf(this.currentVideo));
        // Out-of-range indexes, including the initial -1, give null instead of throwing.
        if (this.currentVideo >= 0 && this.currentVideo < videoVOS.size()) {
            return videoVOS.get(this.currentVideo);
        }
        return null;
    }

    public void setDebug(int debug) {
        this.debug = debug;
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {
        forceAutoplay = autoPlay;
    }

    @Override
    public void setAd(String url, int patterId, String type, String format, boolean shouldSendData) {
    }

    @Override
    public boolean isVpaidEnabled() {
        return useVPAID;
    }

    @Override
    public void useVPAIDSupport(boolean useVPAID) {
        this.useVPAID = useVPAID;
        // Passing false only clears the flag. An already created web player is left as it is.
        if (useVPAID) {
            setupVpaidSupport();
        }
    }
}
