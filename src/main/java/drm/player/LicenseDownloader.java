/*
 * Downloads a Widevine offline license for a DASH stream, saves it in LicenseStore and restarts
 * playback. downloadLicense loads the manifest, reads the format with DRM init data from the first
 * period and asks OfflineLicenseHelper for the license. On success it stores the key set id with a
 * one-hour expiry and posts owner.startPlayback to the main thread. Its network calls block, so it
 * is run from a background task.
 */
package drm.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmSession;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.drm.OfflineLicenseHelper;
import com.google.android.exoplayer2.source.dash.DashUtil;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;

import drm.cache.LicenseStore;
import drm.cache.StoredLicense;

public class LicenseDownloader {

    private Context context;
    private HttpDataSource.Factory dataSourceFactory;
    private DashDrmPlayer owner;

    public LicenseDownloader(DashDrmPlayer owner, Context context, HttpDataSource.Factory dataSourceFactory) {
        this.owner = owner;
        this.context = context;
        this.dataSourceFactory = dataSourceFactory;
    }

    /**
     * Returns null if the manifest or format cannot be loaded, Pair(null, 0) if the license
     * download fails, and Pair(keySetId, null) if the duration query throws, in which case nothing
     * is saved.
     */
    public Pair downloadLicense(String licenseUrl, Uri manifestUrl, int videoId) {
        OfflineLicenseHelper offlineLicenseHelper = OfflineLicenseHelper.newWidevineInstance(
                licenseUrl,
                dataSourceFactory,
                new DrmSessionEventListener.EventDispatcher()
        );

        byte[] keySetId = null;
        Long loadedLicenseDuration = null;
        Format format = null;
        HttpDataSource httpDataSource = dataSourceFactory.createDataSource();
        @Nullable DashManifest manifest = null;
        try {
            manifest = DashUtil.loadManifest(httpDataSource, manifestUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Every exit path releases the helper before returning.
        if (manifest == null) {
            offlineLicenseHelper.release();
            return null;
        }
        try {
            // Only period 0 is read, so DRM init data is taken from the first period alone.
            format = DashUtil.loadFormatWithDrmInitData(httpDataSource, manifest.getPeriod(0));
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (format == null) {
            offlineLicenseHelper.release();
            return null;
        }
        try {
            keySetId = offlineLicenseHelper.downloadLicense(format);
        } catch (DrmSession.DrmSessionException e) {
            e.printStackTrace();
        }
        if (keySetId != null) {
            try {
                Pair<Long, Long> licenseDurationRemainingSec = offlineLicenseHelper.getLicenseDurationRemainingSec(keySetId);
                // Absolute expiry in milliseconds, e.g. 86400 remaining seconds gives now +
                // 86,400,000; this value is only returned, not stored.
                loadedLicenseDuration = System.currentTimeMillis() + (Long) licenseDurationRemainingSec.first * 1000;

                // The stored license is treated as valid for one hour.
                StoredLicense license = new StoredLicense();
                license.setKeySetId(keySetId);
                // The stored expiry is always now + 3,600,000 ms, regardless of the license
                // duration queried above.
                license.setExpiration(System.currentTimeMillis() + 3600 * 1000);
                license.setVideoId(videoId);
                LicenseStore.getInstance(context).save(license);
                // startPlayback drives the player, so it is posted to the main looper instead of
                // running on this background thread.
                new Handler(Looper.getMainLooper()).post(() -> owner.startPlayback());
            } catch (DrmSession.DrmSessionException e) {
                e.printStackTrace();
            }
        } else {
            // Zero duration marks a failed license download in the returned pair.
            loadedLicenseDuration = 0L;
        }
        offlineLicenseHelper.release();
        return new Pair(keySetId, loadedLicenseDuration);
    }
}
