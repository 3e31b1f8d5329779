/*
 * Plays a Widevine-protected DASH video through a supplied ExoPlayer, using an offline license
 * kept in LicenseStore. startPlayback looks up the license by video id, and when there is none or
 * it has expired it starts a LicenseFetchTask. That task's LicenseDownloader fetches and saves a
 * new license, then posts startPlayback back to the main thread, so the second call finds the
 * saved license and plays. Playback builds a DASH media source whose DRM configuration carries the
 * stored key set id, and DRM session errors reach the listener as a "pcerror" event.
 */
package drm.player;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.DashChunkSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.UUID;

import drm.cache.LicenseStore;
import drm.cache.StoredLicense;
import tv.brid.domain.Video;
import tv.brid.sdk.player.listeners.BridPlayerListener;

public class DashDrmPlayer {

    private String licenseUrl = "";
    private String manifestUrl = "";

    private Context context;
    private Video video;
    private ExoPlayer player;
    /**
     * Key set id taken from the stored license and handed to the DRM configuration.
     */
    private byte[] keySetId;

    private BridPlayerListener listener;

    public DashDrmPlayer(Context context, ExoPlayer player, Video video, BridPlayerListener listener) {
        this.context = context;
        this.player = player;
        this.video = video;
        this.listener = listener;
        // Fixed query parameters are joined with "&" onto the configured Widevine server URL.
        licenseUrl = video.getDrmConfigVO().getWidevine().getWidevineAlpha().getServerURL() + "&os=a&rd=3600";
        manifestUrl = video.getDashUrl();
    }

    private void fetchLicense(String licenseUrl, String manifestUrl) {
        // Returns at once; the download runs on an AsyncTask and playback resumes only if it
        // succeeds.
        new LicenseFetchTask(this, context, licenseUrl, manifestUrl, video.getId())
                .execute();
    }

    /*
      Plays the DASH stream with a stored offline license, or downloads a new
      license first when none is stored or it has expired.
     */
    public void startPlayback() {
        UUID drmId = C.WIDEVINE_UUID;
        StoredLicense storedLicense = LicenseStore.getInstance(context)
                .loadLicense(String.valueOf(video.getId()));
        // isLicenseExpired reports false for null, so the null case needs its own check in the
        // condition below.
        boolean isExpired = isLicenseExpired(storedLicense);
        if (storedLicense == null || isExpired) {
            fetchLicense(licenseUrl, manifestUrl);
        } else {
            keySetId = storedLicense.getKeySetId();
            DashChunkSource.Factory chunkSourceFactory;
            // The bandwidth meter observes every transfer made through this factory;
            // setResetOnNetworkTypeChange(false) keeps its estimate when the network type changes.
            HttpDataSource.Factory manifestDataSourceFactory = new DefaultHttpDataSource.Factory()
                    .setTransferListener(new DefaultBandwidthMeter.Builder(context).setResetOnNetworkTypeChange(false).build());
            // This metered factory loads the media segments.
            chunkSourceFactory = new DefaultDashChunkSource.Factory(manifestDataSourceFactory);

            // DashMediaSource.Factory takes this second factory as the one for loading the
            // manifest.
            DataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory();

            MediaSource.Factory dashMediaSourceFactory = new DashMediaSource.Factory(chunkSourceFactory, dataSourceFactory);

            MediaItem.DrmConfiguration.Builder drmConfiguration = new MediaItem.DrmConfiguration.Builder(drmId);
            // Giving the saved key set id lets the DRM session restore the offline keys; no
            // license URI is set on this configuration.
            drmConfiguration.setKeySetId(keySetId);
            MediaSource mediaSource = dashMediaSourceFactory.createMediaSource(
                    new MediaItem.Builder()
                            .setUri(Uri.parse(manifestUrl))
                            .setDrmConfiguration(drmConfiguration.build())
                            .setMimeType(MimeTypes.APPLICATION_MPD)
                            .setTag(null)
                            .build()
            );
            // Callbacks arrive on the main looper; each one defers to the interface's default
            // except the error callback, which first reports to the listener.
            mediaSource.addDrmEventListener(new Handler(Looper.getMainLooper()), new DrmSessionEventListener() {
                @Override
                public void onDrmSessionAcquired(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, int state) {
                    DrmSessionEventListener.super.onDrmSessionAcquired(windowIndex, mediaPeriodId, state);
                }

                @Override
                public void onDrmKeysLoaded(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {
                    DrmSessionEventListener.super.onDrmKeysLoaded(windowIndex, mediaPeriodId);
                }

                @Override
                public void onDrmSessionManagerError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, Exception error) {
                    // "pcerror" is sent with no payload; the Exception itself is not passed on.
                    listener.onEvent("pcerror", null);
                    DrmSessionEventListener.super.onDrmSessionManagerError(windowIndex, mediaPeriodId, error);
                }

                @Override
                public void onDrmKeysRestored(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {
                    DrmSessionEventListener.super.onDrmKeysRestored(windowIndex, mediaPeriodId);
                }

                @Override
                public void onDrmKeysRemoved(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {
                    DrmSessionEventListener.super.onDrmKeysRemoved(windowIndex, mediaPeriodId);
                }

                @Override
                public void onDrmSessionReleased(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId) {
                    DrmSessionEventListener.super.onDrmSessionReleased(windowIndex, mediaPeriodId);
                }
            });
            player.setMediaSource(mediaSource);
            // prepare starts loading the source; whether it then plays depends on the player's
            // existing playWhenReady state.
            player.prepare();
        }
    }

    /**
     * False for null; otherwise expired only when now is strictly later, e.g. with expiration
     * 5000, now 5000 is still valid and 5001 is expired.
     */
    public boolean isLicenseExpired(StoredLicense storedLicense) {
        if (storedLicense == null) return false;
        long expDate = storedLicense.getExpiration();
        return System.currentTimeMillis() > expDate;
    }

    /**
     * Raw AsyncTask that holds the owner so the downloader can call startPlayback on it after
     * saving the license.
     */
    static class LicenseFetchTask extends AsyncTask {

        private DashDrmPlayer owner;
        private Context context;
        private String licenseUrl;
        private String manifestUrl;
        private int videoId;

        public LicenseFetchTask(DashDrmPlayer owner, Context context, String licenseUrl, String manifestUrl, int videoId) {
            this.owner = owner;
            this.context = context;
            this.licenseUrl = licenseUrl;
            this.manifestUrl = manifestUrl;
            this.videoId = videoId;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // The returned pair is ignored; on any failure nothing is saved or posted, so playback
            // is not retried.
            new LicenseDownloader(owner, context, new DefaultHttpDataSource.Factory())
                    .downloadLicense(licenseUrl, Uri.parse(manifestUrl), videoId);
            return null;
        }
    }
}
