/*
 * Glide bitmap transformation that blurs each image with a RenderScript intrinsic blur. The
 * constructor creates one RenderScript context that every transform call reuses. Each call copies
 * the input, blurs it from an input allocation into an output allocation, writes the result back
 * into the copy, and then releases that call's allocations and script.
 */
package app.player.thumb;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {
    private RenderScript renderScript;

    public BlurTransformation(Context context) {
        renderScript = RenderScript.create(context);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {

        // Works on a mutable ARGB_8888 copy, so the source bitmap is left as is and the U8_4
        // element matches the pixel layout.
        Bitmap blurredBitmap = toTransform.copy(Bitmap.Config.ARGB_8888, true);

        Allocation input = Allocation.createFromBitmap(renderScript, blurredBitmap, Allocation.MipmapControl.MIPMAP_FULL, Allocation.USAGE_SHARED);
        Allocation output = Allocation.createTyped(renderScript, input.getType());

        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        blurScript.setInput(input);

        // 25 is the largest radius ScriptIntrinsicBlur accepts.
        float radius = 25.0f;

        blurScript.setRadius(radius);

        blurScript.forEach(output);

        output.copyTo(blurredBitmap);
        input.destroy();
        output.destroy();
        blurScript.destroy();

        return blurredBitmap;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // A constant key means every instance shares one disk cache entry per source image.
        messageDigest.update("blur transformation".getBytes());
    }
}
