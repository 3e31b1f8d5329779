package tv.brid.sdk.ui;

import com.google.gson.JsonObject;

import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import tv.brid.sdk.PlayerHarness;
import tv.brid.sdk.api.BridPlayerBuilder;

/**
 * A player of the harness, built with the builder options given and laid out, then loaded from a
 * stand-in answer (edited first) with loadFromConfig.
 */
final class Ui extends PlayerHarness {

    Ui(UnaryOperator<BridPlayerBuilder> options, String path, Consumer<JsonObject> edit) {
        super(options);
        // The holder is laid out before the answer arrives, as in an app.
        runUntil(() -> player.getPlayerHolder().getWidth() > 0);
        loadConfig(path, edit);
    }

    /** A player loaded with the answer for path, its player settings edited by editPlayer. */
    static Ui load(String path, Consumer<JsonObject> editPlayer) {
        // editPlayer sees only the "player" object of the answer; other edits need the
        // constructor.
        return new Ui(builder -> builder, path, api -> editPlayer.accept(api.getAsJsonObject("player")));
    }
}
