package tv.brid.network;

/**
 * Loads the player config with the playlist of a tag.
 */
public class GetPlaylistByTag extends ApiCall {

    private final int playerId;
    private final String tag;

    public GetPlaylistByTag(int playerId, FetchData fetchData, String tag) {
        super(fetchData);
        this.playerId = playerId;
        this.tag = tag;
    }

    @Override
    public void call() {
        // A null tag makes Retrofit throw while building the request, before anything is sent.
        enqueue(module().getModel(NetworksModule.API).getPlaylistByTag(playerId, tag), null);
    }
}
