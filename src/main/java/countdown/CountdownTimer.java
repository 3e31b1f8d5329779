package countdown;

import android.os.Handler;

/**
 * Ticks every 500 ms. It posts 21 times with tick 0..20, then calls run once more with tick 21 and
 * finishes, about 10.5 s in total.
 */
public class CountdownTimer implements Runnable {

    private Handler handler;
    private final CountdownCallback listener;
    private int tick = 0;
    public CountdownTimer(Handler handler, CountdownCallback listener) {
        this.handler = handler;
        this.listener = listener;
    }

    @Override
    public void run() {

        listener.onTick(tick);

        // Ticks 0..20 re-post; the increment comes after the post but before the next run.
        if (tick <= 20) {
            handler.postDelayed(this, 500);
            tick++;

        } else {
            // The tick counter is never reset, so after finishing, a later start() reports tick 21
            // and finishes again at once.
            handler.removeCallbacks(this);
            listener.onFinished();
        }
    }

    /**
     * Removes pending posts only; the tick count is kept, so start() resumes where it stopped.
     */
    public void stop() {
        handler.removeCallbacks(this);
    }

    /**
     * Drops a pending post, then runs the next tick synchronously on the caller's thread and posts
     * the rest.
     */
    public void start() {
        stop();
        run();
    }
}
