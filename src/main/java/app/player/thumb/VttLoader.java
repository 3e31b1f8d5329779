/*
 * Queues each load on one shared daemon thread, so downloads run one at a time in call order. The
 * get method does a blocking GET, accepts only 2xx codes, reads the whole body into memory and
 * decodes it as UTF-8. Both the text and any exception are posted through a Handler on the main
 * looper, so ParseCallback methods run on the main thread.
 */
package app.player.thumb;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads a storyboard VTT file with an HTTP GET on a background thread and hands the text, or
 * the failure, to a {@link ParseCallback} on the main thread.
 */
public class VttLoader {

    /**
     * Applies separately to connecting and to reading, so a stalled server fails the load after 15
     * seconds in either phase, with an exception passed to onError.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * One thread shared by every VttLoader instance. As a daemon thread, it does not keep the
     * process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "VttLoader");
        thread.setDaemon(true);
        return thread;
    });

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns at once. The callback hears of the result later, on the main thread.
     */
    public void load(String url, ParseCallback callback) {
        EXECUTOR.execute(() -> {
            try {
                String vtt = get(url);
                mainHandler.post(() -> callback.onSuccess(vtt));
            } catch (Exception e) {
                mainHandler.post(() -> callback.onError(e));
            }
        });
    }

    private static String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            int code = connection.getResponseCode();
            // Any status outside 200 to 299 fails. For example, a 404 throws with the message
            // "HTTP 404 for " followed by the URL.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                // Copies the stream in 8 KB chunks until read returns -1 at end of stream.
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                // Decodes all bytes at once, so a multibyte character split across two chunks is
                // still read correctly.
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on success and on failure, after the body is read or the exception is thrown.
            connection.disconnect();
        }
    }
}
