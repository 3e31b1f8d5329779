/*
 * Immutable once constructed. The constructor stores the cue times both as text and as
 * milliseconds, plus the tile rectangle, but getters expose only the tile origin and the
 * millisecond range.
 */
package tv.brid.domain;

/**
 * One storyboard cue: its time range and the tile of the sprite image it shows.
 */
public class VttSegment {

    private final String startTime;
    private final String endTime;
    private final String url;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    /**
     * Millisecond copies of the text times. The constructor takes both forms and does not check
     * that they agree or that start comes before end.
     */
    private final long startTimeMillis;
    private final long endTimeMillis;

    public VttSegment(String startTime, String endTime, String url, int x, int y, int width, int height,
                      long startTimeMillis, long endTimeMillis) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.url = url;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.startTimeMillis = startTimeMillis;
        this.endTimeMillis = endTimeMillis;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public long getEndTimeMillis() {
        return endTimeMillis;
    }
}
