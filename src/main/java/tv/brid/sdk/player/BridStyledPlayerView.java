/*
 * Extends the ExoPlayer StyledPlayerView with gesture forwarding, a press callback,
 * picture-in-picture entry and system UI toggling. On each touch, the optional TouchListener is
 * told about ACTION_DOWN first, and then, while gestures are enabled, the event goes to a
 * GestureDetectorCompat whose listener is a DoubleTapHandler. That handler's GestureListener is
 * either set directly or looked up on attach, using the id read from the dtpv_controller XML
 * attribute. The system UI and picture-in-picture methods use the activity field, which is set
 * only when the view is constructed with an Activity context.
 */
package tv.brid.sdk.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PictureInPictureParams;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Rational;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;

import com.google.android.exoplayer2.ui.StyledPlayerView;

import tv.brid.domain.Player;
import tv.brid.sdk.R;

import app.player.gesture.DoubleTapHandler;
import app.player.gesture.GestureListener;
import app.player.ui.DeviceUtil;

public class BridStyledPlayerView extends StyledPlayerView {


    /**
     * Holds -1 when no controller id came from XML, and onAttachedToWindow then skips the lookup.
     */
    private int controllerId = -1;
    /**
     * The same handler is both the detector's gesture listener and the holder of the
     * GestureListener exposed by getController and setController.
     */
    private final DoubleTapHandler controllerHolder = new DoubleTapHandler(getRootView());
    private GestureDetectorCompat gestureDetector;
    /**
     * Nothing in this class sets this back to true after disableGestures, so from then on touches
     * always fall through to the superclass.
     */
    private boolean gesturesEnabled = true;
    /**
     * Stays null unless the constructor context is an Activity, yet the system UI and
     * picture-in-picture methods dereference it.
     */
    private Activity activity;
    private Context context;
    private TouchListener touchListener;

    public BridStyledPlayerView(@NonNull Context context) {
        super(context);
        readAttributes(context, null);
    }

