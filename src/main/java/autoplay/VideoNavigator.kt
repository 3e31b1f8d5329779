/*
 * Shows the next and previous buttons based on the current index within the playlist.
 */
package autoplay

import tv.brid.sdk.api.BridPlayer

class VideoNavigator(
    private val bridPlayer: BridPlayer,
    private var index: Int,
    private val videosSize: Int
) {
    /**
     * With 3 videos, index 2 hides next and index 0 hides previous.
     */
    private fun hasNext(): Boolean = index < videosSize - 1
    private fun hasPrevious(): Boolean = index > 0

    fun updateButtons() {
        bridPlayer.setNextButtonVisibility(hasNext())
        bridPlayer.setPreviousButtonVisibility(hasPrevious())
    }

    /**
     * Does not refresh the buttons; callers must call updateButtons afterwards.
     */
    fun setIndex(index: Int) {
        this.index = index
    }
}
