/*
 * One scheduled ad break; BravivioScheduler stores its time in milliseconds.
 */
package ads

import tv.brid.domain.AdTagVO

data class AdSchedulerDC(
    val videoIndex: Int,
    val adType: Int,
    val adTagsList: List<AdTagVO>,
    val schedulePosition: Int?,
    val scheduleTime: Long?
)
