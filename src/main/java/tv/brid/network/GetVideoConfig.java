package tv.brid.network;

import androidx.annotation.Nullable;

/**
 * The arguments of GetVideo: the video id, the receiver, the player id and the optional API key.
 */
public class GetVideoConfig {

    private final int id;
    private final FetchData fetchData;
    private final int playerId;
    /**
     * If null, the apiKey query is left out and the result's token is null.
     */
    @Nullable
    private final String apiKey;

    /**
     * id is the video id and comes first. playerId is third, unlike the other calls.
     */
    public GetVideoConfig(int id, FetchData fetchData, int playerId, @Nullable String apiKey) {
        this.id = id;
        this.fetchData = fetchData;
        this.playerId = playerId;
        this.apiKey = apiKey;
    }

    public int getId() {
        return id;
    }

    public FetchData getFetchData() {
        return fetchData;
    }

    public int getPlayerId() {
        return playerId;
    }

    @Nullable
    public String getApiKey() {
        return apiKey;
    }
}
