package autoplay

import android.content.Context
import ads.AdScheduleRegistry
import ads.AdScheduler
import ads.BravivioScheduler
import ads.QuartileTracker
import app.core.AutoplayMode
import com.google.android.exoplayer2.ExoPlayer
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty
import playlist.PlaylistEndHandler
import tv.brid.domain.AdSchedule
import tv.brid.domain.Partner
import tv.brid.domain.Player
import tv.brid.domain.Video
import tv.brid.sdk.api.BridPlayer
import tv.brid.sdk.api.BridPlayerImpl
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

    private var autoplayController: AutoplayController? = null
    private var intervalScheduler: bravivio.BravivioScheduler? = null
    /**
     * Set once the current video's first frame has set up quartiles and midrolls; every later
     * first frame of the same video (after a seek or a rendition change) leaves them as they are.
     */
    private var loaded = false

    private fun monetized() = player.monetize && videoList[videoIndex].monetize

    /**
     * Makes index the current video and prepares it through a new AutoplayController. A later
     * video also sets the poster and the age gate to its own, and waits behind the gate if it has one.
     */
    private fun setUpVideo(index: Int, firstVideo: Boolean = false) {
        intervalScheduler?.release()
        intervalScheduler = null
        loaded = false
        AdScheduleRegistry.ads.clear()
        videoIndex = index
        if (!firstVideo) bridPlayer.reinitializePoster(ArrayList(videoList), index)
        autoplayController = AutoplayController(videoList[index], index, player, this,
            adSchedule?.preroll.orEmpty(), bridPlayer, firstVideo, videoNavigator!!, context, autoplayMode)
        bridPlayer.setRenditionText(getCurrentRendition())
        if (!firstVideo && ageGated()) exoPlayer.playWhenReady = false
    }

    /**
     * Shows the age dialog instead of starting a gated video; onAgeConfirmed starts it once confirmed.
     */
    private fun ageGated(): Boolean {
        val impl = bridPlayer as? BridPlayerImpl ?: return false
        return impl.isAgeDialogNeeded().also { if (it) impl.showAgeRestrictedDialog() }
    }

    private fun onVideoEnded() = PlaylistEndHandler(sdkContainer, videoList[videoIndex], player, bridPlayer, this,
        videoIndex == videoList.size - 1).onPlaylistEnded()

    override fun start() {
        videoNavigator = VideoNavigator(bridPlayer, 0, videoList.size)
        setUpVideo(0, true)
    }

    override fun playCurrentVideo() {
        autoplayController?.playVideo()
    }

    override fun getRenditionOptions(): Map<String, String> =
        renditionHelper.getRenditionMap().mapValues { it.value.orEmpty() }

    override fun getCurrentRendition(): String = renditionHelper.getRendition()

    override fun showStartScreen() {
        exoPlayer.playWhenReady = false
        playVideoAt(0)
        bridPlayer.showPoster()
    }

    override fun onAppResumed() {
        bridPlayer.play()
    }

    override fun togglePlayPause() {
        if (exoPlayer.playWhenReady) bridPlayer.pause() else bridPlayer.play()
    }

    override fun onContentEnded(videoDuration: Long) {
        // Clearing the media items for the next video ends the player too, with no duration known.
        if (videoDuration <= 0) return
        val postrolls = if (monetized()) adSchedule?.postroll.orEmpty() else emptyList()
        if (postrolls.isNotEmpty() && adProvider != null) adProvider.playAdsAtTime(videoDuration, postrolls)
        else onVideoEnded()
    }

    /**
     * Cue points passed over by a seek are due now: player messages fire only when playback
     * passes their position.
     */
    override fun onSeek(position: Long) {
        if (AdScheduleRegistry.ads.any { (it.scheduleTime ?: 0L) <= position }) adProvider?.onProgress(position, null)
    }

    override fun playVideoAt(videoIndex: Int) = setUpVideo(videoIndex)
    override fun playNextVideo() = playVideoAt(videoIndex + 1)
    override fun playPreviousVideo() = playVideoAt(videoIndex - 1)
    override fun selectCurrent() = playVideoAt(videoIndex)

    override fun onAdsCompleted(adType: Int, isError: Boolean?) {
        when (adType) {
            0 -> playContent()
            1 -> intervalScheduler?.start()
            2 -> onVideoEnded()
        }
    }

    override fun playContent() {
        if (ageGated()) return
        bridPlayer.hidePoster()
        bridPlayer.play()
    }

    override fun playPrerolls() {
        if (ageGated()) return
        adProvider?.playPrerollAds(adSchedule?.preroll.orEmpty())
    }

    override fun showRenditionOptions() = bridPlayer.showRenditionOptions(getRenditionOptions(), getCurrentRendition())

    /**
     * option is a label from the quality menu (in any case) or a value of getRenditionOptions.
     */
    override fun changeRendition(option: String, currentPosition: Long) {
        val video = videoList[videoIndex]
        val rendition = renditionHelper.getRenditionMap().entries.first { it.key.equals(option, true) || it.value == option }
        bridPlayer.prepareVideo(video, videoIndex, if (rendition.value == "streaming") video.source.streaming else rendition.value!!)
        exoPlayer.seekTo(currentPosition)
        bridPlayer.setRenditionText(rendition.key)
    }

    override fun onFirstFrameRendered() {
        if (loaded) return
        loaded = true
        val midrolls = if (monetized()) adSchedule?.midroll.orEmpty() else emptyList()
        val bravivioData = adSchedule?.bravivioData
        if (exoPlayer.isCurrentMediaItemLive) {
            if (bravivioData?.adTimeType == "i" && midrolls.isNotEmpty() && adProvider != null) {
                intervalScheduler = bravivio.BravivioScheduler(bravivioData.cuepoints.trim().toInt(), adProvider, midrolls.toMutableList())
                intervalScheduler?.start()
            }
            return
        }
        val duration = exoPlayer.duration / 1000
        QuartileTracker(exoPlayer, duration, ProgressTracker(analyticsSender))
        if (midrolls.isNotEmpty() && adProvider != null) BravivioScheduler(adProvider, duration, exoPlayer, midrolls, bravivioData).schedule()
    }

    override fun onNetworkLost() {
        bridPlayer.showNetworkErrorView()
        bridPlayer.setControllerVisibility(false)
    }

    override fun onNetworkRestored() {
        bridPlayer.dismissNetworkErrorView()
        bridPlayer.setControllerVisibility(true)
        exoPlayer.prepare()
    }

    override fun onAgeConfirmed() {
        autoplayController?.playVideo()
    }
}
