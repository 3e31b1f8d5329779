/*
 * Indicators attach to the player view, then receive playback positions.
 */
package bravivio

interface ProgressIndicator {
    fun attach()
    fun updateProgress(pos: Long)
}
