/*
 * Observes a lifecycle owner, binds the LifecycleBinder to each event's source, and forwards pause
 * and resume to every releasable in ReleasableListHolder. The state set to 2 on create is passed
 * with the next resume and then reset to 0, so only the first resume after a create carries 2.
 */
package tv.brid.sdk.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import lifecycle.LifecycleBinder
import lifecycle.ReleasableListHolder

internal class LifecycleTracker(
    private val lifecycleOwnerChangedListener : LifecycleBinder
) : LifecycleEventObserver {

    private var state: Int = 0


    fun notifyPause() {
        for (releasable in ReleasableListHolder.getInstance()) {
            releasable.onPauseEvent()
        }
    }

    fun notifyResume() {
        for (releasable in ReleasableListHolder.getInstance()) {
            releasable.onResumeEvent(state)
        }
    }

    //region -- LifecycleEventObserver

    override fun onStateChanged(
        source: LifecycleOwner,
        event: Lifecycle.Event
    ) {
        // Binding runs before the event switch, so the binder sees the source of every event,
        // including unhandled ones.
        lifecycleOwnerChangedListener.bind(source)

        when (event) {
            Lifecycle.Event.ON_CREATE -> {
                state = 2
            }
            Lifecycle.Event.ON_PAUSE -> {
                notifyPause()
            }
            Lifecycle.Event.ON_RESUME -> {
                notifyResume()
                state = 0
            }
            else -> {}
        }
    }
    //endregion
}
