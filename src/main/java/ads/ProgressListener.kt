/*
 * Receives a reached playback position in milliseconds, plus an optional percentage.
 */
package ads

interface ProgressListener {
    fun onProgress(timePosition: Long, percentage: Int?)
}
