package app.player.gesture;

public interface GestureListener {
    /**
     * Every callback defaults to a no-op so implementers override only what they need.
     */
    default void onDrag(float dx, float dy) {}
    default void onPan(float dx, float dy) {}
    default void onZoom(float dx, float dy) {}
    default void onReset() {}
}
