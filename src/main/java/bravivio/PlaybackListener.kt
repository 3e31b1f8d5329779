/*
 * Callbacks for UI readiness, timeline changes, seeks and playback end.
 */
package bravivio

import com.google.android.exoplayer2.Timeline

interface PlaybackListener {
    fun onUiReady()
    fun onTimelineChanged(timeline: Timeline)
    fun onSeek(seek: Long)
    fun onPlaybackEnded()
}
