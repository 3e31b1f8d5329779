package tv.brid.sdk;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import com.google.gson.Gson;

/**
 * Starts the stand-in for the platform's servers (stubs/server/platform_server.py) once per JVM
 * and points the SDK's base URL setting at it.
 */
public final class StandInServer {

    /**
     * Set only after a successful start: null means not yet started, and a start that throws
     * leaves it null so the next call tries again.
     */
    private static String baseUrl;

    private StandInServer() {
    }

    /**
     * Starts the server on a free port unless it already runs; returns its base URL, which ends
     * with "/". Its request log goes to target/stand-in-server.log.
     */
    public static synchronized String start() {
        if (baseUrl != null) {
            return baseUrl;
        }
        try {
            File log = new File("target/stand-in-server.log");
            log.getParentFile().mkdirs();
            // Port 0 lets the server pick a free port, which it reports on its first output line;
            // both paths are relative to the working directory, so tests run from the project
            // root.
            Process process = new ProcessBuilder("python3", "stubs/server/platform_server.py", "--port", "0")
                    .redirectError(ProcessBuilder.Redirect.appendTo(log))
                    .start();
            // Stops the server when the JVM exits; nothing else stops it.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
            // Blocks until the server prints its first line; null when it exits first.
            String line = out.readLine();
            if (line == null || !line.startsWith("listening on ")) {
                throw new IllegalStateException("stand-in server did not start: " + line + " (see " + log + ")");
            }
            baseUrl = line.substring("listening on ".length()).trim();
            System.setProperty("tv.brid.network.baseUrl", baseUrl);
            return baseUrl;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The server's URL of path, which is relative to its root. */
    public static String url(String path) {
        // The base URL ends with "/", so "/pings" and "pings" both give the base followed by
        // "pings".
        return start() + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** The server's answer for path, as text. */
    public static String get(String path) {
        try (InputStream in = new URL(url(path)).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Every ping the server has recorded so far, in arrival order: each request path with its query. */
    public static List<String> pings() {
        return Arrays.asList(new Gson().fromJson(get("pings"), String[].class));
    }

    /** The pings recorded after the first count of them, in arrival order. */
    public static List<String> pingsSince(int count) {
        List<String> pings = pings();
        // A count above the number recorded so far throws; take pings().size() before the action
        // being checked.
        return pings.subList(count, pings.size());
    }
}
