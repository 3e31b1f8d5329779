/*
 * Drives an embeddable video player: the constructor inflates the control layout into the caller's
 * FrameLayout and wires the buttons, then each load method builds an ApiCall that makeApiCall runs
 * after clearing all per-load state. The answer arrives in onResult, or in error, which fills
 * playerVO, partnerVO and the videoVOS queue, creates a fresh ExoPlayer and AdScheduler through
 * restartPlayer, and starts a PlaybackController engine; this class also implements the callbacks
 * it is handed, such as prepareVideo, playAd and playVpaidAd. ExoPlayer events reach the inner
 * PlayerEventListener, which feeds playerStatusChanged, the engine and, for live HLS, a separate
 * live controller. Most methods share currentVideo as the index into videoVOS, the one player
 * field and the adPlayer controller, and expect a load to have finished before they use them.
 * Fullscreen moves playerView into a dialog and back, and on non-TV devices a MediaSession mirrors
 * the play state and the skip actions.
 */
package tv.brid.sdk.api;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.lifecycle.LifecycleOwner;
import androidx.media.MediaBrowserServiceCompat;
import androidx.recyclerview.widget.RecyclerView;

import autoplay.AnalyticsSender;
import autoplay.PlayerControl;
import com.github.rubensousa.previewseekbar.PreviewBar;
import com.github.rubensousa.previewseekbar.PreviewLoader;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.video.VideoFrameMetadataListener;

import lifecycle.Releasable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import settings.SettingsPopup;
import settings.TvSettingsView;

import tv.brid.domain.AdTagVO;
import tv.brid.domain.Partner;
import tv.brid.domain.Player;
import tv.brid.domain.Playlist;
import tv.brid.domain.Video;
import tv.brid.network.ApiCall;
import tv.brid.network.FetchData;
import tv.brid.network.location.Location;
import tv.brid.sdk.lifecycle.LifecycleTracker;
import tv.brid.sdk.player.BridStyledPlayerView;
import tv.brid.sdk.player.listeners.BridPlayerListener;
import tv.brid.sdk.player.ui.ActionButton;
import tv.brid.sdk.player.ui.BridPreviewTimeBar;
import tv.brid.sdk.player.ui.double_tap_layout.BridPlayerOverlay;
import app.player.ui.PlayerKeyListener;
import app.player.ui.PlayerOverlay;
import app.ui.PlaylistAdapter;
import app.ui.PosterAdapter;
import ads.AdAnalyticData;
import ads.AdScheduler;
import bravivio.PlaybackListener;
import adplayer.AdPlayerController;
import viewability.ErrorOverlay;
import viewability.VisibilityWatcher;
import countdown.CountablePlayView;
import app.player.thumb.VttParser;
import logging.LogListener;

import adplayer.PlayerType;
import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import app.core.AnalyticsReporter;
import app.core.AutoplayMode;
import app.core.ErrorView;
import app.core.ErrorViewConfig;
import app.core.PingUrlBuilder;
import app.player.thumb.ThumbnailCrop;
import app.player.ui.DeviceUtil;
import app.player.ui.MenuListener;
import app.player.ui.QualityMenu;
import app.player.ui.SettingsHolder;
import autoplay.AnalyticData;
import bravivio.PlaybackController;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.hls.HlsManifest;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import drm.player.DashDrmPlayer;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import lifecycle.ReleasableListHolder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import tv.brid.domain.Api;
import tv.brid.domain.Skin;
import tv.brid.domain.Track;
import tv.brid.network.GetLatest;
import tv.brid.network.GetLatestConfig;
import tv.brid.network.GetLocation;
import tv.brid.network.GetPlayersConfig;
import tv.brid.network.GetPlaylist;
import tv.brid.network.GetPlaylistByChannel;
import tv.brid.network.GetPlaylistByTag;
import tv.brid.network.GetPlaylistPagination;
import tv.brid.network.GetVideo;
import tv.brid.network.GetVideoConfig;
import tv.brid.network.NetworkModuleProxy;
import tv.brid.network.location.GeoLocation;
import tv.brid.sdk.R;
import tv.brid.sdk.SdkUtils;
import viewability.ErrorOverlayImpl;

/**
 * One object serves as click, list-item, frame-metadata, fetch, analytics, release and
 * scrub-preview listener, so every view and network callback below ends up in this instance.
 * onGetRoot returns null, so no media browser client is given a root.
 */
