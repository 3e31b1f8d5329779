/*
 * Shows a blurred video poster and title over a progress bar that fills during a countdown, with a
 * play and a cancel button. init inflates the layout, wires both buttons to the MenuListener and
 * posts a CountdownTimer on its Handler; the timer calls onTick every 500 ms and then onFinished.
 * Play and the finished countdown both report onMenuClosed, while cancel reports onMenuOpened.
 * Window focus pauses and resumes the timer, and detaching stops it; the tick count lives in the
 * timer, so a resume continues rather than restarts.
 */
package countdown;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;

import com.bumptech.glide.Glide;

import app.player.thumb.BlurTransformation;
import app.player.ui.MenuListener;
import tv.brid.domain.Video;
import tv.brid.sdk.R;

public class CountablePlayView extends FrameLayout implements CountdownCallback {

    private Handler handler;
    private ImageView poster;
    private ProgressBar progressBar;
    private ImageButton playButton;
    private TextView titleText;
    private AppCompatButton cancelButton;
    /**
     * May stay null; every use checks it, so without a listener the buttons do nothing and the
     * countdown only fills the bar.
     */
    private MenuListener countFinishedListener;
    private CountdownTimer countdownTimer;

    public CountablePlayView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    private void init(Context context, AttributeSet attrs) {

        inflate(context, R.layout.countable_play_view, this);
        // A no-argument Handler binds to the constructing thread's Looper, so the view must be
        // built on a thread that has one, and every tick then runs on that thread.
        handler = new Handler();
        poster = findViewById(R.id.imgPoster);
        progressBar = findViewById(R.id.progressBar);

        playButton = findViewById(R.id.play_countdown);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Play ends the wait early with the same onMenuClosed call that the finished
                // countdown sends.
                if (countFinishedListener != null) {
                    countFinishedListener.onMenuClosed();
                }
            }
        });

        titleText = findViewById(R.id.txtTitle);
        cancelButton = findViewById(R.id.btnCancel);

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (countFinishedListener != null) {
                    countFinishedListener.onMenuOpened();
                }
            }
        });

        this.countdownTimer = new CountdownTimer(handler, this);
        // The countdown starts as soon as the view is built, before it is attached. A later
        // window-focus gain calls start(), which replaces a post still queued.
        handler.post(countdownTimer);
        playButton.requestFocus();
    }

    private void setProgress(int progress) {
        this.progressBar.setProgress(progress);
    }

    public void setPoster(Video video) {
        titleText.setText(video.getName());
        Glide.with(poster)
                .load(video.getThumbnail())
                .transform(new BlurTransformation(getContext()))
                .into(poster);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) {
            // Losing focus only drops the queued tick; the timer keeps its count, so the bar holds
            // its place.
            countdownTimer.stop();
        } else {
            // Regaining focus drops any queued tick, runs the next one at once and resumes posting
            // from the stored count.
            countdownTimer.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countdownTimer != null) {
            countdownTimer.stop();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    public void setCountFinishedListener(MenuListener countFinishedListener) {
        this.countFinishedListener = countFinishedListener;
    }

    @Override
    public void onTick(int tick) {
        // Each tick is worth 5 percent: tick 4 gives 20 and tick 20 gives 100. The timer also
        // delivers a last tick, 21, giving 105, right before onFinished sets 100.
        setProgress(tick * 5);
    }

    @Override
    public void onFinished() {
        setProgress(100);
        if (this.countFinishedListener != null) {
            this.countFinishedListener.onMenuClosed();

        }
    }
}
