/*
 * Live or recorded state; indicators compare entries by their int value.
 */
package bravivio

enum class AdBreak(val value: Int) {
    LIVE(1),
    NOT_LIVE(0)
}
