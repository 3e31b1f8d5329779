package tv.brid.sdk.ui;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import tv.brid.sdk.PlayerHarness;
import tv.brid.sdk.StandInServer;
import tv.brid.sdk.api.BridPlayerBuilder;
import tv.brid.sdk.api.BridPlayerImpl;

/**
 * A player of the harness, built with the builder options given and laid out, then loaded from a
 * stand-in answer (edited first) with loadFromConfig; and what the UI tests look at in it.
 */
final class Ui {

    final PlayerHarness harness;
    final BridPlayerImpl player;

    Ui(UnaryOperator<BridPlayerBuilder> options, String path, Consumer<JsonObject> edit) {
        harness = new PlayerHarness(options);
        player = harness.player;
        // The holder is laid out before the answer arrives, as in an app.
        runUntil(() -> player.getPlayerHolder().getWidth() > 0);
        JsonObject api = answer(path);
        edit.accept(api);
        player.loadFromConfig(api.toString());
        assertTrue(harness.events.contains("STARTED"));
    }

    /** A player loaded with the answer for path, its player settings edited by editPlayer. */
    static Ui load(String path, Consumer<JsonObject> editPlayer) {
        return new Ui(builder -> builder, path, api -> editPlayer.accept(api.getAsJsonObject("player")));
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

    boolean runUntil(BooleanSupplier condition) {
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

    /** The first view of type attached under the activity's window, or null. */
    <T extends View> T find(Class<T> type) {
        return PlayerHarness.find(harness.activity.getWindow().getDecorView(), type);
    }

}
