/*
 * Turns the current Video's source into quality labels. getRendition picks one default label, and
 * getRenditionMap lists every available option, keyed by label. PlaybackController sets the video
 * on each index change and uses the map for the quality menu and for changeRendition.
 */
package autoplay

import tv.brid.common.BridPlayerException
import tv.brid.domain.Video

class RenditionResolver {
    private var video: Video? = null

    private val renditionLabels = mapOf(
        "ld" to "240p",
        "sd" to "360p",
        "hsd" to "480p",
        "hd" to "720p",
        "fhd" to "1080p",
        "streaming" to "AUTO"
    )
    fun setVideo(video: Video?) {
        this.video = video
    }
    /**
     * The first available source wins, in the order streaming, hd, sd, ld, fhd, hsd. For example,
     * a source with sd and fhd gives "360p".
     */
    fun getRendition(): String {
        return video?.source?.let {
            when {
                it.streaming != null -> renditionLabels["streaming"]!!
                it.hd != null -> renditionLabels["hd"]!!
                it.sd != null -> renditionLabels["sd"]!!
                it.ld != null -> renditionLabels["ld"]!!
                it.fhd != null -> renditionLabels["fhd"]!!
                it.hsd != null -> renditionLabels["hsd"]!!
                else -> {
                    // Throws when the source has no renditions, and likewise when the video or its
                    // source is null.
                    throw BridPlayerException(2, "can't get rendition when video is null")
                }
            }
        } ?: throw BridPlayerException(2, "can't get rendition when video is null")
    }
    fun getRenditionMap(): Map<String, String?> {
        val video = this.video ?: throw BridPlayerException(2, "can't get rendition when video is null")

        // For example, streaming plus hd gives {"AUTO"="streaming", "720p"=hd URL}. A null source
        // yields an empty map.
        val map = HashMap<String, String?>()
        val source = video.source

        if (source?.streaming != null) {
            // "streaming" is a marker value; changeRendition swaps it for the streaming URL.
            map["AUTO"] = "streaming"
        }
        if (source?.ld != null) {
            map[getRenditionLabel("LD")] = source.ld
        }
        if (source?.sd != null) {
            map[getRenditionLabel("SD")] = source.sd
        }
        if (source?.hd != null) {
            map[getRenditionLabel("HD")] = source.hd
        }
        if (source?.hsd != null) {
            map[getRenditionLabel("HSD")] = source.hsd
        }
        if (source?.fhd != null) {
            map[getRenditionLabel("FHD")] = source.fhd
        }

        return map.toMap()
    }

    fun getRenditionLabel(renditionOption: String): String {
        val labelMap = mapOf(
            "LD" to "240p",
            "SD" to "360p",
            "HSD" to "480p",
            "HD" to "720p",
            "FHD" to "1080p",
        )

        // Matching ignores case; an unknown option gives an empty label.
        return labelMap[renditionOption.uppercase()] ?: ""

    }
}
