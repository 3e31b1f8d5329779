package lifecycle

import java.util.LinkedList
import bravivio.BravivioScheduler

class ReleasableList : LinkedList<Releasable>() {
    /**
     * Adds [element] in place of an element of the same type, releasing the old one
     * if it is a [BravivioScheduler]. Returns the replaced element, if any.
     */
    fun swapByType(element: Releasable): Releasable? {
        // defineType() is the key, so at most one element per type is kept by this method.
        val sameTypeElement = find { it.defineType() == element.defineType() }
        if (sameTypeElement != null) {
            remove(sameTypeElement)
            // Only a BravivioScheduler being replaced is released here; the replaced element of any
            // other type is returned to the caller still unreleased.
            if (sameTypeElement is BravivioScheduler) {
                sameTypeElement.release()
            }
            // The new element goes to the end of the list, not into the old element's position.
            super.add(element)
            return sameTypeElement
        }
        super.add(element)
        return null
    }

    /**
     * Swaps [element] in by type and returns it as the handle for [unregister].
     */
    fun register(element: Releasable): Releasable = element.also { swapByType(it) }

    fun unregister(element: Releasable) { remove(element) }
}
