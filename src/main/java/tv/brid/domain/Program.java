package tv.brid.domain;

import java.util.List;

/**
 * The partner's own ad program: the ad tags used as backfill on mobile.
 */
public class Program {

    private List<AdTagVO> mobile;

    public List<AdTagVO> getMobile() {
        return mobile;
    }
}
