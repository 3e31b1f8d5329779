/*
 * Turns quartile progress into analytics events, with 25, 50 and 75 percent sending "fq", "sq" and
 * "tq".
 */
package autoplay

import ads.ProgressListener

class ProgressTracker(
    private val analyticsSender: AnalyticsSender
) : ProgressListener {

    override fun onProgress(timePosition: Long, percentage: Int?) {
        // Only percentage decides; null, 100 or any other value sends nothing.
        when (percentage) {
            25 -> analyticsSender.sendAnalytics(AnalyticData(eventTag = "fq"))
            50 -> analyticsSender.sendAnalytics(AnalyticData(eventTag = "sq"))
            75 -> analyticsSender.sendAnalytics(AnalyticData(eventTag = "tq"))
        }
    }
}
