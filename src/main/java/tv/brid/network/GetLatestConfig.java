package tv.brid.network;

/**
 * The arguments of GetLatest: the player id and the receiver.
 */
public class GetLatestConfig {

    private final int playerId;
    private final FetchData fetchData;

    /**
     * playerId fills the {playerId} path segment, and fetchData receives the answer.
     */
    public GetLatestConfig(int playerId, FetchData fetchData) {
        this.playerId = playerId;
        this.fetchData = fetchData;
    }

    public int getPlayerId() {
        return playerId;
    }

    public FetchData getFetchData() {
        return fetchData;
    }
}
