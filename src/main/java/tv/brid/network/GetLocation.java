/*
 * Sends the location request through the LOCATION model with its own callback instead of
 * ApiCall.enqueue, because the answer is a GeoLocation rather than an Api; fetchData.error is
 * never called here, and the callbacks arrive on the main thread through the module's executor.
 */
package tv.brid.network;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import tv.brid.network.location.GeoLocation;
import tv.brid.sdk.SdkUtils;

/**
 * Asks for the device's location. A found location reaches FetchData.onLocation; a failure is only
 * logged, and the location macros then stay empty.
 */
public class GetLocation extends ApiCall {

    public GetLocation(FetchData fetchData) {
        super(fetchData);
    }

    @Override
    public void call() {
        module().getModel(NetworksModule.LOCATION).getLocation().enqueue(new Callback<GeoLocation>() {
            @Override
            public void onResponse(Call<GeoLocation> call, Response<GeoLocation> response) {
                GeoLocation geoLocation = response.body();
                // An answer without a location object counts as a failure too, so onLocation only
                // ever receives a non-null getLocation().
                if (response.isSuccessful() && geoLocation != null && geoLocation.getLocation() != null) {
                    fetchData.onLocation(geoLocation);
                } else {
                    SdkUtils.log(GetLocation.class, "onResponse", String.valueOf(response.code()));
                }
            }

            @Override
            public void onFailure(Call<GeoLocation> call, Throwable t) {
                SdkUtils.log(GetLocation.class, "onFailure", String.valueOf(t));
            }
        });
    }
}
