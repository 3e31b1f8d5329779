package app.player.gesture;

import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns the player view's touches into double-tap gestures for a {@link GestureListener}.
 *
 * A double tap starts double-tap mode ({@link GestureListener#onDoubleTapStarted}); while the
 * mode lasts every further tap reports its down ({@link GestureListener#onDoubleTapProgressDown})
 * and its up ({@link GestureListener#onDoubleTapProgressUp}), and each of them keeps the mode
 * alive for another {@link #DOUBLE_TAP_WINDOW_MS}. When no tap comes in that time the mode ends
 * ({@link GestureListener#onDoubleTapFinished}). A single tap outside the mode clicks the view,
 * which toggles the player's controls.
 */
public class DoubleTapHandler extends GestureDetector.SimpleOnGestureListener {

    static final long DOUBLE_TAP_WINDOW_MS = 650L;

    private final View rootView;
    /**
     * The handler is bound to the main looper, so the timer that ends the mode fires on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks can cancel the pending end.
     */
    private final Runnable endDoubleTap = this::endDoubleTapMode;

    private GestureListener controller;
    private boolean isDoubleTapping = false;

    public DoubleTapHandler(View rootView) {
        this.rootView = rootView;
    }

    public GestureListener getController() {
        return controller;
    }

    public void setController(GestureListener controller) {
        this.controller = controller;
    }

    /**
     * Leaves double-tap mode at once; the view stops feeding this handler afterwards.
     */
    public void disable() {
        // The pending end is cancelled first so it cannot fire after disable. endDoubleTapMode
        // reports onDoubleTapFinished only if the mode was on.
        handler.removeCallbacks(endDoubleTap);
        endDoubleTapMode();
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (isDoubleTapping) {
            keepInDoubleTapMode();
            if (controller != null) controller.onDoubleTapProgressDown(e.getX(), e.getY());
        }
        // True reports every down as handled, inside the mode or not.
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (isDoubleTapping) {
            keepInDoubleTapMode();
            if (controller != null) controller.onDoubleTapProgressUp(e.getX(), e.getY());
            // Inside the mode the up is taken here, and no single-tap confirmation follows.
            return true;
        }
        // Outside the mode the tap waits for onSingleTapConfirmed, which clicks the view.
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // Taps inside the mode were already reported through onDown and onSingleTapUp, so they
        // must not also click.
        if (isDoubleTapping) return true;
        return rootView.performClick();
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // A double tap inside the mode neither restarts it nor repeats onDoubleTapStarted; onDown
        // has already reported its down.
        if (!isDoubleTapping) {
            keepInDoubleTapMode();
            if (controller != null) controller.onDoubleTapStarted(e.getX(), e.getY());
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // Only the up counts; downs and moves of the second tap are ignored here. On the tap that
        // starts the mode, this reports its up right after onDoubleTapStarted.
        if (e.getActionMasked() == MotionEvent.ACTION_UP && isDoubleTapping) {
            keepInDoubleTapMode();
            if (controller != null) controller.onDoubleTapProgressUp(e.getX(), e.getY());
            return true;
        }
        return false;
    }

    /**
     * Each call restarts the 650 ms window. Taps at 0 ms and at 500 ms end the mode at 1150 ms.
     */
    private void keepInDoubleTapMode() {
        isDoubleTapping = true;
        handler.removeCallbacks(endDoubleTap);
        handler.postDelayed(endDoubleTap, DOUBLE_TAP_WINDOW_MS);
    }

    private void endDoubleTapMode() {
        // The guard keeps onDoubleTapFinished to one call per mode, whether the timer or disable
        // ends it.
        if (!isDoubleTapping) return;
        isDoubleTapping = false;
        if (controller != null) controller.onDoubleTapFinished();
    }
}
