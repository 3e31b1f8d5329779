package autoplay

import android.content.Context
import app.core.AutoplayMode
import tv.brid.domain.AdSlot
import tv.brid.domain.Player
import tv.brid.domain.Video
import tv.brid.sdk.SdkUtils
import tv.brid.sdk.api.BridPlayer
import tv.brid.sdk.api.BridPlayerImpl
import app.player.ui.DeviceUtil

/**
 * Drives the first playback decision for one video, choosing between starting playback and showing
 * the poster according to the autoplay mode.
 */
class AutoplayController(
        private val video: Video,
        private val videoIndex: Int,
        private val player: Player,
        private val engine: PlayerControl,
        private val prerollAds: List<AdSlot>,
        private val bridPlayer: BridPlayer,
        private val firstVideo: Boolean,
        private val videoNavigator: VideoNavigator,
        private val context: Context,
        private val autoplayMode: AutoplayMode,
) {

    /**
     * Assigned in setup before any call to playVideo, so the lateinit is initialised whenever
     * playVideo runs.
     */
    private lateinit var playVideoStrategy: ((PlayerControl) -> (Unit))
    /**
     * Once set by onPaused, every later setup call keeps the prepared video, re-applies the paused
     * button layout and pauses again.
     */
    private var needsPause = false

    init {
        setup()
    }

    private fun setup() {
        SdkUtils.log(AutoplayController::class.java, "init")
        // A setup from onPaused keeps the video where it is.
        if (!needsPause) bridPlayer.prepareVideo(video, videoIndex, video.defaultVideoUrl)
        val bridPlayerImpl = bridPlayer as? BridPlayerImpl

        // The strategy is chosen once per setup, based on the monetization flags at that moment
        playVideoStrategy = if (player.monetize == true && video.monetize == true) {
            { playPrerollsHandler.invoke(getEngine()) }
        } else {
            { playContentHandler.invoke(getEngine()) }
        }

        // Autoplay modes only apply to the first video until it is paused; later videos never
        // start here and only react to needsPause.
        if (firstVideo && !needsPause) {
            when (autoplayMode) {
                AutoplayMode.ONLY_AUTOPLAY -> {
                    playVideo()
                    // Only the modes without an ad condition send the autoplay event.
                    bridPlayerImpl?.sendAutoplayEvent()
                }
                AutoplayMode.AUTOPLAY_IF_AD_PRESENT -> {
                    // An empty preroll list means no ad is present, so the poster is shown.
                    if (prerollAds.isNotEmpty()) {
                        playVideo()
                    } else {
                        bridPlayer.showPoster()
                    }
                }
                AutoplayMode.AUTOPLAY_ON_WIFI_ONLY -> {
                    if (DeviceUtil.isWifiConnected(context)) {
                        playVideo()
                        bridPlayerImpl?.sendAutoplayEvent()
                    } else {
                        bridPlayer.showPoster()
                    }
                }
                AutoplayMode.AUTOPLAY_IF_AD_AND_WIFI -> {
                    if (DeviceUtil.isWifiConnected(context) && prerollAds.isNotEmpty()) {
                        playVideo()
                    } else {
                        bridPlayer.showPoster()
                    }
                }
                // Modes without a branch of their own fall back to the poster.
                AutoplayMode.AUTOPLAY_NO_AD -> bridPlayer.showPoster()
                else -> bridPlayer.showPoster()
            }
        } else if (needsPause) {
            // Hides start, next and previous and shows play, so the player looks paused once pause
            // runs.
            bridPlayer.apply {
                setStartButtonVisibility(false)
                setPlayButtonVisiblity(true)
                setNextButtonVisibility(false)
                setPreviousButtonVisibility(false)
                pause()
            }
        }
    }

    fun getEngine(): PlayerControl = engine

    fun playVideo() {
        SdkUtils.log(AutoplayController::class.java, "start")

        playVideoStrategy.invoke(engine)
    }

    /**
     * The flag is set before setup so the setup call takes the pause branch, on the first video
     * too.
     */
    fun onPaused() {
        needsPause = true
        setup()
        videoNavigator.updateButtons()
    }

}
