package ads

import autoplay.ProgressTracker
import com.google.android.exoplayer2.ExoPlayer

class QuartileTracker(
        _player: ExoPlayer,
        private val duration: Long,
        receiver: ProgressTracker)
    : BasePlayerScheduler<ProgressTracker>(_player) {

    /**
     * Quartile times are truncated to whole seconds before scaling. Duration 10 gives 2.5, then
     * 2000 ms.
     */
    init {
        val firstQuartile = duration * .25
        val secondQuartile = duration * .5
        val thirdQuartile = duration * .75
        sendMessage(firstQuartile.toLong() * 1000, receiver, 25)
        sendMessage(secondQuartile.toLong() * 1000, receiver, 50)
        sendMessage(thirdQuartile.toLong() * 1000, receiver, 75)
    }
}
