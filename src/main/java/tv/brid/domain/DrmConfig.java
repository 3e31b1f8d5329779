package tv.brid.domain;

/**
 * A video's DRM settings.
 */
public class DrmConfig {

    private Widevine widevine;

    /**
     * Null unless the answer holds Widevine settings.
     */
    public Widevine getWidevine() {
        return widevine;
    }
}
