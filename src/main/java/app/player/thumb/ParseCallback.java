/*
 * Reports a VTT load's result: the file text or the error.
 */
package app.player.thumb;

public interface ParseCallback {
    void onSuccess(String vtt);

    void onError(Exception e);
}
