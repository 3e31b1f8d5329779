/*
 * Declares playing a list of ad tags with analytics data, signalling completion and teardown.
 */
package ads

import tv.brid.domain.AdTagVO

interface AdPlayer {
    fun playAd(adTags: ArrayList<AdTagVO>, adAnalyticDC: AdAnalyticData)
    fun onAdsCompleted(type: Int, isError: Boolean?)

    fun killAdPlayer()
}
