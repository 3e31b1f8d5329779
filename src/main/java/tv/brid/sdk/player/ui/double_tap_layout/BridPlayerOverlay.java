package tv.brid.sdk.player.ui.double_tap_layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Player;

import app.player.gesture.GestureListener;
import tv.brid.sdk.player.BridStyledPlayerView;

/**
 * The double-tap seek overlay laid over the player view. The player view hands its double-tap
 * gestures to it as its {@link GestureListener}; each tap of a double-tap series asks the
 * {@link PerformListener} which way to go and seeks the player by {@link #setSeekSeconds seek
 * seconds}, while a label on the tapped side shows the seconds skipped so far. The series ends
 * when the taps stop.
 */
public class BridPlayerOverlay extends FrameLayout implements GestureListener {

    /**
     * Seconds one tap seeks, until setSeekSeconds changes it.
     */
    private static final int DEFAULT_SEEK_SECONDS = 10;

    private Player player;
    private PerformListener performListener;
    private int seekSeconds = DEFAULT_SEEK_SECONDS;

    private final TextView seekLabel;
    /**
     * True from the first accepted tap to onDoubleTapFinished, so the start and end callbacks come
     * once per series.
     */
    private boolean animating = false;
    /**
     * Null between series, so the first tap of a series always resets seekedSeconds.
     */
    private Boolean lastForward = null;
    /**
     * The total shown on the label. For example, three forward taps of 10 show "+30s".
     */
    private int seekedSeconds = 0;

    public BridPlayerOverlay(@NonNull Context context) {
        this(context, null);
    }

    public BridPlayerOverlay(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BridPlayerOverlay(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // One label, built in code and moved to the tapped side on each tap.
        seekLabel = new TextView(context);
        seekLabel.setTextColor(Color.WHITE);
        seekLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        seekLabel.setShadowLayer(4f, 0f, 0f, Color.BLACK);
        int margin = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                context.getResources().getDisplayMetrics()));
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.START);
        // Both margins are set because the gravity flips between start and end.
        params.setMarginStart(margin);
        params.setMarginEnd(margin);
        // Hidden until the first accepted tap.
        seekLabel.setVisibility(View.GONE);
        addView(seekLabel, params);
    }

    /**
     * Decides per tap whether it seeks, and is told when the overlay's animation starts and ends.
     */
    public interface PerformListener {
        /**
         * TRUE forwards, FALSE rewinds, null ignores the tap.
         */
        @Nullable
        Boolean shouldForward(@NonNull Player player, @NonNull BridStyledPlayerView view, float posX);

        void onAnimationStart();

        void onAnimationEnd();
    }

    public void setPerformListener(PerformListener performListener) {
        this.performListener = performListener;
    }

    public void setPlayer(Player player) {
        this.player = player;
    }

    /**
     * The seek step of one tap; 0 or less makes taps seek nothing.
     */
    public void setSeekSeconds(int seekSeconds) {
        this.seekSeconds = seekSeconds;
    }

    /**
     * One tap of a double-tap series, at x and y of the player view.
     */
    @Override
    public void onDoubleTapProgressUp(float x, float y) {
        // Taps do nothing until both setPlayer and setPerformListener have been called.
        if (player == null || performListener == null || seekSeconds <= 0) return;
        BridStyledPlayerView playerView = findPlayerView();
        // An overlay with no player view near it ignores taps.
        if (playerView == null) return;

        Boolean forward = performListener.shouldForward(player, playerView, x);
        if (forward == null) return;

        if (!animating) {
            animating = true;
            performListener.onAnimationStart();
        }
        // Changing direction starts counting the skipped seconds again.
        if (!forward.equals(lastForward)) seekedSeconds = 0;
        // After three forward taps, a rewind tap shows "-10s" rather than continuing from 30.
        lastForward = forward;
        seekedSeconds += seekSeconds;
        showLabel(forward);
        seek(forward);
    }

    /**
     * The double-tap series ended.
     */
    @Override
    public void onDoubleTapFinished() {
        lastForward = null;
        seekedSeconds = 0;
        seekLabel.setVisibility(View.GONE);
        if (animating) {
            animating = false;
            if (performListener != null) performListener.onAnimationEnd();
        }
    }

    private void seek(boolean forward) {
        // Multiplied as long so a large seekSeconds cannot overflow int.
        long step = seekSeconds * 1000L;
        long target = player.getCurrentPosition() + (forward ? step : -step);
        long duration = player.getDuration();
        // With an unknown duration, only the lower bound applies.
        if (duration != C.TIME_UNSET) target = Math.min(target, duration);
        // Rewinding 10 seconds from 4 seconds seeks to 0.
        player.seekTo(Math.max(target, 0L));
    }

    private void showLabel(boolean forward) {
        LayoutParams params = (LayoutParams) seekLabel.getLayoutParams();
        // The label sits on the side the seek goes: end for forward, start for rewind.
        params.gravity = Gravity.CENTER_VERTICAL | (forward ? Gravity.END : Gravity.START);
        seekLabel.setLayoutParams(params);
        seekLabel.setText((forward ? "+" : "-") + seekedSeconds + "s");
        seekLabel.setVisibility(View.VISIBLE);
    }

    /**
     * The player view is the one laid out beside this overlay: in the player holder and, after the
     * move to fullscreen, in the dialog.
     */
    @Nullable
    private BridStyledPlayerView findPlayerView() {
        ViewParent parent = getParent();
        // Walks up the ancestors and searches each one's subtree, so the nearest player view wins.
        while (parent instanceof ViewGroup) {
            BridStyledPlayerView found = findIn((ViewGroup) parent);
            if (found != null) return found;
            parent = parent.getParent();
        }
        return null;
    }

    @Nullable
    private BridStyledPlayerView findIn(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // The overlay is itself a ViewGroup, so it is skipped rather than searched.
            if (child == this) continue;
            // The first match in child order is returned; its own children are not searched.
            if (child instanceof BridStyledPlayerView) return (BridStyledPlayerView) child;
            if (child instanceof ViewGroup) {
                BridStyledPlayerView found = findIn((ViewGroup) child);
                if (found != null) return found;
            }
        }
        return null;
    }
}
