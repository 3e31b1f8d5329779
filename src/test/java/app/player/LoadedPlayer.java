package app.player;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import tv.brid.sdk.PlayerHarness;
import tv.brid.sdk.StandInServer;
import tv.brid.sdk.api.BridPlayerBuilder;
import tv.brid.sdk.api.BridPlayerImpl;

/** A player of the harness loaded with loadFromConfig from a stand-in answer, edited first. */
final class LoadedPlayer {

    final PlayerHarness harness;
    final BridPlayerImpl player;

    LoadedPlayer(UnaryOperator<BridPlayerBuilder> options, String path, Consumer<JsonObject> edit) throws Exception {
        harness = new PlayerHarness(options);
        player = harness.player;
        JsonObject api = new JsonParser().parse(StandInServer.get(path)).getAsJsonObject();
        edit.accept(api);
        player.loadFromConfig(api.toString());
        assertTrue(harness.events.contains("STARTED"));
    }

    ExoPlayer exo() {
        return (ExoPlayer) player.getPlayerView().getPlayer();
    }

    <T extends View> T view(int id) {
        return harness.activity.findViewById(id);
    }

    boolean runUntil(BooleanSupplier condition) {
        return PlayerHarness.runUntil(condition, 20000);
    }

    /** The device's first rendered frame, which audio media never brings. */
    void firstFrame() throws ReflectiveOperationException {
        harness.firstFrame();
    }
}
