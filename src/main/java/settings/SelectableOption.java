package settings;

/**
 * One entry of a key and value map shown as a selectable row. The key is the text the row shows
 * and passes on when chosen; the value identifies the entry; the index is the entry's position in
 * its list and is used to find the row to select.
 */
public class SelectableOption {

    private final String key;
    private final String value;
    private final int index;
    /**
     * The selected flag starts false; only setSelected changes it.
     */
    private boolean selected;

    public SelectableOption(String key, String value, int index) {
        this.key = key;
        this.value = value;
        this.index = index;
    }

    /**
     * Returns the key, which is the text the row shows.
     */
    public String label() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public int getIndex() {
        return index;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
