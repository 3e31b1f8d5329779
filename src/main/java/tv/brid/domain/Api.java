package tv.brid.domain;

import java.util.List;

/**
 * The platform's answer for a player request: player and partner settings, the playlist, its
 * videos, the ad schedule, related videos and the skin.
 */
public class Api {

    private Player player;
    private Partner partner;
    private Playlist playlist;
    /**
     * The playlist's videos. Related videos arrive separately in related.
     */
    private List<Video> video;
    /**
     * Null unless the answer holds a schedule.
     */
    private AdSchedule adSchedule;
    private List<Video> related;
    private Skin skin;

    public Player getPlayer() {
        return player;
    }

    public Partner getPartner() {
        return partner;
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    public List<Video> getVideo() {
        return video;
    }

    public AdSchedule getAdSchedule() {
        return adSchedule;
    }

    public List<Video> getRelated() {
        return related;
    }

    public Skin getSkin() {
        return skin;
    }
}
