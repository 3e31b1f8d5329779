package tv.brid.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds one Retrofit model per request kind, shared by every proxy, with callbacks delivered on
 * the main thread. The system property BASE_URL_SETTING, when set, is the base URL of the
 * platform's servers: every request goes to its host, including the complete ping URLs.
 */
public class NetworkModuleProxy implements NetworksModule {

    public static final String BASE_URL_SETTING = "tv.brid.network.baseUrl";
    static final String DEFAULT_BASE_URL = "https://services.videoplatform.example/";

    /**
     * Indexed by the NetworksModule types 0 to 2; another type throws. Static and shared by every
     * proxy, guarded by the lock on models.
     */
    private static final ApiModel[] models = new ApiModel[3];
    private static final String[] modelUrls = new String[3];

    /**
     * A model is built again when the base URL setting has changed since it was built.
     */
    @Override
    public ApiModel getModel(int type) {
        synchronized (models) {
            // Resolved on every call, so changing the setting leads to a rebuild at the next
            // request.
            String url = resolve(DEFAULT_BASE_URL);
            if (models[type] == null || !url.equals(modelUrls[type])) {
                modelUrls[type] = url;
                // Each request is resolved again, so complete @Url ping URLs also go to the
                // setting's host.
                OkHttpClient client = new OkHttpClient.Builder()
                        .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                                .url(resolve(chain.request().url().toString())).build()))
                        .build();
                // Callbacks are posted to the main looper rather than run on OkHttp's threads.
                models[type] = new Retrofit.Builder()
                        .baseUrl(url)
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create())
                        .callbackExecutor(new MainThreadExecutor())
                        .build()
                        .create(ApiModel.class);
            }
            return models[type];
        }
    }

    /**
     * With the setting set, url is sent to the setting's scheme, host and port (the default base
     * URL becomes the setting itself); without it, url is returned unchanged.
     */
    public static String resolve(String url) {
        String base = System.getProperty(BASE_URL_SETTING);
        if (base == null) {
            return url;
        }
        // Retrofit needs a base URL ending in "/". A malformed setting makes HttpUrl.get throw.
        HttpUrl target = HttpUrl.get(base.endsWith("/") ? base : base + "/");
        // Only the default base URL takes the setting whole, path included.
        if (url.equals(DEFAULT_BASE_URL)) {
            return target.toString();
        }
        return HttpUrl.get(url).newBuilder().scheme(target.scheme()).host(target.host())
                .port(target.port()).build().toString();
    }

    private static final class MainThreadExecutor implements Executor {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    }
}
