package tv.brid.network.location;

import androidx.annotation.Nullable;

/**
 * The answer of the location request: {"location": {"latitude": ..., "longitude": ...}}.
 */
public class GeoLocation {

    /**
     * Filled by Gson; it stays null when the answer has no "location" key.
     */
    @Nullable
    private Location location;

    @Nullable
    public Location getLocation() {
        return location;
    }
}