    /**
     * Every constructor goes through readAttributes, which sets the gesture detector, the activity
     * and the context field.
     */
    public BridStyledPlayerView(@Nullable Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);

    }

    public BridStyledPlayerView(@Nullable Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }


    @SuppressLint("ResourceType")
    private void readAttributes(Context context, AttributeSet attrs) {
        this.context = context;
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
        // The detector is created before the attrs check, so the programmatic constructor, which
        // passes null attrs, still gets a working detector.
        gestureDetector = new GestureDetectorCompat(context, controllerHolder);
        if (attrs == null) return;

        TypedArray ta = null;
        if(context != null) {
            ta = context.obtainStyledAttributes(attrs, R.styleable.BridStyledPlayerView, 0, 0);
        }

        // getResourceId returns the -1 default when the attribute is absent from the XML.
        controllerId = ta != null
                ? ta.getResourceId(R.styleable.BridStyledPlayerView_dtpv_controller, -1)
                : -1;

        ta.recycle();
    }

    private void showSystemUi(){
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        this.setUseController(true);
    }

    /**
     * Immersive sticky fullscreen, plus setUseController(false) so touches no longer show the
     * controller, then hideController to hide one already visible, which also triggers the
     * DeviceUtil notification.
     */
    private void hideSystemUi(){
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        this.setUseController(false);
        hideController();
    }


    /**
     * @return provided {@link GestureListener} for display/playback control during gestures.
     */
    public GestureListener getController() {
        return controllerHolder.getController();
    }

    /**
     * Sets a listener for display/playback control during gestures.
     *
     * @param listener Listener
     */
    public void setController(GestureListener listener) {
        controllerHolder.setController(listener);
    }

    /**
     * Forwards motion events to gesture listener for handling.
     *
     * @param event Motion event
     * @return true while gestures are enabled, otherwise the default handling result
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {

        // Runs only on ACTION_DOWN, so the listener fires once per gesture start, even when
        // gestures are disabled.
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            if(touchListener != null){
                touchListener.onPress();
            }
        }
        if (gesturesEnabled) {
            gestureDetector.onTouchEvent(event);
            // Returning true consumes the whole stream, so later MOVE and UP events reach the
            // detector too, and the superclass controller toggling never runs.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (controllerId != -1) {
            try {
                ViewParent vp = getParent();
                // findViewById on the parent searches the parent and all its descendants, so the
                // controller can be a sibling of this view; a view that isn't a GestureListener is
                // ignored.
                View controllerRef = vp != null
                        ? ((View) vp).findViewById(controllerId)
                        : null;

                if (controllerRef instanceof GestureListener)
                    setController((GestureListener) controllerRef);

            } catch (Exception e) {
                e.printStackTrace();
                Log.e(
                        "DoubleTapPlayerView",
                        "controllerRef is either invalid or not PlayerDoubleTapListener: "
                                + e.getMessage()
                );
            }
        }
    }

    /**
     * Disables the handler as well as the flag, so gesture callbacks stop even if the detector
     * still receives events.
     */
    public void disableGestures() {
        controllerHolder.disable();
        this.gesturesEnabled = false;
    }

    /**
     * Estimates how many mute-button widths fit beside the time view, e.g. width 1080, time 200
     * and mute 100 give (1080 - 200) / 100 = 8.8, truncated to 8. An unmeasured child width of 0
     * is replaced by 1, which then selects the fallback 5.
     */
    public int computeScaleRatio() {
        int width = getWidth();

        int time = 1;
        if (findViewById(R.id.exo_time).getWidth() != 0) {
            time = findViewById(R.id.exo_time).getWidth();
        }

        int mute = 1;
        if (findViewById(R.id.exo_mute).getWidth() != 0) {
            mute = findViewById(R.id.exo_mute).getWidth();
        }

        if( width == 1 || time == 1  || mute == 1 ){
            return 5;
        }else{
            return  (int) ((double) (width - time)/mute);
        }

    }

    /**
     * Null flags count as disabled, since Boolean.TRUE.equals(null) is false, so the result ranges
     * from 0 to 5.
     */
    public int countEnabledFeatures(Player playerData){
        int count = 0;
        if(Boolean.TRUE.equals(playerData.getFullscreen())) count++;
        if(Boolean.TRUE.equals(playerData.getCogwheel())) count++;
        if(Boolean.TRUE.equals(playerData.getShareScreen())) count++;
        if(Boolean.TRUE.equals(playerData.getPlaylistScreen())) count++;
        if(Boolean.TRUE.equals(playerData.getVolume())) count++;
        return count;
    }

    public void enterPictureInPicture(){
        // Only proceed once the player view has been laid out
        if (isLaidOut()) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                // Set the aspect ratio of picture-in-picture mode based on the current player view dimensions
                Rational aspectRatio = new Rational(getWidth(), getHeight());
                if(aspectRatio.isFinite()){
                    PictureInPictureParams.Builder builder = new PictureInPictureParams.Builder();
                    builder.setAspectRatio(aspectRatio);
                    activity.enterPictureInPictureMode(builder.build());
                }else{
                    Log.e("BridPlayer - PIP", "Player aspect ratio is not valid or video not loaded");
                    Toast.makeText(context, "Player aspect ratio is not valid or video not loaded", Toast.LENGTH_SHORT).show();
                }
            }else{
                Log.e("BridPlayer - PIP", "PIP mode is not supported on this device");
                Toast.makeText(context, "PIP mode is not supported on this device", Toast.LENGTH_SHORT).show();
            }

        }
    }

    public void onPictureInPictureChanged(boolean inPictureInPictureMode, Configuration newConfig) {
        // Hide all playback controls when in PiP mode and show them
        // otherwise
        if (inPictureInPictureMode) {

            hideSystemUi();

        } else {

            showSystemUi();

        }

        return;
    }

    /**
     * onPress is called for every ACTION_DOWN, before any gesture handling.
     */
    public interface TouchListener{
        void onPress();
    }



    public void setTouchListener(TouchListener listener){
        this.touchListener = listener;
    }

    @Override
    public void showController() {
        super.showController();
    }
    @Override
    public void hideController() {
        super.hideController();
        // Runs after every hide, including the one from hideSystemUi, passing the context stored
        // at construction.
        DeviceUtil.onControllerHidden(this.context);
    }

}
