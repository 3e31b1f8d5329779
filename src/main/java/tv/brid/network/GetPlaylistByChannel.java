package tv.brid.network;

/**
 * Loads the player config with the playlist of a channel.
 */
public class GetPlaylistByChannel extends ApiCall {

    private final int playerId;
    private final int channelId;

    /**
     * Argument order differs from GetPlaylist: fetchData comes before channelId.
     */
    public GetPlaylistByChannel(int playerId, FetchData fetchData, int channelId) {
        super(fetchData);
        this.playerId = playerId;
        this.channelId = channelId;
    }

    @Override
    public void call() {
        enqueue(module().getModel(NetworksModule.API).getPlaylistByChannel(playerId, channelId), null);
    }
}
