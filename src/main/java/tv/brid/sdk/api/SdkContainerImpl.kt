/*
 * Maps each dependency's simple class name to a factory lambda for SdkContainer. Most lambdas
 * ignore their argument. The VideoController, MediaSource, GetVideo and GetLatest lambdas cast it
 * to Video, Uri, GetVideoConfig or GetLatestConfig, so callers must pass that type. All factories
 * use the application context, and the AnalyticsReporter and NetworksModule entries share this
 * instance's single NetworkModuleProxy.
 */
package tv.brid.sdk.api

import android.content.Context
import android.net.Uri
import app.callback.VideoController
import app.core.AnalyticsReporter
import app.core.PingUrlBuilder
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import tv.brid.domain.Video
import tv.brid.network.GetLatest
import tv.brid.network.GetLatestConfig
import tv.brid.network.GetVideo
import tv.brid.network.GetVideoConfig
import tv.brid.network.NetworkModuleProxy
import tv.brid.network.NetworksModule

internal class SdkContainerImpl constructor(
    context: Context
) : SdkContainer() {

    /**
     * Holding the application context means the objects built here reference the app-wide context,
     * not the caller's, which may be an activity.
     */
    private val mContext = context.applicationContext

    /**
     * Created once per container, so the NetworksModule entry returns this same object from both
     * provide and single.
     */
    private val moduleContainer: NetworkModuleProxy = NetworkModuleProxy()

    override fun addMap(): Map<String, (argument: Any?) -> Any> = mapOf(
        PingUrlBuilder::class.java.simpleName to { _ -> PingUrlBuilder()
        },
        VideoController::class.java.simpleName to { data -> VideoController(mContext, data as Video)
        },
        ExoPlayer::class.java.simpleName to { _ ->
            val mediaSourceFactory = DefaultMediaSourceFactory(mContext)
            val renderersFactory = DefaultRenderersFactory(mContext)
            // Decoder fallback lets ExoPlayer try another decoder when initialising the preferred
            // one fails.
            renderersFactory.setEnableDecoderFallback(true)
            // Seek forward and seek back each move 5000 ms, that is five seconds.
            ExoPlayer.Builder(mContext)
                .setMediaSourceFactory(mediaSourceFactory)
                .setSeekForwardIncrementMs(5000)
                .setSeekBackIncrementMs(5000)
                .setRenderersFactory(renderersFactory)
                .build()
        },
        MediaSource::class.java.simpleName to { data ->
            val dataSourceFactory = DefaultHttpDataSource.Factory()
            // Builds an HLS source over a default HTTP data source from the given Uri, whatever
            // format the Uri points to.
            HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(data as Uri))
        },
        AnalyticsReporter::class.java.simpleName to { _ -> AnalyticsReporter(moduleContainer)
        },
        NetworksModule::class.java.simpleName to { _ -> moduleContainer
        },
        GetVideo::class.java.simpleName to { data -> GetVideo(data as GetVideoConfig)
        },
        GetLatest::class.java.simpleName to { data -> GetLatest(data as GetLatestConfig)
        }
    )
}
