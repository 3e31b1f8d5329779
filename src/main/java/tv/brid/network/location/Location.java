package tv.brid.network.location;

/**
 * A latitude and longitude, as read from the location answer.
 */
public class Location {

    private double latitude;
    private double longitude;

    /**
     * Gson builds it through this constructor; a missing field stays 0.0.
     */
    public Location() {
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
