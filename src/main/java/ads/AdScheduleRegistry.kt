package ads

/**
 * Process-wide state, filled by BravivioScheduler.schedule, which clears it first.
 */
object AdScheduleRegistry {
    val ads: ArrayList<AdSchedulerDC> = object : ArrayList<AdSchedulerDC>() {}

    var adCount = 0
}
