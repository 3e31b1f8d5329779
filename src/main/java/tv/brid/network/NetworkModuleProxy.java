package tv.brid.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds one Retrofit model per request kind, shared by every proxy, with callbacks delivered on
 * the main thread. The base URL is read from the system property "tv.brid.network.baseUrl.TYPE",
 * then "tv.brid.network.baseUrl", then the default.
 */
public class NetworkModuleProxy implements NetworksModule {

    static final String DEFAULT_BASE_URL = "https://services.videoplatform.example/";

    private static final ApiModel[] models = new ApiModel[3];
    private static final String[] modelUrls = new String[3];

    /**
     * A model is built again when its base URL setting has changed since it was built.
     */
    @Override
    public ApiModel getModel(int type) {
        synchronized (models) {
            String url = baseUrl(type);
            if (models[type] == null || !url.equals(modelUrls[type])) {
                modelUrls[type] = url;
                models[type] = new Retrofit.Builder()
                        .baseUrl(url)
                        .addConverterFactory(GsonConverterFactory.create())
                        .callbackExecutor(new MainThreadExecutor())
                        .build()
                        .create(ApiModel.class);
            }
            return models[type];
        }
    }

    static String baseUrl(int type) {
        String url = System.getProperty("tv.brid.network.baseUrl." + type);
        if (url == null) {
            url = System.getProperty("tv.brid.network.baseUrl", DEFAULT_BASE_URL);
        }
        return url.endsWith("/") ? url : url + "/";
    }

    private static final class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    }
}
