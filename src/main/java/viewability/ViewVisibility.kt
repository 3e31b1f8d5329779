/*
 * Estimates the on-screen share of a view's height from its local visible rect and returns
 * (percentage, rect bottom, view height).
 */
package viewability

import android.graphics.Rect
import android.view.View

fun View.measureVisibility(): Triple<Int, Int, Int> {
    var percentage = 100
    val rect = Rect()
    getLocalVisibleRect(rect)
    val viewHeight = this.height
    val crop = 1 <= rect.bottom && rect.bottom < viewHeight
    val hidden = rect.top > 0
    if (rect.bottom < 0) {
        percentage = 0
    } else if (hidden) {
        // For example, a height of 400 with top 100 gives (400-100)*100/400 = 75.
        percentage = (viewHeight.minus(rect.top)).times(100).div(viewHeight)
    } else if (crop) {
        percentage = rect.bottom.times(100).div(viewHeight)
    }
    return Triple(percentage, rect.bottom, viewHeight)
}
