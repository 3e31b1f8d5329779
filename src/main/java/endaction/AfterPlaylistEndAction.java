package endaction;

/**
 * Follow-up step that PlaylistEndHandler picks and runs when a playlist ends.
 */
public interface AfterPlaylistEndAction {

    void onAfterPlaylistEnded();
}
