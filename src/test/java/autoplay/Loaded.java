package autoplay;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.google.gson.JsonObject;

import java.util.function.Consumer;
import java.util.function.Predicate;

import org.robolectric.shadows.ShadowNetworkCapabilities;

import tv.brid.sdk.PlayerHarness;

/**
 * A player of the harness loaded from a stand-in answer (edited first) with loadFromConfig, and
 * what the engine tests look at in it.
 */
final class Loaded extends PlayerHarness {

    /** The player pauses at every listener event this accepts, so a test can stop a chain there. */
    Predicate<String> onEvent = event -> false;

    /**
     * Builds the player; wifi null leaves the device's connectivity as it is.
     */
    Loaded(Boolean wifi) {
        // The event is recorded before onEvent is tested, so the event that pauses the player is
        // itself in events.
        player.setBridListener((event, reference) -> {
            events.add(event);
            if (onEvent.test(event)) {
                player.pause();
            }
        });
        if (wifi != null) {
            ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            // true adds a wifi transport and false a cellular one, on the active network's
            // capabilities.
            shadowOf(capabilities).addTransportType(wifi ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_CELLULAR);
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        }
    }

    /** A player loaded with the answer for path, its player settings edited by editPlayer. */
    static Loaded load(String path, Consumer<JsonObject> editPlayer) {
        Loaded loaded = new Loaded(null);
        // Only the "player" object of the answer reaches editPlayer; every other part stays as
        // served.
        loaded.loadConfig(path, api -> editPlayer.accept(api.getAsJsonObject("player")));
        return loaded;
    }

    int index() {
        return player.getCurrentVideoIndex();
    }

    String media() {
        // The file name of the current media item, such as "tone-hd.wav".
        return exo().getCurrentMediaItem().localConfiguration.uri.getLastPathSegment();
    }
}
