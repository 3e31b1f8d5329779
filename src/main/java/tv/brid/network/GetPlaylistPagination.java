package tv.brid.network;

/**
 * Loads the player config with size items of a playlist, starting at offset.
 */
public class GetPlaylistPagination extends ApiCall {

    private final int playerId;
    private final int playlistId;
    private final int offset;
    private final int size;

    public GetPlaylistPagination(int playerId, int playlistId, int offset, int size, FetchData fetchData) {
        super(fetchData);
        this.playerId = playerId;
        this.playlistId = playlistId;
        this.offset = offset;
        this.size = size;
    }

    @Override
    public void call() {
        // offset and size go out unchecked, so zero or negative values reach the server as given.
        enqueue(module().getModel(NetworksModule.API).getPlaylistPage(playerId, playlistId, offset, size), null);
    }
}