public final class BridPlayerImpl extends MediaBrowserServiceCompat implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        VideoFrameMetadataListener, BridPlayer, AnalyticsSender, FetchData, Releasable,
        PreviewLoader, PreviewBar.OnScrubListener {

    /**
     * Static, so every instance of this class shares one listener, and the last assignment
     * replaces it for all of them.
     * Listener that receives the player events
     */
    static BridPlayerListener mListener;
    /**
     * Created only on TV devices in the constructor, set as key listener on the playlist button
     * and the TV poster list, and handed to the TV settings view.
     */
    private PlayerKeyListener playerKeyListener; //TV


    // DEBUG LOGS CONTROL
    public static final int DEBUG_LOG = 1;
    /**
     * Bit flags for the debug field; toast shows a message only when every bit of its mask is set
     * in debug, so DEBUG_ALL (255) covers all four, and debug = 5 shows DEBUG_LOG and DEBUG_ADS
     * messages but not DEBUG_ERRORS ones.
     */
    public static final int DEBUG_ERRORS = 2;
    public static final int DEBUG_ADS = 4;
    public static final int DEBUG_ANALYTICS = 8;
    public static final int DEBUG_ALL = 255;

    /**
     * Snapshot of player.isPlaying() taken when fullscreen is left; the dialog's dismiss listener
     * reads it to keep a paused video paused after the controls come back.
     */
    private boolean isVideoPlaying = false;
    /**
     * Whether the ad controls stay visible instead of being auto-hidden
     */
    private boolean adControlsEnabled = false;
    /**
     * True when smallestScreenWidthDp is 600 or more; fullscreen then follows the sensor instead
     * of forcing landscape, and leaving it does not force portrait in dismissFullscreenDialog.
     */
    private boolean isTablet = false;
    /**
     * Copied from the player config in onResult before restartPlayer runs, so the AdScheduler
     * built in initializePlayer receives the value of the current load.
     */
    private boolean dontStackMidrolls = false;
    /**
     * Set once a skin whose id is not 1 arrives; nothing in this class sets it back to false.
     */
    private boolean playerHaveSkin = false;
    /**
     * Only stored by setRepeated and returned by isRepeated.
     */
    private boolean isRepeated = false;
    /**
     * When hasInternet is false, onPlayerError shows the network error view instead of reporting a
     * playback error, and onAdsCompleted hands the loss to the engine.
     */
    boolean networkState;
    boolean hasInternet;
    /**
     * Cleared before every fetch; prepareWebviewForVpaid only initialises the web ad player while
     * it is false.
     */
    private boolean webViewloaded;
    /**
     * Set by playVpaidAd when the web ad player is ready; while true, reaching STATE_READY neither
     * hides the loader nor records the buttons index, and a finished ad break clears it.
     */
    private boolean vpaidInProgress;
    /** Set while an ad break holds content that was playing when the break began. */
    private boolean resumeContentAfterBreak;
    private boolean debugIma;
    private boolean tvMode;
    /**
     * playWhenReady captured when the mobile playlist opens; hidePlaylistMobile restores it so
     * closing the list resumes only what was playing.
     */
    private boolean playAfterPlaylistClosed;
    /**
     * Stored by setAutoPlay.
     */
    private boolean forceAutoplay;
    /**
     * ExoPlayerView
     */
    private BridStyledPlayerView playerView;
    /**
     * Main root view
     */
    private FrameLayout view;
    /**
     * The caller's container; the constructor removes all its children, adds the inflated root,
     * and the global layout listener sizes the player from its measured size.
     */
    private FrameLayout playerHolder;
    /**
     * Kept so release() can remove the same listener instance it registered.
     */
    private ViewTreeObserver.OnGlobalLayoutListener holderLayoutListener;
    /**
     * Hidden while an IMA or VPAID ad plays and shown again on impression or when the break ends;
     * its height also sets the mobile playlist height.
     */
    private FrameLayout playerOverlayWrapper;
    private FrameLayout exoShareOverlay;
    private FrameLayout progressParent;
    /**
     * Made visible again before every fetch.
     */
    private AspectRatioFrameLayout playerContentFrame;
    /**
     * Exoplayer related media items
     */
    private List<MediaItem> mediaItems;
    /**
     * Exoplayer Instance
     */
    private ExoPlayer player;
    /**
     * Its onBackPressed leaves fullscreen first, so the back key restores the inline player before
     * the dialog's own handling runs.
     */
    private Dialog fullScreenDialog;
    /**
     * Small buffering spinner; showLoader toggles it only while loadingIndicator is true.
     */
    private ProgressBar pbLoading;
    /**
     * Large loader shown during ad loading and hidden once playback reaches STATE_READY.
     */
    private ProgressBar pbLoadingPreroll;
    private RelativeLayout playlistHolder;
    /**
     * Shown on the first rendered frame when the player is muted and the config asks for an unmute
     * button; tapping it unmutes.
     */
    private RelativeLayout unmuteLayout;
    /**
     * Hosts VPAID ads through the web ad player; showWebview brings it above the video.
     */
    private WebView webView;
    private ImageView btnClosePlaylist;
    private ImageView previewImageView;
    /**
     * Views holding playlist resources
     */
    private ListView playlist;
    /**
     * TV only: looked up in the constructor only on TV devices, and fed by playlistTvAdapter.
     */
    private RecyclerView rvPlaylistTv;
    private PlaylistAdapter playListAdapter;
    private PosterAdapter playlistTvAdapter;

    /**
     * Config objects of the current load; cleared before every fetch and replaced in onResult, so
     * most methods that read them expect a finished load.
     */
    private Player playerVO;
    private Playlist playlistVO;
    private Partner partnerVO;
    /**
     * Playlist corresponding VOs
     */
    private ArrayList<Video> videoVOS;
    /**
     * Replaced by a new list on each answer and appended after the main videos in
     * updatePlaylistWithRelated.
     */
    private ArrayList<Video> relatedVideos;
    /**
     * Set by onLocation from the request started in the constructor and passed into the ad macro
     * URLs.
     */
    private Location location;
    /**
     * Creation time in seconds, reset before each fetch and passed to the ad macro builder.
     */
    private long timeCreated;
    /**
     * Resume playback details
     */
    private long resumePosition;
    /**
     * Passed to the ad macro builder; nothing in this class adds entries, so it stays empty here.
     */
    private HashMap<String, String> macroTargeting = new HashMap<>();
    private transient List<View> controlsOverlayList;
    private Context context;
    /**
     * The last quality menu built by showRenditionOptions.
     */
    private SettingsPopup resolutionView;
    /**
     * Ad manager
     */
    private AdScheduler adProvider;
    /**
     * Analytic data of the ad now playing; sendAnalytics fills the ad fields from it, and it is
     * cleared when content ends or an ad break ends without completing.
     */
    private AdAnalyticData adAnalyticDC;
    /**
     * Playback engine
     */
    PlayerControl bridPlayerEngine;
    /**
     * One listener instance, added to each ExoPlayer that initializePlayer takes from the
     * container.
     */
    private PlayerEventListener playerEventListener = new PlayerEventListener();

    /**
     * Once set by confirmVerificationAndStartVideo nothing here clears it, so later videos of this
     * instance skip the age dialog.
     */
    private boolean isAgeVerified = false;
    /** The current video's age gate while it is on the player. */
    private BridAgeRestricted ageRestricted;
    private boolean playerFullscreen = false;
    /**
     * Set at STATE_ENDED and cleared at STATE_READY and before each fetch; while set, web bridge
     * events report position -1.
     */
    private boolean playEnded = false;
    /**
     * When false, showLoader leaves the buffering spinner untouched.
     */
    private boolean loadingIndicator = true;
    /**
     * Set once playback reaches STATE_READY with playWhenReady; pauses seen at STATE_READY before
     * that send no pause analytics or event.
     */
    private boolean playInitiated;


    /**
     * Kept even without a player, so changeMute can record it and onResult applies it to the next
     * load.
     */
    private boolean isMuted = false;
    /**
     * Cleared by enableAutoplay(false); determineAutoplayMode then returns AUTOPLAY_NONE whatever
     * the config says.
     */
    private boolean isAutoPlayEnabled = true;


    private boolean visibleTimeControls = true;
    private boolean shouldAutoPlay;

    /**
     * Guards the load analytics event so it is sent once per instance, not once per load.
     */
    private boolean playerLoaded = false;
    /**
     * When set, a webview is prepared for VPAID ads
     */
    private boolean useVPAID = false;
    /**
     * Set by onPauseEvent when it pauses the player.
     */
    private boolean onPauseWhilePlaying = false;
    /**
     * Copied from the config's pip flag in onResult; while true, onResumeEvent does nothing.
     */
    private boolean isPipEnabled = false;
    /**
     * Boolean that returns whether the player is in PiP mode
     */
    private boolean isInPipMode = false;
    /**
     * Play/pause on touch, used when the player has no controls
     */
    private boolean useTouchPlayPause = false;
    /**
     * Tells showPlaylist whether the TV playlist button opens or closes the list.
     */
    private boolean isTvPlaylistOpen = false;

    /**
     * Controller auto-hide delay in milliseconds; setControllerTimeoutMs only accepts values above
     * 1000.
     */
    private int controllerTimeoutMs = 4000;
    /**
     * Starts at -1, which is below any zero-based position.
     * -1 means no video is selected yet; getCurrentVideo() returns null for it.
     * Applications current video number in the playlist queue
     */
    private int currentVideo = -1;
    /**
     * Starts at -1, the same start value as currentVideo.
     * Starts at -1, so the first initButtons call always records the current index.
     */
    private int buttonsInitiatedFor = -1;
    /**
     * Last measured size of the holder; the layout listener returns early while it is unchanged,
     * and onResult zeroes the width to force one more pass.
     */
    private int playerHolderWidth;
    private int playerHolderHeight;
    private int resizedFor = 0;
    /**
     * prepareVideo treats any value other than -1 as a resume point, so with this default of 0
     * progressive items are started at window 0, resumePosition, with their position kept.
     */
    private int resumeWindow;
    /**
     * Holds an OR of the DEBUG_* bits. Zero means no level is set.
     * 0 or below keeps sendDebug silent.
     */
    private int debug = 0;
    /**
     * Set by the playlist load methods and sent with every analytics ping; resetting before a
     * fetch does not clear it.
     */
    private int playlistId = 0;
    /**
     * Default radius 1; only positive values from the constructor or setCornerRadius replace it,
     * and it is also used for poster images.
     */
    private int cornerRadius = 1;
    /**
     * -1 leaves the double-tap overlay at its own step; setSeekSeconds accepts 0 or more, a
     * positive value sets the double-tap step in onResult and 0 turns gestures off.
     */
    private int seekSeconds = -1;

    /**
     * Number of controls moved into the overflow row; recomputed by shouldShowExtraControls() on
     * screens that are not large, and reused as is when leaving fullscreen.
     */
    private int shouldShowExtraControls = 5;
    /**
     * Age gate of the current video; 1 means no gate, and isAgeDialogNeeded reads it.
     */
    private int ageGateId = 1;
    /**
     * 0 leaves scrub previews untouched; setSeekPreview accepts 1 (preview always) or 2 (preview
     * only in fullscreen).
     */
    private int seekPreviewMode = 0;

    /**
     * Hex colour without '#'; setUpCreditsText prefixes '#' before parsing it.
     */
    private String creditsLabelColor = null;
    /**
     * Passed as the second argument of every listener event, so an app with several players can
     * tell them apart.
     */
    private String bridPlayerReference = null;
    /**
     * Language code for localised error messages and for the IMA ad player; setPlayerLanguage maps
     * input to a supported language.
     */
    private String countryCode = "en";
    /**
     * URL of the current video's storyboard track, or empty when it has none.
     */
    private String previewImageVTT = "";

    /**
     * Follows playerView everywhere: same layout params, moved into and out of the fullscreen
     * dialog together.
     */
    private BridPlayerOverlay playerDoubleTapOverlay;
    /**
     * Layout params saved before entering fullscreen so closeFullscreenDialog can put the views
     * back at their inline size.
     */
    private ViewGroup.LayoutParams originalPlayerParams;

    private LinearLayout exoBasicControls;
    private LinearLayout mandatoryControls;
    private LinearLayout extraControlsLayout;
    private LinearLayout tvPlaylistHolder;
    private LinearLayout settingsHolderTv;

    /**
     * On phones and tablets this is the parent of the center controls; on TV it is the parent of
     * the bottom bar.
     */
    private ViewGroup centerControllsParent;
    private View rewWithAmount;
    private View ffwdWithAmount;
    private View rewButton;
    private View ffwdButton;
    /**
     * Inflated on first use by setUpCreditsText and then reused, only shown or hidden.
     */
    private View creditsLayout = null;
    /**
     * Custom controller and poster views
     */
    private View customController;
    /**
     * At most one error view is attached, since showNetworkErrorView removes the previous one
     * first.
     */
    private View networkErrorView;
    private View loadingAdView;
    /**
     * Started on a VPAID impression to report viewability and stopped when the ad unit completes.
     */
    private VisibilityWatcher visibilityWatcher;
    /**
     * Rebuilt from the first video on each load and removed before every fetch.
     */
    private BridPoster bridPoster;
    private TextView txtTVTitle;
    private TextView creditsTextView = null;
    private TextView txtResolutionSD;
    private TextView txtTitle;


    private ImageButton btnReplay;
    private ImageButton btnFastBack;
    private ImageButton btnFastForward;
    private ImageButton btnPrev;
    private ImageButton btnNext;
    private ImageButton btnStart;
    private ImageButton btnPlay;
    private ImageButton btnPlayTV;
    private ImageButton unmuteBtn;
    private ImageButton btnFullScreen;
    private ImageButton btnShare;
    private ImageButton btnPlaylist;
    private ImageButton btnMute;
    private ImageButton btnSettings;
    private ImageButton btnBigUnmute;
    private ImageButton btnExtraControls;
    private ImageButton hideExtraControls;
    private ImageButton pipMinimise;
    /**
     * Owns the visibility of the bottom, center and TV control groups and the branding watermark.
     */
    private PlayerOverlay visual;

    /**
     * Supplies the ExoPlayer, HLS media sources, the analytics reporter and some network calls, so
     * those objects come from one place.
     */
    public SdkContainer sdkContainer;
    /**
     * A new countdown view is created each time showProgressCountdownVideo runs.
     */
    private CountablePlayView countablePlayView;


    /**
     * Live-stream controller created on the first rendered frame of a live HLS stream; once it
     * exists, seeks and timeline changes go to it instead of the engine.
     */
    private PlaybackListener videoSupport;
    /**
     * Video set by loadPlayerConfigForVideo; onResult puts it in place of the answer's videos.
     */
    private Video customVideo;
    /**
     * Scrub bar that calls back into this class for preview images and scrub events.
     */
    private BridPreviewTimeBar progressBar;
    public ActionButton mTvLivestreamStart;
    public ActionButton mTvLivestreamLive;
    /**
     * Observes the process lifecycle from the constructor until release().
     */
    private LifecycleTracker lifecycleTracker;
    RelativeLayout exoBottomNoNetwork;
    /**
     * True until the first clickPlay, and again after each player release, so that click goes
     * through the engine instead of just resuming the player.
     */
    private boolean isFirstPlaying = true;

    /**
     * Resource ids of the icons now in use; the setters below replace them so later state changes
     * such as mute or fullscreen pick up the new icon.
     */
    @DrawableRes
    private int fullscreenIcon;

    @DrawableRes
    private int fullscreenCloseIcon;

    @DrawableRes
    private int playIcon;

    @DrawableRes
    private int pauseIcon;


    @DrawableRes
    private int unmuteIcon;

    @DrawableRes
    private int muteIcon;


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

    @DrawableRes
    private int nextDrawable;

    @DrawableRes
    private int prevDrawable;

    private View controlsBackground;

    /**
     * Timeline colours stored by setTimelineColors and applied to the progress bar at once.
     */
    @ColorRes
    private int playedColor;

    @ColorRes
    private int unplayedColor;

    @ColorRes
    private int bufferedColor;

    @ColorRes
    private int scrubberColor;

    /**
     * Skin drawables; when set they take priority over the resource ids in setDrawableForButton.
     */
    private Drawable fullscreenToggleDrawable;
    private Drawable fullscreenOffDrawable;
    private Drawable muteToggleDrawable;
    private Drawable mutedDrawable;
    /**
     * Made by newAdPlayer; getPlayer returns the IMA or web ad player, or null when none has been
     * created.
     */
    private AdPlayerController adPlayer;
    /**
     * Tag of the ad now being loaded; playVpaidAd reuses it to build the web player's request.
     */
    private AdTagVO currentAdTag;
    LifecycleOwner lifecycleOwner;
    /**
     * Error overlay shown over the player when a request fails; hidden before the next fetch.
     */
    private ErrorOverlay networkParsingErrorHandler;
    /**
     * Retried as is by the error overlay's retry action.
     */
    private ApiCall lastApiCall;

   
    /**
     * Whether the API response holds an ad schedule
     */
    private boolean existAd = false;
    /**
     * Visibility of the next and previous buttons saved by hideControlsOnNetworkError and restored
     * by showControlsOnNetworkError.
     */
    private int btnNextVisibility = 2;
    private int btnPrevVisibility = 2;

    /**
     * Created lazily by initializeMediaSession on non-TV devices and released in reset().
     */
    private MediaSessionCompat mSession;
    private MediaSessionCallback mMediaSessionCallback;
    private PreviewLoader previewLoader;

    /**
     * Used as the media session tag.
     */
    public static final String TAG = "MediaSessionPlayback";

    /**
     * Action masks reported to the media session after skips; MEDIA_ACTIONS_ALL adds next,
     * previous and seek to the play and pause actions.
     */
    public static final long MEDIA_ACTIONS_PLAY_PAUSE =
            PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE;

    public static final long MEDIA_ACTIONS_ALL = MEDIA_ACTIONS_PLAY_PAUSE
            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            | PlaybackStateCompat.ACTION_SEEK_TO;

    /**
     * Static like mListener, so the last log listener set applies to every instance.
     */
    static LogListener mLogListener;

    /**
     * Parses the storyboard track of the current video; null when the video has none.
     */
    private VttParser vttParser;
    /**
     * Created the first time the TV settings menu opens and re-enabled on later openings.
     */
    private TvSettingsView settingsTvViewManager;

    /**
     * Builds the whole view tree once; no video is loaded here, so until a load finishes most
     * button handlers find no player and return.
     */
    @SuppressLint("ResourceAsColor")
    public BridPlayerImpl(Context context, FrameLayout playerHolder, int cornerRadius) {
        this.context = context;
        // The container is created before anything else because later loads and the player come
        // from it.
        this.sdkContainer = new SdkContainerImpl(context);

        // A zero or negative radius keeps the default of 1.
        if(cornerRadius > 0) {
            this.cornerRadius = cornerRadius;
        }

        // Registered on the process lifecycle so app pauses and resumes reach onPauseEvent and
        // onResumeEvent.
        this.lifecycleTracker = new LifecycleTracker(new NetworkLifecycleCallback(this,context));
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this.lifecycleTracker);

        // Location is requested up front so it is ready before the first ad macro URL is built.
        new GetLocation(this).call();

        // Created before any load so ad checks in the layout listener and in button handlers have
        // a controller to ask.
        adPlayer = newAdPlayer();

        // Tablet or not?
        isTablet = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;

        // Bind the player to the view.
        this.playerHolder = playerHolder;
        // The holder is cleared so a second player built on the same holder does not stack on the
        // first.
        playerHolder.removeAllViews();

        // Creation time in seconds
        timeCreated = System.currentTimeMillis() / 1000;

        // Inflated without a parent, so it only joins the holder at the end of the constructor.
        view = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.exo_player_holder, null);

        btnReplay = view.findViewById(R.id.brid_replay);
        if (btnReplay != null) btnReplay.setOnClickListener(this);

        playerView = view.findViewById(R.id.brid_player_view);
        playerDoubleTapOverlay = view.findViewById(R.id.brid_player_overlay);
        // Kept hidden except during its seek animation, so it does not intercept touches
        // otherwise.
        playerDoubleTapOverlay.setVisibility(View.GONE);
        setDoubleTapListener();

        playerView.requestFocus();

        playerView.setShutterBackgroundColor(Color.TRANSPARENT);
        playerView.setControllerShowTimeoutMs(controllerTimeoutMs);// Hide the controller after controllerTimeoutMS milliseconds.
        playerView.setControllerAutoShow(true);

        // Ties the bottom controls, title and PiP button to the controller's own show and hide
        // cycle.
        playerView.setControllerVisibilityListener(new StyledPlayerView.ControllerVisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                SdkUtils.log(this.getClass(), "onVisibilityChange", new String[]{String.valueOf(visibility)});

                // Before a config is loaded there are no flags to apply.
                if (playerVO == null)  return;

                // Define the visibility of the controlsHolder
                setVisibilityToPlayerControlsLayout(visibility == View.VISIBLE);
                showHideTitleBar(visibility);

                // show or hide minimise button
                if (isPipEnabled && !DeviceUtil.isTvDevice(context)) {
                    // The minimise button shows only with the title bar on, the controller visible
                    // and the playlist closed.
                    pipMinimise.setVisibility(Boolean.TRUE.equals(playerVO.getTitleBar()) && visibility == View.VISIBLE && playlistHolder.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
                }

                if (isInPipMode) {
                    //hide controller view when we are in pip mode
                    //we only want to see the video in pip mode
                    playerView.hideController();
                }
            }
        });

        // Only used when the config has no controls; a tap then toggles play and pause directly.
        playerView.setTouchListener(new BridStyledPlayerView.TouchListener() {
            @Override
            public void onPress() {
                if (useTouchPlayPause) {
                    if (player.isPlaying()) {
                        pause();
                    } else {
                        play();
                    }
                }
            }
        });

        playerContentFrame = view.findViewById(R.id.exo_content_frame);
        exoShareOverlay = view.findViewById(R.id.exo_share_overlay);

        progressBar = view.findViewById(R.id.exo_progress);
        // Registers this instance for scrub events and for loading preview images.
        progressBar.addOnScrubListener(this);
        progressBar.setPreviewLoader(this);

        unmuteLayout = view.findViewById(R.id.unmuteLayout);
        if (unmuteLayout != null) unmuteLayout.setOnClickListener(this);

        playerOverlayWrapper = view.findViewById(R.id.playerOverlayWrapper);
        playlistHolder = view.findViewById(R.id.playlistHolder);
        playlist = view.findViewById(R.id.playlist);
        // The TV poster list exists only in the TV layout branch.
        if(DeviceUtil.isTvDevice(context)) {
            rvPlaylistTv = view.findViewById(R.id.video_list);
        }
        txtTVTitle = view.findViewById(R.id.txtTitleTV);

        playlist.setOnItemClickListener(this);
        // Nested scrolling on a ListView needs API 21 or later.
        if (Build.VERSION.SDK_INT >= 21) {
            playlist.setNestedScrollingEnabled(true);
        }

        pbLoading = view.findViewById(R.id.exo_loading);
        pbLoadingPreroll = view.findViewById(R.id.exo_loading_preroll);
        loadingAdView = view.findViewById(R.id.view_loading_ad);

        exoBasicControls = view.findViewById(R.id.exo_basic_controls);
        extraControlsLayout = view.findViewById(R.id.exo_extra_controls);
        mandatoryControls = view.findViewById(R.id.mandatory_controls);
        exoBottomNoNetwork = view.findViewById(R.id.bottom_no_network);

        btnExtraControls = view.findViewById(R.id.exo_overflow_show);
        // Looked up on playerView rather than the root, since setupExtraLayout moves it between
        // rows.
        hideExtraControls = playerView.findViewById(R.id.exo_overflow_hide);
        previewImageView = view.findViewById(R.id.previewImageView);

        // NEXT
        btnNext = view.findViewById(R.id.brid_exo_next);
        if (btnNext != null) btnNext.setOnClickListener(this);

        // PREV
        btnPrev = view.findViewById(R.id.brid_exo_prev);
        if (btnPrev != null) btnPrev.setOnClickListener(this);

        // START
        btnStart = view.findViewById(R.id.exo_start);
        btnStart.setOnClickListener(this);

        // PLAY
        btnPlay = view.findViewById(R.id.exo_play_pause);
        if (btnPlay != null) btnPlay.setOnClickListener(this);

        // PLAY
        btnPlayTV = view.findViewById(R.id.exo_play_pause_tv);
        if (btnPlayTV != null) btnPlayTV.setOnClickListener(this);

        //TV livestream buttons:
        //back to start
        mTvLivestreamStart = view.findViewById(R.id.brid_exo_livestream_start);
        //Forward to live
        mTvLivestreamLive = view.findViewById(R.id.brid_exo_livestream_live);

        if(mTvLivestreamStart != null){
            mTvLivestreamStart.setOnClickListener(this);
        }
        if(mTvLivestreamLive != null){
            mTvLivestreamLive.setOnClickListener(this);
        }

        //rewind
        btnFastBack = view.findViewById(R.id.brid_exo_back);
        if (btnFastBack != null) {
            btnFastBack.setOnClickListener(this);
            // Left from rewind wraps to fast forward and right from fast forward wraps to rewind,
            // so D-pad focus cycles between the two.
            btnFastBack.setNextFocusLeftId(R.id.brid_exo_ff);
        }

        //forward
        btnFastForward = view.findViewById(R.id.brid_exo_ff);
        if (btnFastForward != null) {
            btnFastForward.setOnClickListener(this);
            btnFastForward.setNextFocusRightId(R.id.brid_exo_back);
        }

        rewButton = view.findViewById(R.id.exo_rew);
        ffwdButton = view.findViewById(R.id.exo_ffwd);
        rewWithAmount = view.findViewById(R.id.exo_rew_with_amount);
        ffwdWithAmount = view.findViewById(R.id.exo_ffwd_with_amount);

        //Outside TV, remove the rewind/forward buttons with amount from the center controls
        if (!DeviceUtil.isTvDevice(context)) {
            centerControllsParent = (ViewGroup) view.findViewById(R.id.exo_center_controls).getParent();
            centerControllsParent.removeView(rewWithAmount);
            centerControllsParent.removeView(ffwdWithAmount);
        } else {
            centerControllsParent = (ViewGroup) view.findViewById(R.id.exo_bottom_bar).getParent();
        }

        // Hidden but kept in the layout, so on TV they keep their space.
        if (ffwdWithAmount != null) ffwdWithAmount.setVisibility(View.INVISIBLE);
        if (rewWithAmount != null) rewWithAmount.setVisibility(View.INVISIBLE);

        // The whole custom controller is the bottom bar's parent; the quality menu anchors to it.
        customController = (View) view.findViewById(R.id.exo_bottom_bar).getParent();

        //PiP minimise
        pipMinimise = view.findViewById(R.id.brid_minimise);
        pipMinimise.setOnClickListener(this);

        // MUTE
        btnMute = view.findViewById(R.id.exo_mute);
        btnMute.setOnClickListener(this);

        // CLOSE PLAYLIST
        btnClosePlaylist = view.findViewById(R.id.exo_close_playlist);
        btnClosePlaylist.setOnClickListener(this);

        // FULLSCREEN
        btnFullScreen = view.findViewById(R.id.exo_fullscreen_brid);
        btnFullScreen.setOnClickListener(this);

        // SHARE
        btnShare = view.findViewById(R.id.exo_share);
        btnShare.setOnClickListener(this);

        // PLAYLIST
        btnPlaylist = view.findViewById(R.id.exo_playlist);
        btnPlaylist.setOnClickListener(this);

        controlsBackground = view.findViewById(R.id.exo_controls_background);

        // SETTINGS
        btnSettings = view.findViewById(R.id.exo_settings);
        settingsHolderTv = view.findViewById(R.id.tvSettingsHolder);
        // Only TV devices get a click handler here; onClick opens the TV settings page for it.
        if(DeviceUtil.isTvDevice(context)) {
            //go to special settings page for tv
            btnSettings.setOnClickListener(this);
        }

        // UNMUTE
        unmuteBtn = view.findViewById(R.id.unmute_button);

        //TITLE
        txtTitle = view.findViewById(R.id.exo_title);

        webView = view.findViewById(R.id.webview);

        //RESOLUTION SD
        txtResolutionSD = view.findViewById(R.id.exo_resolution_SD);
        txtResolutionSD.setOnClickListener(this);

        // Add the created controls to the PlayerOverlay
        this.visual = new PlayerOverlay(context, view, centerControllsParent);

        // Set the drawables for the controlsHolder
        fullscreenIcon = R.drawable.exo_controls_brid_open_fullscreen;
        fullscreenCloseIcon = R.drawable.exo_controls_brid_close_fullscreen;
        // Open-fullscreen icon by default; openFullscreenDialog switches to the close icon.
        btnFullScreen.setImageDrawable(ContextCompat.getDrawable(context, fullscreenIcon));

        muteIcon = R.drawable.exo_controls_brid_mute;
        unmuteIcon = R.drawable.exo_controls_brid_muted;
        // isMuted is false at this point, so the button starts with the mute icon.
        btnMute.setImageDrawable(ContextCompat.getDrawable(context, !isMuted ? muteIcon : unmuteIcon));

        playlistIcon = R.drawable.exo_controls_brid_open_playlist;
        btnPlaylist.setImageDrawable(ContextCompat.getDrawable(context, playlistIcon));

        shareIcon = R.drawable.exo_controls_brid_open_share;
        btnShare.setImageDrawable(ContextCompat.getDrawable(context, shareIcon));

        settingsIcon = R.drawable.exo_styled_controls_settings;

        exitIcon = R.drawable.exo_controls_brid_close_playlist;
        btnClosePlaylist.setImageDrawable(ContextCompat.getDrawable(context, exitIcon));

        // TV uses the fast-forward icon; phones and tablets get the next and previous icons
        // instead.
        if(DeviceUtil.isTvDevice(context)) {
            forwardIcon = R.drawable.rewind_tv;
            btnFastForward.setImageDrawable(ContextCompat.getDrawable(context, forwardIcon));
        } else {
            nextDrawable = R.drawable.exo_controls_brid_next;
            btnNext.setImageDrawable(ContextCompat.getDrawable(context, nextDrawable));
            prevDrawable = R.drawable.exo_controls_brid_previous;
            btnPrev.setImageDrawable(ContextCompat.getDrawable(context, prevDrawable));
        }
        // Set the icon for the playController button and display it in the controlsholder
        if (!DeviceUtil.isTvDevice(context)) {
            // Outside TV the play/pause button starts with the play icon; TV starts with the pause
            // icon on its own button.
            playIcon = R.drawable.exo_icon_play;
            btnPlay.setImageDrawable(ContextCompat.getDrawable(context, playIcon));
        } else {
            playIcon = R.drawable.ic_pause_tv;
            btnPlayTV.setImageDrawable(ContextCompat.getDrawable(context, playIcon));
        }
        // Full-screen, title-less dialog that hosts the player while in fullscreen.
        fullScreenDialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                // Back in fullscreen first restores the inline player.
                if (playerFullscreen) {
                    closeFullscreenDialog();
                }
                super.onBackPressed();
            }
        };

        // Set title visibility
        txtTitle.setVisibility(View.GONE);

        // Register an ViewTreeObserver.OnGlobalLayoutListener callback to playerHolder; release()
        // removes it.
        this.playerHolder.getViewTreeObserver().addOnGlobalLayoutListener(holderLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            // Sizes the player from the holder's width and the config's aspect ratio each time the
            // holder is laid out.
            @Override
            public void onGlobalLayout() {
                // Called whenever the view tree is laid out
                int w = BridPlayerImpl.this.playerHolder.getMeasuredWidth();
                int h = BridPlayerImpl.this.playerHolder.getMeasuredHeight();

                // Credits are refreshed on every layout pass, so they follow the current video.
                if (getCurrentVideo() != null) {
                    setUpCreditsText(getCurrentVideo().getCredits());
                }

                // Skips passes with no size change, with a zero size, or in fullscreen, where the
                // dialog sets the size.
                if (playerHolderWidth == w && playerHolderHeight == h || w == 0 || h == 0 || playerFullscreen) {
                    // We won't change anything, just return.
                    return;
                }

                // Update private class variables.
                playerHolderWidth = w;
                playerHolderHeight = h;

                // Before a config arrives the player just fills the measured holder.
                if (playerVO == null) {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h);
                    playerView.setLayoutParams(lp);
                    playerDoubleTapOverlay.setLayoutParams(lp);
                    return;
                }

                // Set up the basic load controls.
                setPlayerBasicLoadControls();

                if(playerVO.getBranding() != null) {
                    if(adPlayer.getPlayer(PlayerType.ImaPlayer) != null) {
                        visual.hideWatermark();
                    } else {
                        visual.showWatermark(playerVO.getBranding().getPos(), playerVO.getBranding().getImg(), playerVO.getBranding().getUrl());
                    }
                    visual.showWatermark(playerVO.getBranding().getPos(), playerVO.getBranding().getImg(), playerVO.getBranding().getUrl());
                }

                // calculate the height from the aspect ratio
                int newHeight = Math.round(w * playerVO.getHeight() / playerVO.getWidth());

                // Resize the view if needed.
                if (newHeight != playerView.getHeight() || h != playerView.getHeight()) {
                    // The new height is w times the config height over its width, so a 1280 wide
                    // holder with a 16:9 config gets 1280 × 9 / 16 = 720; both the player and the
                    // double-tap overlay take it.
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, newHeight);
                    playerView.setLayoutParams(lp);
                    playerDoubleTapOverlay.setLayoutParams(lp);
                }
            }
        });

        // Phones and tablets get rounded corners and start with the custom controls hidden; TV
        // gets key handling for its playlist instead.
        if (!DeviceUtil.isTvDevice(context)) {
            // Rounded corners for the player on phone/tablet
            setPlayerCornerRadius(cornerRadius);
            centerControllsParent.setVisibility(View.GONE);
            customController.setVisibility(View.GONE);
        } else {
            // tv KeyListener
            playerKeyListener = new PlayerKeyListener(this, visual);
            btnPlaylist.setOnKeyListener(playerKeyListener);
            rvPlaylistTv.setOnKeyListener(playerKeyListener);
            tvPlaylistHolder = view.findViewById(R.id.playlist_tv_container);
        }

        // Added last, once every child view is wired.
        this.playerHolder.addView(view);
    }

  /**
   * Double tap on the left part of the player rewinds, on the right part it forwards
   */
  private void setDoubleTapListener() {
    // Decides each double tap by horizontal position: with a 1000 px wide view, a tap left of 350
    // rewinds if more than 500 ms have played, right of 650 forwards if not at the end, and the
    // middle is ignored.
    playerDoubleTapOverlay.setPerformListener(new BridPlayerOverlay.PerformListener() {
      // FALSE rewinds, TRUE forwards, null ignores the tap
      @Override
      @Nullable
      public Boolean shouldForward(@NonNull com.google.android.exoplayer2.Player player, @NonNull BridStyledPlayerView view,
              float posX) {
        // Idle or ended playback ignores double taps.
        if (player.getPlaybackState() != com.google.android.exoplayer2.Player.STATE_IDLE
                && player.getPlaybackState() != com.google.android.exoplayer2.Player.STATE_ENDED) {
          if (player.getCurrentPosition() > 500L && posX < view.getWidth() * 0.35) {
            return Boolean.FALSE;
          }
          if (player.getCurrentPosition() < player.getDuration() && posX > view.getWidth() * 0.65) {
            return Boolean.TRUE;
          }
          return null;
        }
        return null;
      }

      @Override
      public void onAnimationStart() {
        // The overlay is shown only while its seek animation runs.
        playerDoubleTapOverlay.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationEnd() {
        playerDoubleTapOverlay.setVisibility(View.GONE);
      }
    });
  }

  /**
   * Sets how players corners look like
   */
  private void setPlayerCornerRadius(int radiusInPixels) {
    // Zero or negative leaves the current outline, so corners cannot be reset to square through
    // this method.
    if (radiusInPixels > 0) {
      final int radius = radiusInPixels;
      // The outline is computed from the view's current size, so it still fits after the view is
      // resized.
      playerView.setOutlineProvider(new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
          outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
        }
      });
      // Clipping to the outline is what makes the rounded corners show on the video.
      playerView.setClipToOutline(true);
    }
  }

  /**
   * Prepopulates player view with control buttons so player can immediately be displayed in initial state
   */
  private void setPlayerBasicLoadControls() {
    // With controls off only the bottom controls are hidden; with them on the overlay applies the
    // config; a null flag changes nothing.
    if (playerVO.getControls() != null && !playerVO.getControls()) {
      visual.setBottomControlsVisible(playerVO.getControls());
    } else if (playerVO.getControls() != null && playerVO.getControls()) {
      visual.updateControls(playerVO);
    }
  }

  /**
   * Resets all per-load state first, even when the call is null, so a bad request still leaves an
   * empty player.
   */
  private void makeApiCall(ApiCall apiCall) {
    resetPlayerBeforeFetchingData();
    // Null means the load method was given wrong parameters.
    if (apiCall == null) {  //wrong parameters
      return;
    }
    // The custom video belongs to the config request made for it; any other load drops one that
    // a failed request left behind.
    if (!(apiCall instanceof GetPlayersConfig)) customVideo = null;

    // Kept so the error overlay can retry the same request.
    lastApiCall = apiCall;

    // Only exceptions thrown synchronously by call() are caught here; the overlay's retry runs the
    // call again and reports "neterror".
    try {
      apiCall.call();
    } catch (Exception e) {
      networkParsingErrorHandler = new ErrorOverlayImpl(playerView);
      networkParsingErrorHandler.show(e.getMessage(),  () -> {
        apiCall.call();
        if (mListener != null)
          mListener.onEvent("neterror", getPlayerReference());

        return null;
      });
    }
  }

  /**
   * Delegates to useVPAIDSupport.
   */
  private void useExperimentalVPAIDSupport(boolean vpaid) {
    useVPAIDSupport(vpaid);
  }

  /**
   * Marks the player as running in TV mode
   */
  private void disableButtonsForTV() {
    // Only sets the flag.
    tvMode = true;
  }

  /**
   * Shows the TV settings menu with a fade-in animation
   */
  private void openSettingsMenuOnTv() {
    AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
    // The TV controls are hidden while the settings page is open.
    visual.setTvControlsVisible(false);
    settingsHolderTv.startAnimation(fadeIn);
    settingsHolderTv.setVisibility(View.VISIBLE);

    // The settings view is created once and re-enabled afterwards.
    if (settingsTvViewManager == null) {
      settingsTvViewManager = new TvSettingsView(settingsHolderTv, context, playerKeyListener, this);
    } else {
      settingsTvViewManager.setEnabled(true);
    }
    // The key that opened the menu shows the player's controls once this click is over, and they
    // take the focus; the menu's first row takes it when that key is handled.
    settingsHolderTv.post(() -> settingsHolderTv.findViewById(R.id.rendition_settings_tv).requestFocus());
  }

  /**
   * Outside TV the center controls are hidden, for example before skipping to another video.
   */
  private void hideControlsParentMobile() {
    if (!DeviceUtil.isTvDevice(context)) {
      centerControllsParent.setVisibility(View.GONE);
    }
  }

  /**
   * Hides the playlist on mobile
   */
  private void hidePlaylistMobile() {
    // Restores the play intent saved when the list was opened.
    playlistHolder.setVisibility(View.GONE);
    playlist.setVisibility(View.GONE);
    player.setPlayWhenReady(playAfterPlaylistClosed);
  }

  /**
   * Shows or hides Titlebar in player based on given parameters
   */
  private void showHideTitleBar(int visibility) {
    if (!DeviceUtil.isTvDevice(context) && txtTitle != null) {
      // The title shows only when the title bar is on, the controller shows and the playlist is not
      // visible. Boolean.TRUE.equals treats a null flag as off.
      txtTitle.setVisibility(Boolean.TRUE.equals(playerVO.getTitleBar()) && visibility == View.VISIBLE && playlistHolder.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
    }
  }

  /**
   * Player creator for drm
   */
  private void createDRMSource(Video video, BridPlayerListener listener) {
    // The DRM player is handed the existing ExoPlayer and the listener and prepares the protected
    // stream on it.
    SdkUtils.log(BridPlayerImpl.class, "createDRMSource");

    new DashDrmPlayer(context, player, video, listener).startPlayback();
  }

  /**
   * Restarts user player instance
   */
  private void restartPlayer() {
    // The old instance is released and a new one is taken from sdkContainer.
    if (player != null) player.release();
    player = null;

    // Recreates the player, ad scheduler and fullscreen state from the current config.
    initializePlayer();
  }

  /**
   * SetUp users player instance and AdScheduler
   */
  private void initializePlayer() {
    // Takes a new ExoPlayer from the container and builds the ad scheduler for the current load.
    SdkUtils.log(BridPlayerImpl.class, "initializePlayer");

    // Without videos no player is created, so player stays null after restartPlayer.
    if (videoVOS == null || videoVOS.size() == 0)
      return;


    // Presizes the view from the config's aspect ratio so the first frame shows at the right
    // height.
    if (playerVO != null) {
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(playerView.getWidth(), Math.round(calculateVideoHeight()));
      playerView.setLayoutParams(params);
      playerDoubleTapOverlay.setLayoutParams(params);
    }

    // Every restart takes a player from the container and attaches the one shared event listener.
    player = sdkContainer.provide(ExoPlayer.class);
    player.setVideoFrameMetadataListener(this);
    player.addListener(playerEventListener);
    // The second argument makes the player handle audio focus itself.
    player.setAudioAttributes(AudioAttributes.DEFAULT, true);

    // Both the view and the double-tap overlay control the same player.
    playerView.setPlayer(player);
    playerDoubleTapOverlay.setPlayer(player);

    // A null schedule id, or no player config, becomes an empty string.
    String adSchedulerID = playerVO == null || playerVO.getAd_schedule_id() == null ? "" : playerVO.getAd_schedule_id();

    // Backfill applies only when the config asks for it.
    boolean backfill_monetize = playerVO != null && playerVO.getBackfill_monetize();

    // Backfill tags come from the partner's mobile program; without one the scheduler gets an
    // empty list.
    List<AdTagVO> backfillAds = partnerVO != null && partnerVO.getProgram() != null ? partnerVO.getProgram().getMobile() : new ArrayList<>();
    adProvider = new AdScheduler(adSchedulerID, this, backfill_monetize, backfillAds, dontStackMidrolls);

    if (playerFullscreen) {
      setFullScreen(true);
    } else {
      setFullScreen(false);
    }

    // "pinit" is reported after the player and scheduler exist.
    if (mListener != null)
      mListener.onEvent("pinit", getPlayerReference());

  }

  /**
   * Initialize parameters depending on current video item for the media session
   */
  private void initializeMediaSession(Video video) {
    // TV devices keep no media session.
    if (DeviceUtil.isTvDevice(context))
      return;

    // The session is created once and its controller attached to the host Activity, so context
    // must be an Activity here.
    if (mSession == null) {
      // Create a new MediaSession.
      mSession = new MediaSessionCompat(context, TAG);
      mSession.setActive(true);
      MediaControllerCompat.setMediaController((Activity) context, mSession.getController());
    }

    // Without a video the texts fall back to a fixed label; the duration string is in seconds and
    // becomes milliseconds, so "125" gives 125000, and a missing duration gives -1000.
    MediaMetadataCompat metadata = new MediaMetadataCompat.Builder()
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, video != null ? video.getName() : "BridTv Video")
            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, video != null ? video.getName() : "BridTv Video")
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_DESCRIPTION, video != null ? video.getDescription() : "BridTv Video")
            .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, video != null && video.getDuration() != null ? Long.parseLong(Objects.requireNonNull(video.getDuration())) * 1000 : -1000)
            .putString(MediaMetadataCompat.METADATA_KEY_ART_URI, video != null ? Uri.parse(video.getImage()).toString() : null)
            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, video != null ? Uri.parse(video.getImage()).toString() : null)
            .build();

    // Metadata is refreshed for every prepared video.
    mSession.setMetadata(metadata);
    // One callback serves the session for its whole life.
    if (mMediaSessionCallback == null) {
      mMediaSessionCallback = new MediaSessionCallback(this.playerView);
      mSession.setCallback(mMediaSessionCallback);
    }

    // Reports play state and skip actions right after the metadata changes.
    updateMediaSessionPlaybackState(video);
  }

  /**
   * Reads player and videoVOS, so both must be set; the state follows player.isPlaying() at the
   * moment of the call.
   */
  private void updateMediaSessionPlaybackState(Video video) {

    int state = player.isPlaying() ?
            PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;

    // Index 1 up to size-2 allows both next and previous. Index 0 or -1 allows only next. The
    // last index, or any past it, allows only previous. With 3 videos, index 0 gets next only, 1
    // gets both and 2 previous only.
    if (currentVideo > 0 && currentVideo < videoVOS.size() - 1) {
      updatePlaybackState(state, PlaybackStateCompat.ACTION_SKIP_TO_NEXT | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
              PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE |
              PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_PLAY_PAUSE, (int) player.getCurrentPosition(),
              video != null ? video.getId() : 1);

    } else if (currentVideo < 1) {
      updatePlaybackState(state, PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
              PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE |
              PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_PLAY_PAUSE, (int) player.getCurrentPosition(),
              video != null ? video.getId() : 1);
    } else {
      updatePlaybackState(state, PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
              PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE |
              PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_PLAY_PAUSE, (int) player.getCurrentPosition(),
              video != null ? video.getId() : 1);
    }

  }

  /**
   * Reuses the actions already on the session and changes only state, position and item id, so
   * initializeMediaSession must have run first.
   */
  private void updatePlaybackState(int state, int position, int queueItemId) {
    if (DeviceUtil.isTvDevice(context))
      return;

    updatePlaybackState(state, mSession.getController().getPlaybackState().getActions(), position, queueItemId);
  }

  private void updatePlaybackState(int state, long actions, int position, int queueItemId) {
    if (DeviceUtil.isTvDevice(context))
      return;

    // Reports normal playback speed 1.0 with the given position.
    PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder().setActions(actions).setActiveQueueItemId(queueItemId).setState(state, position, 1.0f);

    mSession.setPlaybackState(stateBuilder.build());
  }

  /**
   * Returns a list holding the exoplayer MediaItem for the given video and url.
   */
  private List<MediaItem> createMediaItems(Video video, String url) {
    SdkUtils.log(BridPlayerImpl.class,
            "createMediaItems", url);

    // A list with one item: the stream URL, the video id as media id, and title, description and
    // artwork as metadata.
    List<MediaItem> mediaItems = new ArrayList<>();
    MediaItem mediaItem = new MediaItem.Builder()
            .setUri(url)
            .setMediaId(String.valueOf(video.getId()))
            .setMediaMetadata(new MediaMetadata.Builder().setTitle(video.getName()).setArtist(video.getDescription()).setArtworkUri(Uri.parse(video.getImage())).build())
            .build();
    mediaItems.add(mediaItem);
    return mediaItems;
  }

  private void releasePlayer() {
    SdkUtils.log(BridPlayerImpl.class, "releasePlayer");

    // Resetting isFirstPlaying makes the next clickPlay go through the engine again.
    if (player != null) {
      player.release();
      isFirstPlaying = true;
      player = null;
    }
  }

  /**
   * Clears players state to inactive
   */
  private void resetPlayerBeforeFetchingData() {

    // Brings the player back to a blank state before a new request, so nothing of the previous
    // load is left on screen or in memory.
    SdkUtils.log(BridPlayerImpl.class, "resetPlayerBeforeFetchingData");

    // An overlay from an earlier failed request is hidden first.
    if (networkParsingErrorHandler != null)
      networkParsingErrorHandler.hide();

    this.dismissNetworkErrorView();

    webViewloaded = false;

    // Ad macros get a new creation time for each load.
    this.timeCreated = System.currentTimeMillis() / 1000;

    //reset view
    txtTitle.setVisibility(View.VISIBLE);
    // The video area and title are shown again, and the VPAID webview hidden, in case an ad left
    // them changed.
    playerContentFrame.setVisibility(View.VISIBLE);
    this.showWebview(false);

    // Playback flags start over, as if nothing had played yet.
    playEnded = false;
    shouldAutoPlay = false;
    playInitiated = false;
    vpaidInProgress = false;
    currentVideo = -1;// reset video position, as if first
    buttonsInitiatedFor = -1;

    // With currentVideo at -1, getCurrentVideo returns null before it reads the cleared videoVOS.
    playerVO = null;
    playlistVO = null;
    partnerVO = null;
    videoVOS = null;
    playListAdapter = null;
    adProvider = null;

    // The old player is paused and rewound before it is released below.
    if (player != null) {
      player.setPlayWhenReady(false);
      player.seekTo(0);
      playerView.hideController();
    }

    // Both the mobile list and its holder are hidden.
    if (playlist != null) {
      playlist.setVisibility(View.GONE);
    }

    if (playlistHolder != null) {
      playlistHolder.setVisibility(View.GONE);
    }

    // The old poster is removed and dropped; onResult builds a new one.
    if (bridPoster != null) {
      hidePoster();
      bridPoster = null;
    }

    // Brings back the play button in place of replay.
    reinitializePlayReplayButton();


    // The player is released before the ad players and live countdowns, so no content resumes
    // while they are torn down.
    releasePlayer();
    this.killAdPlayer();
  }

  private AutoplayMode determineAutoplayMode() {

    SdkUtils.log(BridPlayerImpl.class, "determineAutoplayMode");

    // Null means no config is loaded; callers compare it with specific modes.
    if (this.playerVO == null)
      return null;

    // Autoplay needs both the config flag and enableAutoplay; the wifi-only and ad-only flags then
    // pick the mode.
    if (this.playerVO.getAutoplay() && isAutoPlayEnabled) {
      //autoplay=1, autoplay_on_ad=0, autoplay_wifi_only=0
      if (!this.playerVO.getAutoplay_wifi_only() && !this.playerVO.getAutoplay_on_ad())
        return AutoplayMode.ONLY_AUTOPLAY;

        //autoplay=1, autoplay_on_ad=1, autoplay_wifi_only=0
      else if (!this.playerVO.getAutoplay_wifi_only() && this.playerVO.getAutoplay_on_ad()) {
        // Autoplay tied to ads is chosen only when the answer held an ad schedule.
        if (existAd)
          return AutoplayMode.AUTOPLAY_IF_AD_PRESENT;
        else
          return AutoplayMode.AUTOPLAY_NO_AD;

        //autoplay=1, autoplay_on_ad=0, autoplay_wifi_only=1
      } else if (this.playerVO.getAutoplay_wifi_only() && !this.playerVO.getAutoplay_on_ad()) {
        // Wifi-only autoplay falls back to no autoplay on other connections.
        if (DeviceUtil.isWifiConnected(context)) {
          return AutoplayMode.AUTOPLAY_ON_WIFI_ONLY;
        } else {
          return AutoplayMode.AUTOPLAY_NONE;
        }
        //autoplay=1, autoplay_on_ad=1, autoplay_wifi_only=1
      } else if (this.playerVO.getAutoplay_wifi_only() && this.playerVO.getAutoplay_on_ad()) {
        // With both flags set, Wi-Fi plus an ad schedule gives AUTOPLAY_IF_AD_AND_WIFI; otherwise
        // AUTOPLAY_NO_AD.
        if (DeviceUtil.isWifiConnected(context) && this.existAd)
          return AutoplayMode.AUTOPLAY_IF_AD_AND_WIFI;
        else
          return AutoplayMode.AUTOPLAY_NO_AD;

        //autoplay=1, autoplay_on_ad=1, autoplay_wifi_only=0
      } else if (!this.playerVO.getAutoplay_wifi_only() && this.playerVO.getAutoplay_on_ad() && !this.existAd) {
        return AutoplayMode.AUTOPLAY_NO_AD;
      }
    }
    // Reached when autoplay is off in the config or disabled by enableAutoplay(false).
    return AutoplayMode.AUTOPLAY_NONE;
  }

  private void openFullscreenDialog() {

    // "fsreq" is reported before the views move.
    if (mListener != null)
      mListener.onEvent("fsreq", getPlayerReference());

    // Saved so closeFullscreenDialog can restore the inline size.
    originalPlayerParams = playerView.getLayoutParams();
    // Immersive sticky mode hides the status and navigation bars while in fullscreen.
    playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    ((ViewGroup) playerView.getParent()).removeView(playerView);
    ((ViewGroup) playerDoubleTapOverlay.getParent()).removeView(playerDoubleTapOverlay);
    // In the dialog both views fill the screen.
    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    fullScreenDialog.addContentView(playerView, params);
    fullScreenDialog.addContentView(playerDoubleTapOverlay, params);

    // The flag is set before the orientation change, so the layout pass that follows skips
    // resizing.
    playerFullscreen = true;

    // Phones are forced to landscape; tablets follow the sensor.
    if (!isTablet)
      ((Activity) BridPlayerImpl.this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    else
      ((Activity) BridPlayerImpl.this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);


    // A new dismiss listener is set on each opening, replacing the last one.
    fullScreenDialog.setOnDismissListener((new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {

        // Without a ready IMA ad the controls come back, and a video that was not playing stays
        // paused.
        if (adPlayer.getPlayer(PlayerType.ImaPlayer) == null) {
          showControls();
          if (!isVideoPlaying)
            player.setPlayWhenReady(false);
        } else if (!adPlayer.getPlayer(PlayerType.ImaPlayer).isReady()) {
          showControls();
          if (!isVideoPlaying)
            player.setPlayWhenReady(false);
        } else {
          // While an IMA ad is ready the controller stays hidden.
          playerView.hideController();
        }

        // Phones go back to portrait; tablets keep following the sensor.
        if (!isTablet)
          ((Activity) BridPlayerImpl.this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
          ((Activity) BridPlayerImpl.this.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

      }

    }));

    // The close icon is set unless an IMA player is playing an ad.
    if (adPlayer.getPlayer(PlayerType.ImaPlayer) == null || !adPlayer.getPlayer(PlayerType.ImaPlayer).isReady()) {
      setDrawableForButton(btnFullScreen, fullscreenOffDrawable, fullscreenCloseIcon, context);
    }
    // The analytics ping below goes out after the dialog is shown.
    fullScreenDialog.show();

    // report fullscreen to analytics
    sendAnalytics(new AnalyticData("fs", null));
  }

    private void closeFullscreenDialog() {
        // Taken before dismiss so the dismiss listener knows whether the video was playing.
        isVideoPlaying = player.isPlaying();
        ((ViewGroup) playerView.getParent()).removeView(playerView);
        ((ViewGroup) playerDoubleTapOverlay.getParent()).removeView(playerDoubleTapOverlay);
        // Outside TV this hides the controller.
        setTimelineVisibility(true);
        playerFullscreen = false;
        // Dismissing runs the listener set in openFullscreenDialog.
        fullScreenDialog.dismiss();
        playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        // The views are re-added on the next frame, after the dialog has let go of them, with the
        // saved inline params.
        playerHolder.post(new Runnable() {
            @Override
            public void run() {
                playerHolder.addView(playerView, originalPlayerParams);
                playerHolder.addView(playerDoubleTapOverlay, originalPlayerParams);
                // Forces an immediate layout with the view's current bounds so the player shows at
                // once.
                playerView.layout(playerView.getLeft(), playerView.getTop(), playerView.getRight(), playerView.getBottom());
                playerDoubleTapOverlay.layout(playerView.getLeft(), playerView.getTop(), playerView.getRight(), playerView.getBottom());
            }
        });
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        btnFullScreen.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.exo_controls_brid_open_fullscreen));
        sendAnalytics(new AnalyticData("fs", null));
        if (mListener != null) {
            mListener.onEvent("fsendreq", getPlayerReference());
        }
    }

    private void sendAnalytics(String actionType, String position) {
        SdkUtils.log(this.getClass(), "sendAnalytics", actionType);
        // Sends one analytics ping: visible is 1 when at least half the player is on screen, and
        // the ad fields stay empty unless an ad is active.
        int visible = 0;
        if (DeviceUtil.getVisiblePercent(playerView) >= 50) {
            visible = 1;
        }
        // "b" for a partner-program ad, "p" for any other ad, empty without one.
        String adType = "";
        if (adAnalyticDC != null) {
            if (adAnalyticDC.isPartnerAd()) {
                adType = "b";
            }
            else {
                adType = "p";
            }
        }
        // Each ad field is empty when no ad data is set.
        String inventoryType = "";
        if (adAnalyticDC != null) {
            inventoryType = String.valueOf(adAnalyticDC.getAdType());
        }
        String adPosition = "";
        if (adAnalyticDC != null) {
            adPosition = String.valueOf(adAnalyticDC.getAdPosition());
        }
        String adWaterfallPosition = "";
        if (adAnalyticDC != null) {
            adWaterfallPosition = String.valueOf(adAnalyticDC.getAdWaterfallPosition());
        }
        String adSourceId = "";
        if (adAnalyticDC != null) {
            adSourceId = String.valueOf(adAnalyticDC.getAdSourceId());
        }
        String adScheduleId = "";
        if (adAnalyticDC != null) {
            adScheduleId = String.valueOf(adAnalyticDC.getAdScheduleId());
        }

        // 0 when no video is selected.
        int videoId = 0;
        Video activeVideo = getCurrentVideo();
        if (activeVideo != null) {
            videoId = activeVideo.getId();
        }

        // Width and computed height joined by a bar, for example "1280|720".
        String dim = "" + playerView.getWidth() + "|" + Math.round(calculateVideoHeight());
        // "d" marks a DRM-protected video.
        String drmProtected = activeVideo != null && activeVideo.getDrmConfig() != null ? "d" : "";

        // "s" on TV devices, "m" on other devices.
        String device = DeviceUtil.isTvDevice(context) ? "s" : "m";

        // No ping is sent before both partner and player config are loaded.
        if (partnerVO != null && playerVO != null) {
            String url = null;
            PingUrlBuilder pingUrlBuilder = new PingUrlBuilder();

            // If the builder throws, url stays null and is still passed to trackPath.
            try {
                url = pingUrlBuilder.buildPingUrl(String.valueOf(partnerVO.getId()),
                        String.valueOf(playerVO.getOwner_id()),
                        String.valueOf(playerVO.getId()), String.valueOf(videoId),
                        actionType, dim, inventoryType, adWaterfallPosition, position, adType,
                        device, String.valueOf(visible), adPosition, adSourceId, drmProtected,
                        adScheduleId, playlistId, (activeVideo != null? activeVideo.getChannel() : null));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The reporter comes from the container and sends the built URL.
            AnalyticsReporter analyticsReporter = sdkContainer.provide(AnalyticsReporter.class);
            analyticsReporter.trackPath(url);
        }
    }

    private boolean isHlsVideo() {
        // The manifest is only an HlsManifest for HLS sources; other sources give false.
        return player.getCurrentManifest() != null && player.getCurrentManifest() instanceof HlsManifest;
    }

    private boolean isLiveStreamVideo() {
        // An HLS playlist without an end tag is a live stream.
        return isHlsVideo() && !((HlsManifest)player.getCurrentManifest()).mediaPlaylist.hasEndTag;
    }

    private void setFocusOnPlayButtonTV() {
        if (btnPlayTV != null) {
            btnPlayTV.requestFocus();
        }
    }

    private void gotoVideoIndex(int index) {
        SdkUtils.log(this.getClass(), "gotoVideoIndex", String.valueOf(index));
        // Playback of another index goes through the engine, which handles ads and preparation.
        bridPlayerEngine.playVideoAt(index);
    }

    @SuppressLint("NotifyDataSetChanged")
    private void showPlaylistTv() {
        // Opening switches the playlist button to the exit icon.
        isTvPlaylistOpen = true;
        btnPlaylist.setImageDrawable(ContextCompat.getDrawable(context, exitIcon));
        tvPlaylistHolder.setVisibility(View.VISIBLE);
        // The adapter is created once with the list of that moment; later openings only move its
        // selection.
        if (playlistTvAdapter == null) {
            playlistTvAdapter = new PosterAdapter(context, videoVOS, currentVideo, new PosterAdapter.PosterListener() {
                // Picking a poster closes the list, resets poster and age gate for that index,
                // then plays it.
                @Override
                public void onPosterClick(int index) {
                    closePlaylistTv();
                    reinitializePoster(videoVOS, index);
                    gotoVideoIndex(index);
                }

                @Override
                public void onBack() {
                    closePlaylistTv();
                }
            });
            rvPlaylistTv.setAdapter(playlistTvAdapter);
            setFocusOnElementTv();
        }
        else {
            // Selection follows the current video each time the list opens.
            playlistTvAdapter.setSelectedPosition(currentVideo);
            playlistTvAdapter.notifyDataSetChanged();
            setFocusOnElementTv();
        }
    }

    private void showPlaylistMobile(boolean pauseThePlayer) {
        // PiP mode shows only the video, so the list is not opened there.
        if (!isInPipMode) {
            SdkUtils.log(this.getClass(), "showPlaylist");
            // The list is as tall as the overlay wrapper, so it covers the player.
            ViewGroup.LayoutParams viewLayoutParams = playlist.getLayoutParams();
            viewLayoutParams.height = playerOverlayWrapper.getHeight();
            playlist.setLayoutParams(viewLayoutParams);
            // The adapter is created on the first opening and its selection updated afterwards.
            if (playListAdapter == null) {
                playListAdapter = new PlaylistAdapter(context, videoVOS, currentVideo);
                playlist.setAdapter(playListAdapter);
            }
            else {
                playListAdapter.setSelectedIndex(currentVideo);
                playListAdapter.notifyDataSetChanged();
            }
            playlistHolder.setVisibility(View.VISIBLE);
            playlist.setVisibility(View.VISIBLE);
            playlist.bringToFront();

            // Saves whether content should play, then pauses it while the list is open.
            playAfterPlaylistClosed = player.getPlayWhenReady();
            pause();
            sendAnalytics(new AnalyticData("pl", null));

            // With pauseThePlayer and controls on, replay replaces play; without controls the
            // close button is hidden; otherwise the close button shows.
            if (pauseThePlayer) {
                if (Boolean.TRUE.equals(playerVO.getControls())) {
                    if (!DeviceUtil.isTvDevice(context)) {
                        btnReplay.setVisibility(View.VISIBLE);
                        btnPlay.setVisibility(View.GONE);
                    }
                } else {
                    btnClosePlaylist.setVisibility(View.GONE);
                }
            } else {
                btnClosePlaylist.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Uses the first video, so videoVOS must not be empty. Clicking the poster plays the current video.
     */
    private void initializeBridPoster() {
        this.bridPoster = new BridPoster(context);
        this.bridPoster.initializePoster(playerVO, videoVOS.get(0));
        this.bridPoster.setShowPlayButton(true);
        // The poster image is loaded with the same corner radius as the player.
        this.bridPoster.loadImage(cornerRadius);
        // The poster's click starts the current video through the engine.
        this.bridPoster.setBridPosterListener(new BridPoster.BridPosterListener() {
            @Override
            public void onBridPosterClicked(Video video) {
                bridPlayerEngine.playCurrentVideo();
            }
        });
    }

    private void setUpCreditsText(String credits) {
        // Empty or null credits, or a TV device, hide the label and clear its text.
        if (credits != null && !credits.equals("") && !DeviceUtil.isTvDevice(context)) {
            // The label is inflated once, 64 px high, with a top margin equal to the video height
            // so it sits below the video.
            if (creditsLayout == null) {
                creditsLayout = LayoutInflater.from(context).inflate(R.layout.player_credits_holder, null);
                final ViewGroup.MarginLayoutParams paramsCreditsTxt = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 64);
                paramsCreditsTxt.setMargins(0, (int) calculateVideoHeight(), 0, 0);
                creditsLayout.setLayoutParams(paramsCreditsTxt);
                creditsTextView = creditsLayout.findViewById(R.id.credits_text);
            }
            creditsLayout.setVisibility(View.VISIBLE);
            creditsTextView.setText(credits);
            if (creditsLabelColor != null) {
                // Color.parseColor throws on a string that is not a valid colour.
                creditsTextView.setTextColor(Color.parseColor("#" + creditsLabelColor));
            }
            // Removing first keeps the label from being added twice and puts it last in the
            // holder; a label already last stays, so this layout pass asks for no other.
            if (playerHolder.indexOfChild(creditsLayout) != playerHolder.getChildCount() - 1) {
                playerHolder.removeView(creditsLayout);
                playerHolder.addView(creditsLayout);
            }
        } else {
            // Hidden, not removed, so it can be shown again.
            if (creditsLayout != null) {
                creditsLayout.setVisibility(View.GONE);
                creditsTextView.setText("");
            }
        }
    }

    private void playerStatusChanged(boolean playWhenReady, int playbackState) {
        SdkUtils.log(this.getClass(), "playerStatusChanged", String.valueOf(playWhenReady), String.valueOf(playbackState));
        // Buffering reports "buffering" and shows the spinner.
        if(playbackState == ExoPlayer.STATE_BUFFERING) {
            if(mListener != null) {
                mListener.onEvent("buffering", getPlayerReference());
            }

            showLoader(true);
        }
        // "end" is reported only for a positive duration; ad data is cleared and the engine
        // decides what follows.
        if(playbackState == ExoPlayer.STATE_ENDED) {
            if (mListener != null && getDuration() > 0) {
                mListener.onEvent("end", getPlayerReference());
            }
            adAnalyticDC = null;
            playEnded = true;
            // The engine receives the content duration to choose post-roll ads or the next video.
            bridPlayerEngine.onContentEnded(player.getDuration());
        }
        if(playbackState == ExoPlayer.STATE_READY) {
            SdkUtils.log(this.getClass(), "Player.STATE_READY", String.valueOf(isHlsVideo()));
            // Live streams on TV get start and live buttons, and the D-pad focus is linked through
            // them.
            if (isLiveStreamVideo() && DeviceUtil.isTvDevice(context)) {
                SdkUtils.log(this.getClass(), "isSDKRunningOnTvDevice = true", String.valueOf(isHlsVideo()));
                mTvLivestreamStart.setVisibility(View.VISIBLE);
                mTvLivestreamStart.setOnClickListener(this);
                mTvLivestreamLive.setVisibility(View.VISIBLE);
                mTvLivestreamLive.setOnClickListener(this);
                if (mTvLivestreamStart != null) {
                    btnFastBack.setNextFocusLeftId(R.id.brid_exo_livestream_start);
                    mTvLivestreamLive.setNextFocusRightId(R.id.brid_exo_livestream_start);
                }
                if (mTvLivestreamLive != null) {
                    btnFastForward.setNextFocusRightId(R.id.brid_exo_livestream_live);
                    mTvLivestreamStart.setNextFocusLeftId(R.id.brid_exo_livestream_live);
                }

            }

            // READY means content is loaded again, so the ended flag goes.
            playEnded = false;
            // During VPAID the loader stays and the buttons are not recorded.
            if(!vpaidInProgress) {
                showLoader(false);

                // Buttons are recorded only for content, not while ExoPlayer plays an ad.
                if (!player.isPlayingAd()) {
                    initButtons();
                }
            }
            // Playing hides the poster and marks playback as begun.
            if(playWhenReady == true) {
                hidePoster();
                playInitiated = true;

                if (mListener != null) {
                    mListener.onEvent("play", getPlayerReference());
                }
            }
            else if (playInitiated) {
                // A pause after playback has begun sends pause analytics and the "pause" event.
                sendAnalytics(new AnalyticData("pa", null));

                if (mListener != null) {
                    mListener.onEvent("pause", getPlayerReference());
                }
            }
            // The large ad loader is hidden whenever the player is ready.
            hideBigLoading();
        }
    }

    /**
     * Without a player only the state is kept, for the next load. Ad players are kept in the same
     * mute state as the content player.
     */
    private void changeMute(boolean muted, boolean sendAnalytic) {
        SdkUtils.log(this.getClass(), "changeMute");
        isMuted = muted;
        if (player == null) {
            return;
        }
        // Unmuted volume is 0.7, not full volume.
        player.setVolume(muted ? 0 : 0.7f);

        // Both ad players follow the content player's mute state.
        if (adPlayer.getPlayer(PlayerType.ImaPlayer) != null) {
            adPlayer.getPlayer(PlayerType.ImaPlayer).setMuted(isMuted);
        }

        if (adPlayer.getPlayer(PlayerType.WebPlayer) != null) {
            adPlayer.getPlayer(PlayerType.WebPlayer).setMuted(isMuted);
        }
        changeMuteButton(isMuted);

        // Analytics go out only for mute changes the user makes.
        if (sendAnalytic) {
            if (muted) {
                sendAnalytics(new AnalyticData("m", null));
            }
            else {
                sendAnalytics(new AnalyticData("u", null));
            }
        }
    }

    private void initButtons() {
        SdkUtils.log(this.getClass(), "initButtons");
        // Only records which index was last ready; prepareVideo compares against it to count
        // videos played.
        if (buttonsInitiatedFor != currentVideo) {
            buttonsInitiatedFor = currentVideo;
        }
    }

    private void showLoader(boolean status) {
        SdkUtils.log(this.getClass(), "showLoader");
        // Does nothing when the loading indicator is off.
        if (!loadingIndicator) return;

        pbLoading.setVisibility(status ? View.VISIBLE : View.GONE);
    }

    private void toast(String msg, int mask) {
        // Every bit of mask must be set in debug; with debug 3 and mask 4, 4 & 3 is 0, so no
        // toast.
        if ((mask & debug) == mask) {
            Toast toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    private boolean checkOffsetAndFrequency() {
        // Counts per player id: one SharedPreferences file per player, stored by prepareVideo.
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("BridPlayer"+playerVO.getId(), Context.MODE_PRIVATE);
        // The stored count plus one stands for the video about to play.
        int videosPlayed = prefs.getInt("videosPlayed", 0) + 1;

        // Due at the offset and every frequency-th video after it: with offset 2 and frequency 3,
        // videos 2, 5 and 8 get an ad, video 3 does not.
        if (videosPlayed >= playerVO.getAdOffset()
                && (videosPlayed - playerVO.getAdOffset()) % playerVO.getAdFrequency() == 0) {
            return true;
        }
        return false;
    }

    private float calculateVideoHeight() {
        // The mobile width and height strings win when both exist; with a 1080 px view and mobile
        // 16 by 9 the result is 1080 × 9 / 16 = 607.5. Without a config it returns 1.
        return playerVO != null ?
                playerVO.getMobileWidth() != null && playerVO.getMobileHeight() != null ?
                        (playerView.getWidth() * Float.parseFloat(playerVO.getMobileHeight())) / Float.parseFloat(playerVO.getMobileWidth()) :
                        (playerView.getWidth() * playerVO.getHeight()) / playerVO.getWidth() : 1f;
    }

    // helper methods
    // reports the given text to a remote debug endpoint when debugging is enabled
    private void sendDebug(final String message) {
        // Any value of 0 or below keeps it silent.
        if (debug <= 0) {
            return;
        }
        String encodedMessage;
        // Drops two words, turns spaces into hyphens and URL-encodes the result; an encoding
        // failure sends nothing.
        try {
            encodedMessage = URLEncoder.encode(message.replace("ImaPlayer", "").replace("BridPlayer", "").replace(" ", "-"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return;
        }
        // The current time is appended so each message gets its own URL.
        String url = NetworkModuleProxy.resolve("https://ENDPOINT_ID.m.pipedream.net/?p=" + encodedMessage + "----" + System.currentTimeMillis());
        // Sent asynchronously; the callback ignores the result.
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

    private String createAdString(AdTagVO adTagVO, PlayerType playerType) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // The tag URL has its macros filled from the current video, config, size and location,
        // then is encoded.
        String parsedUrl = SdkUtils.encodeUrlComponent(SdkUtils.buildMacroUrl(context,
                adTagVO.getUrl(),
                macroTargeting,
                timeCreated,
                playerVO.getWidth(),
                playerVO.getHeight(),
                this.getCurrentVideo(),
                playerVO,
                location));

        // Wrapped as a one-element JSON array of {id, url}.
        try {
            jsonObject.put("id", adTagVO.getId());
            jsonObject.put("url", parsedUrl);
            jsonArray.put(jsonObject);
            // Shown only when DEBUG_LOG is on.
            toast("WebBridge: adTag " + jsonObject.get("url"), DEBUG_LOG);
        } catch (JSONException ignored) {
        }
        // Recorded so playVpaidAd can build the web request from the same tag.
        currentAdTag = adTagVO;
        sendDebug(parsedUrl);
        // The IMA player gets the plain decoded URL; the web player gets the JSON array text; a
        // decoding failure gives "".
        if (playerType == PlayerType.ImaPlayer) {
            try {
                return URLDecoder.decode(jsonObject.optString("url"), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return "";
        }
        return jsonArray.toString();
    }

    private void setupVpaidSupport() {
        // Creates the web ad player on the webview with the current configs and ad data.
        adPlayer.createWebPlayer(webView, partnerVO, playerVO, this, adAnalyticDC, null);
    }

    private void prepareWebviewForVpaid() {
        // Runs only for monetized configs whose webview is not marked loaded.
        if (playerVO.getMonetize() && !webViewloaded) {
            adPlayer.getPlayer(PlayerType.WebPlayer).init(
                    playerVO,
                    partnerVO);
            adPlayer.getPlayer(PlayerType.WebPlayer).destroy();
        }
    }

    // ad player utils
    private AdPlayerController newAdPlayer() {
        // The fallback controller's release and start reach whichever of the web and IMA players
        // exists; its other ad methods do nothing, and isReady returns false.
        return new AdPlayerController() {
            @Override
            public void releaseAdPlayer() {

                // Both players are released when both exist.
                if (adPlayer != null && adPlayer.getPlayer(PlayerType.WebPlayer) != null) {
                    adPlayer.getPlayer(PlayerType.WebPlayer).releaseAdPlayer();
                }
                if (adPlayer != null && adPlayer.getPlayer(PlayerType.ImaPlayer) != null) {
                    adPlayer.getPlayer(PlayerType.ImaPlayer).releaseAdPlayer();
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
            public void setMuted(@Nullable Boolean muted) {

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
            public void loadAd(@NonNull String adTagUrl) {

            }
        };
    }

    // player settings
    private void generateCustomPlayerSkin(final Skin skin) {
        // Each skin entry is an SVG turned into a drawable; fullscreen-off and muted are only
        // stored, for later state changes.
        try {
            // load buttons & icons from settings
            if (skin.getPlayToggle() != null) {
                Drawable drawable = SdkUtils.svgToDrawable(skin.getPlayToggle(), context);
                btnPlay.setImageDrawable(drawable);
            }
            if (skin.getPause() != null) {
                Drawable drawable = SdkUtils.svgToDrawable(skin.getPause(), context);
            }
            if (skin.getFullscreenToggle() != null) {
                // The toggle icons take effect at once through setDrawableForButton.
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
            // A failing conversion stops the remaining icons; those set before it stay.
            exception.printStackTrace();
        }
    }

    private void setDrawableForButton(ImageButton button, Drawable drawable, @DrawableRes int resId, Context context) {
        // A drawable wins; otherwise the resource id is used; a null drawable with id 0 leaves the
        // button unchanged.
        if (drawable == null) {
            if (resId != 0) (button).setImageDrawable(ContextCompat.getDrawable(context, resId));
        } else {
            (button).setImageDrawable(drawable);
        }
    }

    private int shouldShowExtraControls() {
        // On screens that are not large the overflow count is enabled features minus the scale
        // ratio, for example 6 − 2 = 4, and is cached in the field; large screens return 0 and
        // keep the cache.
        if (!DeviceUtil.isLargeScreen(context)) {
            shouldShowExtraControls = this.playerView.countEnabledFeatures(playerVO) - this.playerView.computeScaleRatio();
            return shouldShowExtraControls;
        }
        return 0;
    }

    private void setupExtraLayout() {
        // PiP mode shows no controls, so nothing is moved.
        if (isInPipMode) {
            return;
        }

        // One more than the cached count is passed as the budget for moving controls.
        setupControlsExtraLayout(playerVO, this.shouldShowExtraControls + 1);
        // The hide button is re-added only when it has no parent.
        if (hideExtraControls != null && hideExtraControls.getParent() == null) {
            this.extraControlsLayout.addView(hideExtraControls, this.extraControlsLayout.getChildCount());
        }
        // push "more" to the end of the basic controls
        btnExtraControls.setVisibility(View.VISIBLE);
        // Removing and re-adding moves the "more" button to the end of the row.
        this.exoBasicControls.removeView(btnExtraControls);
        this.exoBasicControls.addView(btnExtraControls);
    }

    // player layout builders
    private void setupControlsExtraLayout(Player playerVO, int n) {

        // Moves enabled controls in a fixed order — share, quality, playlist, fullscreen — and
        // stops when the budget n reaches 0; with n 2 and share and quality on, only those two
        // move.
        if (playerVO.getShareScreen()) {
            ((ViewGroup) btnShare.getParent()).removeView(btnShare);
            this.extraControlsLayout.addView(btnShare);
            // Each moved control uses one unit of the budget.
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
        // The last control moves without using the budget.
        if (playerVO.getFullscreen()) {
            ((ViewGroup) btnFullScreen.getParent()).removeView(btnFullScreen);
            this.extraControlsLayout.addView(btnFullScreen);
        }

    }

    private void reverseExtraLayout(Player playerVO, int n) {
        // The overflow button is hidden and the hide button removed before controls go back.
        btnExtraControls.setVisibility(View.GONE);
        exoBasicControls.removeView(playerView.findViewById(R.id.exo_overflow_hide));

        // The same order and budget as setupControlsExtraLayout, moving controls back to the basic
        // row.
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
     * Only positive previewMode on API 24+ is handled, since the stream API needs Android N. 1 turns
     * the scrub preview on and other positive values turn it off. The first "storyboard" track
     * feeds the parser either way; a video without one keeps neither the storyboard nor the
     * parser of the video before it.
     */
    private void generateSeekCaption(int previewMode, Video video) {
        if (previewMode > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Cleared first, so a video without a storyboard does not keep the previous one's.
            previewImageVTT = "";
            vttParser = null;
            if (video.getTracks() != null) {
                previewImageVTT = video.getTracks().stream().filter(track -> "storyboard".equals(track.getKind())).map(Track::getSrc).findFirst().orElse("");
            }

            if (previewMode == 1) {
                progressBar.setPreviewEnabled(true);
            } else {
                progressBar.setPreviewEnabled(false);

            }
            if (!previewImageVTT.equals("")) {
                vttParser = new VttParser(previewImageVTT);
            }

        }
    }

    // loading
    @Override
    public void loadVideo(int videoId, int playerId, @androidx.annotation.Nullable String apiKey) {
        // This instance receives the result.
        loadVideo(videoId, playerId, this, apiKey);
    }

    @Override
    public void loadVideo(int videoId, int playerId) {
        // No API key.
        loadVideo(videoId, playerId, null);
    }

    public void loadVideo(int id, int playerId, FetchData fetchData, @androidx.annotation.Nullable String apiKey) {
        SdkUtils.log(BridPlayerImpl.class, "loadVideo");
        // The request is built from a config and created by the container.
        GetVideoConfig getVideoConfig = new GetVideoConfig(id, fetchData, playerId, apiKey);
        GetVideo getVideo = sdkContainer.provide(GetVideo.class, getVideoConfig);
        makeApiCall(getVideo);
    }

    public void loadPlayerConfigForVideo(int playerId, Video video) {
        // load new player configs
        SdkUtils.log(BridPlayerImpl.class, "loadPlayerConfigForVideo");
        // Set before makeApiCall, which keeps it only for a GetPlayersConfig request.
        this.customVideo = video;
        GetPlayersConfig getPlayersConfig = new GetPlayersConfig(playerId, this);
        makeApiCall(getPlayersConfig);
    }

    @Override
    public void closeAdLoading() {
        // Hides both ad loaders and gives the controller back to the user.
        pbLoadingPreroll.setVisibility(View.GONE);
        loadingAdView.setVisibility(View.GONE);
        playerView.setUseController(true);
    }

    public void showAdLoading() {
        // The controller is hidden and disabled so taps cannot open it over the loading ad.
        pbLoadingPreroll.setVisibility(View.VISIBLE);
        loadingAdView.setVisibility(View.VISIBLE);
        playerView.hideController();
        playerView.setUseController(false);
    }

    @Override
    public void loadPlaylist(int playerId, int playlistId) {
        // This instance receives the result.
        loadPlaylist(playerId, playlistId, this);
    }

    @Override
    public void loadPlaylistPagination(int playerId, int playlistId, int offset, int size) {
        loadPlaylistPagination(playerId, playlistId, offset, size, this);
    }

    public void loadPlaylist(int playerId, int playlistId, FetchData fetchData) {
        SdkUtils.log(BridPlayerImpl.class, "loadPlaylist");
        // Stored for analytics before the request starts.
        setPlaylistId(playlistId);
        makeApiCall(new GetPlaylist(playerId, playlistId, fetchData));
    }

    public void loadPlaylistPagination(int playerId, int playlistId, int offset, int size, FetchData fetchData) {
        SdkUtils.log(BridPlayerImpl.class, "loadPlaylistPagination");
        setPlaylistId(playlistId);
        // The state is cleared here and again inside makeApiCall.
        resetPlayerBeforeFetchingData();
        makeApiCall(new GetPlaylistPagination(playerId, playlistId, offset, size, fetchData));
    }

    @Override
    public void loadFromConfig(String value) {
        SdkUtils.log(BridPlayerImpl.class, "loadFromConfig");
        // A config string goes through the same reset and result path as a network answer; parse
        // receives it with a null token.
        makeApiCall(new ApiCall(this) {
            @Override
            public void call() {
                parse(value, null);
            }
        });
    }

    public void loadPlaylistForChannel(int playerId, int channelId, int offset, int size) {
        loadPlaylistForChannel(playerId, channelId, offset, size, this);
    }

    public void loadPlaylistForChannel(int playerId, int channelId, int offset, int size, FetchData fetchData) {
        SdkUtils.log(BridPlayerImpl.class, "loadPlaylist");
        // The request carries the player and channel ids.
        makeApiCall(new GetPlaylistByChannel(playerId, fetchData, channelId));
    }

    public void loadLatestPlaylists(int playerId, int offset, int size) {
        loadLatestPlaylists(playerId, offset, size, this);
    }

    public void loadLatestPlaylists(int playerId, int offset, int size, FetchData fetchData) {
        SdkUtils.log(BridPlayerImpl.class, "loadPlaylist");
        // The request is built from a config and created by the container.
        GetLatestConfig latestConfig = new GetLatestConfig(playerId, fetchData);
        GetLatest getLatest = sdkContainer.provide(GetLatest.class, latestConfig);
        makeApiCall(getLatest);
    }

    public void loadPlaylistForTag(int playerId, String tag, int offset, int size) {
        loadPlaylistForTag(playerId, tag, offset, size, this);
    }

    public void loadPlaylistForTag(int playerId, String tag, int offset, int size, FetchData fetchData) {
        SdkUtils.log(BridPlayerImpl.class, "loadPlaylist");
        // The request carries the player id and the tag.
        makeApiCall(new GetPlaylistByTag(playerId, fetchData, tag));
    }

    @Override
    public void setBridListener(BridPlayerListener listener) {
        mListener = listener;
    }

    @Override
    public void setBridLogListener(LogListener listener) {
        mLogListener = listener;
    }

    public void setLoadingIndicator(boolean loadingIndicator) {
        // Read by showLoader.
        this.loadingIndicator = loadingIndicator;
    }

    @Override
    public boolean isPlayingAd() {
        // Asks the ad controller, not ExoPlayer.
        return adPlayer.isAdPlaying();
    }

    @Override
    public boolean isPaused() {
        // Without a player this returns false, not paused.
        if (player != null) return !player.isPlaying();
        return false;
    }

    @Override
    public boolean isRepeated() {
        return isRepeated;
    }

    @Override
    public long getCurrentPosition() {
        // Milliseconds; 0 without a player.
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
        // true returns the player view, false the whole inflated root.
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
        // Out-of-range indexes, including -1 before any video, return null.
        if (this.currentVideo >= 0 && this.currentVideo < videoVOS.size()) {
            return videoVOS.get(this.currentVideo);
        }
        return null;
    }

    public void setDebug(int debug) {
        // A bitmask of the DEBUG_* constants.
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
        // Turning it on creates the web ad player at once.
        this.useVPAID = useVPAID;
        if (useVPAID) {
            setupVpaidSupport();
        }
    }

  @Override
  public void enableAdControls(boolean adControlsEnabled) {
    this.adControlsEnabled = adControlsEnabled;
  }

  @Override
  public void enableAutoplay(boolean isAutoPlayEnabled) {
    this.isAutoPlayEnabled = isAutoPlayEnabled;
  }

  @Override
  public void setCornerRadius(int cornerRadius) {
    // Zero or negative values are ignored.
    if (cornerRadius > 0) {
      this.cornerRadius = cornerRadius;
      setPlayerCornerRadius(cornerRadius);
    }
  }

  @Override
  public void setCreditsLabelColor(String creditsLabelColor) {
    this.creditsLabelColor = creditsLabelColor;
  }

  @Override
  public boolean isAutoplay() {
    // The config's autoplay flag, or false before a config loads.
    if (playerVO != null) {
      return playerVO.getAutoplay();
    }
    return false;
  }

  @Override
  public boolean isAutoplayEnabled() {
    return isAutoPlayEnabled;
  }

  @Override
  public boolean isAdControlsEnabled() {
    return adControlsEnabled;
  }

  @Override
  public void play() {
    SdkUtils.log(BridPlayerImpl.class, "play");

    // During an IMA ad the ad resumes instead of the content.
    if (isPlayingAd() && adPlayer.getPlayer(PlayerType.ImaPlayer) != null) {
      adPlayer.resume();
    } else if (player != null) {
      // The view is rebound in case an ad player took it over.
      playerView.setPlayer(player);
      player.setPlayWhenReady(true);
    }

    // "play" is reported even when neither branch ran.
    if (mListener != null) {
      mListener.onEvent("play", getPlayerReference());
    }
  }

  @Override
  public void clickPlay() {
    // The first click starts playback through the engine, later clicks resume the player
    if (isFirstPlaying) {
      isFirstPlaying = false;
      bridPlayerEngine.playCurrentVideo();
    } else {
      // Later clicks only resume the existing player, which must be set.
      playerView.setPlayer(player);
      player.setPlayWhenReady(true);
    }
  }

  @Override
  public void enterPictureInPictureMode() {
    // Works only when the config enabled PiP.
    if (isPipEnabled) {
      if (playerView != null) {
        // The poster of the current load must exist.
        if (bridPoster.isPosterShowing()) {
          hidePoster();
        }
        // An open playlist is closed first, which also restores its play intent.
        if (playlistHolder.getVisibility() == View.VISIBLE) {
          hidePlaylistMobile();
        }
        // The view asks the system to enter PiP.
        playerView.enterPictureInPicture();
      } else {
        SdkUtils.log(BridPlayerImpl.class, "enterPictureInPictureMode",
            "Ad is currently playing, you can't enter PIP mode");
      }
    } else {
      SdkUtils.log(BridPlayerImpl.class, "enterPictureInPictureMode",
          "PIP is not enabled, you need to enabled first in CMS");
    }
  }

  @Override
  public void onPictureInPictureModeChanged(boolean isInPipMode, Configuration configuration) {
    if (isPipEnabled) {
      if (playerView != null) {
        // Stored so other methods hide the controller, playlist and poster while in PiP.
        this.isInPipMode = isInPipMode;
        // The view adapts its layout to the new mode.
        playerView.onPictureInPictureChanged(isInPipMode, configuration);
        if (mListener != null) {
          if (isInPipMode) {
            mListener.onEvent("enpip", getPlayerReference());
          } else {
            mListener.onEvent("expip", getPlayerReference());
          }
        }
      } else {
        SdkUtils.log(BridPlayerImpl.class, "enterPictureInPictureMode", "PlayerView is null");
      }
    } else {
      SdkUtils.log(BridPlayerImpl.class, "enterPictureInPictureMode",
          "PIP is not enabled, you need to enabled first in CMS");
    }
  }

  @Override
  public void showProgressCountdownVideo() {
    // A new countdown view is made on each call.
    countablePlayView = new CountablePlayView(context);
    // Closing the countdown moves to the next video and plays it; opening its menu keeps the
    // current one.
    countablePlayView.setCountFinishedListener(new MenuListener() {
      @Override
      public void onMenuClosed() {
        hideProgressCountdownVideo();
        bridPlayerEngine.playNextVideo();
        bridPlayerEngine.playCurrentVideo();
      }

      @Override
      public void onMenuOpened() {
        hideProgressCountdownVideo();
        bridPlayerEngine.selectCurrent();
        bridPlayerEngine.playCurrentVideo();
      }
    });
    // Shows the poster of the upcoming video over the player
    countablePlayView.setPoster(videoVOS.get(currentVideo + 1));
    // It takes the player's layout params and is added to the player's parent above it.
    ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
    countablePlayView.setLayoutParams(layoutParams);
    ((ViewGroup) playerView.getParent()).addView(countablePlayView);
  }

  @Override
  public void setProgressCountdownVideo(int progress) {}

  @Override
  public void hideProgressCountdownVideo() {
    // Removed only when attached.
    if (countablePlayView != null && countablePlayView.getParent() != null) {
      ((ViewGroup) countablePlayView.getParent()).removeView(countablePlayView);
    }
  }

  @Override
  public void pause() {
    SdkUtils.log(BridPlayerImpl.class, "pause");

    // Content pauses with analytics and a "pause" event; during an ad only the ad pauses; with
    // neither nothing happens.
    if (player != null && !isPlayingAd()) {
      player.setPlayWhenReady(false);
      sendAnalytics(new AnalyticData("pa", null));
      if (mListener != null) {
        mListener.onEvent("pause", getPlayerReference());
      }
    } else if (isPlayingAd()) {
      adPlayer.pauseAd();
    }
  }

  @Override
  public void setRenditionText(String text) {
    SdkUtils.log(BridPlayerImpl.class, "setRenditionText", text);
    txtResolutionSD.setText(text);
  }

  /** The current rendition's label, as the controls show it. */
  public String getRenditionText() {
    return txtResolutionSD.getText().toString();
  }

  @Override
  public void previous() {
    SdkUtils.log(BridPlayerImpl.class, "previous");
    // Ignored on the first video and during ads.
    if (currentVideo != 0 && !isPlayingAd()) {
      bridPlayerEngine.playPreviousVideo();
    }
  }

  @Override
  public void next() {
    SdkUtils.log(BridPlayerImpl.class, "next");
    // Ignored on the last video and during ads.
    if (currentVideo != videoVOS.size() - 1 && !isPlayingAd()) {
      bridPlayerEngine.playNextVideo();
    }
  }

  @Override
  public void setFullScreen(boolean fullscreen) {
    SdkUtils.log(BridPlayerImpl.class, "setFullScreen");
    // Needs a player, and does nothing when already in the requested state.
    if (player != null) {
      if (fullscreen && !playerFullscreen) {
        openFullscreenDialog();
      } else if (!fullscreen && playerFullscreen) {
        closeFullscreenDialog();
      }
    }
  }

  @Override
  public boolean isFullscreen() {
    return playerFullscreen;
  }

  @Override
  public boolean isMuted() {
    return isMuted;
  }

  @Override
  public void setMute(boolean mute) {
    SdkUtils.log(BridPlayerImpl.class, "setMute", String.valueOf(mute));
    // No analytics for programmatic mute changes.
    changeMute(mute, false);
  }

  @Override
  public void onSeeked(long position) {
    SdkUtils.log(BridPlayerImpl.class, "seekTo");
    // Ignored without a player or during an ad.
    if (player != null && !isPlayingAd()) {
      // Seeks within the first window (index 0) to the given millisecond position.
      player.seekTo(0, position);
    }
  }

  @Override
  public void resume() {
    SdkUtils.log(BridPlayerImpl.class, "resume");
    // Same path as play().
    play();
  }

  @Override
  public void reset() {
    SdkUtils.log(BridPlayerImpl.class, "reset");

    // Releasing the session makes the next initializeMediaSession create a new one.
    if (mSession != null) {
      mSession.release();
      mSession = null;
    }
    // The player is released first, then the ad players.
    releasePlayer();
    killAdPlayer();
  }

  @Override
  public void release() {
    SdkUtils.log(BridPlayerImpl.class, "release");
    // The same listener instance added in the constructor is removed.
    playerHolder.getViewTreeObserver().removeOnGlobalLayoutListener(holderLayoutListener);
    // Stops lifecycle callbacks for this instance.
    ProcessLifecycleOwner.get().getLifecycle().removeObserver(this.lifecycleTracker);
    reset();
  }

  @Override
  public void fastForward() {
    SdkUtils.log(BridPlayerImpl.class, "fastForward");
    // Seeks by the player's own step, then plays; needs a player.
    player.seekForward();
    player.setPlayWhenReady(true);
  }

  @Override
  public void fastBack() {
    SdkUtils.log(BridPlayerImpl.class, "fastBack");
    // Seeks back by the player's own step, then plays; needs a player.
    player.seekBack();
    player.setPlayWhenReady(true);
  }

  @Override
  public void showControls() {
    SdkUtils.log(BridPlayerImpl.class, "showControls");
    // On TV the play button also takes focus.
    playerView.showController();
    setFocusOnPlayButtonTV();
  }

  @Override
  public void hideControls() {
    SdkUtils.log(BridPlayerImpl.class, "hideControls");
    playerView.hideController();
  }

  @Override
  public void showNetworkErrorView() {
    // A view already shown is replaced, so the one dismissNetworkErrorView removes is the only one.
    dismissNetworkErrorView();
    // Only the icon is given; the other config fields are null.
    ErrorViewConfig errorConfig = new ErrorViewConfig(null, null, null, R.drawable.wifi_off);
    ErrorView errorView = new ErrorView(context, errorConfig) {};
    // The error view takes the player's layout params.
    ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
    // The view needs Android 6; below it nothing is shown.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      networkErrorView = errorView.createView();
      playerView.addView(networkErrorView, layoutParams);
    }
  }

  @Override
  public void dismissNetworkErrorView() {
    // The field is cleared only when the view was attached.
    if (networkErrorView != null && networkErrorView.getParent() != null) {
      ((ViewGroup) networkErrorView.getParent()).removeView(networkErrorView);
      networkErrorView = null;
    }
  }

  // Onclick listeners method
  @Override
  public void onClick(View view) {
    SdkUtils.log(BridPlayerImpl.class, "onClick", view.toString());

    // Before the first player exists, every click is ignored.
    if (player == null)
      return;

    // The quality button asks the engine to list renditions.
    if (view.getId() == R.id.exo_resolution_SD) {
      bridPlayerEngine.showRenditionOptions();
    } else if (view.getId() == R.id.exo_fullscreen_brid) {
      // Each press toggles fullscreen from the current flag.
      if (!playerFullscreen) {
        // Preview thumbnails are toggled only when seekPreviewMode is 2: switched on when entering
        // fullscreen and off when leaving it.
        if (seekPreviewMode == 2) {
          progressBar.setPreviewEnabled(true);
        }
        openFullscreenDialog();
      } else {
        if (seekPreviewMode == 2) {
          progressBar.setPreviewEnabled(false);
        }
        closeFullscreenDialog();
      }

    } else if (view.getId() == R.id.exo_mute) {
      // With the unmute prompt enabled and the player muted, the button unmutes through the prompt
      // path, which sends no analytics.
      if (playerVO.getUnmute_button() && isMuted) {
        hideUnmuteButton();
      } else {
        changeMute(!isMuted, true);
      }
    } else if (view.getId() == R.id.exo_share) {
      // Share analytics are sent before the share sheet opens.
      sendAnalytics(new AnalyticData("sh", null));

      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");

      // The link is built from the current video's id and the player id, so a current video must
      // be selected.
      String shareVideoLink = "https://share.example/" + videoVOS.get(currentVideo).getId() +
          "_" + playerVO.getId() + "/#cp";
      intent.putExtra(Intent.EXTRA_SUBJECT, videoVOS.get(currentVideo).getName());
      intent.putExtra(Intent.EXTRA_TEXT, shareVideoLink);

      // The system chooser lets the user pick the sharing app.
      context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_video)));

    } else if (view.getId() == R.id.exo_playlist) {
      // Passing false shows the close button and keeps replay hidden.
      showPlaylist(false);
      playerView.hideController();
    } else if (view.getId() == R.id.exo_close_playlist) {
      hidePlaylistMobile();
    } else if (view.getId() == R.id.brid_replay) {
      // Replay rewinds to 0 and plays, and brings back the play button.
      reinitializePlayReplayButton();
      player.seekTo(0L);
      player.setPlayWhenReady(true);
    } else if (view.getId() == R.id.brid_exo_prev) {
      // Center controls are hidden before the engine switches video.
      hideControlsParentMobile();
      bridPlayerEngine.playPreviousVideo();
    } else if (view.getId() == R.id.brid_exo_next) {
      hideControlsParentMobile();
      bridPlayerEngine.playNextVideo();
    } else if (view.getId() == R.id.exo_start) {
      hideControlsParentMobile();
      bridPlayerEngine.playCurrentVideo();
    } else if (view.getId() == R.id.exo_play_pause) {
      // The icon is reset first, then the engine decides whether to play or pause.
      btnPlay.setImageDrawable(ContextCompat.getDrawable(context, playIcon));
      bridPlayerEngine.togglePlayPause();
    } else if (view.getId() == R.id.exo_play_pause_tv) {
      btnPlayTV.setImageDrawable(ContextCompat.getDrawable(context, playIcon));
      bridPlayerEngine.togglePlayPause();
    } else if (view.getId() == R.id.brid_exo_back) {
      // Seek buttons do nothing while an IMA ad is ready.
      if (adPlayer.getPlayer(PlayerType.ImaPlayer) == null || !adPlayer.isReady()) {
        fastBack();
      }
    } else if (view.getId() == R.id.brid_exo_ff) {
      if (adPlayer.getPlayer(PlayerType.ImaPlayer) == null || !adPlayer.isReady()) {
        fastForward();
      }
    } else if (view.getId() == R.id.brid_exo_livestream_live) {
      // Live buttons act only when a live controller exists.
      if (videoSupport instanceof PlaybackController && videoSupport != null) {
        ((PlaybackController) videoSupport).seekToEnd();
      }
    } else if (view.getId() == R.id.brid_exo_livestream_start) {
      if (videoSupport instanceof PlaybackController && videoSupport != null) {
        ((PlaybackController) videoSupport).rewindToStart();
      }
    } else if (view.getId() == R.id.unmuteLayout) {
      hideUnmuteButton();
    } else if (view.getId() == R.id.brid_minimise) {
      // Asks the system to enter PiP directly.
      playerView.enterPictureInPicture();
    } else if (view.getId() == R.id.exo_settings) {
      openSettingsMenuOnTv();
    }
  }

  /**
   * Close TV settings menu
   */
  public void closeSettingsMenuOnTv() {
    // Only an open menu is closed; the TV controls come back and the menu is disabled until
    // reopened.
    if (settingsTvViewManager != null && settingsTvViewManager.getEnabled()) {
      final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
      visual.setTvControlsVisible(Boolean.TRUE);
      settingsHolderTv.startAnimation(fadeOut);
      settingsHolderTv.setVisibility(View.GONE);
      settingsTvViewManager.setEnabled(Boolean.FALSE);
    }
  }

  /**
   * Close TV playlist
   */
  public void closePlaylistTv() {
    // Closing brings back the playlist icon.
    isTvPlaylistOpen = false;
    tvPlaylistHolder.setVisibility(View.GONE);
    btnPlaylist.
        setImageDrawable(ContextCompat.getDrawable(context, playlistIcon));
  }

  /**
   * Calls Brid player engine to change video source at the current position.
   */
  public void changeVideoSource(String url) {
    SdkUtils.log(BridPlayerImpl.class, "changeVideoSource", url);
    // The new rendition starts from the current position.
    bridPlayerEngine.changeRendition(url, getCurrentPosition());
  }

  public void stop() {
    // Stops without releasing the player.
    if (player != null)
      player.stop();
  }

  public void restartStream() {
    // Prepares again and plays; needs a player.
    player.prepare();
    player.setPlayWhenReady(true);
  }

  @Nullable
  @Override
  public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid,
      @Nullable Bundle rootHints) {
    // Returning null gives no root to any media browser client.
    return null;
  }

  @Override
  public void onLoadChildren(@NonNull String parentId,
      @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {}

  // do dismiss dialog
  public void dismissFullscreenDialog() {
    // Unlike closeFullscreenDialog, only playerView moves back, it fills the holder, the tablet
    // keeps sensor orientation, and the bottom controls are hidden.
    isVideoPlaying = player.isPlaying();

    // remove player from dialog
    ((ViewGroup) playerView.getParent()).removeView(playerView);
    // update flag
    playerFullscreen = false;
    // hide dialog
    fullScreenDialog.dismiss();
    // reset UI
    playerView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    // revert to normal view hierarchy
    playerHolder.post(new Runnable() {
      @Override
      public void run() {
        // Re-added on the next frame with MATCH_PARENT size.
        playerHolder.addView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT));
        playerView.layout(playerHolder.getLeft(), playerHolder.getTop(), playerHolder.getRight(), playerHolder.getBottom());
      }
    });
    if (!isTablet) {
      ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else {
      ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    // back to initial image icon
    btnFullScreen.setImageDrawable(ContextCompat.getDrawable(context, fullscreenIcon));

    // Fullscreen analytics and the "fsendreq" event follow.
    sendAnalytics(new AnalyticData("fs", null));
    setVisibilityToPlayerControlsLayout(false);
    if (mListener != null) {
      mListener.onEvent("fsendreq", getPlayerReference());
    }
  }

  /**
   * Set visibility to Player controls layout.
   *
   * @param visible true||false 'GONE' or 'VISIBLE'
   */
  public void setVisibilityToPlayerControlsLayout(boolean visible) {
    // Needs a loaded config; TV and control-less configs ignore it.
    if (Boolean.TRUE.equals(playerVO.getControls()) && !DeviceUtil.isTvDevice(context)) {
      visual.setBottomControlsVisible(visible);
    }
  }

  @Override
  public void sendAnalytics(AnalyticData analyticData) {
    // A missing event code becomes an empty position argument.
    if (analyticData.getEventCode() == null) {
      sendAnalytics(analyticData.getEventTag(), "");
    } else {
      sendAnalytics(analyticData.getEventTag(), String.valueOf(analyticData.getEventCode()));
    }
  }

  public void sendAdAnalytics(String event, double offsetMili, String eventCode) {
    // The offset is only shown in the debug toast; the event code goes out as the position field.
    toast("Ad status: " + event + ", offset: " + offsetMili, DEBUG_ADS);
    sendAnalytics(event, eventCode);
    if (mListener != null)
      mListener.onEvent(event, getPlayerReference());
  }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int i, long id) {
        SdkUtils.log(BridPlayerImpl.class, "onItemClick", String.valueOf(i));
        // Only clicks in the mobile playlist are handled.
        if (listView == playlist) {
            playlist.setVisibility(View.GONE);
            playlistHolder.setVisibility(View.GONE);
            // The poster and age gate are set for the picked video before the engine plays it.
            reinitializePoster(videoVOS, i);
            reinitializePlayReplayButton();
            gotoVideoIndex(i);
        }
    }

    @Override
    public void playAd(String vastTag) {
        SdkUtils.log(BridPlayerImpl.class, "playAd");
        // Only hides the UI; no ad is loaded for this tag here.
        hidePoster();
        hideControlsParentMobile();
        hideControls();
    }

    @Override
    public void prepareVideo(Video video, int index, String videoUrl) {
        SdkUtils.log(BridPlayerImpl.class, "prepareVideo", String.valueOf(this.currentVideo), String.valueOf(index));
        // The share overlay closes and the title is hidden while a new video is prepared.
        setShareOptionsVisibility(false);
        // The index is set first, so later reads of the current video see the new one.
        this.currentVideo = index;
        // Reloads the storyboard for the new video.
        generateSeekCaption(seekPreviewMode, video);
        // The old play intent is read before the items are cleared, so the new item plays only if
        // the old one did.
        boolean playOnReady = player.getPlayWhenReady();
        if(player !=null) player.clearMediaItems();

        // TV shows the name in its own field and blanks the mobile title; other devices do the
        // reverse.
        if (DeviceUtil.isTv(context)) {
            if (txtTVTitle != null) {
                txtTVTitle.setText(video.getName());
            }
            if (txtTitle != null) {
                txtTitle.setText("");
            }
        } else {
            if (txtTitle != null) {
                txtTitle.setText(video.getName());
            }
            if (txtTVTitle != null) {
                txtTVTitle.setText("");
            }
        }
        // Widevine videos go to the DRM player, which sets up the source itself.
        if(video.getDrmConfigVO()!=null && video.getDrmConfigVO().getWidevine()!=null){
            createDRMSource(video,mListener);
        } else {
            // Any URL containing ".m3u8" becomes an HLS source from the container; this path
            // neither seeks to a resume point nor sets the play intent.
            if (videoUrl.contains(".m3u8")) {
                player.setMediaSource(sdkContainer.provide(MediaSource.class, Uri.parse(videoUrl)));
                player.prepare();
                if(mListener != null) {
                    mListener.onEvent("pload", getPlayerReference());
                }
            } else {
                // Progressive videos become one media item.
                mediaItems = createMediaItems(video, videoUrl);
                if (mediaItems.isEmpty()) return;
                // A resume window other than -1 makes the player seek there first, and the items
                // are then set without resetting that position.
                boolean haveResumePosition = resumeWindow != -1;
                if (haveResumePosition && player != null)
                    player.seekTo(resumeWindow, resumePosition);
                if(player != null) {
                    player.setMediaItems(mediaItems, !haveResumePosition);
                    player.prepare();
                    player.setPlayWhenReady(playOnReady);
                }
                if(mListener != null) {
                    mListener.onEvent("pload", getPlayerReference());
                }
            }
        }
        // Count the videos played by this player
        if (currentVideo != buttonsInitiatedFor) {
            // Counts each new index once; a re-prepare of the index that last reached READY is not
            // counted. The count feeds checkOffsetAndFrequency.
            SharedPreferences sharedPref = context.getApplicationContext().getSharedPreferences("BridPlayer" + playerVO.getId(), MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putInt("videosPlayed", sharedPref.getInt("videosPlayed", 0) + 1).apply();
        }
        // The media session metadata follows each prepared video.
        initializeMediaSession(video);

    }

    @Override
    public void playTrack(int currentVideo, int selectedWidth, int selectedHeight, int selectedFPS, int selectedBitrate) {
        SdkUtils.log(BridPlayerImpl.class, "playTrack");
        // Min and max video size both set to the chosen size pin track selection to that
        // resolution.
        this.currentVideo = currentVideo;
        player.setTrackSelectionParameters(
                player.getTrackSelectionParameters()
                        .buildUpon()
                        .setMinVideoSize(selectedWidth, selectedHeight)
                        .setMaxVideoSize(selectedWidth, selectedHeight)
                        .build());
    }

    @Override
    public void setPreviousButtonVisibility(boolean isVisible) {
        SdkUtils.log(BridPlayerImpl.class, "setPreviousButtonVisibility", String.valueOf(isVisible));
        if (btnPrev == null) return;
        // INVISIBLE keeps the button's space in the row; a config without controls hides it too.
        if (playerVO.getControls() && isVisible) {
            btnPrev.setVisibility(View.VISIBLE);
        } else {
            btnPrev.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setNextButtonVisibility(boolean isVisible) {
        SdkUtils.log(BridPlayerImpl.class, "setNextButtonVisibility", String.valueOf(isVisible));
        if (btnNext == null) return;
        if (playerVO.getControls() && isVisible) {
            btnNext.setVisibility(View.VISIBLE);
        } else {
            btnNext.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void setTimelineVisibility(boolean isVisible) {
        SdkUtils.log(BridPlayerImpl.class, "ShowController-BridPlayer-setTimelineVisibility");

        // Only TV shows controls here; elsewhere this hides them whatever isVisible is.
        if (isVisible && DeviceUtil.isTv(context)) {
            showControls();
        } else {
            hideControls();
        }
    }

    @Override
    public void setControllerVisibility(boolean isVisible) {
        SdkUtils.log(BridPlayerImpl.class, "ShowController-BridPlayer-setControllerVisibility");

        // TV hides controls whatever isVisible is.
        if (DeviceUtil.isTv(context)) {
            hideControls();
        }else if(isVisible) {
            showControls();
        }else {
            playerView.hideController();
        }
    }

    public boolean IsTV(){
        return DeviceUtil.isTv(context);
    }

    @Override
    public void setStartButtonVisibility(boolean isVisible) {
        SdkUtils.log(BridPlayerImpl.class, "setStartButtonVisibility", String.valueOf(isVisible));
        // GONE frees the button's space.
        btnStart.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPlayButtonVisiblity(boolean isVisible) {
        SdkUtils.log(BridPlayerImpl.class, "setPlayButtonVisiblity", String.valueOf(isVisible));
        if (btnPlay != null) {
            btnPlay.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            // Without controls in the config the button stays invisible.
            if(!playerVO.getControls()) btnPlay.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void seekToPosition(long positionMs) {
        SdkUtils.log(BridPlayerImpl.class, "seekToPosition", String.valueOf(positionMs));
        // The seek itself also raises onPositionDiscontinuity, which can report "vseek" once more.
        onSeeked(positionMs);
        if(mListener != null) {
            mListener.onEvent("vseek", getPlayerReference());
        }
    }

    @Override
    public void showRenditionOptions(Map<String, String> hlsPlaylists, String currVideoLabel) {
        SdkUtils.log(BridPlayerImpl.class, "showRenditionOptions",currVideoLabel);
        // The menu anchors to the controller, marks the current label and switches source at the
        // current position when a URL is picked.
        if(isLiveStreamVideo()){
            resolutionView = new QualityMenu(customController, () -> {

            }, (String url) -> {
                changeVideoSource(url);
            }, hlsPlaylists, txtResolutionSD.getText().toString());
        } else {
            resolutionView = new QualityMenu(customController, () -> {

            }, (String url) -> {
                changeVideoSource(url);
            }, hlsPlaylists, txtResolutionSD.getText().toString());
        }
    }

    @Override
    public void setShareOptionsVisibility(boolean isVisible) {
        SdkUtils.log(BridPlayerImpl.class, "setShareOptionsVisibility");
        // The title is made invisible whether the overlay shows or hides.
        txtTitle.setVisibility(View.INVISIBLE);
        exoShareOverlay.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void hidePoster() {
        SdkUtils.log(BridPlayerImpl.class, "hidePoster");
        // A 300 ms fade is started, but the poster is removed right after.
        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(300);
        alpha.setFillAfter(true);
        if (bridPoster != null) {
            if (bridPoster.getParent() != null) {
                // Only an attached poster is animated and removed.
                bridPoster.startAnimation(alpha);
                ((ViewGroup) bridPoster.getParent()).removeView(bridPoster);
            }
        }
    }

    @Override
    public void showPoster() {
        SdkUtils.log(BridPlayerImpl.class, "showPoster");
        // Needs a poster from the current load and is skipped in PiP.
        if (bridPoster == null || isInPipMode) return;
        // The poster covers the player with the same layout params and sits in the same parent.
        ViewGroup.LayoutParams params = playerView.getLayoutParams();
        bridPoster.setLayoutParams(params);
        ((ViewGroup) playerView.getParent()).addView(bridPoster);
        hideControls();
        // On TV the poster's play button takes focus.
        if (DeviceUtil.isTv(context)) {
            bridPoster.getPlayButton().requestFocus();
        }
    }

    @Override
    public void showPlaylist(boolean isVertical) {
        // On TV the same call toggles the list open or closed.
        if (!DeviceUtil.isTv(context)) {
            showPlaylistMobile(isVertical);
        } else {
            if (!isTvPlaylistOpen) showPlaylistTv();
            else closePlaylistTv();
        }
    }

    public void setFocusOnElementTv() {
        // Nothing to focus before the TV list exists.
        if (rvPlaylistTv == null) return;
        final LinearLayoutManager layoutManager = (LinearLayoutManager) rvPlaylistTv.getLayoutManager();
        // Posted so the list is laid out before scrolling and focusing.
        rvPlaylistTv.post(new Runnable() {
            @Override
            public void run() {
                // Scrolls to the focused poster, then focuses its row if it is already bound.
                layoutManager.smoothScrollToPosition(rvPlaylistTv, new RecyclerView.State(), playlistTvAdapter.getFocusedPosition());
                RecyclerView.ViewHolder viewHolder = rvPlaylistTv.findViewHolderForAdapterPosition(playlistTvAdapter.getFocusedPosition());
                if (viewHolder != null)
                    viewHolder.itemView.requestFocus();
            }
        });
    }

    @Override
    public void releaseAdPlayer() {
        SdkUtils.log(BridPlayerImpl.class, "releaseAdPlayer");
        // The IMA player is released in preference; the web player only when there is no IMA
        // player.
        if (adPlayer.getPlayer(PlayerType.ImaPlayer) != null) {
            adPlayer.getPlayer(PlayerType.ImaPlayer).releaseAdPlayer();
        }
        else if(adPlayer.getPlayer(PlayerType.WebPlayer) != null) {
            adPlayer.getPlayer(PlayerType.WebPlayer).releaseAdPlayer();
        }
    }

    @Override
    public void onVideoFrameAboutToBeRendered(long presentationTimeUs, long releaseTimeNs, Format format, @Nullable MediaFormat mediaFormat) {

    }

    @Override
    public void log(String s) {
        // Goes to the log listener and, with a separator, to the player listener as an event.
        if (mLogListener != null) {
            mLogListener.onLog(s);
        }
        if(mListener != null) {
            mListener.onEvent("Log: " + s + "\n------------------------------\n", getPlayerReference());
        }
    }

    @Override
    public void onResult(@NonNull Api api, @Nullable String token) {
        SdkUtils.log(BridPlayerImpl.class, "taskSuccess", "onResult");
        // The holder of releasables is emptied and this instance added, so only this player stays
        // registered after a load.
        ReleasableListHolder.getInstance().clear();
        ReleasableListHolder.getInstance().add(this);
        // The config comes first; most of what follows reads it.
        this.playerVO = api.getPlayer();
        // The next layout applies the player's aspect ratio and watermark even at an unchanged size.
        playerHolderWidth = 0;
        this.partnerVO = api.getPartner();
        this.playlistVO = api.getPlaylist();
        // A new list, so adapters built earlier keep the old one.
        this.videoVOS = new ArrayList<>();
        // An answer without an ad schedule makes ad-dependent autoplay modes fall back.
        existAd = api.getAdSchedule() != null;
        dontStackMidrolls = playerVO.getDont_stack_midrolls();
        // Ad controls stay visible unless the config asks to auto-hide them.
        adControlsEnabled = !playerVO.getAutohide_ad_controls();
        // A custom video replaces the whole API video list of the one answer it was loaded for,
        // so the queue then holds exactly one entry.
        if (customVideo!=null) {
            this.videoVOS.add(customVideo);
            customVideo = null;
        }else {
            // Without a custom video the answer's videos form the queue.
            this.videoVOS.addAll(api.getVideo());
        }

        try {
            // The token and age-gate id are those of the answer's first entry, also when the
            // answer of an earlier load came in between. Only an out-of-range index is caught
            // here, as with an empty list; the error overlay is then shown and onResult stops there.
            videoVOS.get(0).setToken(token);
            ageGateId = ageGateIdOf(videoVOS.get(0));
            removeAgeRestrictedDialog();
        }catch (IndexOutOfBoundsException e){
            error("IndexOutOfBoundsException");
            return;
        }

        // An answer without related videos leaves none from an earlier answer.
        relatedVideos = new ArrayList<>();
        // Related videos are copied if present.
        if (api.getRelated() != null) {
            relatedVideos.addAll(api.getRelated());
        }

        // The VPAID webview is prepared only when videos exist and VPAID is on.
        if (videoVOS != null && videoVOS.size() > 0) {
            if (useVPAID) prepareWebviewForVpaid();
        }
        
        // Shuffles when asked and appends related videos before the player is built.
        updatePlaylistWithRelated();
        // Builds the player and scheduler for this load; the engine below needs both.
        restartPlayer();
        // A null PiP flag counts as off; the minimise button shows only with PiP on and outside
        // TV.
        isPipEnabled = Boolean.TRUE.equals(playerVO.getPip());
        pipMinimise.setVisibility(isPipEnabled && !DeviceUtil.isTv(context) ? View.VISIBLE : View.GONE);

        // Built from the first video of the queue.
        initializeBridPoster();

        // Load analytics go out once per instance.
        if (!playerLoaded) {
            sendAnalytics(new AnalyticData("l", null));
            playerLoaded = true;
        }

        // Views appear with the default transition but disappear without animation.
        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.disableTransitionType(LayoutTransition.DISAPPEARING);
        playerOverlayWrapper.setLayoutTransition(layoutTransition);
        setPlayerBasicLoadControls();

        // requireNonNull throws when the config has no title-bar flag.
        visual.setTitleVisible(Objects.requireNonNull(playerVO.getTitleBar()));
        // A start volume of 0, or a player muted before this load, starts muted.
        if (playerVO.getStart_volume() == 0 || isMuted) {
            changeMute(true, true);
        } else {
            changeMute(false, false);
        }

        // Only a config whose controls flag is false uses tap to play and pause; a null flag does
        // not.
        useTouchPlayPause = Boolean.FALSE.equals(playerVO.getControls());

        // Skin id 1 is skipped.
        if(api.getSkin() != null && api.getSkin().getId() != 1) playerHaveSkin = true;
        if(playerHaveSkin) generateCustomPlayerSkin(api.getSkin());

        // A positive step sets the double-tap seek; 0 turns gestures off; -1 leaves the overlay as
        // is.
        if(playerDoubleTapOverlay != null) {
            if(seekSeconds > 0) playerDoubleTapOverlay.setSeekSeconds(seekSeconds);
            else if(seekSeconds == 0) playerView.disableGestures();
        }

        // The engine gets the configs, ad schedule, queue, player, scheduler and autoplay mode,
        // which is worked out here after existAd is known.
        bridPlayerEngine = new autoplay.PlaybackController(sdkContainer, playerVO, partnerVO, api.getAdSchedule(), videoVOS, this, player, adProvider, this, context, determineAutoplayMode());
        // Starting the engine begins the poster, autoplay and ad flow for the first video.
        bridPlayerEngine.start();
        if(mListener != null) {
            mListener.onEvent("STARTED", getPlayerReference());
        }
    }

    @org.jetbrains.annotations.Nullable
    @Override
    public void onLocation(@Nullable GeoLocation geoLocation) {
        location = new Location();
        // Without a location the macros stay empty.
        location = geoLocation != null ? geoLocation.getLocation() : null;
    }

    @Override
    public void error(@NonNull String error) {
        SdkUtils.log(BridPlayerImpl.class, "error", error);

        // A new overlay replaces any earlier one.
        networkParsingErrorHandler = new ErrorOverlayImpl(playerView);
        if(mListener != null) {
            mListener.onEvent("videoloadneterror", getPlayerReference());
        }
        // The message is translated into the player's language.
        networkParsingErrorHandler.show(SdkUtils.getLocalizedString(context, error, countryCode), new Function0<Unit>() {
            @Override public Unit invoke() {
                // The retry runs the stored call again directly, without a reset first.
                lastApiCall.call();
                SdkUtils.log(getClass(), "error", "invoke");
                networkParsingErrorHandler = null;
                if(mListener != null) {
                    mListener.onEvent("cmserror", getPlayerReference());
                }
                return null;
            }
        });
    }

    @Override
    public int defineType() {
        return 2;
    }

    @Override
    public void onPauseEvent() {
        SdkUtils.log(BridPlayerImpl.class, "onPauseEvent", new String[]{});
        // In PiP the player keeps playing when the app pauses.
        if(!isInPipMode) {
            if(player!=null){
                onPauseWhilePlaying = true;
                // The player is paused directly, without pause analytics.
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

        // With PiP enabled, resuming the app changes nothing.
        if(isPipEnabled){ return;}

        // One active activity: the engine handles the resume unless the playlist is open.
        if(activityCount==1){
            // leave everything as it is while the playlist is open
            if(playlistHolder.getVisibility()==View.VISIBLE) return;

            if(bridPlayerEngine!=null) bridPlayerEngine.onAppResumed();
            return;
        }


        // Two activities leave playback as it is; any other count, such as 0 or 3, pauses.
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
        if ((progressCtrl = playerView.findViewById(R.id.exo_progress)) != null) {
            return progressCtrl.isFocused();
        }

        return false;
    }

    public void changeMuteButton(boolean mute) {
        // The flag is updated together with the icon.
        isMuted = mute;

         // A skin drawable is used when present, otherwise the mute or unmute resource.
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
        // Handles events from the VPAID web ad; the title is hidden for all of them.
        txtTitle.setVisibility(View.GONE);
        String errValue = "";
        // Events may carry a value after a bar: "adErrorAnalytics|7" becomes event
        // "adErrorAnalytics" with value "7".
        String[] parts = event.split("\\|");
        if (parts.length > 1) {
            event = parts[0];
            errValue = parts[1];
        }

        // -1 after content ended or without a player.
        long position = -1;
        if(!playEnded && player != null) {
            position = player.getCurrentPosition();
        }
        // For ad types other than 1 the web ad is hidden and the loader and controls closed when
        // it starts; this reads adAnalyticDC, so an ad must be set.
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

            // For type 1 whose break holds playing content, the pause is reported on impression.
            if(adAnalyticDC.getAdType() == 1 && resumeContentAfterBreak) {
                player.setPlayWhenReady(false);
                sendAnalytics(new AnalyticData("pa", null));
            }

            // Impression analytics come first, then the webview shows over the player.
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

            // Sends "vi" through the watcher once the player is seen.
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
            // The VPAID flag is cleared before the ad players are released.
            adPlayer.setVpaidInProgress(false);
            // The IMA player that handed the tag over holds the break until the VPAID ad is over.
            releaseAdPlayer();

            // Controls come back and the loader hides.
            showControls();
            showLoader(false);

            if (mListener != null) {
                mListener.onEvent(event.equals("adEnd") ? "v" : "ae", getPlayerReference());
            }

            // Without a scheduler there is no break to move on.
            if (adProvider == null) {
                return;
            }

            // A finished ad resets the scheduler and plays; an error moves to the next step of the
            // break.
            if(event.equals("adEnd")){
                adProvider.resetAndPlay();
            }else{
                log("BridPlayer handleWebBridgeEvent");
                adProvider.onAdFinished();
            }
        } else if (event.equals("adUnitRequest")) {
            // Request analytics only.
            sendAdAnalytics("r", position, "");
        } else if (event.equals("adUnitComplete")) {
            // Completion stops the viewability watch before sending the view event.
            if (visibilityWatcher != null) {
                visibilityWatcher.stop();
            }
            sendAdAnalytics("v", position, "");
        } else if (event.contains("adErrorAnalytics")) {
            // Any event containing this text reports an ad error with its value.
            sendAdAnalytics("ae", position, errValue);
        }
    }

    @Override
    public void onAdsCompleted(int type, @Nullable Boolean completed) {
        // Ends an ad break: the type and completed flag choose how content goes on.
        SdkUtils.log(BridPlayerImpl.class, "onAdsCompleted", new String[]{String.valueOf(type), String.valueOf(completed)});
        // The break is over: the content it held plays on from where it was.
        if (resumeContentAfterBreak) {
            resumeContentAfterBreak = false;
            player.setPlayWhenReady(true);
        }

        // Without internet the engine is told the network is lost and nothing else runs; if no
        // engine is set, handling continues.
        if(!hasInternet) {
            if(bridPlayerEngine!=null) {
                bridPlayerEngine.onNetworkLost();
                return;
            }
        }


        // The watermark comes back after ads.
        if (playerVO != null && playerVO.getBranding() != null) {
            visual.showWatermark(
                    playerVO.getBranding().getPos().intValue(), playerVO.getBranding().getImg(), playerVO.getBranding().getUrl());
        }

        // Completed breaks resume content by type; a null or false flag takes the else branch.
        if (completed != null && completed) {
            switch (type) {
                case 0:
                    // After the user's play the content plays, as without autoplay on ad; only an
                    // autoplay goes on to the Wi-Fi check or back to the poster.
                    if (!playerVO.getAutoplay_on_ad() || !isFirstPlaying) {
                        player.prepare();
                        player.setPlayWhenReady(true);
                        showControls();
                    }
                    else if (playerVO.getAutoplay_wifi_only() && DeviceUtil.isWifiConnected(context)) {
                        // Autoplay on Wi-Fi plays and reports "videoautoplay".
                        player.setPlayWhenReady(true);
                        sendAutoplayEvent();
                    }
                    else {
                        // Otherwise the poster waits for the user.
                        showPoster();
                    }
                    break;
                // Prepared again and the current play intent kept, then the engine is told.
                case 1:
                    player.prepare();
                    player.setPlayWhenReady(player.getPlayWhenReady());
                    if (bridPlayerEngine != null) { bridPlayerEngine.onAdsCompleted(type, completed); }
                    break;
                // Only the engine is told.
                case 2:
                    if (bridPlayerEngine != null) { bridPlayerEngine.onAdsCompleted(type, completed); }
                    break;
            }
            // The overlay wrapper shows again after any completed break.
            playerOverlayWrapper.setVisibility(View.VISIBLE);
        } else {
            // An incomplete break restores the title, center controls and overlay and clears the
            // ad data.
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

            // The engine handles the incomplete break after the UI is restored.
            if(bridPlayerEngine!=null) {
                log(BridPlayerImpl.class.getSimpleName()+" onAdsCompleted");
                bridPlayerEngine.onAdsCompleted(type, completed);
            }

            // The view goes back to the content player.
            playerView.setPlayer(player);
        }
    }

    public void updatePlaylistWithRelated(){
        // The main videos are shuffled only when there are two or more and shuffle is on.
        if(videoVOS.size()>1 && Boolean.TRUE.equals(playerVO.getShuffle())){
            Collections.shuffle(videoVOS);
        }
        // One main video with related videos switches playback to "single": 1 video plus 3 related
        // gives a queue of 4.
        if(videoVOS.size()<=1 && !relatedVideos.isEmpty()){
            playerVO.setPlaylistPlayback("single");
        }
        // Related videos follow the main ones, shuffled on their own when shuffle is on.
        if(relatedVideos!=null){
            if(Boolean.TRUE.equals(playerVO.getShuffle())){
                Collections.shuffle(relatedVideos);
            }
            // Appended after the main videos.
            videoVOS.addAll(relatedVideos);
        }
    }

    @Override
    @SuppressLint("ResourceType")
    public void playAd(ArrayList<AdTagVO> adTags, AdAnalyticData ad) {
        // The watermark hides during ads.
        visual.hideWatermark();
        SdkUtils.log(BridPlayerImpl.class, "playAd", new String[]{});
        // The break holds playing content from its first tag to its end (onAdsCompleted).
        if (player.getPlayWhenReady()) {
            resumeContentAfterBreak = true;
            player.setPlayWhenReady(false);
        }

        // Controls are hidden and the ad data recorded before the ad loads.
        hideControls();
        adAnalyticDC = ad;

        String adXml = "";

        txtTitle.setVisibility(View.GONE);
        hidePoster();


        // A previous IMA player is released before a new one is created for this break.
        if (adPlayer.getPlayer(PlayerType.ImaPlayer) != null) {
            adPlayer.getPlayer(PlayerType.ImaPlayer).releaseAdPlayer();
        }

        // The new IMA player shares the content player and view, the scheduler and the listener.
        adPlayer.createImaPlayer(player, playerView, adProvider, this, ad.getAdType(), this, mListener, playerVO, countryCode);

        // Types 0 and 2 show the loading overlay; type 1 does not.
        if(ad.getAdType()==0 || ad.getAdType()==2) showAdLoading();


        // The overlay wrapper hides while the ad plays.
        playerOverlayWrapper.setVisibility(View.GONE);

        // Each tag is formatted in turn, so the request built last is the one loaded.
        for (AdTagVO adTag : adTags) {
            currentAdTag = adTag;
            adXml = createAdString(adTag, PlayerType.ImaPlayer);
        }

        boolean isPartnerAd = false;

        // A tag whose id is in the partner's mobile program is a partner ad, which analytics
        // report as "b".
        if (partnerVO.getProgram() != null
                && partnerVO.getProgram().getMobile() != null
                && currentAdTag!=null) {

            for (AdTagVO existingAdTag : partnerVO.getProgram().getMobile()) {
                if (existingAdTag.getId() != null && existingAdTag.getId().equals(currentAdTag.getId())) {
                    isPartnerAd = true;
                    break;
                }
            }

        }

        ad.setPartnerAd(isPartnerAd);

        // The ad data is attached before the ad loads.
        adPlayer.getPlayer(PlayerType.ImaPlayer).setAdAnalyticData(ad);
        adPlayer.getPlayer(PlayerType.ImaPlayer).loadAd(adXml);

    }

    @Override
    public void playVpaidAd() {

        // Nothing plays before a config loads.
        if(playerVO == null) { return; }

        // The web player gets the ad data of the current break.
        adPlayer.getPlayer(PlayerType.WebPlayer).setAdAnalyticData(adAnalyticDC);

        // Only ad types other than 1 hide the title, controls and overlay.
        if(adAnalyticDC.getAdType() != 1) {
            txtTitle.setVisibility(View.GONE);
            if (playerView.getUseController()) {
                hideControls();
            }
            playerOverlayWrapper.setVisibility(View.GONE);
        }

        // A ready web player marks VPAID in progress and reports "lvpaid"; otherwise the ad loads
        // without either.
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
        // Showing brings the webview above the video.
        if (show) {
            webView.setVisibility(View.VISIBLE);
            webView.bringToFront();
        } else {
            webView.setVisibility(View.GONE);
        }
    }

    @Override
    public void killAdPlayer() {
        SdkUtils.log(BridPlayerImpl.class, "killAdPlayer", new String[]{});
        resumeContentAfterBreak = false;
        // A live stream's interval countdown ends with the video it counts for.
        for (Releasable releasable : new ArrayList<>(ReleasableListHolder.getInstance())) {
            // Only live countdown schedulers are released.
            if (releasable instanceof bravivio.BravivioScheduler) {
                releasable.release();
            }
        }

        // Then the ad players are released.
        if (adPlayer != null) {
            adPlayer.releaseAdPlayer();
        }
    }

    @Override
    public void setFullscreenIcon(@DrawableRes int icon) {
        // The new icon shows at once.
        fullscreenIcon = icon;
        btnFullScreen.setImageDrawable(ContextCompat.getDrawable(context, icon));
    }

    @Override
    @SuppressLint("ResourceType")
    public void setPlayPauseIcon(@DrawableRes int icon) {
        // Outside TV the id is read as a colour and applied as a multiply filter on the play
        // button.
        playIcon = icon;
        if(!DeviceUtil.isTvDevice(context)) {
            PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(ContextCompat.getColor(this.context,icon), PorterDuff.Mode.MULTIPLY);
            btnPlay.setColorFilter(colorFilter);
        }
    }

    @Override
    public void setMuteIcon(@DrawableRes int icon) {
        // The new icon shows only while unmuted.
        muteIcon = icon;
        btnMute.setImageDrawable(ContextCompat.getDrawable(context, isMuted ? unmuteIcon : icon));
    }

    @Override
    public void setUnmuteIcon(@DrawableRes int icon) {
        // The new icon shows only while muted.
        unmuteIcon = icon;
        btnMute.setImageDrawable(ContextCompat.getDrawable(context, isMuted ? icon : muteIcon));
    }

    @Override
    public void setPlaylistIcon(@DrawableRes int icon) {
        // The new icon shows at once.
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

        // Each resource is resolved to a colour for the progress bar.
        progressBar.setPlayedColor(ContextCompat.getColor(context, played));
        progressBar.setUnplayedColor(ContextCompat.getColor(context, unplayed));
        progressBar.setBufferedColor(ContextCompat.getColor(context, buffered));
        progressBar.setScrubberColor(ContextCompat.getColor(context, scrubber));
    }

    @Override
    public void setFullscreenCloseIcon(@DrawableRes int icon) {
        fullscreenCloseIcon = icon;

        // Shown only while in fullscreen; otherwise it waits for openFullscreenDialog.
        if (playerFullscreen) {
            btnFullScreen.setImageDrawable(ContextCompat.getDrawable(context, icon));
        }
    }

    @Override
    public void setTVControls(@DrawableRes int icon) {
        // One icon serves both buttons; rewind is the same image turned 180 degrees.
        forwardIcon = icon;
        btnFastForward.setImageDrawable(ContextCompat.getDrawable(context, icon));
        btnFastForward.setRotation(0);

        btnFastBack.setImageDrawable(ContextCompat.getDrawable(context, icon));
        btnFastBack.setRotation(180);
    }

    @Override
    public void setFocusDrawable(@DrawableRes int drawable) {
        focusDrawable = drawable;

        // Shared through the settings singleton, so other views use the same focus drawable.
        SettingsHolder.getInstance().setFocusDrawable(drawable);
    }

    public void adjustPlayerUI() {
        // Live streams keep their timeline state.
        if(!isLiveStreamVideo()) {
            setTimelineVisibility(true);
        }
    }

    public void setRepeated(boolean repeated){
        this.isRepeated = repeated;
    }

    public PlayerControl getBridPlayerEngine(){
        return this.bridPlayerEngine;
    }

    public void setBridPlayerEngine(PlayerControl engine){
        this.bridPlayerEngine = engine;
    }

    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    public int getPlaylistId() { return playlistId; }

    public Context getContext() { return context; }

    public FrameLayout getPlayerHolder() { return playerHolder; }

    public void setFullscreen(boolean fullscreen)
    {
        // Sets only the flag; no dialog opens or closes.
        playerFullscreen = fullscreen;
    }

    public boolean dontStackMidrolls() { return dontStackMidrolls; }

    public void setDontStackMidrolls(boolean dontStackMidrolls) { this.dontStackMidrolls = dontStackMidrolls; }

    @Override
    public void reinitializePoster(ArrayList<Video> videoVOS, int i) {
        // The poster and age gate follow the newly picked video.
        bridPoster.setPoster(videoVOS.get(i), cornerRadius);
        bridPoster.setShowPlayButton(true);
        removeAgeRestrictedDialog();
        // An age gate id of 1 means no age dialog (see isAgeDialogNeeded).
        ageGateId = ageGateIdOf(videoVOS.get(i));
    }

    /** The video's age gate id; 1, no gate, when it has none or it is not a number. */
    private static int ageGateIdOf(Video video) {
        // "18" gives 18, while null or "abc" give 1, since Integer.parseInt throws
        // NumberFormatException for both.
        try {
            return Integer.parseInt(video.getAge_gate_id());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    @Override
    public void setPlayerReference(String ref) {
        bridPlayerReference = ref;
    }

    @Override
    public String getPlayerReference() {
        return bridPlayerReference;
    }

    @Override
    public void setPlayerLanguage(String lang) {
        // Unsupported languages are mapped by SdkUtils.
        countryCode = SdkUtils.toSupportedLanguage(lang);
    }

    public String getPlayerLanguage() {
        return countryCode;
    }

    public void reinitializePlayReplayButton() {
        // Replay hides and play shows.
        if (btnReplay != null) {
            btnReplay.setVisibility(View.GONE);
        }
        if (btnPlay != null && btnPlay.getVisibility() != View.VISIBLE) {
            btnPlay.setVisibility(View.VISIBLE);
        }
    }

    public void showUnmuteButton() {
        // Shown only when the layout has the view.
        if (unmuteLayout != null) {
            unmuteLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideUnmuteButton() {
        // A fade to 0.8 alpha, then the view becomes invisible; the player is unmuted either way,
        // without analytics.
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.8f);
        if (unmuteLayout != null && unmuteLayout.getVisibility() == View.VISIBLE) {
            unmuteLayout.startAnimation(animation);
            unmuteLayout.setVisibility(View.INVISIBLE);
        }
        changeMute(false, false);

    }

    public int getSeekSeconds() {
        return seekSeconds;
    }

    public boolean getVideoPlaying() {
        return isVideoPlaying;
    }

    public ExoPlayer getNativePlayer() {
        return player;
    }

    public BridStyledPlayerView getNativePlayerControler() {
        return playerView;
    }

    public void showBigLoading() {
        pbLoadingPreroll.setVisibility(View.VISIBLE);
    }

    public void hideBigLoading() {
        pbLoadingPreroll.setVisibility(View.GONE);
    }

    public void hideOverlayForAd() {
        loadingAdView.setVisibility(View.GONE);
    }

    public void hideControlsOnNetworkError() {
        // Saves the next and previous visibility before hiding them, so showControlsOnNetworkError
        // restores them.
        if (exoBasicControls != null) {
            exoBasicControls.setVisibility(View.GONE);
            exoBottomNoNetwork.setVisibility(View.VISIBLE);
            btnNextVisibility = btnNext.getVisibility();
            btnPrevVisibility = btnPrev.getVisibility();
            btnNext.setVisibility(View.GONE);
            btnPrev.setVisibility(View.GONE);

        }
    }

    @SuppressLint("WrongConstant")
    public void showControlsOnNetworkError() {
        if (exoBasicControls != null) {
            exoBasicControls.setVisibility(View.VISIBLE);
            exoBottomNoNetwork.setVisibility(View.GONE);
            btnNext.setVisibility(btnNextVisibility);
            btnPrev.setVisibility(btnPrevVisibility);
        }
    }

    @Override
    public void setSeekSeconds(int seconds) {
        // Values below 0 are ignored.
        if (seconds > -1) seekSeconds = seconds;
    }

    @Override
    public void setSeekPreview(int vttMode) {
        // Only 1 and 2 are accepted.
        if (vttMode > 0 && vttMode < 3) seekPreviewMode = vttMode;
    }

    @Override
    public void onScrubStart(PreviewBar previewBar) {
        Log.d("Test", "TEST");
    }

    @Override
    public void onScrubMove(PreviewBar previewBar, int progress, boolean fromUser) {
        Log.d("Test", "TEST");
    }

    @Override
    public void onScrubStop(PreviewBar previewBar) {
        Log.d("Test", "TEST");
    }

    @RequiresApi(api = Build.VERSION_CODES.N)

    @Override
    public void loadPreview(long currentPosition, long max) {
        // Mode 1 previews always; mode 2 only in fullscreen.
        if (seekPreviewMode == 1
                || (seekPreviewMode == 2 && playerFullscreen)) {

            // Glide loads the storyboard image and ThumbnailCrop cuts the tile for the position,
            // using the parsed segments or null when there is no parser.
            Glide.with(previewImageView)
                    .load(SdkUtils.vttToThumbnailUrl(previewImageVTT))
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .transform
                            (new ThumbnailCrop(currentPosition, vttParser != null ? vttParser.getSegments() : null))
                    .into(previewImageView);
        }
    }

    @Override
    public void setControllerTimeoutMs(int timeoutMs) {
        // 1000 or less is ignored, so 1000 keeps the old value while 1001 is applied.
        if (timeoutMs > 1000) {
            controllerTimeoutMs = timeoutMs;
            playerView.setControllerShowTimeoutMs(controllerTimeoutMs);
        }
    }

    public void resetUI() {
        // Inline, overflow controls are recomputed and moved when positive; in fullscreen the
        // cached count moves them back.
        if (!isFullscreen()) {
            if ((shouldShowExtraControls() > 0)) {
                setupExtraLayout();
            }

        } else {
            if (shouldShowExtraControls > 0) {
                reverseExtraLayout(playerVO, shouldShowExtraControls + 1);
            }
        }
    }

    public void sendAutoplayEvent() {
        if (mListener != null) {
            mListener.onEvent("videoautoplay", getPlayerReference());
        }
    }

    public void sendAutoplayEventIfAdExists(int originalSize) {
        // Reports "videoautoplay" only for ad-dependent autoplay modes and when originalSize is 0.
        if (
                (determineAutoplayMode() == AutoplayMode.AUTOPLAY_IF_AD_PRESENT || determineAutoplayMode() == AutoplayMode.AUTOPLAY_IF_AD_AND_WIFI) &&
                        originalSize == 0) {
            if (mListener != null) {
                mListener.onEvent("videoautoplay", getPlayerReference());
            }
        }
    }

    public boolean isInPipMode() {
        return isInPipMode;
    }

    public boolean isPipEnabled() {
        return isPipEnabled;
    }

    public boolean isAgeDialogNeeded() {
        // No gate (id 1) or a confirmed age skips the dialog.
        if (ageGateId == 1 || isAgeVerified) {
            return false;
        }
        return true;
    }

    public void showAgeRestrictedDialog() {
        // One gate at a time: the current video's gate, once added, is the one to answer.
        if (ageRestricted != null) return;
        // The gate takes the player's layout params and is added above it in the same parent.
        ageRestricted = new BridAgeRestricted(context, ageGateId, this);
        ageRestricted.setLayoutParams(playerView.getLayoutParams());
        ((ViewGroup) playerView.getParent()).addView(ageRestricted);
    }

    /** Takes the gate off the player once it is answered or its video is left. */
    private void removeAgeRestrictedDialog() {
        // Detached from its parent if shown; the field is cleared either way.
        if (ageRestricted != null) ((ViewGroup) ageRestricted.getParent()).removeView(ageRestricted);
        ageRestricted = null;
    }

    public void confirmVerificationAndStartVideo() {
        // The flag is set before onAgeConfirmed, so isAgeDialogNeeded already returns false while
        // the engine starts the video.
        isAgeVerified = true;
        removeAgeRestrictedDialog();
        if (bridPlayerEngine != null) {
            bridPlayerEngine.onAgeConfirmed();
        }
    }

    /**
     * Receives the callbacks of each ExoPlayer that initializePlayer creates and turns them into
     * UI updates, listener events, engine calls and media session state.
     */
    private class PlayerEventListener implements com.google.android.exoplayer2.Player.Listener {
        @Override
        @SuppressLint("SuspiciousIndentation")
        public void onEvents(com.google.android.exoplayer2.Player player, com.google.android.exoplayer2.Player.Events events) {
            com.google.android.exoplayer2.Player.Listener.super.onEvents(player, events);

            // Logs the ids of the events of each batch.
            String[] e = new String[events.size()];
            for (int i = 0; i < events.size(); i++) {
                e[i] = String.valueOf(events.get(i));
            }
            SdkUtils.log(getClass(), "onEvents", e);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            com.google.android.exoplayer2.Player.Listener.super.onTimelineChanged(timeline, reason);
            // Timeline changes reach the live controller when one exists.
            if (videoSupport != null) videoSupport.onTimelineChanged(timeline);
        }

        @Override
        public void onRenderedFirstFrame() {
            com.google.android.exoplayer2.Player.Listener.super.onRenderedFirstFrame();
            SdkUtils.log(this.getClass(), "onRenderedFirstFrame");
            // The first frame of a live stream creates the live controller or restarts it; other
            // videos rearrange the overflow controls.
            if (isLiveStreamVideo()) {
                if (videoSupport == null) {
                    videoSupport = new PlaybackController(BridPlayerImpl.this);
                    videoSupport.onUiReady();
                } else {
                    videoSupport.onPlaybackEnded();
                    videoSupport.onUiReady();
                }
            } else {
                resetUI();
            }
            // Muted with the unmute prompt enabled shows the prompt; muted without it applies
            // mute; otherwise the player is unmuted.
            if (isMuted) {
                if (Boolean.TRUE.equals((playerVO.getUnmute_button()))) {
                    showUnmuteButton();
                } else changeMute(true, false);
            } else {
                changeMute(false, false);
            }
            // The engine learns that content is showing.
            if (bridPlayerEngine != null) bridPlayerEngine.onFirstFrameRendered();
            // Inline, the bottom controls show; in PiP only the media session is updated.
            if (!isInPipMode) {
                setVisibilityToPlayerControlsLayout(true);
            } else {
                updateMediaSessionPlaybackState(videoVOS.get(getCurrentVideoIndex()));
            }
            progressBar.showScrubber();
        }


        @Override
        public void onPositionDiscontinuity(com.google.android.exoplayer2.Player.PositionInfo oldPosition, com.google.android.exoplayer2.Player.PositionInfo newPosition, int reason) {
            com.google.android.exoplayer2.Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
            SdkUtils.log(this.getClass(), "onPositionDiscontinuity");
            // Any change of position reports "vseek".
            if (oldPosition.positionMs != newPosition.positionMs && mListener != null) {
                mListener.onEvent("vseek", getPlayerReference());
            }
            // Seeks count unless both positions are 0: a seek from 0 to 0 is skipped, one from
            // 5000 to 5000 is not.
            if ((reason == com.google.android.exoplayer2.Player.DISCONTINUITY_REASON_SEEK)
                    && ((oldPosition.contentPositionMs) != (newPosition.contentPositionMs)
                    || (oldPosition.contentPositionMs) != 0L
            )) {
                // The live controller gets the seek when it exists; otherwise the engine.
                if (videoSupport != null) {
                    videoSupport.onSeek(player.getCurrentPosition());
                } else {
                    bridPlayerEngine.onSeek(player.getCurrentPosition());
                }
            }
        }

        @Override
        public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
            com.google.android.exoplayer2.Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
            SdkUtils.log(getClass(), "onPlayWhenReadyChanged", new String[]{String.valueOf(playWhenReady), String.valueOf(reason)});
            // The session reports the play intent, not whether frames are playing.
            if (playWhenReady) {
                updatePlaybackState(PlaybackStateCompat.STATE_PLAYING, (int) player.getCurrentPosition(), (getCurrentVideo() != null ? getCurrentVideo().getId() : 1));
            } else {
                updatePlaybackState(PlaybackStateCompat.STATE_PAUSED, (int) player.getCurrentPosition(), (getCurrentVideo() != null ? getCurrentVideo().getId() : 1));
            }
            // The TV play button follows the play intent.
            if (btnPlayTV != null && DeviceUtil.isTvDevice(context)) {
                SdkUtils.setPlayPauseButtonIcon(playWhenReady, context, btnPlayTV);
            }
            // The screen stays on only while playback is intended.
            playerView.setKeepScreenOn(playWhenReady);
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            SdkUtils.log(getClass(), "onPlaybackStateChanged", new String[]{String.valueOf(playbackState)});
            // Every state change goes through playerStatusChanged with the current play intent.
            playerStatusChanged(player.getPlayWhenReady(), playbackState);
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            SdkUtils.log(getClass(), "onPlayerError", new String[]{error.getMessage()});
            // The message is toasted only with DEBUG_ERRORS.
            String msg = error.getMessage();
            if (msg != null) {
                toast(msg, DEBUG_ERRORS);
            }
            sendAnalytics(new AnalyticData("ve", null));
            // Without internet the error view replaces the controller and "neterror" is reported.
            if (!hasInternet) {
                showNetworkErrorView();
                playerView.setUseController(false);
                if (mListener != null) mListener.onEvent("neterror", getPlayerReference());
            } else if (mListener != null) {
                // HLS sources report "liveerror"; others "error".
                if (isHlsVideo()) mListener.onEvent("liveerror", getPlayerReference());
                else mListener.onEvent("error", getPlayerReference());
            }
        }
    }

    /**
     * Implementation of Media Session Compat.
     * The long values passed to updatePlaybackState are masks of the supported session actions.
     */
    private class MediaSessionCallback extends MediaSessionCompat.Callback {
        /**
         * Stored from the constructor; the callbacks below act on the outer player.
         */
        private BridStyledPlayerView styledView;

        public MediaSessionCallback(BridStyledPlayerView styledView) {
            this.styledView = styledView;
        }

        @Override
        public void onSeekTo(long pos) {
            // Seeks through seekToPosition, then reports the player's state.
            super.onSeekTo(pos);
            seekToPosition(pos);
            // The player's own state is reported after a seek, with the actions already on the
            // session for the current video.
            updatePlaybackState(player.getPlayWhenReady() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED, (int) player.getCurrentPosition(), (getCurrentVideo() != null ? getCurrentVideo().getId() : 1));
        }

        @Override
        public void onFastForward() {
            super.onFastForward();
        }

        @Override
        public void onPlay() {
            super.onPlay();
            // Session play and pause are ignored during ads.
            if (!isPlayingAd()) play();
        }

        @Override
        public void onPause() {
            super.onPause();
            if (!isPlayingAd()) pause();
        }

        @Override
        public void onSkipToNext() {
            super.onSkipToNext();
            // Skips only when a next video exists and no ad plays.
            if (currentVideo < videoVOS.size() - 1 && !isPlayingAd()) {
                bridPlayerEngine.playNextVideo();
                // currentVideo is read after playNextVideo() returns. With 3 videos, index 1 reports
                // the MEDIA_ACTIONS_ALL mask (1 + 1 < 3) and index 2 reports 790L.
                if (currentVideo + 1 < videoVOS.size()) {
                    updatePlaybackState(PlaybackStateCompat.STATE_PLAYING, MEDIA_ACTIONS_ALL, (int) player.getCurrentPosition(), (getCurrentVideo() != null ? getCurrentVideo().getId() : 1));
                } else {
                    updatePlaybackState(PlaybackStateCompat.STATE_PLAYING, 790L, (int) player.getCurrentPosition(), (getCurrentVideo() != null ? getCurrentVideo().getId() : 1));
                }
            }
        }

        @Override
        public void onSkipToPrevious() {
            super.onSkipToPrevious();
            // Skips only when a previous video exists and no ad plays.
            if (currentVideo > 0 && !isPlayingAd()) {
                bridPlayerEngine.playPreviousVideo();
                // currentVideo is read after playPreviousVideo() returns. Index 1 or more reports
                // the MEDIA_ACTIONS_ALL mask, and index 0 reports 806L.
                if (currentVideo > 0) {
                    updatePlaybackState(PlaybackStateCompat.STATE_PLAYING, MEDIA_ACTIONS_ALL, (int) player.getCurrentPosition(), (getCurrentVideo() != null ? getCurrentVideo().getId() : 1));
                } else {
                    updatePlaybackState(PlaybackStateCompat.STATE_PLAYING, 806L, (int) player.getCurrentPosition(), (getCurrentVideo() != null ? getCurrentVideo().getId() : 1));
                }
            }
        }
    }
}
