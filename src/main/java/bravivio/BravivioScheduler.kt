package bravivio

import ads.AdScheduler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import lifecycle.Releasable
import lifecycle.ReleasableListHolder
import tv.brid.domain.AdSlot
import tv.brid.sdk.SdkUtils

/**
 * Counts down a fixed interval in one-second steps and plays the given ad slots when it reaches
 * zero. Registers itself for pause, resume and release on construction.
 */
class BravivioScheduler(
    bravivioTimeInterval: Int,
    val adProvider: AdScheduler,
    adSlots: MutableList<AdSlot>
) : Releasable {
    override fun defineType(): Int = 1
    override fun onPauseEvent() = stop()
    override fun onResumeEvent(resumeStatus: Int) = resume()
    // Released (its video is over), it also leaves the holder, so no app resume starts it again.
    override fun release() {
        stop()
        ReleasableListHolder.getInstance().unregister(this)
    }

    private val interval = bravivioTimeInterval
    init {
        ReleasableListHolder.getInstance().add(this)
    }
    val adSlots = adSlots

    val mutex = Mutex()
    private val stepMillis = 1000L
    /**
     * Starts at the full interval; for example an interval of 30 gives 30000 ms, so the loop runs
     * 30 steps before ads play.
     */
    var remainingMillis = bravivioTimeInterval * 1000L

    private var job: Job? = null

    // Counts down in steps, then resets the countdown and plays the bravivio ads on the main thread.
    private fun runLoop(job: Job, delayMillis: Long) {
        CoroutineScope(Dispatchers.Default + job).launch {
            // A countdown that is zero or negative at launch skips straight to the reset and plays
            // the ads at once.
            while (remainingMillis > 0) {
                mutex.withLock {
                    remainingMillis -= stepMillis
                }
                kotlinx.coroutines.delay(delayMillis)
            }
            // Resetting before playback lets resume() see a full countdown and leave it alone
            // until start() runs again.
            remainingMillis = interval * 1000L

            // Ad playback is moved to the main thread; the countdown itself runs on Default.
            withContext(Dispatchers.Main) {
                adProvider.playBravivioAds(adSlots)
            }
        }
    }

    fun start() {
        SdkUtils.log(BravivioScheduler::class.java, "start", (job == null).toString())
        // Each call (the first, and one at the end of each break) launches the countdown from the
        // time left, cancelling any loop still running so two loops never share it.
        job?.cancel()
        job = Job()
        runLoop(job!!, stepMillis)
    }

    fun resume() {
        SdkUtils.log(BravivioScheduler::class.java, "continueRunning", remainingMillis.toString())
        // A countdown still at its full value is not restarted here, so resume never launches a
        // loop that start() has not begun or that already finished.
        if (remainingMillis != interval * 1000L) {
            // Cancels any previous loop before launching a new one so two loops never decrement
            // the same countdown.
            job?.cancel()
            job = Job()
            runLoop(job!!, stepMillis)
        }
    }

    fun stop() {
        SdkUtils.log(BravivioScheduler::class.java, "stop", remainingMillis.toString())
        // Cancels without clearing job or remainingMillis, so resume() continues from the
        // remaining time.
        job?.let { if (it.isActive) it.cancel() }
    }
}
