package tv.brid.sdk.player.listeners;

/**
 * The app's listener for player events. event is one of the codes in
 * {@link tv.brid.sdk.player.PlayerEvents}; playerReference is the reference the player was built
 * with and may be null.
 */
public interface BridPlayerListener {
    /**
     * event is a String, so compare it with equals rather than ==.
     */
    void onEvent(String event, String playerReference);
}
