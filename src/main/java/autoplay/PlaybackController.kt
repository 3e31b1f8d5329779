package autoplay

import android.content.Context
import ads.AdScheduler
import app.core.AutoplayMode
import com.google.android.exoplayer2.ExoPlayer
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import tv.brid.domain.AdSchedule
import tv.brid.domain.Partner
import tv.brid.domain.Player
import tv.brid.domain.Video
import tv.brid.sdk.api.BridPlayer
import tv.brid.sdk.api.SdkContainer

/**
 * Keeps the current video index and updates the rendition and navigation state when it changes.
 */
class PlaybackController internal constructor(
    private val sdkContainer: SdkContainer,
    private val player: Player,
    private val partner: Partner?,
    private val adSchedule: AdSchedule?,
    videos: MutableList<Video>,
    private val bridPlayer: BridPlayer,
    private val exoPlayer: ExoPlayer,
    private val adProvider: AdScheduler?,
    private val analyticsSender: AnalyticsSender,
    private val context: Context,
    private val autoplayMode: AutoplayMode
) : PlayerControl {
    private var videoList: MutableList<Video> = videos
    var videoNavigator: VideoNavigator? = null
    private var renditionHelper: RenditionResolver = RenditionResolver()

    /**
     * Every assignment, including one to the same value, runs afterChange; videoList and
     * renditionHelper must be initialized before the first one.
     */
    var videoIndex: Int by VideoIndexProperty(0, this)

    class VideoIndexProperty(
        initialValue: Int,
        private val playbackController: PlaybackController
    ) : ObservableProperty<Int>(initialValue) {

        override fun afterChange(property: KProperty<*>, oldValue: Int, newValue: Int) {
            // videoList[newValue] throws if the index is outside the list.
            playbackController.renditionHelper.setVideo(playbackController.videoList[newValue])
            // The navigator index is updated before the buttons, so visibility reflects the new
            // position.
            playbackController.videoNavigator?.setIndex(newValue)
            playbackController.videoNavigator?.updateButtons()
        }
    }

    override fun start() {}
    override fun stop() {}
    override fun getRenditionOptions(): Map<String, String> = emptyMap()
    override fun getCurrentRendition(): String = ""
    override fun playNext() {}
    override fun toggleMute() {}
    override fun hideControls() {}
    override fun setDuration(videoDuration: Long) {}
    override fun seekTo2(position: Long) {}
    override fun playVideoAt(videoIndex: Int) {}
    override fun replay() {}
    override fun retry() {}
    override fun onAdsCompleted(adType: Int, isError: Boolean?) {}
    override fun resume() {}
    override fun pause() {}
    override fun onEnd() {}
    override fun changeRendition(option: String, currentPosition: Long) {}
    override fun load() {}
    override fun destroy() {}
    override fun play() {}
    override fun refresh() {}
    override fun selectCurrent() {}
}
