/*
 * Callbacks fired when a menu opens and when it closes.
 */
package app.player.ui;

public interface MenuListener {
    void onMenuOpened();
    void onMenuClosed();

}
