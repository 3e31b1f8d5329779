package tv.brid.sdk;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.UnaryOperator;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import tv.brid.sdk.api.BridPlayerBuilder;
import tv.brid.sdk.api.BridPlayerImpl;

/**
 * A player built into an Activity's FrameLayout as an app builds it, against the stand-in server,
 * with the listener's events recorded in order, and what the tests look at in it.
 */
public class PlayerHarness {

    public final Activity activity;
    public final BridPlayerImpl player;
    public final List<String> events = new ArrayList<>();

    public PlayerHarness() {
        this(builder -> builder);
    }

    public PlayerHarness(UnaryOperator<BridPlayerBuilder> options) {
        // Started before anything else so the tv.brid.network.baseUrl property already holds the
        // server's URL when the player is built.
        StandInServer.start();
        // The app's process lifecycle, which a device starts (through androidx.startup) before
        // any activity; the player learns from it that it is online.
        if (ProcessLifecycleOwner.get().getLifecycle().getCurrentState() == Lifecycle.State.INITIALIZED) {
            ProcessLifecycleOwner.init$lifecycle_process_release(RuntimeEnvironment.getApplication());
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frameLayout = new FrameLayout(activity);
        // A fixed 1280 by 720 size gives the player room for its full control row.
        activity.setContentView(frameLayout, new ViewGroup.LayoutParams(1280, 720));
        player = (BridPlayerImpl) options.apply(new BridPlayerBuilder(activity, frameLayout)).build();
        // Set after build, so events the build itself sends are not recorded; events keeps every
        // name in arrival order, duplicates included.
        player.setBridListener((event, playerReference) -> events.add(event));
    }

    /** Loads the stand-in's answer for path after edit, as an app loads a config text. */
    public void loadConfig(String path, Consumer<JsonObject> edit) {
        JsonObject api = answer(path);
        edit.accept(api);
        player.loadFromConfig(api.toString());
        // Checked right after the call with no looper run, so STARTED must already have been
        // reported while loadFromConfig ran.
        assertTrue(events.contains("STARTED"));
    }

    /** The stand-in's answer for path. */
    public static JsonObject answer(String path) {
        return new JsonParser().parse(StandInServer.get(path)).getAsJsonObject();
    }

    public ExoPlayer exo() {
        // Assumes the player view's player is an ExoPlayer; any other Player fails the cast.
        return (ExoPlayer) player.getPlayerView().getPlayer();
    }

    public boolean playing() {
        // Play-when-ready, so this is also true while the media is still buffering.
        return exo().getPlayWhenReady();
    }

    public long count(String event) {
        return events.stream().filter(event::equals).count();
    }

    public <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /** The first view of type attached under the activity's window, or null. */
    public <T extends View> T find(Class<T> type) {
        return find(activity.getWindow().getDecorView(), type);
    }

    /** runUntil with a timeout of 20 s. */
    public boolean runUntil(BooleanSupplier condition) {
        return runUntil(condition, 20000);
    }

    /**
     * Runs the main looper, advancing Robolectric's clock 10 ms for each real millisecond, until condition holds;
     * false when it still does not after timeoutMs of real time.
     */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        // A condition that already holds returns true at once, even with a timeout of 0.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            // Each pass advances looper time 10 ms, and the real sleep gives threads other than
            // main time to run; a 20 s timeout allows at most 20000 passes, or 200 s of looper
            // time.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /** The device's first rendered frame, which audio media never brings. */
    public void firstFrame() throws ReflectiveOperationException {
        // Reached by its private field name, so renaming the field makes this throw
        // NoSuchFieldException.
        Field listener = BridPlayerImpl.class.getDeclaredField("playerEventListener");
        listener.setAccessible(true);
        ((Player.Listener) listener.get(player)).onRenderedFirstFrame();
    }

    /** The first view of type in the tree under view, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        // Depth first, the view before its children, so a matching root is returned itself.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
