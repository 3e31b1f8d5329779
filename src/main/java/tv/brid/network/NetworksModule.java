package tv.brid.network;

/**
 * Gives the API model for a kind of request.
 */
public interface NetworksModule {

    /**
     * These are indexes into NetworkModuleProxy's arrays of length 3, so they must stay 0 to 2.
     */
    int API = 0;
    int LOCATION = 1;
    int ANALYTICS = 2;

    /**
     * type is API, LOCATION or ANALYTICS.
     */
    ApiModel getModel(int type);
}
