/*
 * One analytics event: a tag plus an optional numeric code.
 */
package autoplay

data class AnalyticData(
    val eventTag: String,
    val eventCode: Int? = null
)
