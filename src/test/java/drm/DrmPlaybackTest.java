/*
 * Checks how a saved licence in LicenseStore decides how video 101 plays under player 2. An
 * unexpired licence puts the DASH manifest into the native player with the stored key set id. A
 * missing or expired licence starts a fetch that leaves the store as it was and adds no media
 * item. Each test gets a new PlayerHarness and a store rebuilt by clearing LicenseStore's static
 * instance through reflection. fetchFor101 waits in turn on the server's request log, the
 * AsyncTask serial executor and the helper thread, because the fetch runs off the looper.
 */
package drm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drm.cache.LicenseStore;
import drm.cache.StoredLicense;
import tv.brid.sdk.PlayerHarness;
import tv.brid.sdk.StandInServer;

/** Video 101 of the stand-in is the Widevine DASH video; player 2 shows it without ads. */
@RunWith(RobolectricTestRunner.class)
public class DrmPlaybackTest {

    private PlayerHarness harness;
    private LicenseStore store;

    @Before
    public void setUp() throws Exception {
        harness = new PlayerHarness();
        store = freshStore(harness.activity);
    }

    /** The store is process-wide; each test has a new application, so the store starts afresh. */
    static LicenseStore freshStore(Context context) throws Exception {
        // Setting the private static field to null makes getInstance build a new store for this
        // context instead of returning one tied to an earlier test's application.
        Field instance = LicenseStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return LicenseStore.getInstance(context);
    }

    /**
     * Every licence built here belongs to video 101; LicenseRulesTest reuses this helper too.
     */
    static StoredLicense licence(byte[] keySetId, long expiration) {
        StoredLicense licence = new StoredLicense();
        licence.setKeySetId(keySetId);
        licence.setExpiration(expiration);
        licence.setVideoId(101);
        return licence;
    }

    @Test
    public void storedUnexpiredLicencePlaysTheDashStreamWithItsKeySetId() {
        byte[] keySetId = {7, -1, 42};
        // The expiration is ten minutes ahead, far beyond the length of the test.
        store.save(licence(keySetId, System.currentTimeMillis() + 600_000));

        harness.player.loadVideo(101, 2);

        // The native player exists only after the answer arrives, so the null check and the item
        // count are polled together for up to 15 s.
        assertTrue(PlayerHarness.runUntil(() -> harness.player.getNativePlayer() != null
                && harness.player.getNativePlayer().getMediaItemCount() > 0, 15000));
        MediaItem.LocalConfiguration item = harness.player.getNativePlayer().getMediaItemAt(0).localConfiguration;
        assertEquals(StandInServer.url("media/protected.mpd"), item.uri.toString());
        assertEquals(MimeTypes.APPLICATION_MPD, item.mimeType);
        // The saved key set id reaches the media item's DRM configuration unchanged.
        assertArrayEquals(keySetId, item.drmConfiguration.getKeySetId());
    }

    @Test
    public void missingLicenceIsFetchedAndNoneIsStored() throws Exception {
        ExoPlayer exoPlayer = fetchFor101();

        // After a fetch with nothing stored, nothing is saved under "101" and the player has no
        // media item.
        assertNull(store.loadLicense("101"));
        assertEquals(0, exoPlayer.getMediaItemCount());
    }

    @Test
    public void expiredLicenceIsFetchedAgainAndNoNewOneIsStored() throws Exception {
        long expired = System.currentTimeMillis() - 1000;
        store.save(licence(new byte[]{1, 2}, expired));

        ExoPlayer exoPlayer = fetchFor101();

        // The expired entry is still the one in the store, with its expiration unchanged.
        assertEquals(expired, store.loadLicense("101").getExpiration());
        assertEquals(0, exoPlayer.getMediaItemCount());
    }

    /**
     * Loads video 101, waits until its licence fetch has read the manifest and ended, and until
     * the thread of the fetch's licence helper has ended with it.
     */
    private ExoPlayer fetchFor101() throws Exception {
        int manifests = manifestRequests();
        harness.player.loadVideo(101, 2);
        // A rise in the number of manifest requests in the log shows the fetch has reached the
        // manifest.
        assertTrue(PlayerHarness.runUntil(() -> manifestRequests() > manifests, 15000));
        CountDownLatch fetchEnded = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so once this task runs, every
        // task queued before it, the fetch included, has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(fetchEnded::countDown);
        assertTrue(fetchEnded.await(30, TimeUnit.SECONDS));
        // The condition is never true, so this just gives the looper 200 ms to run the callbacks
        // already posted.
        PlayerHarness.runUntil(() -> false, 200);
        assertTrue(PlayerHarness.runUntil(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().equals("ExoPlayer:OfflineLicenseHelper")), 5000));
        return harness.player.getNativePlayer();
    }

    /** How many times the stand-in's log shows the manifest of video 101 asked for. */
    private static int manifestRequests() {
        try {
            String log = new String(Files.readAllBytes(Paths.get("target/stand-in-server.log")), StandardCharsets.UTF_8);
            // The limit of -1 keeps trailing empty parts, so the number of pieces minus one is the
            // number of matches even at the end of the log: two requests give three pieces, which
            // counts as 2.
            return log.split("\"GET /media/protected.mpd ", -1).length - 1;
        } catch (IOException e) {
            // A log that cannot be read yet counts as zero requests.
            return 0;
        }
    }
}
