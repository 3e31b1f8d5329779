package tv.brid.network;

/**
 * Loads the player config with the latest videos as its playlist.
 */
public class GetLatest extends ApiCall {

    private final GetLatestConfig config;

    public GetLatest(GetLatestConfig config) {
        super(config.getFetchData());
        this.config = config;
    }

    @Override
    public void call() {
        // Never a token: only GetVideo hands one back.
        enqueue(module().getModel(NetworksModule.API).getLatest(config.getPlayerId()), null);
    }
}
