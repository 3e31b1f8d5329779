package ads

import autoplay.ProgressTracker
import com.google.android.exoplayer2.ExoPlayer

class QuartileTracker(
        _player: ExoPlayer,
        private val duration: Long,
        receiver: ProgressTracker)
    : BasePlayerScheduler<ProgressTracker>(_player) {

    /**
     * duration is in seconds; each quartile is scaled to milliseconds before it is truncated, so
     * duration 10 gives 2500 ms.
     */
    init {
        val firstQuartile = duration * .25
        val secondQuartile = duration * .5
        val thirdQuartile = duration * .75
        sendMessage((firstQuartile * 1000).toLong(), receiver, 25)
        sendMessage((secondQuartile * 1000).toLong(), receiver, 50)
        sendMessage((thirdQuartile * 1000).toLong(), receiver, 75)
    }
}
