package autoplay

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import tv.brid.domain.Video

/**
 * Keeps the current video index and updates the rendition and navigation state when it changes.
 */
class PlaybackController {
    private lateinit var videoList: MutableList<Video>
    var videoNavigator: VideoNavigator? = null
    private lateinit var renditionHelper: RenditionResolver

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
}
