package logging;

/**
 * Receives the player's log lines once the app sets it through setBridLogListener.
 */
public interface LogListener {
    /**
     * Called once per log line, with its text.
     */
    void onLog(String message);
}
