/*
 * Loads a WebVTT thumbnail track and turns its cues into VttSegment objects that hold time ranges
 * and sprite-sheet rectangles. The constructor starts the load at once. On success the callback
 * stores the raw text and the parsed list; on error it only logs. parseVtt pairs timing lines with
 * image lines, parseSegment splits each pair into fields, and parseTimeMillis converts the
 * timestamps.
 */
package app.player.thumb;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import tv.brid.domain.VttSegment;

public class VttParser {
    private String vtt;

    private List<VttSegment> segments;

    private VttLoader loader;

    public VttParser(String url) {
         this.loader = new VttLoader();
         this.loader.load(url,new ParseCallback() {

             @Override
             public void onSuccess(String vtt) {
                 VttParser.this.vtt = vtt;
                 VttParser.this.segments = parseVtt(VttParser.this.vtt);
             }

             @Override
             public void onError(Exception e) {
                 Log.d("Error Happend","Error Happend while parsing VTT file");
             }
         });
    }

    public static List<VttSegment> parseVtt(String content) {
        List<VttSegment> segments = new ArrayList<>();
        // Accepts both LF and CRLF line endings.
        String[] lines = content.split("\r?\n");

        String timingLine = null;

        for (String line : lines) {
            if (line.trim().isEmpty()) {
                continue;
            }

            // Lines that are neither a timing line nor an image line after one, such as the WEBVTT
            // header, are skipped. A second timing line before any image line is ignored, so the
            // first one stays paired.
            if (timingLine == null && line.contains("-->")) {
                timingLine = line;
            } else if (timingLine != null && line.contains(".jpg")) {
                VttSegment segment = parseSegment(timingLine, line);
                if (segment != null) {
                    segments.add(segment);
                }
                timingLine = null;
            }
        }
        return segments;
    }

    // Builds a segment from a timing line and an image line, or returns null if either is malformed
    private static VttSegment parseSegment(String timingLine, String line) {
        // The arrow must have a space on each side. For example, "00:00:05.000 --> 00:00:10.000"
        // with "sprite.jpg#xywh=120,0,120,68" gives url sprite.jpg, x 120, y 0, width 120 and
        // height 68.
        String[] times = timingLine.split(" --> ");
        String[] parts = line.split("#xywh=");
        if (times.length < 2 || parts.length < 2) {
            return null;
        }
        String[] dimensions = parts[1].split(",");
        if (dimensions.length < 4) {
            return null;
        }
        String startTime = times[0];
        String endTime = times[1];
        String url = parts[0];
        // parseTimeMillis runs inside this try, so a bad timestamp also yields null.
        try {
            int x = Integer.parseInt(dimensions[0].trim());
            int y = Integer.parseInt(dimensions[1].trim());
            int width = Integer.parseInt(dimensions[2].trim());
            int height = Integer.parseInt(dimensions[3].trim());
            if (x < 0 || y < 0 || width < 0 || height < 0) {
                return null;
            }
            return new VttSegment(startTime, endTime, url, x, y, width, height,
                    parseTimeMillis(startTime), parseTimeMillis(endTime));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // Converts a "hh:mm:ss.mmm" timestamp to milliseconds
    private static long parseTimeMillis(String time) {
        String[] parts = time.split(":");
        if (parts.length < 3) {
            throw new NumberFormatException(time);
        }
        String[] seconds = parts[2].split("\\.");
        if (seconds.length < 2) {
            throw new NumberFormatException(time);
        }
        // For 00:01:05.250 this gives (0*3600 + 1*60 + 5)*1000 + 250 = 65250. The fraction digits
        // are added as a plain number, so three digits are expected.
        return (Long.parseLong(parts[0]) * 3600L + Long.parseLong(parts[1]) * 60L + Long.parseLong(seconds[0])) * 1000L
                + Long.parseLong(seconds[1]);
    }


    /**
     * Null until the load succeeds.
     */
    public List<VttSegment> getSegments() {
        return segments;
    }
}
