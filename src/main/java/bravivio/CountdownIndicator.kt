/*
 * Shows a remaining-time label and a live button on the player's time row, styling the button gray
 * for live and white for recorded. The constructor runs attach, which hides the row's text views
 * and wires the button. Each updateProgress call records the position, picks the style by
 * comparing it with the previous position, and refreshes the label. A button click switches to
 * live only from the recorded state when the last position equals the duration; any other click
 * returns to recorded, which seeks back to the last position. The state and lastPosition fields
 * are shared by all these paths.
 */
package bravivio

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import tv.brid.sdk.R
import tv.brid.sdk.api.BridPlayer

class CountdownIndicator(val player: BridPlayer) : ProgressIndicator {
    lateinit var liveButton: FrameLayout
    /**
     * Starts as LIVE; only showLive and showRecorded write it, and the click handler reads it.
     */
    private var state = AdBreak.LIVE
    /**
     * The position last given to updateProgress; at first the position at construction.
     */
    private var lastPosition = player.getCurrentPosition()
    /**
     * Declared above init, so its null initializer runs before attach assigns the label; if it
     * were declared below init, it would reset the label to null.
     */
    var timeLabel: TextView? = null
        private set

    init {
        attach()
    }

    /**
     * Formats the duration minus the position as a clock time in GMT, so no zone offset is added;
     * for example, duration 3,600,000 and position 600,000 give "-00:50:00".
     */
    private val onSeekCallback: (Long) -> Unit = {
        var sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

        sdf.timeZone = TimeZone.getTimeZone("GMT")
        val time = sdf.format(player.getDuration() - it + 0)
        timeLabel?.text = "-${time}"
        timeLabel?.visibility = View.VISIBLE
    }

    /**
     * Exact equality, so a position even one millisecond short of the duration does not count as
     * the end.
     */
    private fun isAtEnd(currentPosition: Long) = (currentPosition == player.getDuration())

    private fun showRecorded() {
        val colorFilter = PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY)
        liveButton.background.colorFilter = colorFilter
        liveButton.findViewById<View>(R.id.ls_dot).setBackgroundResource(R.drawable.circle)
        liveButton.findViewById<TextView>(R.id.ls_lbl)
            .setTextColor(Color.WHITE)

        state = AdBreak.NOT_LIVE
        // Returning to recorded mode seeks back to the last position, unless the player is
        // already there.
        if (player.getCurrentPosition() != lastPosition) player.seekToPosition(lastPosition)
    }
    private fun showLive() {
        val colorFilter = PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY)
        liveButton.background.colorFilter = colorFilter
        liveButton.findViewById<View>(R.id.ls_dot).setBackgroundResource(R.drawable.circle_gray)
        liveButton.findViewById<TextView>(R.id.ls_lbl)
            .setTextColor(0xFF777777.toInt())
        state = AdBreak.LIVE
    }
    /**
     * The listener passes this same instance as it; view is not read.
     */
    private fun onLiveButtonClick(it: CountdownIndicator, view: View) {
        if (it.state.value == AdBreak.NOT_LIVE.value && (it.isAtEnd(it.lastPosition))) it.showLive()
        else it.showRecorded()
    }
    override fun attach() {
        val exoTime = player.getPlayerView(true)
            .findViewById<LinearLayout>(R.id.exo_time).also {
                liveButton = it.findViewById<FrameLayout>(R.id.liveStreamFrame)
                liveButton.visibility = View.VISIBLE
                liveButton.setOnClickListener { view -> this.onLiveButtonClick(this, view) }
            }

        timeLabel = player.getPlayerView(true).findViewById(R.id.exo_hls_position)
        // The label takes over the time row's layout params, so it sits where the hidden time
        // texts were.
        timeLabel?.layoutParams = exoTime.layoutParams
        // The time texts give way to the label; the live button in their row stays shown.
        for (i in 0 until exoTime.childCount) {
            if (exoTime.getChildAt(i) is TextView) exoTime.getChildAt(i).visibility = View.GONE
        }
        player.getPlayerView(true).findViewById<TextView>(R.id.exo_duration).visibility = View.GONE
    }
    override fun updateProgress(pos: Long) {
        // A position before the last one shows the live style; any other position shows recorded.
        val previous = lastPosition
        lastPosition = pos
        if (pos < previous) showLive() else showRecorded()
        onSeekCallback(pos)
    }
}
