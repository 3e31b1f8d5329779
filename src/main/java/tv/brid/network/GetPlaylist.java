/*
 * Requests a player config together with one whole playlist, unpaged, through the API model; the
 * result reaches onResult with a null token.
 */
package tv.brid.network;

/**
 * Loads the player config with a whole playlist.
 */
public class GetPlaylist extends ApiCall {

    private final int playerId;
    private final int playlistId;

    public GetPlaylist(int playerId, int playlistId, FetchData fetchData) {
        super(fetchData);
        this.playerId = playerId;
        this.playlistId = playlistId;
    }

    @Override
    public void call() {
        enqueue(module().getModel(NetworksModule.API).getPlaylist(playerId, playlistId), null);
    }
}
