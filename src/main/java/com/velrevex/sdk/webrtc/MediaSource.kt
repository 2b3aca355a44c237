package com.velrevex.sdk.webrtc

import android.content.Intent
import com.velrevex.sdk.VenueSurfaceViewRenderer
import org.webrtc.PeerConnection
import org.webrtc.SurfaceViewRenderer

/**
 * Common contract for a local media source: preview lifecycle, peer connection creation, mic and
 * video toggles, and render targets.
 */
interface MediaSource {
    /**
     * Output resolution of the stream.
     */
    enum class Resolution(var w: Int, var h: Int) {
        /**
         * 1280 x 720 landscape.
         */
        RESOLUTION_LANDSCAPE_1280X720(1280, 720),
        /**
         * 720 x 406 landscape.
         */
        RESOLUTION_LANDSCAPE_720X405(720, 406),
        /**
         * 640 x 360 landscape.
         */
        RESOLUTION_LANDSCAPE_640X360(640, 360),
    }

    fun init(option: Configuration)

    /**
     * Start preview
     *
     * @param surfaceViewRenderer
     * @param intent
     */
    fun startPreview(surfaceViewRenderer: SurfaceViewRenderer?, intent: Intent?, glRender: GLRender?)

    /**
     * Stop preview
     */
    fun stopPreview()

    /**
     * Builds a peer connection carrying the local tracks; implementations may need preview to have
     * started first.
     */
    fun createPeerConnection(sdpObserver: PCObserver): PeerConnection

    /**
     * Switch camera or screen stream.
     */
    fun switchCamera()

    /**
     * Switch the mic stream of camera/screen stream.
     *
     * @param isMic
     */
    fun switchMic(isMic: Boolean)


    /**
     * Switch the video stream of camera/screen stream.
     *
     * @param isVideo
     */
    fun switchVideo(isVideo: Boolean)

    fun isOpenCamera(): Boolean

    fun isOpenMic(): Boolean

    fun setAudioEnable(enable: Boolean);
    fun setVideoEnable(enable: Boolean);

    /**
     * Disposes the given connection; it must not be used afterwards.
     */
    fun releaseConnection(peerConnection: PeerConnection)

    fun renderLocal(render: VenueSurfaceViewRenderer?)

    fun renderRemote(render: VenueSurfaceViewRenderer?)

    fun release()


    open class Configuration {

        // Defaults to 720x405, which is actually 720x406 as defined above.
        var resolution: Resolution = Resolution.RESOLUTION_LANDSCAPE_720X405
    }

}
