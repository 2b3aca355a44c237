package com.velrevex.sdk

import com.velrevex.sdk.util.FileLog
import com.velrevex.sdk.webrtc.PCObserver
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.VideoRenderer

/**
 * Peer-connection callbacks for the camera stream; WebRTC invokes them off the UI thread, so UI
 * work is posted to rtc.uiHandler.
 */
class CameraStreamObserver(val rtc: VelreVex) : PCObserver() {

    /**
     * webrtc callback
     */

    override fun onAddStream(stream: MediaStream?) {
        super.onAddStream(stream)
        FileLog.i("VelreVex", "CameraStream -> onAddStream $stream")

        rtc.signalSocket?.setLocation()

        //webrtc mediaStream 目前1路流
        if (stream!!.videoTracks.size >= 1 && rtc.videoRender?.render != null) {

            //设备视频track
            val videoTrack = stream.videoTracks[0]
            // Only the first video track is enabled and rendered; any further tracks are ignored.
            videoTrack.setEnabled(true)

            //将track渲染到VideoRender
            videoTrack.addRenderer(VideoRenderer(rtc.videoRender!!.render!!))
        }
    }

    override fun onRemoveStream(p0: MediaStream?) {
        FileLog.i("VelreVex", "CameraStream -> onAddStream $p0")

    }

    override fun onSignalingChange(p0: PeerConnection.SignalingState?) {
        super.onSignalingChange(p0)
        FileLog.i("VelreVex", "CameraStream -> onSignalingChange $p0")

    }

    override fun onIceCandidate(c: IceCandidate?) {
        super.onIceCandidate(c)
        FileLog.i("VelreVex", "CameraStream -> onIceCandidate")

        // Each local candidate is sent to the signalling socket under cameraHubId; a null
        // candidate throws before anything is sent.
        rtc.signalSocket?.sendLocalIceCandidate(rtc.cameraHubId, c!!)
        rtc.signalSocket?.setLocation()
    }

    override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) {
        super.onIceCandidatesRemoved(candidates)
        FileLog.i("VelreVex", "CameraStream -> onIceCandidatesRemoved $candidates")

        // Removed candidates are dropped from the camera connection before the UI is told to
        // re-bind rendering.
        rtc.cameraPeerConnection?.removeIceCandidates(candidates)
        rtc.uiHandler.post(CameraStreamIceCandidatesRemovedTask(this))
    }

    override fun onIceConnectionChange(p0: PeerConnection.IceConnectionState?) {
        super.onIceConnectionChange(p0)
        // Only CONNECTED and DISCONNECTED reach the callback; other states are logged only.
        when (p0) {
            PeerConnection.IceConnectionState.CONNECTED -> {
                FileLog.i("VelreVex", "onIceConnectionChange -> onP2PConnected")
                // Posted so the render switch and onRemoteStreamChange run on the UI thread.
                rtc.uiHandler.post(CameraStreamIceConnectedTask(this))
            }

            PeerConnection.IceConnectionState.DISCONNECTED -> {
                FileLog.i("VelreVex", "onIceConnectionChange -> onP2PDisconnected")
                rtc.uiHandler.post(CameraStreamIceDisconnectedTask(this))
            }

            else -> FileLog.i("VelreVex", "onIceConnectionChange -> $p0")
        }
    }

    override fun onIceConnectionReceivingChange(p0: Boolean) {
        super.onIceConnectionReceivingChange(p0)
        FileLog.i("VelreVex", "CameraStream -> onIceConnectionReceivingChange $p0")

    }

    override fun onIceGatheringChange(p0: PeerConnection.IceGatheringState?) {
        super.onIceGatheringChange(p0)
        FileLog.i("VelreVex", "CameraStream -> onIceGatheringChange $p0")

    }
}
