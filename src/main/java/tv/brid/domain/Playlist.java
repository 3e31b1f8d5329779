package tv.brid.domain;

/**
 * The playlist part of an API answer. Its videos arrive in the answer's own video list.
 */
public class Playlist {
}
