/*
 * Plain holder for one offline license: the key set id bytes, the expiry in epoch milliseconds and
 * the owning video id; the getter returns the array itself.
 */
package drm.cache;

public class StoredLicense {

    private byte[] keySetId;
    private long expiration;
    private int videoId;

    public byte[] getKeySetId() {
        return keySetId;
    }

    public void setKeySetId(byte[] keySetId) {
        this.keySetId = keySetId;
    }

    public long getExpiration() {
        return expiration;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    public int getVideoId() {
        return videoId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }
}
