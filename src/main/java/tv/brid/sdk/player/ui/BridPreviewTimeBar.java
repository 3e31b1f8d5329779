/*
 * Adapts ExoPlayer's DefaultTimeBar to the preview library's PreviewBar by passing most PreviewBar
 * calls straight to one PreviewDelegate. Scrub events from the bar's own listener and position and
 * duration updates from the player both feed the delegate int millisecond progress. While a scrub
 * is under way, the player's positions are kept out of the preview so the finger's position holds.
 * The preview frame is looked up at layout time through previewId until one is attached.
 */
package tv.brid.sdk.player.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.github.rubensousa.previewseekbar.PreviewBar;
import com.github.rubensousa.previewseekbar.PreviewDelegate;
import com.github.rubensousa.previewseekbar.PreviewLoader;
import com.github.rubensousa.previewseekbar.animator.PreviewAnimator;
import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.TimeBar;

/**
 * The player's time bar that shows a preview frame while the user scrubs. Progress and max are the
 * scrub or playback position and the duration in milliseconds. The preview frame is the
 * FrameLayout beside the time bar named by the previewFrameLayout attribute; while it shows, the
 * {@link PreviewLoader} is asked for the frame at each scrub position. Previews start disabled
 * unless the previewEnabled attribute says otherwise.
 */
public class BridPreviewTimeBar extends DefaultTimeBar implements PreviewBar {

    /**
     * One delegate per bar; the visibility, animation, loader and listener calls below all go to
     * it.
     */
    private final PreviewDelegate delegate;
    /**
     * Id of the preview FrameLayout searched for in onLayout; stays -1 when the attribute is
     * absent.
     */
    private int previewId = -1;
    private int scrubberColor;
    /**
     * Half the dragged scrubber size in pixels, returned by getThumbOffset.
     */
    private int thumbOffset;
    /**
     * Position and duration are milliseconds cast to int, so a long above Integer.MAX_VALUE (about
     * 24.8 days) keeps only its low 32 bits.
     */
    private int position;
    private int duration;
    /**
     * True from scrub start to scrub stop; while it is set, setPosition leaves position to the
     * scrub listener.
     */
    private boolean scrubbing;

    public BridPreviewTimeBar(Context context) {
        this(context, null);
    }

    public BridPreviewTimeBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BridPreviewTimeBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // attrs is passed again as the time bar attribute set, so DefaultTimeBar styles itself
        // from the same attributes read below.
        super(context, attrs, defStyleAttr, attrs);
        delegate = new PreviewDelegate(this);

