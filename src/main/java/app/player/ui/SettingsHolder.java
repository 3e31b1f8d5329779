/*
 * Holds one process-wide focus drawable resource id in a lazily created single instance. The value
 * is 0 until setFocusDrawable is called.
 */
package app.player.ui;

public class SettingsHolder {
    private int focusDrawable;
    private static SettingsHolder instance;

    private SettingsHolder() {
    }

    public static SettingsHolder getInstance() {
        if (instance == null) {
            instance = new SettingsHolder();
        }
        return instance;
    }

    public int getFocusDrawable() {
        return focusDrawable;
    }

    public void setFocusDrawable(int focusDrawable) {
        this.focusDrawable = focusDrawable;
    }
}
