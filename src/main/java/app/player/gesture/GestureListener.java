/*
 * Double-tap gesture callbacks with empty defaults, so implementers override only what they need.
 */
package app.player.gesture;

public interface GestureListener {
    default void onDoubleTapStarted(float x, float y) {}
    default void onDoubleTapProgressDown(float x, float y) {}
    default void onDoubleTapProgressUp(float x, float y) {}
    default void onDoubleTapFinished() {}
}
