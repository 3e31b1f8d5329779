package app.player.ui;

import android.view.KeyEvent;
import android.view.View;

import tv.brid.sdk.api.BridPlayerImpl;

/**
 * Forwards only the Back key to the player; every other key falls through to the view's default
 * handling.
 */
public class PlayerKeyListener implements View.OnKeyListener {
    BridPlayerImpl player;
    PlayerOverlay controls;

    public PlayerKeyListener(BridPlayerImpl player, PlayerOverlay controls) {
        this.player = player;
        this.controls = controls;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Check if the Back button (KEYCODE_BACK) is pressed
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Only the down event is consumed, so the matching up event still returns false.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Back button is pressed, call the player.closeSettingsMenuOnTv method
                player.closeSettingsMenuOnTv();
                return true; // Return true to indicate the event is consumed
            }
        }
        return false; // Return false if the event is not handled
    }
}
