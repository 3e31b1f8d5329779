/*
 * Posts ExoPlayer messages that call onProgress on the main thread when window 0 reaches the given
 * millisecond position; the messages are kept after delivery.
 */
package ads

import android.os.Looper
import com.google.android.exoplayer2.ExoPlayer

abstract class BasePlayerScheduler<T : ProgressListener>(private val player: ExoPlayer) {
    fun sendMessage(time: Long, receiver: T, percentage: Int?) {
        player
            .createMessage { messageType, payload -> receiver.onProgress(time, percentage) }
            .setLooper(Looper.getMainLooper())
            .setPosition(0, time)
            .setDeleteAfterDelivery(false)
            .send()
    }
}
