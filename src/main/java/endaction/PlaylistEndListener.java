package endaction;

/**
 * Callback invoked when a playlist finishes; implementations decide what comes next.
 */
public interface PlaylistEndListener {

    void onPlaylistEnded();

}
