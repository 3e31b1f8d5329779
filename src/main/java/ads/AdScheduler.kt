package ads

import tv.brid.domain.AdSlot
import tv.brid.domain.AdSource
import tv.brid.domain.AdTagVO
import tv.brid.domain.Mobile
import tv.brid.sdk.SdkUtils

/**
 * Runs preroll, bravivio and postroll breaks by iterating ad slots and handing each tag to the ad
 * player, with optional backfill after the scheduled ads.
 */
class AdScheduler(
    private val adScheduleId: String,
    private val adProvider: AdPlayer,
    private val backfillMonetize: Boolean,
    private val backfillAds: List<AdTagVO>?,
    private val singleBravivioPlay: Boolean,
) : ProgressListener {

    private var playedAdCount: Int = 0
    /**
     * Stays -1 until a break starts with backfill on, so with backfill off the count check in
     * onAdFinished never matches.
     */
    private var adCountInBreak: Int = -1
    private val adBreakPreRollIndex = 0
    private val adBreakBraviVioIndex = 1
    private val adBreakPostRollIndex = 2
    private var adBreakType = -1

    private var currentEngine: AdTagIterator? = null
    /** The due schedules that the running midroll break serves. */
    private var breakSchedules: List<AdSchedulerDC> = emptyList()
    private var adPending: Boolean = false

    init {
        // Clears any ad player state before this scheduler takes over.
        adProvider.killAdPlayer()
    }

    /**
     * Appends the backfill ad sources to every slot that already has ad sources.
     */
    private fun addBackfillAds(
        adSlots: MutableList<AdSlot>
    ) {

        var backFill: MutableList<AdSource>? = null
        if (backfillAds != null) {
            backFill = mutableListOf()
            backfillAds.forEach { backfillAd ->
                backFill.add(
                    AdSource(backfillAd)
                )
            }
        }

        // Slots with no ad sources get no backfill; with backfillAds null, none is added.
        adSlots.filter { it.mobile != null }.forEach { slot ->

            if (slot.mobile.adSources.isNotEmpty()) {
                slot.mobile.adSources = slot.mobile.adSources + backFill.orEmpty()
            }
        }
    }

    private fun startAdSlots(ads: List<AdSlot>) {
        if (backfillMonetize) {
            // Sets the number of slots that must finish before the backfill chain starts, e.g.
            // three slots means backfill plays after the third onAdFinished.
            if (ads.isNotEmpty()) {
                adCountInBreak = ads.size
            } else {
                adCountInBreak = 0
            }
            playedAdCount = 0
        }
        playEngine(ads)
    }

    private fun playEngine(adTags: List<AdSlot>) {
        currentEngine = AdTagIterator(adTags)

        val nextAdTag = currentEngine?.next()

        nextAdTag?.let {
            val backfillAd = backfillAds?.firstOrNull { backfill -> backfill.id == it.first.id }

            // A tag that matches a backfill id is not played as the first ad of a break: it is
            // passed over as a tag that did not play, and the break goes on.
            if (backfillAd == null || playedAdCount > 0) {
                adProvider.playAd(
                    arrayListOf(
                        it.first
                    ),
                    AdAnalyticData(
                        adType = adBreakType,
                        isPartnerAd = backfillAd != null,
                        adPosition = it.second,
                        adWaterfallPosition = it.third,
                        adSourceId = it.first.id!!,
                        adScheduleId = adScheduleId
                    )
                )
            } else {
                onAdFinished()
            }
        } ?: completeBreak()

    }

    fun playPrerollAds(adSlots: List<AdSlot>) {
        adPending = false
        val ads = mutableListOf<AdSlot>()
        ads.addAll(adSlots)

        adBreakType = adBreakPreRollIndex

        if (this.backfillMonetize) {
            addBackfillAds(ads)
        }

        //rebuild every slot with only the ad sources that carry an ad
        val adTagsWithAdSources = mutableListOf<AdSlot>()
        ads.forEach {  adTag ->
            val adSources = adTag.mobile.adSources
            //keep only ad sources whose ad is not null
            val adSourcesWithAds = mutableListOf<AdSource>()
            adSources.filter { adSource ->
                adSource.ad != null
            }.forEach { adSourceWithAd ->
                adSourcesWithAds.add(adSourceWithAd)
            }
            // Each rebuilt slot keeps only its ad sources that carry an ad, so a slot can end up
            // empty.
            adTagsWithAdSources.add(AdSlot(Mobile(adSourcesWithAds)))
        }

        if (adTagsWithAdSources.isNotEmpty()) {
            if (adTagsWithAdSources.size > 1) {
                startAdSlots(adTagsWithAdSources)
            } else if (adTagsWithAdSources.size == 1) {
                // A single slot with no sources left ends the break with pending set to true,
                // while an empty list uses adPending, which is false here.
                if (adTagsWithAdSources.first().mobile.adSources.isNotEmpty()) {
                    startAdSlots(adTagsWithAdSources)
                } else {
                    adProvider.onAdsCompleted(adBreakType, true)
                }
            } else {
                adProvider.onAdsCompleted(adBreakType, true)
            }
        } else {
            adProvider.onAdsCompleted(adBreakType, adPending)
        }
    }

    fun playAdsAtTime(currentPosition: Long, adSlots: List<AdSlot>) {
        adPending = false
        val ads = mutableListOf<AdSlot>()
        ads.addAll(adSlots)

        if (this.backfillMonetize) {
            addBackfillAds(ads)
        }

        // Schedules whose time is null count as time 0, so they are always due.
        val filteredAdsForTime = AdScheduleRegistry.ads.filter { adScheduler ->
            (adScheduler.scheduleTime ?: 0L) <= currentPosition
        }

        /**
         * region mid ads scheduling
         */
        if (!this.singleBravivioPlay && filteredAdsForTime.isNotEmpty()) {
            // With several midrolls allowed, the type of the first due schedule is used; otherwise
            // the break counts as postroll.
            adBreakType = filteredAdsForTime.first().adType
        } else {
            adBreakType = adBreakPostRollIndex
        }
        /**
         * endregion mid ads scheduling
         */



        //rebuild every slot with only the ad sources that carry an ad
        val adTagsWithAdSources = mutableListOf<AdSlot>()
        ads.forEach { adTag ->
            val adSources = adTag.mobile.adSources
            //keep only ad sources whose ad is not null
            val adSourcesWithAds = mutableListOf<AdSource>()
            adSources.filter { adSource ->
                adSource.ad != null
            }.forEach { adSourceWithAd ->
                adSourcesWithAds.add(adSourceWithAd)
            }
            adTagsWithAdSources.add(AdSlot(Mobile(adSourcesWithAds)))
        }

        if (adTagsWithAdSources.isNotEmpty()) {
            if (adTagsWithAdSources.size > 1) {
                startAdSlots(adTagsWithAdSources)
            } else if (adTagsWithAdSources.size == 1) {
                if (adTagsWithAdSources.first().mobile.adSources.isNotEmpty()) {
                    startAdSlots(adTagsWithAdSources)
                } else {
                    // A single slot with no sources left ends the break as the type set above.
                    adProvider.onAdsCompleted(adBreakType, true);
                }
            } else {
                adProvider.onAdsCompleted(adBreakType, true)
            }
        } else {
            adProvider.onAdsCompleted(adBreakType, adPending)
        }
    }

    fun playAdsForTime(currentPosition: Long) {
        SdkUtils.log(AdScheduler::class.java, "checkAdForParams $currentPosition")
        adPending = false

        adBreakType = adBreakBraviVioIndex

        val filteredAdsForTime = AdScheduleRegistry.ads.filter { adScheduler ->
            (adScheduler.scheduleTime ?: 0L) <= currentPosition
        }

        if (filteredAdsForTime.isNotEmpty()) {
            breakSchedules = filteredAdsForTime

            val ads = mutableListOf<AdSlot>()
            filteredAdsForTime.forEach { adSchedule ->

                val adTagsList = adSchedule.adTagsList


                if (adTagsList.isNotEmpty()) {

                    // Each tag gets a slot over a list of its own: with tags A and B, one slot
                    // holds A and the next one B.
                    for (i in 0 until adTagsList.size) {
                        val adTag = adTagsList[i]

                        if (adTag != null) {
                            val mediaAdSources = mutableListOf<AdSource>()
                            mediaAdSources.add(
                                AdSource(
                                    adTag
                                )
                            )
                            ads.add(
                                AdSlot(
                                    Mobile(
                                        mediaAdSources
                                    )
                                )
                            )
                        }
                    }
                }
            }

            startAdSlots(ads)

        } else {
            adProvider.onAdsCompleted(adBreakType, true)
        }

    }

    fun playFirstAdAtTime(currentPosition: Long) {
        SdkUtils.log(AdScheduler::class.java, "checkAdForParams $currentPosition")
        adPending = false

        adBreakType = adBreakBraviVioIndex

        val filteredAdsForTime = AdScheduleRegistry.ads.filter { adScheduler ->
            (adScheduler.scheduleTime ?: 0L) <= currentPosition
        }

        if (filteredAdsForTime.isNotEmpty()) {
            breakSchedules = filteredAdsForTime.take(1)

            val ads = mutableListOf<AdSlot>()
            filteredAdsForTime.forEach { adSchedule ->

                val adTagsList = adSchedule.adTagsList


                if (adTagsList.isNotEmpty()) {

                    for (i in 0 until adTagsList.size) {
                        val adTag = adTagsList[i]

                        if (adTag != null) {
                            val mediaAdSources = mutableListOf<AdSource>()
                            mediaAdSources.add(
                                AdSource(
                                    adTag
                                )
                            )
                            ads.add(
                                AdSlot(
                                    Mobile(
                                        mediaAdSources
                                    )
                                )
                            )
                        }
                    }
                }
            }

            // Plays only the first built slot when a single bravivio per position is allowed.
            if (ads.isNotEmpty()) {
                val sliceAds = mutableListOf<AdSlot>()
                sliceAds.add(ads[0])
                startAdSlots(sliceAds)
            } else {
                adProvider.onAdsCompleted(adBreakType, true)
            }

        } else {
            adProvider.onAdsCompleted(adBreakType, true)
        }
    }

    fun playBravivioAds(adSlots: List<AdSlot>) {
        SdkUtils.log(AdScheduler::class.java, "checkBravivioAds $adSlots")

        adPending = false
        val ads = mutableListOf<AdSlot>()
        ads.addAll(adSlots)

        adBreakType = adBreakBraviVioIndex


        if (backfillMonetize) {
            addBackfillAds(ads)
        }

        if (ads.isNotEmpty()) {
            startAdSlots(ads)
        } else {
            adProvider.onAdsCompleted(adBreakType, adPending)
        }
    }

    /**
     * Called after each ad; adPending becomes true so a later completion reports that ads ran.
     */
    fun onAdFinished() {
        playedAdCount++

        adPending = true

        // After the last scheduled slot, the backfill tags replace the current iterator; playEngine
        // plays the first one, as playedAdCount is above 0 here when counting worked.
        if (backfillMonetize && playedAdCount == adCountInBreak) {
            val ads = backfillAds?.map { ad ->
                AdSlot(Mobile(listOf(AdSource(ad))))
            }
            if (ads != null) {
                playEngine(ads)
                return
            }
        }

        val nextAd = currentEngine?.nextInSlot()
        nextAd?.let {
            val backfillAd = backfillAds?.firstOrNull { backfill -> backfill.id == it.first.id }
            adProvider.playAd(
                arrayListOf(it.first),
                AdAnalyticData(
                    adType = adBreakType,
                    isPartnerAd = backfillAd != null,
                    adPosition = it.second,
                    adWaterfallPosition = it.third,
                    adSourceId = it.first.id!!,
                    adScheduleId = adScheduleId
                )
            )
        } ?: completeBreak()
    }

    fun resetAndPlay() {
        // Setting -1 keeps playedAdCount below adCountInBreak for the next onAdFinished, which
        // raises it back to 0.
        playedAdCount = -1

        adPending = false

        // Skips to the next tag instead of the next source in the current slot.
        val nextAd = currentEngine?.nextAdTag()
        nextAd?.let {
            val backfillAd = backfillAds?.firstOrNull { backfill -> backfill.id == it.first.id }
            adProvider.playAd(
                arrayListOf(it.first),
                AdAnalyticData(
                    adType = adBreakType,
                    isPartnerAd = backfillAd != null,
                    adPosition = it.second,
                    adWaterfallPosition = it.third,
                    adSourceId = it.first.id!!,
                    adScheduleId = adScheduleId
                )
            )
        } ?: completeBreak()
    }

    /**
     * Ends the break. A midroll break drops the schedules it served, each once, so the next
     * progress check moves to the next cue point.
     */
    private fun completeBreak() {
        if (adBreakType == adBreakBraviVioIndex) AdScheduleRegistry.ads.removeAll(breakSchedules)
        breakSchedules = emptyList()
        adProvider.onAdsCompleted(adBreakType, adPending)
    }

    /**
     * Every progress tick runs a bravivio check against all due schedules.
     */
    override fun onProgress(time: Long, percent: Int?) {
        if (!singleBravivioPlay) {
            playAdsForTime(time)
        } else {
            playFirstAdAtTime(time)
        }
    }
}
