package autoplay;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.view.ViewGroup;


import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.function.Consumer;
import java.util.function.Predicate;

import org.robolectric.shadows.ShadowNetworkCapabilities;

import tv.brid.sdk.PlayerHarness;
import tv.brid.sdk.StandInServer;
import tv.brid.sdk.api.BridPlayerImpl;

/**
 * A player of the harness loaded from a stand-in answer (edited first) with loadFromConfig, and
 * what the engine tests look at in it.
 */
final class Loaded {

    final PlayerHarness harness;
    final BridPlayerImpl player;
    /** The player pauses at every listener event this accepts, so a test can stop a chain there. */
    Predicate<String> onEvent = event -> false;

    /**
     * Builds the player; wifi null leaves the device's connectivity as it is.
     */
    Loaded(Boolean wifi) {
        harness = new PlayerHarness();
        player = harness.player;
        player.setBridListener((event, reference) -> {
            harness.events.add(event);
            if (onEvent.test(event)) {
                player.pause();
            }
        });
        if (wifi != null) {
            ConnectivityManager connectivity = harness.activity.getSystemService(ConnectivityManager.class);
            NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
            shadowOf(capabilities).addTransportType(wifi ? NetworkCapabilities.TRANSPORT_WIFI : NetworkCapabilities.TRANSPORT_CELLULAR);
            shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        }
    }

    /** A player loaded with the answer for path, its player settings edited by editPlayer. */
    static Loaded load(String path, Consumer<JsonObject> editPlayer) {
        Loaded loaded = new Loaded(null);
        loaded.loadConfig(path, api -> editPlayer.accept(api.getAsJsonObject("player")));
        return loaded;
    }

    /** Loads the stand-in's answer for path after edit, as an app loads a config text. */
    void loadConfig(String path, Consumer<JsonObject> edit) {
        JsonObject api = answer(path);
        edit.accept(api);
        player.loadFromConfig(api.toString());
        assertTrue(harness.events.contains("STARTED"));
    }

    /** The stand-in's answer for path. */
    static JsonObject answer(String path) {
        return new JsonParser().parse(StandInServer.get(path)).getAsJsonObject();
    }

    ExoPlayer exo() {
        return (ExoPlayer) player.getPlayerView().getPlayer();
    }

    boolean playing() {
        return exo().getPlayWhenReady();
    }

    int index() {
        return player.getCurrentVideoIndex();
    }

    String media() {
        return exo().getCurrentMediaItem().localConfiguration.uri.getLastPathSegment();
    }

    boolean runUntil(java.util.function.BooleanSupplier condition) {
        return PlayerHarness.runUntil(condition, 20000);
    }

    long count(String event) {
        return harness.events.stream().filter(event::equals).count();
    }

    /** The device's first rendered frame, which audio media never brings. */
    void firstFrame() throws ReflectiveOperationException {
        harness.firstFrame();
    }

    <T extends View> T view(int id) {
        return harness.activity.findViewById(id);
    }

    /** The first view of type attached under the activity's content, or null. */
    <T extends View> T find(Class<T> type) {
        return PlayerHarness.find(harness.activity.getWindow().getDecorView(), type);
    }

}
