/*
 * Captures the device screen through MediaProjection and publishes it as a local WebRTC video
 * track. startPreview builds the capturer, the video source, the track and the local stream once,
 * sends local frames through a proxy sink to the preview renderer, and starts capture.
 * createPeerConnection adds whatever stream startPreview built, so the order of calls matters.
 * stopPreview only pauses capture, while release disposes everything. This class handles no audio.
 */
package com.velrevex.sdk.webrtc

import android.annotation.TargetApi
import android.app.Application
import android.content.Intent
import android.media.projection.MediaProjection
import android.os.Build
import com.velrevex.sdk.VenueSurfaceViewRenderer
import com.velrevex.sdk.webrtc.render.ProxyRenderer
import com.velrevex.sdk.webrtc.render.ProxyVideoSink
import com.velrevex.sdk.webrtc.util.iceServers
import org.webrtc.EglBase
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RendererCommon
import org.webrtc.ScreenCapturerAndroid
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoCapturer
import org.webrtc.VideoSource
import org.webrtc.VideoTrack

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
internal class ScreenRTCSource(application: Application, eglBase: EglBase?) : AbsMediaSource(application, eglBase!!) {

    class Configuration : MediaSource.Configuration()

    private val remoteProxyRenderer = ProxyRenderer()
    private val localProxyVideoSink = ProxyVideoSink()

    private var mediaStream: MediaStream? = null

    private var videoCapture: VideoCapturer? = null
    private var videoSource: VideoSource? = null
    private var localVideoTrack: VideoTrack? = null

    /**
     * Stays null until init runs; startPreview dereferences it with !!, so init must be called
     * before startPreview.
     */
    private var resolution: MediaSource.Resolution? = null

    private var isMic = true
    private var isCamera = true

    override fun init(option: MediaSource.Configuration) {
        super.init(option)
        // A configuration without a resolution falls back to landscape 1280x720.
        resolution = option.resolution
        if (resolution == null) {
            resolution = MediaSource.Resolution.RESOLUTION_LANDSCAPE_1280X720
        }
    }

    override fun release() {
        // Disposing the stream disposes its local video track too.
        mediaStream?.dispose()
        // Capture is stopped before the capturer and its source are disposed.
        videoCapture?.stopCapture()
        videoCapture?.dispose()
        videoSource?.dispose()
        peerConnectionFactory?.dispose()

        isStartPreview = false

        // Clearing videoCapture means the null check in startPreview would build a new capturer,
        // track and stream.
        localVideoTrack = null
        mediaStream = null
        videoSource = null
        videoCapture = null
        glBase = null
    }

    override fun startPreview(surfaceViewRenderer: SurfaceViewRenderer?, intent: Intent?, glRender: GLRender?) {
        // A second call while previewing returns at once, so the renderer is not initialised twice
        // and capture is not restarted.
        if (isStartPreview) {
            return
        }

        // The renderer may already be initialised, for example on a restart after stopPreview;
        // that IllegalStateException is logged and setup continues.
        try {
            surfaceViewRenderer?.init(glBase?.eglBaseContext, null)
            surfaceViewRenderer?.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
            surfaceViewRenderer?.setEnableHardwareScaler(true)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }


        isStartPreview = true
        // Built only on the first start; later starts reuse them and only restart capture. intent
        // must then be non-null because of the !!, and it carries the screen-capture permission
        // result.
        if (videoCapture == null) {
            videoCapture = createVideoCapture(intent!!)
            createVideoTrack(videoCapture!!)
            mediaStream = peerConnectionFactory?.createLocalMediaStream("ARDAMS")
            mediaStream?.addTrack(localVideoTrack)

        }

        localProxyVideoSink.setTarget(surfaceViewRenderer)
        // The remote proxy stays detached until renderRemote gives it a target.
        remoteProxyRenderer.setTarget(null)

        // Captures at the configured size and 20 fps; with the default that is 1280x720.
        videoCapture?.startCapture(resolution!!.w, resolution!!.h, 20)
    }

    override fun stopPreview() {
        // The capturer, track and stream are kept, so startPreview can resume.
        if (isStartPreview) {
            videoCapture?.stopCapture()
            isStartPreview = false
        }
    }

    private fun createVideoCapture(intent: Intent): VideoCapturer {
        // The projection callback is empty, so a stop of the projection is not acted on here.
        return ScreenCapturerAndroid(intent, object : MediaProjection.Callback() {})
    }

    /**
     * The track's enabled state starts from isCamera, which is true. Frames flow from the track to
     * localProxyVideoSink and then to its current target.
     */
    private fun createVideoTrack(capturer: VideoCapturer): VideoTrack {
        videoSource = peerConnectionFactory?.createVideoSource(capturer, null)

        localVideoTrack = peerConnectionFactory?.createVideoTrack("ARDAMSv0", videoSource)
        //默认开启
        localVideoTrack?.setEnabled(isCamera)
        localVideoTrack?.addSink(localProxyVideoSink)
        return localVideoTrack!!
    }

    override fun createPeerConnection(sdpObserver: PCObserver): PeerConnection {
        val rtcConfig = PeerConnection.RTCConfiguration(iceServers)
        // TCP candidates are only useful when connecting to a server that supports
        // ICE-TCP.
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED
        // With max bundle and RTCP mux required, all media share one transport.
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
        // Use ECDSA encryption.
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA
        rtcConfig.enableDtlsSrtp = true

        val peerConnection = peerConnectionFactory?.createPeerConnection(rtcConfig, sdpObserver)
        // Adds the stream built in startPreview.
        peerConnection?.addStream(mediaStream)
        return peerConnection!!
    }

    override fun releaseConnection(peerConnection: PeerConnection) {
        if (mediaStream != null) {
            // The stream is detached before the connection is disposed and stays alive for reuse.
            peerConnection.removeStream(mediaStream)
        }
        peerConnection.dispose()
    }

    override fun renderLocal(render: VenueSurfaceViewRenderer?) {
        // A null renderer stops display without stopping capture.
        localProxyVideoSink.setTarget(render?.render)
    }

    override fun renderRemote(render: VenueSurfaceViewRenderer?) {
        remoteProxyRenderer.setTarget(render?.render)
    }

    override fun isOpenCamera(): Boolean {
        // Reports isCamera rather than the track's state, so setVideoEnable does not change this
        // result.
        return isCamera
    }

    override fun setAudioEnable(enable: Boolean) {
    }

    override fun setVideoEnable(enable: Boolean) {
        localVideoTrack?.setEnabled(enable)
    }

}
