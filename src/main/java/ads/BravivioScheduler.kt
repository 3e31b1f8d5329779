/*
 * Turns the cue point string into midroll times in seconds, chosen by time type. It records
 * registry entries for each time and arms a player message so adProvider is notified at inner
 * times. For "%", duration 120 with cuepoints "25,50" gives 30 and 60.
 */
package ads

import com.google.android.exoplayer2.ExoPlayer
import tv.brid.domain.AdSlot
import tv.brid.domain.BravivioData
import tv.brid.sdk.SdkUtils

class BravivioScheduler(
        private val adProvider: AdScheduler,
        private val duration: Long,
        _player: ExoPlayer,
        private val midrolls: List<AdSlot>,
        private val bravivioData: BravivioData?
) : BasePlayerScheduler<AdScheduler>(_player) {

    fun schedule() {
        SdkUtils.log(BravivioScheduler::class.java, "go", bravivioData?.cuepoints)
        AdScheduleRegistry.ads.clear()
        // Only digit runs are kept, so "10;30" becomes ["10","30"].
        val regex = Regex("[0-9]+")
        val ints = (bravivioData?.cuepoints ?: "")
                .let { regex.findAll(it) }
                .map(MatchResult::value).toList()

        (when (bravivioData?.adTimeType) {
            // Interval mode: one cue point every N seconds, starting at N, up to the video duration;
            // none without an interval above 0
            "i" -> ints.firstOrNull()?.toLong()?.takeIf { it > 0 }
                    ?.let { step -> (step..duration).step(step)
                            .map(Number::toString)
                            .also { SdkUtils.log(BravivioScheduler::class.java, "intervals list", it.toString()) }
                    }.orEmpty()
            "s" -> ints
            "%" -> ints.map { (duration * it.toInt() / 100).toInt().toString() }
            else -> emptyList()
        }).takeIf(List<String>::isNotEmpty)
                ?.map(String::toInt)
                ?.forEach { item ->
                    if (item <= duration) {
                        // Each midroll slot adds one entry per cue time, positioned at the current
                        // registry size; two slots and times 30 and 60 give positions 0 to 3.
                        midrolls.map {
                            it.mobile.adSources.map { src -> src.ad }
                        }.forEach {
                            AdScheduleRegistry.ads.add(AdSchedulerDC(0, 1, it,
                                AdScheduleRegistry.ads.size, item.toLong() * 1000))
                        }
                        // Times at the very start or end get registry entries but no player
                        // message.
                        if (item != 0 && item.toLong() != duration) {
                            sendMessage(item.toLong() * 1000, adProvider, null)
                        }
                    }
                }
                .let { AdScheduleRegistry.adCount = AdScheduleRegistry.ads.size }
    }

}
