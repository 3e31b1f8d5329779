/*
 * A sink for analytics events; ProgressTracker sends its quartile events through it.
 */
package autoplay

interface AnalyticsSender {
    fun sendAnalytics(event: AnalyticData)
}
