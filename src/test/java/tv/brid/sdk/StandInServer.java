package tv.brid.sdk;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the stand-in for the platform's servers (stubs/server/platform_server.py) once per JVM
 * and points the SDK's base URL setting at it.
 */
public final class StandInServer {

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
            Process process = new ProcessBuilder("python3", "stubs/server/platform_server.py", "--port", "0")
                    .redirectError(ProcessBuilder.Redirect.appendTo(log))
                    .start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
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
        return start() + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** Every ping the server has recorded so far, in arrival order: each request path with its query. */
    public static List<String> pings() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url("pings")).openConnection();
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                in.transferTo(body);
                return parseStrings(body.toString(StandardCharsets.UTF_8));
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The strings of a JSON array of strings. */
    private static List<String> parseStrings(String json) {
        List<String> strings = new ArrayList<>();
        StringBuilder current = null;
        for (int i = 0; i < json.length(); i++) {
            char c = json.charAt(i);
            if (current == null) {
                if (c == '"') {
                    current = new StringBuilder();
                }
            } else if (c == '"') {
                strings.add(current.toString());
                current = null;
            } else if (c == '\\') {
                char escaped = json.charAt(++i);
                switch (escaped) {
                    case 'n': current.append('\n'); break;
                    case 't': current.append('\t'); break;
                    case 'r': current.append('\r'); break;
                    case 'b': current.append('\b'); break;
                    case 'f': current.append('\f'); break;
                    case 'u':
                        current.append((char) Integer.parseInt(json.substring(i + 1, i + 5), 16));
                        i += 4;
                        break;
                    default: current.append(escaped);
                }
            } else {
                current.append(c);
            }
        }
        return strings;
    }
}
