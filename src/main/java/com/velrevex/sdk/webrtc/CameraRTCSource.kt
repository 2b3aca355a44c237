/*
 * Captures the front camera (or another camera if there is no front one) and the microphone
 * through WebRTC, shows the local picture on a renderer, and attaches both as tracks to a new peer
 * connection. The calls must come in order: init picks the resolution; startPreview builds the
 * capturer, video source and audio manager and starts capture; createPeerConnection then makes
 * tracks from that video source. The isMic and isCamera flags are kept across calls, so tracks
 * made later start in the last chosen state. After release the factory is null, so
 * createPeerConnection throws at its !! checks.
 */
package com.velrevex.sdk.webrtc

import android.app.Application
import android.content.Intent
import android.util.Log
import com.velrevex.sdk.VenueSurfaceViewRenderer
import com.velrevex.sdk.webrtc.audio.AppRTCAudioManager
import com.velrevex.sdk.webrtc.render.ProxyRenderer
import com.velrevex.sdk.webrtc.render.ProxyVideoSink
import com.velrevex.sdk.webrtc.util.iceServers
import org.webrtc.AudioSource
import org.webrtc.AudioTrack
import org.webrtc.Camera2Enumerator
import org.webrtc.CameraEnumerator
import org.webrtc.CameraVideoCapturer
import org.webrtc.EglBase
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RendererCommon
import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoCapturer
import org.webrtc.VideoSource
import org.webrtc.VideoTrack

/**
 * The constructor requires a non-null EglBase: passing null throws at glBase!! before any field is
 * set up.
 */
internal class CameraRTCSource(application: Application, glBase: EglBase?) : AbsMediaSource(application, glBase!!) {

    /**
     * Both proxies are created up front and live until release, so renderLocal and renderRemote
     * can retarget them at any time.
     */
    private var remoteProxyRenderer: ProxyRenderer? = ProxyRenderer()
    private var localProxyVideoSink: ProxyVideoSink? = ProxyVideoSink()
    private var resolution: MediaSource.Resolution? = null
    private var audioManager: AppRTCAudioManager? = null
    private var videoCapture: VideoCapturer? = null
    private var audioSource: AudioSource? = null
    private var videoSource: VideoSource? = null

    private var localVideoTrack: VideoTrack? = null
    private var localAudioTrack: AudioTrack? = null
    private var mediaStream: MediaStream? = null
    /**
     * Remembered flags rather than track state, so a track created later by createAudioTrack or
     * createVideoTrack starts enabled or muted to match.
     */
    private var isMic = true
    private var isCamera = true

    /**
     * Falls back to RESOLUTION_LANDSCAPE_720X405 when the configuration gives no resolution, which
     * is 720 x 406.
     */
    override fun init(option: MediaSource.Configuration) {
        super.init(option)
        this.resolution = option.resolution
        if (this.resolution == null) this.resolution = MediaSource.Resolution.RESOLUTION_LANDSCAPE_720X405
    }

    /**
     * Capturer and sources are stopped and disposed before the factory that made them; the tracks
     * and stream are only dropped, not disposed.
     */
    override fun release() {
        audioSource?.let {
            it.dispose()
            audioSource = null
        }
        videoCapture?.let {
            it.stopCapture()
            it.dispose()
            videoCapture = null
        }
        videoSource?.let {
            it.dispose()
            videoSource = null
        }
        audioManager?.let {
            it.stop()
            audioManager = null
        }
        remoteProxyRenderer?.let {
            it.setTarget(null)
            remoteProxyRenderer = null
        }
        localProxyVideoSink?.let {
            it.setTarget(null)
            localProxyVideoSink = null
        }
        peerConnectionFactory?.dispose()
        peerConnectionFactory = null
        glBase = null
        // Shuts down the tracer that belongs to PeerConnectionFactory as part of the same
        // teardown.
        PeerConnectionFactory.stopInternalTracingCapture()
        PeerConnectionFactory.shutdownInternalTracer()
        isStartPreview = false

        localAudioTrack = null
        localVideoTrack = null
        mediaStream = null
    }

