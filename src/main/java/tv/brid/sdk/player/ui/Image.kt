/*
 * Loads image URLs into ImageViews with Glide, center-cropped with rounded corners of the given
 * radius. It shows a placeholder while loading and a not-found drawable on error. loadImageInView
 * skips the memory cache, while loadImageInTvList leaves Glide's caching defaults. An
 * OutOfMemoryError raised during either call is printed, not thrown.
 */
package tv.brid.sdk.player.ui

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import tv.brid.network.R

internal class Image {

    fun loadImageInView(
        imageUrl: String?,
        imageView: ImageView,
        cornerRadius: Int
    ) {
        try {
            val image = Glide.with(imageView)
            // A null URL loads the placeholder drawable itself, so Glide never receives a null
            // model here.
            image.load(imageUrl ?: R.drawable.video_placeholder)
                .centerCrop()
                .transform(MultiTransformation(CenterCrop(), RoundedCorners(cornerRadius)))
                .placeholder(R.drawable.video_placeholder)
                .error(R.drawable.video_not_found)
                .skipMemoryCache(true)
                .into(imageView)
        } catch (ex: OutOfMemoryError) {
            ex.printStackTrace()
        }
    }

    fun loadImageInTvList(
        imageUrl: String?,
        imageView: ImageView,
        cornerRadius: Int
    ) {
        try {
            // The request is bound to the view's context, not to the view, and a null URL is
            // passed on, so Glide's error or placeholder handling decides what is shown.
            val image = Glide.with(imageView.context)
            image.load(imageUrl)
                .transform(MultiTransformation(CenterCrop(), RoundedCorners(cornerRadius)))
                .placeholder(R.drawable.video_placeholder)
                .error(R.drawable.video_not_found)
                .into(imageView)
        } catch (ex: OutOfMemoryError) {
            ex.printStackTrace()
        }
    }
}
