/*
 * Requests the bare player config through the API model; the parsed Api reaches fetchData.onResult
 * with a null token.
 */
package tv.brid.network;

/**
 * Loads the config of a player.
 */
public class GetPlayersConfig extends ApiCall {

    private final int playerId;

    public GetPlayersConfig(int playerId, FetchData fetchData) {
        super(fetchData);
        this.playerId = playerId;
    }

    @Override
    public void call() {
        enqueue(module().getModel(NetworksModule.API).getPlayer(playerId), null);
    }
}
