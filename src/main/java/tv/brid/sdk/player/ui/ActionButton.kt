/*
 * An image button that shows a background only while it has focus. On gaining focus it uses the
 * drawable set in SettingsHolder, or R.drawable.circle when that setting is 0. On losing focus it
 * sets resource 0, which removes the background.
 */
package tv.brid.sdk.player.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageButton
import app.player.ui.SettingsHolder
import tv.brid.sdk.R

internal class ActionButton(
    context: Context,
    attributeSet: AttributeSet
) : AppCompatImageButton(context, attributeSet) {

    @SuppressLint("ResourceType")
    override fun onFocusChanged(
        gainFocus: Boolean,
        direction: Int,
        previouslyFocusedRect: Rect?
    ) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)

        val settings = SettingsHolder.getInstance()

        if (gainFocus) {

            val focusDrawable = if (settings.focusDrawable != 0) {
                settings.focusDrawable
            } else R.drawable.circle

            setBackgroundResource(focusDrawable)
        } else {
            setBackgroundResource(0)
        }
    }
}
