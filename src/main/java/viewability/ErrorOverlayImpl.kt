/*
 * Covers the player with an error view that has a rounded button. The view is added to the
 * player's parent using the player's own layout params. Pressing the button removes the view first
 * and then runs the caller's action. hide removes whichever view show created last, if that view
 * is still attached.
 */
package viewability

import android.content.Context
import android.os.Build
import android.view.View
import android.view.ViewGroup
import androidx.annotation.RequiresApi
import app.core.ErrorButtonConfig
import app.core.ErrorViewConfig
import app.core.ErrorView
import tv.brid.sdk.player.BridStyledPlayerView

internal class ErrorOverlayImpl(private val playerView: BridStyledPlayerView): ErrorOverlay {
    private var errorView: View? = null
    @RequiresApi(Build.VERSION_CODES.M)
    override fun show(errorMessage: String?, action: () -> Unit) {
        // A player with zero height gets a 16:9 height from its width so the overlay has room. For
        // example, a width of 1080 gives 1080*9/16 = 607 with integer division.
        if (playerView.height == 0) {
            val layoutParams = playerView.layoutParams
            layoutParams.height = playerView.width * 9 / 16
            playerView.layoutParams = layoutParams
        }
        val config = ErrorViewConfig(
            backgroundColor = android.R.color.black,
            backgroundImage = null,
            errorButtonConfig = ErrorButtonConfig(
                isRounded = true,
                btnText = errorMessage ?: "Try again",
                action = {
                    hide()
                    action()
                }
            ),
            icon = android.R.drawable.stat_notify_error
        )

        // Each show overwrites this reference, so an earlier view is no longer reachable by hide.
        errorView = ErrorDialog(config, playerView.context).createView()
        val layoutParams = playerView.layoutParams
        (playerView.parent as ViewGroup).addView(errorView, layoutParams)
    }

    override fun hide() {
        val parent = errorView?.parent
        if (parent != null) {
            (parent as ViewGroup).removeView(errorView)
        }
    }

    private class ErrorDialog(
        errorViewConfig: ErrorViewConfig,
        context: Context
    ) : ErrorView(context, errorViewConfig)
}
