/*
 * Contract for objects that attach themselves to an Android LifecycleOwner.
 */
package lifecycle

import androidx.lifecycle.LifecycleOwner

interface LifecycleBinder {
    fun bind(owner: LifecycleOwner)
}
