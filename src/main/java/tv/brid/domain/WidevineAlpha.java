package tv.brid.domain;

/**
 * The Widevine licence server.
 */
public class WidevineAlpha {

    private String serverURL;

    /**
     * Nothing here checks that the text is a valid URL.
     */
    public String getServerURL() {
        return serverURL;
    }
}
