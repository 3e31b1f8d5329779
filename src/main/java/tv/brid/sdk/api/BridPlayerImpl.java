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
import ui.UiStatesManager;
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

/**
 * One object plays many roles: it is a media browser service, click and list-item listener, video
 * frame metadata listener, analytics sender, fetch callback, releasable, and preview loader and
 * scrub listener for the seek bar. ExoPlayer calls VideoFrameMetadataListener on its playback
 * thread, not the main thread, so that callback must not touch views directly.
 */
public final class BridPlayerImpl extends MediaBrowserServiceCompat implements
        View.OnClickListener, AdapterView.OnItemClickListener,
        VideoFrameMetadataListener, BridPlayer, AnalyticsSender, FetchData, Releasable,
        PreviewLoader, PreviewBar.OnScrubListener {

    /**
     * Static, so every instance of this class shares one listener, and the last assignment
     * replaces it for all of them.
     */
    static BridPlayerListener mListener;
    private PlayerKeyListener bridTvFocusChangeListener;


    // DEBUG LOGS CONTROL
    public static final int DEBUG_LOG = 1;
    /**
     * Debug levels are single bits, so several can be combined with OR into one mask. For example,
     * DEBUG_ERRORS | DEBUG_ADS is 6, which enables errors and ads but not DEBUG_LOG or
     * DEBUG_ANALYTICS.
     */
    public static final int DEBUG_ERRORS = 2;
    public static final int DEBUG_ADS = 4;
    public static final int DEBUG_ANALYTICS = 8;
    /**
     * 255 sets all eight low bits, so it covers the four flags above plus any future flag up to
     * 128. A value tested against this mask with AND never misses a defined level.
     */
    public static final int DEBUG_ALL = 255;

    private boolean isVideoPlaying = false;
    private boolean adControlsEnabled = false;
    private boolean isTablet = false;
    private boolean dontStackMidrolls = false;
    private boolean playerHaveSkin = false;
    private boolean isRepeated = false;
    boolean networkState;
    boolean hasInternet;
    private boolean webViewloaded;
    private boolean vpaidInProgress;
    private boolean debugIma;
    private boolean tvMode;
    private boolean playAfterPlaylistClosed;
    private boolean forceAutoplay;
    private BridStyledPlayerView playerView;
    private FrameLayout view;
    private FrameLayout playerHolder;
    private FrameLayout playerOverlayWrapper;
    private FrameLayout exoShareOverlay;
    private FrameLayout progressParent;
    private AspectRatioFrameLayout playerContentFrame;
    private List<MediaItem> mediaItems;
    private ExoPlayer player;
    private Dialog fullScreenDialog;
    private ProgressBar pbLoading;
    private ProgressBar pbLoadingPreroll;
    private RelativeLayout playlistHolder;
    private RelativeLayout unmuteLayout;
    private WebView webView;
    private ImageView btnClosePlaylist;
    private ImageView previewImageView;
    private ListView playlist;
    private RecyclerView rvPlaylistTv;
    private PlaylistAdapter playListAdapter;
    private PosterAdapter playlistTvAdapter;

    private Player playerVO;
    private Playlist playlistVO;
    private Partner partnerVO;
    private ArrayList<Video> videoVOS;
    private ArrayList<Video> relatedVideos;
    private Location location;
    private long timeCreated;
    private long resumePosition;
    /**
     * Created empty at construction, so the map is not null until something reassigns it.
     */
    private HashMap<String, String> macroTargeting = new HashMap<>();
    /**
     * transient keeps these views out of Java serialization if this object is ever serialized.
     */
    private transient List<View> controlsOverlayList;
    private Context context;
    private SettingsPopup resolutionView;
    private AdScheduler adProvider;
    private AdAnalyticData adAnalyticDC;
    PlayerControl bridPlayerEngine;
    /**
     * One listener instance per player, created with the object rather than on first use.
     */
    private PlayerEventListener playerEventListener = new PlayerEventListener();

    private boolean isAgeVerified = false;
    private boolean playerFullscreen = false;
    private boolean playEnded = false;
    private boolean loadingIndicator = true;
    private boolean playInitiated;


    private boolean isMuted = false;
    private boolean isAutoPlayEnabled = true;


    private boolean visibleTimeControls = true;
    private boolean shouldAutoPlay;

    private boolean playerLoaded = false;
    private boolean useVPAID = false;
    private boolean onPauseWhilePlaying = false;
    private boolean isPipEnabled = false;
    private boolean isInPipMode = false;
    private boolean useTouchPlayPause = false;
    private boolean isTvPlaylistOpen = false;

    private int controllerTimeoutMs = 4000;
    /**
     * Starts at -1, which is below any zero-based position.
     */
    private int currentVideo = -1;
    /**
     * Starts at -1, the same start value as currentVideo.
     */
    private int buttonsInitiatedFor = -1;
    private int playerHolderWidth;
    private int playerHolderHeight;
    private int resizedFor = 0;
    private int resumeWindow;
    /**
     * Holds an OR of the DEBUG_* bits. Zero means no level is set.
     */
    private int debug = 0;
    private int playlistId = 0;
    private int cornerRadius = 1;
    private int seekSeconds = -1;

    private int shouldShowExtraControls = 5;
    private int ageGateId = 1;
    private int isVttEnabled = 0;

    private String creditsLabelColor = null;
    private String bridPlayerReference = null;
    private String countryCode = "en";
    private String previewImageVTT = "";

    private BridPlayerOverlay playerDoubleTapOverlay;
    private ViewGroup.LayoutParams originalPlayerParams;

    private LinearLayout exoBasicControls;
    private LinearLayout mandatoryControls;
    private LinearLayout extraControlsLayout;
    private LinearLayout tvPlaylistHolder;
    private LinearLayout settingsHolderTv;

    private ViewGroup centerControllsParent;
    private View rewWithAmount;
    private View ffwdWithAmount;
    private View rewButton;
    private View ffwdButton;
    private View creditsLayout = null;
    private View customController;
    private View networkErrorView;
    private View loadingAdView;
    private VisibilityWatcher var;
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
    private UiStatesManager visual;

    public SdkContainer sdkContainer;
    private CountablePlayView countablePlayView;


    private PlaybackListener videoSupport;
    private Video customVideo;
    private BridPreviewTimeBar progressBar;
    public ActionButton mTvLivestreamStart;
    public ActionButton mTvLivestreamLive;
    private LifecycleTracker lifecycleTracker;
    RelativeLayout exoBottomNoNetwork;
    private boolean isFirstPlaying = true;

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
     * Holds a color resource id, not an ARGB value. It has to be resolved through a Context before
     * it can be used as a color. The same applies to the three color fields below.
     */
    @ColorRes
    private int playedColor;

    @ColorRes
    private int unplayedColor;

    @ColorRes
    private int bufferedColor;

    @ColorRes
    private int scrubberColor;

    private Drawable fullscreenToggleDrawable;
    private Drawable fullscreenOffDrawable;
    private Drawable muteToggleDrawable;
    private Drawable mutedDrawable;
    private AdPlayerController adPlayer;
    private AdTagVO currentAdTag;
    LifecycleOwner lifecycleOwner;
    private ErrorOverlay networkParsingErrorHandler;
    private ApiCall lastApiCall;

   
    private boolean existAd = false;
    private int btnNextVisibility = 2;
    private int btnPrevVisibility = 2;

    private MediaSessionCompat mSession;
    private MediaSessionCallback mMediaSessionCallback;
    private PreviewLoader previewLoader;

    public static final String TAG = "MediaSessionPlayback";

    /**
     * PlaybackStateCompat action constants are bit flags. This mask advertises play, pause and the
     * combined toggle together, so a media controller can use any of the three.
     */
    public static final long MEDIA_ACTIONS_PLAY_PAUSE =
            PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE;

    /**
     * Superset of MEDIA_ACTIONS_PLAY_PAUSE that adds next, previous and seek. Because it is built
     * from that mask, changing the play/pause set changes this one as well.
     */
    public static final long MEDIA_ACTIONS_ALL = MEDIA_ACTIONS_PLAY_PAUSE
            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS
            | PlaybackStateCompat.ACTION_SEEK_TO;

    /**
     * Static like mListener, so one log listener is shared by all instances.
     */
    static LogListener mLogListener;

    private VttParser vttParser;
    private TvSettingsView settingsTvViewManager;

}
