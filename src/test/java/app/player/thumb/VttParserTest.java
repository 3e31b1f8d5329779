/*
 * Feeds WebVTT storyboards to VttParser.parseVtt and checks which cues become segments, with their
 * times and tile offsets. It then checks which segment's tile a ThumbnailCrop picks for a given
 * time, read through the crop's hash.
 */
package app.player.thumb;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.brid.domain.VttSegment;

@RunWith(RobolectricTestRunner.class)
public class VttParserTest {

    @Test
    public void parseVttPairsTimingsWithSpriteTilesAndSkipsBadCues() {
        // Three cues: the second has a negative x, so only the first and third remain.
        String storyboard = "WEBVTT\n\n"
                + "00:00:00.000 --> 00:00:05.000\n"
                + "sprite.jpg#xywh=0,0,160,90\n\n"
                + "00:00:05.000 --> 00:00:10.000\n"
                + "sprite.jpg#xywh=-1,0,160,90\n\n"
                + "00:01:05.250 --> 00:01:10.500\n"
                + "sprite.jpg#xywh=160,90,160,90\n";

        List<VttSegment> segments = VttParser.parseVtt(storyboard);

        assertEquals(2, segments.size());
        assertEquals(0L, segments.get(0).getStartTimeMillis());
        assertEquals(5000L, segments.get(0).getEndTimeMillis());
        // 00:01:05.250 is 60000 + 5000 + 250 = 65250 ms.
        assertEquals(65250L, segments.get(1).getStartTimeMillis());
        assertEquals(160, segments.get(1).getX());
        assertEquals(90, segments.get(1).getY());
    }

    @Test
    public void linesEndedWithCarriageReturnsParseAsWell() {
        List<VttSegment> segments = VttParser.parseVtt("WEBVTT\r\n\r\n"
                + "00:00:00.000 --> 00:00:05.000\r\n"
                + "sprite.jpg#xywh=0,0,160,90\r\n");

        assertEquals(1, segments.size());
        assertEquals(5000L, segments.get(0).getEndTimeMillis());
    }

    @Test
    public void timesNeedHoursAndTheirFractionIsTakenAsMilliseconds() {
        // The first cue lacks hours and is dropped. In the second, .5 counts as 5 ms, giving
        // 3600000 + 5.
        List<VttSegment> segments = VttParser.parseVtt("WEBVTT\n\n"
                + "01:05.250 --> 01:10.500\n"
                + "sprite.jpg#xywh=0,0,160,90\n\n"
                + "01:00:00.5 --> 01:00:01.000\n"
                + "sprite.jpg#xywh=0,0,160,90\n");

        assertEquals(1, segments.size());
        assertEquals(3600005L, segments.get(0).getStartTimeMillis());
        assertEquals(3601000L, segments.get(0).getEndTimeMillis());
    }

    @Test
    public void theCropTakesTheTileOfTheSegmentFromItsStartUpToItsEnd() {
        List<VttSegment> segments = VttParser.parseVtt("WEBVTT\n\n"
                + "00:00:00.000 --> 00:00:01.000\nt.jpg#xywh=0,0,120,68\n\n"
                + "00:00:01.000 --> 00:00:02.000\nt.jpg#xywh=120,0,120,68\n\n"
                + "00:00:02.000 --> 00:00:03.000\nt.jpg#xywh=0,68,120,68\n");

        // The crop's hash is x * 31 + y of the tile it cuts.
        assertEquals(120 * 31, new ThumbnailCrop(1500, segments).hashCode());
        // 2999 ms falls in the third cue, whose tile is at x 0, y 68, so the hash is 68.
        assertEquals(68, new ThumbnailCrop(2999, segments).hashCode());
        // At 1000 ms, where the first cue ends and the second starts, the second cue's tile is
        // taken.
        assertEquals(120 * 31, new ThumbnailCrop(1000, segments).hashCode());
        // At 3000 ms, the end of the last cue, no tile is taken and the hash is 0, as with a null
        // list.
        assertEquals(0, new ThumbnailCrop(3000, segments).hashCode());
        assertEquals(0, new ThumbnailCrop(1500, null).hashCode());
    }
}
