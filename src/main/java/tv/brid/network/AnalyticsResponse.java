/*
 * Acts as the Retrofit callback for analytics calls. Success logs the status code and closes the
 * body, failure logs the throwable, and nothing is retried.
 */
package tv.brid.network;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import tv.brid.sdk.SdkUtils;

/**
 * Handles the answer to an analytics ping; the answer is only logged.
 */
public class AnalyticsResponse implements Callback<ResponseBody> {

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        SdkUtils.log(AnalyticsResponse.class, "onResponse", String.valueOf(response.code()));
        // Closing the unread body releases the underlying connection back to OkHttp.
        if (response.body() != null) {
            response.body().close();
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable t) {
        SdkUtils.log(AnalyticsResponse.class, "onFailure", String.valueOf(t));
    }
}
