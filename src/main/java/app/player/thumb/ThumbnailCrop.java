/*
 * Glide transformation that cuts one thumbnail tile out of a sprite sheet. The constructor picks
 * the first segment whose time range contains the requested time and keeps its x and y offsets.
 * transform then crops a fixed 120 by 68 region at that offset. Equality, hash code and disk cache
 * key depend only on the offsets, so crops of the same tile share cache entries.
 */
package app.player.thumb;

import android.graphics.Bitmap;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.util.List;
import java.util.Optional;

import tv.brid.domain.VttSegment;

public class ThumbnailCrop extends BitmapTransformation {

    private int x;
    private int y;

    private List<VttSegment> segments;

    /**
     * Streams need API 24. With null or empty segments, or no segment covering newTime, x and y
     * stay 0 and the top-left tile is cut.
     */
    @RequiresApi(api = Build.VERSION_CODES.N)
    public ThumbnailCrop(long newTime, List<VttSegment> segments) {
        if (segments != null && segments.size() > 0) {
            this.segments = segments;
            // A segment runs from its start (included) to its end (excluded), as a VTT cue does.
            Optional<VttSegment> matchingSegmentOpt = segments.stream()
                    .filter(segment -> segment.getStartTimeMillis() <= newTime && segment.getEndTimeMillis() > newTime)
                    .findFirst();

            matchingSegmentOpt.ifPresent(matchingSegment -> {
                this.x = matchingSegment.getX();
                this.y = matchingSegment.getY();
            });
        }
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return Bitmap.createBitmap(toTransform, this.x, this.y, 120, 68);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // Two 4-byte ints exactly fill the 8 bytes allocated.
        messageDigest.update(ByteBuffer.allocate(8).putInt(x).putInt(y).array());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        ThumbnailCrop other = (ThumbnailCrop) obj;
        return x == other.x && y == other.y;
    }

    @Override
    public int hashCode() {
        return x * 31 + y;
    }
}
