/*
 * Keeps one offline DRM license per video id in the app's default SharedPreferences and reads it
 * back. save flattens a StoredLicense into a single string made of the key tag, Arrays.toString of
 * the key set id, the expiration tag and then the expiration. loadLicense splits that string on
 * the same two tags and rebuilds the bytes with parseKeySetId. One shared instance holds the
 * preferences and a single editor for all saves.
 */
package drm.cache;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.Arrays;

public class LicenseStore {

    /**
     * Created on the first getInstance call; the Context passed to any later call is ignored.
     */
    private static LicenseStore instance;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    private LicenseStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = preferences.edit();
    }

    public static LicenseStore getInstance(Context context) {
        if (instance == null) {
            instance = new LicenseStore(context);
        }
        return instance;
    }

    // Parses the output of Arrays.toString(byte[]) back into a byte array.
    private byte[] parseKeySetId(String stringifiedKey) {
        // Strips the surrounding brackets before splitting, e.g. "[1, -2, 3]" becomes "1, -2, 3",
        // which parses to {1, -2, 3}; an empty array "[]" leaves "", and Byte.parseByte("") throws
        // NumberFormatException.
        stringifiedKey = stringifiedKey.substring(1, stringifiedKey.length() - 1);
        String[] split = stringifiedKey.split(", ");
        byte[] byteKey = new byte[split.length];
        for (int i = 0; i < split.length; i++) {
            byteKey[i] = Byte.parseByte(split[i]);
        }
        return byteKey;
    }

    public void save(StoredLicense license) {
        String key = "drm_store_field_key";
        String expiration = "drm_store_field_expiration";
        // For key set id {1, 2} and expiration 1000, this stores "drm_store_field_key[1,
        // 2]drm_store_field_expiration1000".
        String stringifiedLicense = key + Arrays.toString(license.getKeySetId()) + expiration + license.getExpiration();
        // Stored under the decimal video id, replacing any earlier license for the same video.
        editor.putString(String.valueOf(license.getVideoId()), stringifiedLicense);
        // commit writes synchronously, so the entry is on disk before startPlayback is posted and
        // reloads it.
        editor.commit();
    }

    public StoredLicense loadLicense(String videoId) {
        StoredLicense license = new StoredLicense();
        String raw = preferences.getString(videoId, null);
        // Returning null here, before any parsing, is what tells startPlayback to fetch a new
        // license.
        if (raw == null) return null;
        String expirationTimeTag = "drm_store_field_expiration";
        // split[0] holds the key tag plus the bracketed bytes and split[1] the expiration digits;
        // any other piece count means a malformed entry.
        String[] split = raw.split(expirationTimeTag);
        if (split.length == 2) {
            long exp = Long.parseLong(split[1]);
            // videoId must be a decimal int, or NumberFormatException is thrown.
            int vId = Integer.parseInt(videoId);
            String keySetTag = "drm_store_field_key";
            String[] keyBracket = split[0].split(keySetTag);
            if (keyBracket.length == 2) {
                license.setKeySetId(parseKeySetId(keyBracket[1]));
                license.setVideoId(vId);
                license.setExpiration(exp);
            } else {
                throw new IllegalStateException();
            }
        } else {
            throw new IllegalStateException();
        }
        return license;
    }
}
