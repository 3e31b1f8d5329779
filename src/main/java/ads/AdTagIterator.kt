/*
 * Walks the ad slots' tags in order, skipping slots without mobile data or without any ads. next()
 * jumps to the first tag of the following slot, while nextInSlot() continues within the current
 * slot and falls through to the next slot when it runs out. Returned slot indices count the
 * filtered slots only.
 */
package ads

import tv.brid.domain.AdSlot
import tv.brid.domain.AdTagVO

class AdTagIterator constructor(private val adSlots: List<AdSlot>) {

    private var slotIterator: ListIterator<List<AdTagVO>>? = null
    private var tagIterator: ListIterator<AdTagVO>? = null
    private var slotIndex = -1
    private var tagIndex = -1

    fun next(): Triple<AdTagVO, Int, Int>? {
        return (slotIterator?:adSlots.mapNotNull { it.mobile }
                .map { it.adSources.mapNotNull { adTag -> adTag.ad } }
                .filter(List<AdTagVO>::isNotEmpty)
                .listIterator()
                .also { slotIterator = it })
                .takeIf(ListIterator<List<AdTagVO>>::hasNext)
                ?.let {
                    slotIndex = it.nextIndex()
                    it.next().listIterator().also { tagIterator = it }
                }
                ?.let {
                    if (it.hasNext()) {
                        tagIndex = it.nextIndex()
                        Triple(it.next(), slotIndex, tagIndex)
                    } else {
                        null
                    }
                }
    }

    fun nextAdTag(): Triple<AdTagVO, Int, Int>? = next()
    fun nextInSlot(): Triple<AdTagVO, Int, Int>? {
       // Returns null until next() has run once; for example, slots [[a1,a2],[c1]] yield (a1,0,0)
       // from next(), then (a2,0,1), (c1,1,0) and null from nextInSlot().
       return tagIterator?.let { tags ->
           tags.takeIf(ListIterator<AdTagVO>::hasNext)?.let {
               tagIndex = it.nextIndex()
               Triple(it.next(), slotIndex, tagIndex)
           }?:next()
       }
    }


}
