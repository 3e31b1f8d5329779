package tv.brid.network;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;
import tv.brid.domain.Api;
import tv.brid.network.location.GeoLocation;

/**
 * The platform's HTTP API as seen by the SDK. Paths are relative to the base URL of the model
 * returned by NetworksModule.getModel.
 */
public interface ApiModel {

    /**
     * Each of these API calls answers with the player config. The ids fill path segments.
     */
    @GET("player/{playerId}")
    Call<Api> getPlayer(@Path("playerId") int playerId);

    /** A null apiKey is left out of the request. */
    @GET("player/{playerId}/video/{videoId}")
    Call<Api> getVideo(@Path("playerId") int playerId, @Path("videoId") int videoId, @Query("apiKey") String apiKey);

    @GET("player/{playerId}/playlist/{playlistId}")
    Call<Api> getPlaylist(@Path("playerId") int playerId, @Path("playlistId") int playlistId);

    /**
     * Same path as getPlaylist; only the offset and size query parameters ask for a page.
     */
    @GET("player/{playerId}/playlist/{playlistId}")
    Call<Api> getPlaylistPage(@Path("playerId") int playerId, @Path("playlistId") int playlistId,
                              @Query("offset") int offset, @Query("size") int size);

    @GET("player/{playerId}/channel/{channelId}")
    Call<Api> getPlaylistByChannel(@Path("playerId") int playerId, @Path("channelId") int channelId);

    /**
     * Retrofit encodes the tag within its path segment, so a "/" in it does not add a segment.
     */
    @GET("player/{playerId}/tag/{tag}")
    Call<Api> getPlaylistByTag(@Path("playerId") int playerId, @Path("tag") String tag);

    @GET("player/{playerId}/latest")
    Call<Api> getLatest(@Path("playerId") int playerId);

    /**
     * Resolved against the same base URL as the API requests.
     */
    @GET("location")
    Call<GeoLocation> getLocation();

    /** url is a complete ping URL; the base URL is not used. */
    @GET
    Call<ResponseBody> sendAnalytics(@Url String url);
}
