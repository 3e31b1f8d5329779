/*
 * Callback for a chosen option, given the selected row's label text.
 */
package settings;

public interface ItemSelectListener{
    void onSelected(String selected);
}
