/*
 * One playback-speed choice: its rate, its position in the option list and a selection flag.
 */
package settings;

public class SpeedOption {

    private final float speed;
    private final int index;
    private boolean selected;

    public SpeedOption(float speed, int index) {
        this.speed = speed;
        this.index = index;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String label() {
        // Only exactly 1.00 is labelled "Normal"; other rates use float's string form, so 0.25
        // gives "0.25x" and 2.0 gives "2.0x".
        if (speed == 1.00f)
            return "Normal";
        return speed + "x";
    }

    public int getIndex() {
        return index;
    }

    public float getSpeed() {
        return speed;
    }
}
