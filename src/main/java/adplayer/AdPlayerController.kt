/*
 * Abstract base that keeps at most one web ad player and one IMA ad player, each built by its
 * create method, stored in a field and returned as an AdPlayerController. Calling a create method
 * again replaces the stored reference. getPlayer hands out either stored player by PlayerType.
 * Pausing, resuming and the VPAID flag are always forwarded to the IMA player. Subclasses supply
 * the rest of the ad lifecycle.
 */
package adplayer

import android.webkit.WebView
import ads.AdAnalyticData
import ads.AdScheduler
import app.ads.AdsPlayerController
import app.webplayer.AdWebPlayer
import autoplay.AnalyticsSender
import com.google.android.exoplayer2.ExoPlayer
import tv.brid.domain.AdTagVO
import tv.brid.domain.Partner
import tv.brid.domain.Player
import tv.brid.sdk.api.BridPlayer
import tv.brid.sdk.player.BridStyledPlayerView
import tv.brid.sdk.player.listeners.BridPlayerListener

abstract class AdPlayerController {

    /**
     * Null until createWebPlayer runs; only getPlayer reads it.
     */
    private var webPlayer: AdWebPlayer? = null
    /**
     * Null until createImaPlayer runs; isAdPlaying, resume, pauseAd and setVpaidInProgress all act
     * through it.
     */
    private var imaPlayer: AdsPlayerController? = null
    /**
     * True while the IMA player holds a break, also while it has handed its tag to the web player;
     * the web player's isReady only says that its bridge page has loaded.
     */
    val isAdPlaying: Boolean
        get() = imaPlayer?.isReady == true

    fun createWebPlayer(
        webView: WebView?,
        partnerVO: Partner?,
        playerVO: Player?,
        bridPlayer: BridPlayer?,
        adAnalyticDC: AdAnalyticData?,
        adTagVOArrayList: ArrayList<AdTagVO?>?
    ): AdPlayerController? {
        webPlayer = AdWebPlayer(
            webView,
            partnerVO,
            playerVO,
            bridPlayer,
            adAnalyticDC,
            adTagVOArrayList
        )
        return webPlayer
    }

    fun createImaPlayer(
        originPlayer: ExoPlayer?, playerView:
        BridStyledPlayerView?,
        adProvider: AdScheduler?,
        analyticsSender: AnalyticsSender?,
        adType: Int,
        bridPlayer: BridPlayer?,
        mListener: BridPlayerListener?,
        videoCmsSettings: Player?,
        countryCode: String?
    ): AdPlayerController? {
        imaPlayer = AdsPlayerController(
            originPlayer,
            playerView,
            adProvider,
            analyticsSender,
            adType,
            bridPlayer,
            mListener,
            videoCmsSettings,
            countryCode
        )
        return imaPlayer
    }

    /**
     * A null type returns null, and so does a type whose player has not been created yet.
     */
    fun getPlayer(adPlayerType: PlayerType?): AdPlayerController? {
        return when (adPlayerType) {
            PlayerType.ImaPlayer -> imaPlayer
            PlayerType.WebPlayer -> webPlayer
            else -> null
        }
    }

    fun resume() {
        // Requires createImaPlayer to have run first; without an IMA player the !! throws a
        // NullPointerException.
        imaPlayer!!.onResumeEvent(1)
    }

    fun pauseAd() {
        // Unlike resume, this does nothing when no IMA player exists.
        imaPlayer?.onPauseEvent()
    }

    // Методы, определение в наследуемых классах
    abstract fun releaseAdPlayer()
    abstract fun start()
    abstract fun setMuted(isMuted: Boolean?)
    abstract val isReady: Boolean
    abstract fun init(player: Player, partner: Partner)
    abstract fun destroy()
    abstract fun setAdAnalyticData(adAnalyticDC: AdAnalyticData)
    abstract fun loadAd(adString: String)

    /**
     * Does nothing when no IMA player has been created.
     */
    fun setVpaidInProgress(isVpaidInProgress: Boolean) {
        imaPlayer?.setVpaidActive(isVpaidInProgress)
    }
}
