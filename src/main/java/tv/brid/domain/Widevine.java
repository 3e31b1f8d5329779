package tv.brid.domain;

/**
 * Widevine settings of a DRM-protected video.
 */
public class Widevine {

    private WidevineAlpha widevineAlpha;

    /**
     * Null unless the answer holds these settings.
     */
    public WidevineAlpha getWidevineAlpha() {
        return widevineAlpha;
    }
}
