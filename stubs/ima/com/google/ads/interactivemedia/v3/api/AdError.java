// Stand-in for the IMA SDK type AdError, written for this project's local runs.
package com.google.ads.interactivemedia.v3.api;

public interface AdError {
    AdErrorCode getErrorCode();

    /** Error numbers follow the VAST error codes. */
    enum AdErrorCode {
        /** The response is not a VAST document. */
        MALFORMED_RESPONSE(100),
        /** The ad tag (or a wrapper's tag) could not be fetched. */
        TAG_LOAD_FAILED(301),
        /** The VAST document holds no ad. */
        NO_ADS(303),
        /** The ad has no media file that a video player can play. */
        NO_MEDIA_FILE(403),
        /** The ad's only media files are VPAID units. */
        VPAID_ONLY(900);

        private final int errorNumber;

        AdErrorCode(int errorNumber) {
            this.errorNumber = errorNumber;
        }

        public int getErrorNumber() {
            return errorNumber;
        }
    }
}
