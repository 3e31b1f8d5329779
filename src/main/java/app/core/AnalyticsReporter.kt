package app.core

import tv.brid.network.AnalyticsResponse
import tv.brid.network.NetworksModule

class AnalyticsReporter(
    private val moduleContainer: NetworksModule,
) {

     private val analyticsUrl = "https://ENDPOINT_ID.m.pipedream.net/?p="

    /**
     * Sends the path through the model returned by getModel(ANALYTICS); the response is handled
     * asynchronously by AnalyticsResponse.
     */
    fun trackPath(path: String) {
        val call = this.moduleContainer.getModel(NetworksModule.ANALYTICS).sendAnalytics(path)
        call.enqueue(AnalyticsResponse())
    }
}
