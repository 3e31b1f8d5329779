package tv.brid.domain;

/**
 * One ad source of a slot, holding its ad tag.
 */
public class AdSource {

    private AdTagVO ad;

    public AdSource(AdTagVO ad) {
        this.ad = ad;
    }

    /**
     * Returns the tag given to the constructor, null included.
     */
    public AdTagVO getAd() {
        return ad;
    }
}
