/*
 * Receives a countdown's progress: one call per tick, then one call on completion.
 */
package countdown;

public interface CountdownCallback {

    void onTick(int tick);

    void onFinished();
}
