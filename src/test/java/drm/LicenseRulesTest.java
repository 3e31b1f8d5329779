/*
 * Checks that LicenseStore saves a licence and loads it back under its video id, that it rejects a
 * malformed preference entry, and that DashDrmPlayer's expiry rule compares against the current
 * time. Each test starts from a fresh store built with DrmPlaybackTest.freshStore.
 */
package drm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import drm.cache.LicenseStore;
import drm.cache.StoredLicense;
import drm.player.DashDrmPlayer;
import tv.brid.domain.Video;

@RunWith(RobolectricTestRunner.class)
public class LicenseRulesTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private LicenseStore store;

    @Before
    public void setUp() throws Exception {
        store = DrmPlaybackTest.freshStore(context);
    }

    @Test
    public void savedLicenceLoadsBackUnderItsVideoId() {
        // The byte values include -128 and 127, the ends of the byte range, and all of them must
        // come back unchanged.
        store.save(DrmPlaybackTest.licence(new byte[]{0, -128, 127, 5}, 1_700_000_000_000L));

        StoredLicense loaded = store.loadLicense("101");

        assertArrayEquals(new byte[]{0, -128, 127, 5}, loaded.getKeySetId());
        assertEquals(1_700_000_000_000L, loaded.getExpiration());
        assertEquals(101, loaded.getVideoId());
    }

    @Test(expected = IllegalStateException.class)
    public void malformedEntryIsRejected() {
        // Writes straight into the default shared preferences under "101", the key loadLicense
        // reads. The test requires that loadLicense throws IllegalStateException for this text.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("101", "drm_store_field_key[1, 2]").commit();

        store.loadLicense("101");
    }

    @Test
    public void licenceExpiresAfterItsExpirationTime() {
        Video video = new Gson().fromJson("{\"id\":101,\"dashUrl\":\"http://127.0.0.1/media/protected.mpd\","
                + "\"drmConfig\":{\"widevine\":{\"widevineAlpha\":{\"serverURL\":\"http://127.0.0.1/license/widevine?video=101\"}}}}", Video.class);
        // Only isLicenseExpired is called, so the second and fourth constructor arguments are
        // given as null.
        DashDrmPlayer drmPlayer = new DashDrmPlayer(context, null, video, null);
        long now = System.currentTimeMillis();

        // A licence one millisecond past its expiration has expired, one a minute ahead has not,
        // and a null licence counts as not expired.
        assertTrue(drmPlayer.isLicenseExpired(DrmPlaybackTest.licence(new byte[]{1}, now - 1)));
        assertFalse(drmPlayer.isLicenseExpired(DrmPlaybackTest.licence(new byte[]{1}, now + 60_000)));
        assertFalse(drmPlayer.isLicenseExpired(null));
    }
}
