package bravivio

import com.google.android.exoplayer2.Timeline
import tv.brid.sdk.api.BridPlayer

class PlaybackController(private val player: BridPlayer) : PlaybackListener {
    private var indicator: ProgressIndicator
    private var isLive: Boolean

    init {
        // Durations under 60000 ms get LiveBarIndicator with isLive false; longer ones get
        // CountdownIndicator with isLive true.
        if (player.getDuration() < 60_000)  {
            indicator = LiveBarIndicator(player)
            isLive = false
        } else {
            indicator = CountdownIndicator(player)
            isLive = true
        }
    }

    /**
     * True only when the position equals the duration exactly.
     */
    private fun isAtEnd(currentPosition: Long) = (currentPosition == player.getDuration())

    override fun onUiReady() {
        indicator.attach()
    }
    override fun onTimelineChanged(timeline: Timeline) {
    }
    override fun onSeek(seek: Long) {
        // The player is not moved while it sits at the end or already at seek (a seek that has
        // happened is reported here too), but the indicator is still updated with the position.
        if (!isAtEnd(player.getCurrentPosition()) && player.getCurrentPosition() != seek) player.seekToPosition(seek)
        indicator.updateProgress(seek)
    }

    fun rewindToStart() = player.onSeeked(0)
    fun seekToEnd() = onSeek(player.getDuration())

    override fun onPlaybackEnded() {
    }
}
