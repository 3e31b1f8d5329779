package tv.brid.domain;

/**
 * Midroll timing: the cue points text and how to read it ("s" seconds, "%" percent of the
 * duration, "i" one interval in seconds).
 */
public class BravivioData {

    /**
     * Kept as text; how to read it depends on adTimeType, so the two change together.
     */
    private String cuepoints;
    private String adTimeType;

    public String getCuepoints() {
        return cuepoints;
    }

    public String getAdTimeType() {
        return adTimeType;
    }
}
