/*
 * The contract PlaybackController implements: playback start, navigation, rendition choice, ad
 * completion and network or age-gate callbacks, all driven by player and UI events.
 */
package autoplay

/**
 * Engine operations called by the autoplay handlers, such as playContentHandler and
 * playPrerollsHandler.
 */
interface PlayerControl {
    fun start()
    fun playCurrentVideo()

    fun getRenditionOptions(): Map<String, String>
    fun getCurrentRendition(): String

    fun showStartScreen()
    fun onAppResumed()
    fun togglePlayPause()
    fun onContentEnded(videoDuration: Long)
    fun onSeek(position: Long)
    fun playVideoAt(videoIndex: Int)
    fun playNextVideo()
    fun playPreviousVideo()
    /**
     * In PlaybackController, adType 0 starts the content, 1 restarts the interval scheduler and 2
     * ends the video.
     */
    fun onAdsCompleted(adType: Int, isError: Boolean?)
    fun playContent()
    fun playPrerolls()
    fun showRenditionOptions()
    fun changeRendition(option: String, currentPosition: Long)
    fun onFirstFrameRendered()
    fun onNetworkLost()
    fun onNetworkRestored()
    fun onAgeConfirmed()
    fun selectCurrent()
}
