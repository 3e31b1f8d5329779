package tv.brid.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import tv.brid.domain.Api;
import tv.brid.network.location.GeoLocation;

/**
 * Receives the results of the API calls, always on the main thread.
 */
public interface FetchData {

    /**
     * token is the API key given to GetVideo, and null for the other calls.
     */
    void onResult(@NonNull Api api, @Nullable String token);

    /**
     * GetLocation calls this only with a location present.
     */
    void onLocation(@Nullable GeoLocation geoLocation);

    /**
     * error is a message key, looked up with SdkUtils.getLocalizedString.
     */
    void error(@NonNull String error);
}