        // Default dragged size converted from dp to pixels; for example 16 dp at density 2.0 would
        // give 32 px. The attribute read below can replace it.
        int draggedSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_SCRUBBER_DRAGGED_SIZE_DP, context.getResources().getDisplayMetrics()));
        scrubberColor = DEFAULT_SCRUBBER_COLOR;
        if (attrs != null) {
            // Reads the same scrubber colour and dragged size that DefaultTimeBar styles itself
            // with, so the values this bar reports match what is drawn.
            TypedArray timeBarAttrs = context.getTheme().obtainStyledAttributes(attrs,
                    com.google.android.exoplayer2.ui.R.styleable.DefaultTimeBar, defStyleAttr, 0);
            try {
                scrubberColor = timeBarAttrs.getColor(
                        com.google.android.exoplayer2.ui.R.styleable.DefaultTimeBar_scrubber_color, DEFAULT_SCRUBBER_COLOR);
                draggedSize = timeBarAttrs.getDimensionPixelSize(
                        com.google.android.exoplayer2.ui.R.styleable.DefaultTimeBar_scrubber_dragged_size, draggedSize);
            } finally {
                // recycle runs in finally so the TypedArray is released even if a read throws.
                timeBarAttrs.recycle();
            }
        }
        // For example, a 32 px dragged size gives an offset of 16; with an odd size, integer
        // division drops the half pixel.
        thumbOffset = draggedSize / 2;

        // Defaults used when attrs is null or an attribute is missing: previews off, animation on,
        // auto hide on.
        boolean previewEnabled = false;
        boolean animationEnabled = true;
        boolean autoHide = true;
        if (attrs != null) {
            TypedArray previewAttrs = context.getTheme().obtainStyledAttributes(attrs,
                    com.github.rubensousa.previewseekbar.R.styleable.PreviewSeekBar, 0, 0);
            try {
                previewId = previewAttrs.getResourceId(
                        com.github.rubensousa.previewseekbar.R.styleable.PreviewSeekBar_previewFrameLayout, -1);
                previewEnabled = previewAttrs.getBoolean(
                        com.github.rubensousa.previewseekbar.R.styleable.PreviewSeekBar_previewEnabled, false);
                animationEnabled = previewAttrs.getBoolean(
                        com.github.rubensousa.previewseekbar.R.styleable.PreviewSeekBar_previewAnimationEnabled, true);
                autoHide = previewAttrs.getBoolean(
                        com.github.rubensousa.previewseekbar.R.styleable.PreviewSeekBar_previewAutoHide, true);
                // The tint is applied only when the attribute is set, because setPreviewThumbTint
                // overwrites scrubberColor through setScrubberColor.
                if (previewAttrs.hasValue(com.github.rubensousa.previewseekbar.R.styleable.PreviewSeekBar_previewThumbTint)) {
                    setPreviewThumbTint(previewAttrs.getColor(
                            com.github.rubensousa.previewseekbar.R.styleable.PreviewSeekBar_previewThumbTint, scrubberColor));
                }
            } finally {
                previewAttrs.recycle();
            }
        }
        // Applied after both attribute passes, so the delegate gets the final values whether or
        // not attrs was given.
        delegate.setPreviewEnabled(previewEnabled);
        delegate.setAnimationEnabled(animationEnabled);
        delegate.setAutoHidePreview(autoHide);

        // Keeps position in step with the finger and tells the delegate; the scrubbing flag makes
        // setPosition ignore player updates until the scrub stops.
        addListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar timeBar, long scrubPosition) {
                scrubbing = true;
                position = (int) scrubPosition;
                delegate.onScrubStart();
            }

            @Override
            public void onScrubMove(TimeBar timeBar, long scrubPosition) {
                position = (int) scrubPosition;
                delegate.onScrubMove(position, true);
            }

            @Override
            public void onScrubStop(TimeBar timeBar, long scrubPosition, boolean canceled) {
                scrubbing = false;
                // The final scrub position is kept until the player's next setPosition, which is
                // accepted again now that scrubbing is false.
                position = (int) scrubPosition;
                delegate.onScrubStop();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Repeats on each layout until a preview view is attached; the search is skipped in the
        // layout editor.
        if (!delegate.isPreviewViewAttached() && !isInEditMode()) {
            ViewParent parent = getParent();
            if (parent instanceof ViewGroup) {
                // The search starts at the direct parent; if nothing is found, the next layout
                // tries again.
                FrameLayout previewView = PreviewDelegate.findPreviewView((ViewGroup) parent, previewId);
                if (previewView != null) {
                    delegate.attachPreviewView(previewView);
                }
            }
        }
    }

    @Override
    public void setPosition(long position) {
        super.setPosition(position);
        // DefaultTimeBar still gets the player's position, but the preview progress keeps the
        // scrub position.
        if (scrubbing) return;
        // Negative positions clamp to 0, so -500 becomes 0.
        this.position = (int) Math.max(0L, position);
        delegate.updateProgress(this.position, duration);
    }

    @Override
    public void setDuration(long duration) {
        super.setDuration(duration);
        // A negative duration, such as ExoPlayer's unset time, becomes 0.
        this.duration = (int) Math.max(0L, duration);
        // Sent even during a scrub, paired with the current scrub position.
        delegate.updateProgress(position, this.duration);
    }

    @Override
    public void setScrubberColor(int scrubberColor) {
        super.setScrubberColor(scrubberColor);
        // Kept so getScrubberColor reports the colour in use after any later change.
        this.scrubberColor = scrubberColor;
    }

    @Override
    public int getProgress() {
        return position;
    }

    @Override
    public int getMax() {
        return duration;
    }

    @Override
    public int getThumbOffset() {
        return thumbOffset;
    }

    @Override
    public int getScrubberColor() {
        return scrubberColor;
    }

    @Override
    public boolean isShowingPreview() {
        return delegate.isShowingPreview();
    }

    @Override
    public boolean isPreviewEnabled() {
        return delegate.isPreviewEnabled();
    }

    /**
     * Turning previews off hides a preview that is showing.
     */
    @Override
    public void setPreviewEnabled(boolean enabled) {
        if (!enabled) delegate.hide();
        delegate.setPreviewEnabled(enabled);
    }

    @Override
    public void showPreview() {
        delegate.show();
    }

    @Override
    public void hidePreview() {
        delegate.hide();
    }

    @Override
    public void setAutoHidePreview(boolean autoHide) {
        delegate.setAutoHidePreview(autoHide);
    }

    @Override
    public void setPreviewAnimator(PreviewAnimator animator) {
        delegate.setAnimator(animator);
    }

    @Override
    public void setPreviewAnimationEnabled(boolean enabled) {
        delegate.setAnimationEnabled(enabled);
    }

    @Override
    public void setPreviewLoader(PreviewLoader previewLoader) {
        delegate.setPreviewLoader(previewLoader);
    }

    /**
     * Tints the scrubber, which the preview animation takes its colour from.
     */
    @Override
    public void setPreviewThumbTint(int color) {
        setScrubberColor(color);
    }

    @Override
    public void setPreviewThumbTintResource(int colorResource) {
        // The colour resource is resolved through the view's context, and its theme, before
        // tinting.
        setPreviewThumbTint(ContextCompat.getColor(getContext(), colorResource));
    }

    @Override
    public void attachPreviewView(FrameLayout previewView) {
        delegate.attachPreviewView(previewView);
    }

    @Override
    public void addOnScrubListener(PreviewBar.OnScrubListener listener) {
        delegate.addOnScrubListener(listener);
    }

    @Override
    public void removeOnScrubListener(PreviewBar.OnScrubListener listener) {
        delegate.removeOnScrubListener(listener);
    }

    @Override
    public void addOnPreviewVisibilityListener(PreviewBar.OnPreviewVisibilityListener listener) {
        delegate.addOnPreviewVisibilityListener(listener);
    }

    @Override
    public void removeOnPreviewVisibilityListener(PreviewBar.OnPreviewVisibilityListener listener) {
        delegate.removeOnPreviewVisibilityListener(listener);
    }
}
