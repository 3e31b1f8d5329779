package viewability

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VisibilityWatcher(private val playerView: View, private val task: () -> Unit) {
    val intervalMs = 100L
    val timeoutMs = 2000L
    val threshold = 50
    private var job: Job? = null

    // Runs the task once the view stayed visible enough until the timeout; restarts polling when it is not.
    private fun launchPoller(job: Job, delayMs: Long): Job = CoroutineScope(Dispatchers.Main + job).launch {
        val startTime = System.currentTimeMillis()
        while (true) {
            if (System.currentTimeMillis() - startTime >= timeoutMs) {
                task()
                break
            }
            // Dropping below 50 percent visible starts a new poller with a fresh two-second
            // window one interval later, so the task needs 2000 ms of unbroken visibility.
            if (playerView.measureVisibility().first < threshold) {
                delay(delayMs)
                launchPoller(job, intervalMs)
                cancel()
                break
            }
            delay(delayMs)
        }
    }

    fun start() {
        // Each start makes a new job; a poller from an earlier start that was not stopped ends.
        job?.cancel()
        job = Job()
        launchPoller(job!!, intervalMs)
    }

    fun stop() {
        if (job?.isActive == true) {
            job!!.cancel()
        }
    }
}