    /**
     * Only works once startPreview has created a capturer and only when it is a
     * CameraVideoCapturer; with a null handler no result is reported.
     */
    override fun switchCamera() {
        videoCapture?.apply {
            if (this is CameraVideoCapturer) {
                switchCamera(null)
            }
        }
    }


    /**
     * A second call while preview is running returns at once, so the renderer is not set up twice
     * and capture is not restarted.
     */
    override fun startPreview(surfaceViewRenderer: SurfaceViewRenderer?, intent: Intent?, glRender: GLRender?) {
        if (isStartPreview) {
            //正在预览
            return
        }


        try {
            surfaceViewRenderer?.init(glBase?.eglBaseContext, null)
            surfaceViewRenderer?.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL)
            surfaceViewRenderer?.setEnableHardwareScaler(true)
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }

        isStartPreview = true
        // The capturer, source and audio manager are built only on the first preview; after
        // stopPreview they are reused. With the default resolution, frames are adapted to 720 x
        // 406 at 20 fps.
        if (this.videoCapture == null) {
            this.videoCapture = createVideoCapture()
            this.videoSource = peerConnectionFactory?.createVideoSource(this.videoCapture, glRender)
            this.videoSource?.adaptOutputFormat(resolution!!.w, resolution!!.h, 20)
            this.audioManager = AppRTCAudioManager.create(application)
        }

