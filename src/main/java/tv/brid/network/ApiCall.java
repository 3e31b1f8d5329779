package tv.brid.network;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import tv.brid.domain.Api;
import tv.brid.sdk.SdkUtils;

/**
 * One request to the platform's API. call() sends it (again, when retried); the answer reaches
 * fetchData on the main thread: onResult with the parsed Api, or error with a message key.
 */
public abstract class ApiCall {

    /** Message key of every failed request. */
    static final String ERROR_KEY = "network_error";

    /**
     * Receives every result of this call, and only one per send.
     */
    protected final FetchData fetchData;

    protected ApiCall(FetchData fetchData) {
        this.fetchData = fetchData;
    }

    public abstract void call();

    /**
     * A new proxy per request is cheap: the proxy keeps its built models in static arrays and
     * reuses them.
     */
    static NetworksModule module() {
        return new NetworkModuleProxy();
    }

    /**
     * Sends call; token is passed to onResult with the parsed Api.
     */
    void enqueue(Call<Api> call, @Nullable String token) {
        // The proxy's models post these callbacks to the main looper.
        call.enqueue(new Callback<Api>() {
            @Override
            public void onResponse(Call<Api> call, Response<Api> response) {
                Api api = response.body();
                // A successful HTTP status with a null body also ends in error.
                if (response.isSuccessful() && api != null) {
                    fetchData.onResult(api, token);
                } else {
                    // Only the HTTP status is logged, never the body.
                    SdkUtils.log(ApiCall.class, "onResponse", String.valueOf(response.code()));
                    fetchData.error(ERROR_KEY);
                }
            }

            @Override
            public void onFailure(Call<Api> call, Throwable t) {
                SdkUtils.log(ApiCall.class, "onFailure", String.valueOf(t));
                fetchData.error(ERROR_KEY);
            }
        });
    }

    /**
     * Parses json, an answer of the API, as the requests do and hands it to fetchData.
     */
    protected void parse(String json, @Nullable String token) {
        Api api = null;
        try {
            // fromJson can return null as well as throw; both end in error. Unlike enqueue, the
            // result is delivered on the calling thread.
            api = new Gson().fromJson(json, Api.class);
        } catch (JsonParseException e) {
            SdkUtils.log(ApiCall.class, "parse", String.valueOf(e));
        }
        if (api != null) {
            fetchData.onResult(api, token);
        } else {
            fetchData.error(ERROR_KEY);
        }
    }
}
