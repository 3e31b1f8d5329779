/*
 * Declares a single action with no arguments and no result, invoked through run.
 */
package app.callback;

public interface Callback {
    void run();
}
