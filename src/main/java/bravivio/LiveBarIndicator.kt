/*
 * Replaces the player's time display with a seek bar that always shows full and a live button
 * whose taps do nothing. attach hides the text views in the time row, gives the live button its
 * empty click handler, then adds the seek bar. updateProgress ignores positions, so the bar never
 * moves.
 */
package bravivio

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import com.google.android.exoplayer2.ui.DefaultTimeBar
import tv.brid.sdk.R
import tv.brid.sdk.SdkUtils
import tv.brid.sdk.api.BridPlayer

class LiveBarIndicator(private val player: BridPlayer) : ProgressIndicator {
    /**
     * Builds a SeekBar 20 density-scaled pixels tall, anchored to the bottom above the styled
     * progress margin, with its track and thumb tinted white.
     */
    private fun addFakeSeekBar() {
        val context: Context = player.getPlayerView(true).context
        val seekBar = SeekBar(context).also {
            it.setBackgroundColor(android.graphics.Color.TRANSPARENT)
            val height = SdkUtils.scaleByDensity(20f, context).toInt()
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                height,
                Gravity.BOTTOM
            )
            params.bottomMargin = context.resources.getDimensionPixelSize(R.dimen.exo_styled_progress_margin_bottom)
            it.setLayoutParams(params)
            it.progressDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
            it.thumb.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP)
            // With max and progress both 1, the bar always draws as complete, whatever the
            // playback position.
            it.max = 1
            it.progress = 1
            // The bar takes the exo_progress id, the same id that is looked up below for the
            // default time bar.
            it.id = R.id.exo_progress
        }

        val emptySeekBarParent = player.getPlayerView(true).findViewById<ViewGroup>(R.id.progress_parent)
        // Without a progress_parent container the default time bar is hidden and the seek bar
        // added beside it; otherwise the seek bar takes the place of the container's views.
        if (emptySeekBarParent == null) {
            val progressBar = player.getPlayerView(true).findViewById<DefaultTimeBar>(R.id.exo_progress)
            progressBar?.visibility = View.GONE
            (progressBar?.parent as? ViewGroup)?.addView(seekBar)
        } else {
            (emptySeekBarParent)?.removeAllViews()
            emptySeekBarParent.addView(seekBar)
        }
    }

    /**
     * Taps on the live button are routed here and have no effect.
     */
    private fun ignoreClick(view: View) {

    }

    override fun attach() {
        val exoTime = player.getPlayerView(true)
            .findViewById<LinearLayout>(R.id.exo_time).also {
                val parent = it as ViewGroup
                val liveButton = it.findViewById<FrameLayout>(R.id.liveStreamFrame)
                liveButton.visibility = View.VISIBLE
                liveButton.setOnClickListener { this.ignoreClick(it) }
                for (i in 0..parent.childCount) {
                    val child = parent.getChildAt(i)
                    if (child is TextView) {
                        parent.getChildAt(i).visibility = View.GONE
                    }
                }
            }

        addFakeSeekBar()
    }

    /**
     * Intentionally empty: the seek bar added in attach keeps its full state for the life of the
     * indicator.
     */
    override fun updateProgress(pos: Long) {
    }
}
