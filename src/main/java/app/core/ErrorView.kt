/*
 * Builds an error screen in code as a vertical, centred, black LinearLayout that holds an icon
 * and, only when the config has an ErrorButtonConfig, a text button. A click on that button goes
 * to onButtonClick, which runs the action from the same config. Subclasses supply only the context
 * and the config. Each call to createView builds and returns a new view tree.
 */
package app.core

import android.content.Context
import android.graphics.Color
import android.os.Build.VERSION_CODES.M
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import tv.brid.sdk.R

abstract class ErrorView(
    private val context: Context,
    private val errorViewConfig: ErrorViewConfig
) {
    @RequiresApi(M)
    fun createView(): View {
        val layout = LinearLayout(context).apply {
            setBackgroundColor(resources.getColor(R.color.black))

            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            // Padding and margins are raw pixel values, so their on-screen size varies with screen
            // density.
            setPadding(50, 50, 50, 50)
        }

        val icon = ImageView(layout.context).apply {
            // With a null icon, the ImageView is still added but stays empty.
            errorViewConfig.icon?.let { setImageResource(it) }
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(10, 10, 10, 10)
            }
        }
        layout.addView(icon)

        // Without a button config, the screen shows only the icon.
        errorViewConfig.errorButtonConfig?.let { buttonConfig ->
            val button = TextView(layout.context).apply {
                setTextColor(Color.WHITE)
                setAllCaps(false)
                text = buttonConfig.btnText
                setMinHeight(0)
                setPadding(120, 0, 120, 0)
                setBackgroundColor(Color.BLACK)
                isClickable = false
                textAlignment = View.TEXT_ALIGNMENT_CENTER
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(10, 10, 10, 10)
                }
                // The listener reads the config again at click time instead of capturing
                // buttonConfig.
                setOnClickListener {
                    onButtonClick(it)
                }
            }
            layout.addView(button)
        }
        // A clickable layout consumes touches, so they don't reach the views beneath the error
        // screen.
        layout.isClickable = true
        return layout
    }
    // A click on the error button runs its config's action.
    private fun onButtonClick(view: View) {
        errorViewConfig.errorButtonConfig?.action?.invoke()
    }

}
