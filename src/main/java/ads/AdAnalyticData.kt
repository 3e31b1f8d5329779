package ads

/**
 * Analytics payload for one ad play; adType holds the break index (0 preroll, 1 bravivio, 2
 * postroll, or -1 before any break).
 */
data class AdAnalyticData(
    val adType: Int,
    var isPartnerAd: Boolean,
    val adPosition: Int,
    val adWaterfallPosition: Int,
    val adSourceId: Int,
    val adScheduleId: String
) {
    /**
     * Printed under the name AdAnalyticDC, which is the text log lines carry.
     */
    override fun toString(): String {
        return "AdAnalyticDC(adType=$adType, isPartnerAd=$isPartnerAd, adPosition=$adPosition, " +
                "adWaterfallPosition=$adWaterfallPosition, adSourceId=$adSourceId, adScheduleId=$adScheduleId)"
    }
}
