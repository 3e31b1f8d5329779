/*
 * Lists five named causes for switching the current video or rendition.
 */
package autoplay

enum class VideoChangeReason {
    REASON_VIDEO_DURATION_EXCEEDED,
    REASON_VIDEO_PREVIOUS_CALLED,
    REASON_RENDITION_CHANGED,
    REASON_PLAYLIST_VIDEO_CALLED,
    REASON_VIDEO_NEXT_CALLED
}
