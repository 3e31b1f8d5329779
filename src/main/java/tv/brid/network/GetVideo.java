package tv.brid.network;

/**
 * Loads the player config with one video. The API key, when given, is sent with the request and
 * handed back as the token of the result.
 */
public class GetVideo extends ApiCall {

    private final GetVideoConfig config;

    public GetVideo(GetVideoConfig config) {
        super(config.getFetchData());
        this.config = config;
    }

    @Override
    public void call() {
        // The key is sent as the apiKey query and handed back as the token. If it is null, both
        // are absent.
        enqueue(module().getModel(NetworksModule.API)
                .getVideo(config.getPlayerId(), config.getId(), config.getApiKey()), config.getApiKey());
    }
}
