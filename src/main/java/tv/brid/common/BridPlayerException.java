package tv.brid.common;

/**
 * Unchecked error raised by the player with a numeric code and a message.
 */
public class BridPlayerException extends RuntimeException {

    private final int code;

    public BridPlayerException(int code, String message) {
        super(message);
        // The code is kept beside the message so callers can branch on it.
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