        // Local frames reach the preview through the proxy sink, and the remote proxy is cleared
        // so it no longer draws to an old view.
        localProxyVideoSink?.setTarget(surfaceViewRenderer)
        remoteProxyRenderer?.setTarget(null)
        videoCapture?.startCapture(resolution!!.w, resolution!!.h, 20)
        audioManager?.start(object : AppRTCAudioManager.AudioManagerEvents {
            override fun onAudioDeviceChanged(selectedAudioDevice: AppRTCAudioManager.AudioDevice, availableAudioDevices: Set<AppRTCAudioManager.AudioDevice>) {
            }
        })
        Log.e("", "屏幕大小：" + resolution!!.w + "----" + resolution!!.h)

    }


    /**
     * Stops capture and audio but keeps the capturer and video source, so the next startPreview
     * restarts capture without rebuilding them.
     */
    override fun stopPreview() {
        if (isStartPreview) {
            videoCapture?.stopCapture()
            isStartPreview = false
            audioManager?.stop()
        }
    }


    /**
     * Throws if the device has no camera that yields a capturer.
     */
    private fun createVideoCapture(): VideoCapturer = createCameraCapture(Camera2Enumerator(application))!!

    /**
     * Returns the first front-facing capturer it can create; otherwise the first non-null capturer
     * from the other cameras, or null when there are none.
     */
    private fun createCameraCapture(enumerator: CameraEnumerator): VideoCapturer? {
        val deviceNames = enumerator.deviceNames

        // First, try to find front facing camera
        for (deviceName in deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                // All camera event callbacks are empty, so errors, freezes and disconnects are not
                // acted on here.
                val videoCapture: CameraVideoCapturer? = enumerator.createCapturer(deviceName, object : CameraVideoCapturer.CameraEventsHandler {
                    override fun onCameraError(errorDescription: String?) {
                    }

                    override fun onCameraOpening(cameraName: String?) {
                    }

                    override fun onCameraDisconnected() {
                    }

                    override fun onCameraFreezed(errorDescription: String?) {
                    }

                    override fun onFirstFrameAvailable() {
                    }

                    override fun onCameraClosed() {
                    }

                })
                videoCapture?.let {
                    return it
                }
            }
        }

        // Front facing camera not found, try something else
        return deviceNames.filter { !enumerator.isFrontFacing(it) }
                .map { enumerator.createCapturer(it, null) }
                .firstOrNull { it != null }
    }

    private fun createAudioTrack(): AudioTrack {
        // The previous connection, which held the old track, is disposed before a new one is made.
        audioSource?.dispose()
        audioSource = peerConnectionFactory?.createAudioSource(MediaConstraints())
        localAudioTrack = peerConnectionFactory?.createAudioTrack("ARDAMSa0", audioSource)
        // Sets the volume to 8.0 and matches the enabled state to isMic; the !! throws when the
        // factory is null.
        localAudioTrack?.setVolume(8.0)
        localAudioTrack?.setEnabled(isMic)
        return localAudioTrack!!
    }

    private fun createVideoTrack(capturer: VideoCapturer?): VideoTrack {
        // The track uses the video source made in startPreview and feeds the local proxy sink, so
        // the preview keeps showing through the track.
        localVideoTrack = peerConnectionFactory?.createVideoTrack("ARDAMSv0", videoSource)
        localVideoTrack?.setEnabled(isCamera)
        localVideoTrack?.addSink(localProxyVideoSink)
        return localVideoTrack!!
    }


    /**
     * Turns off TCP candidates, bundles all media on one transport, requires RTCP mux, gathers
     * candidates continually, and uses ECDSA certificates with DTLS-SRTP. Each call makes new
     * tracks and a new "ARDAMS" stream, replacing the fields.
     */
    override fun createPeerConnection(sdpObserver: PCObserver): PeerConnection {
        val rtcConfiguration = PeerConnection.RTCConfiguration(iceServers)
        rtcConfiguration.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED
        rtcConfiguration.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE
        rtcConfiguration.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE
        rtcConfiguration.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY
        rtcConfiguration.keyType = PeerConnection.KeyType.ECDSA
        rtcConfiguration.enableDtlsSrtp = true
        createVideoTrack(videoCapture)
        createAudioTrack()
        val peerConnection = peerConnectionFactory?.createPeerConnection(rtcConfiguration, sdpObserver)
        mediaStream = peerConnectionFactory?.createLocalMediaStream("ARDAMS")
        mediaStream?.addTrack(localVideoTrack)
        mediaStream?.addTrack(localAudioTrack)

        peerConnection?.addStream(mediaStream)

        return peerConnection!!

    }

    /**
     * Saves the flag so tracks made later follow it. setAudioEnable changes only the current
     * track, so isOpenMic and the next track still follow this flag.
     */
    override fun switchMic(isMic: Boolean) {
        this.isMic = isMic;
        this.localAudioTrack?.setEnabled(isMic)
    }

    override fun switchVideo(isVideo: Boolean) {
        this.isCamera = isVideo;
        this.localVideoTrack?.setEnabled(isVideo)
    }

    override fun isOpenCamera(): Boolean {
        return isCamera
    }

    override fun isOpenMic(): Boolean {
        return isMic
    }

    /**
     * Disposes only the given connection; tracks, sources and the factory remain for the next
     * createPeerConnection.
     */
    override fun releaseConnection(peerConnection: PeerConnection) {
        peerConnection.dispose()
    }

    /**
     * A null renderer clears the local target.
     */
    override fun renderLocal(render: VenueSurfaceViewRenderer?) {
        localProxyVideoSink?.setTarget(render?.render)
    }

    override fun renderRemote(render: VenueSurfaceViewRenderer?) {
        remoteProxyRenderer?.setTarget(render?.render)
    }

    /**
     * Leaves isMic unchanged, unlike switchMic.
     */
    override fun setAudioEnable(enable: Boolean) {
        localAudioTrack?.setEnabled(enable)
    }

    override fun setVideoEnable(enable: Boolean) {
        localVideoTrack?.setEnabled(enable)
    }


    /**
     * Adds nothing to MediaSource.Configuration.
     */
    class Configuration : MediaSource.Configuration() {

    }
}
