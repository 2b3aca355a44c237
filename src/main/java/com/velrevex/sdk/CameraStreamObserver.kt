/*
 * Receives PeerConnection events for the camera stream and routes them. New local ICE candidates
 * go out over rtc.signalSocket for rtc.cameraHubId, and the first incoming video track is drawn
 * into rtc.videoRender. Candidate removal and ICE state changes become tasks posted on
 * rtc.uiHandler; those tasks switch the camera media source's rendering and report stream changes
 * through rtc.rtcCallback. Several callbacks also call signalSocket.setLocation.
 */
package com.velrevex.sdk

import com.velrevex.sdk.util.FileLog
import com.velrevex.sdk.webrtc.PCObserver
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.VideoRenderer

class CameraStreamObserver(val rtc: VelreVex) : PCObserver() {

    /**
     * webrtc callback
     */

    override fun onAddStream(stream: MediaStream?) {
        super.onAddStream(stream)
        FileLog.i("VelreVex", "CameraStream -> onAddStream $stream")

        // setLocation runs before the stream is checked, so it still happens when no video can be
        // drawn or when a null stream then throws.
        rtc.signalSocket?.setLocation()

        //webrtc mediaStream 目前1路流
        if (stream!!.videoTracks.size >= 1 && rtc.videoRender?.render != null) {

            //设备视频track
            val videoTrack = stream.videoTracks[0]
            // Only track 0 is used; with no video tracks or no renderer, nothing is drawn.
            videoTrack.setEnabled(true)

            //将track渲染到VideoRender
            videoTrack.addRenderer(VideoRenderer(rtc.videoRender!!.render!!))
        }
    }

    override fun onRemoveStream(stream: MediaStream?) {
        FileLog.i("VelreVex", "CameraStream -> onAddStream $stream")

    }

    override fun onSignalingChange(state: PeerConnection.SignalingState?) {
        super.onSignalingChange(state)
        FileLog.i("VelreVex", "CameraStream -> onSignalingChange $state")

    }

    override fun onIceCandidate(candidate: IceCandidate?) {
        super.onIceCandidate(candidate)
        FileLog.i("VelreVex", "CameraStream -> onIceCandidate")

        // A null candidate throws here before anything is sent; setLocation follows each send.
        rtc.signalSocket?.sendLocalIceCandidate(rtc.cameraHubId, candidate!!)
        rtc.signalSocket?.setLocation()
    }

    override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) {
        super.onIceCandidatesRemoved(candidates)
        FileLog.i("VelreVex", "CameraStream -> onIceCandidatesRemoved $candidates")

        // The removal is applied to the camera connection first, and only then is rendering reset
        // on the UI handler.
        rtc.cameraPeerConnection?.removeIceCandidates(candidates)
        rtc.uiHandler.post(CameraStreamIceCandidatesRemovedTask(this))
    }

    override fun onIceConnectionChange(state: PeerConnection.IceConnectionState?) {
        super.onIceConnectionChange(state)
        // Only CONNECTED and DISCONNECTED reach rtcCallback; every other state, FAILED and CLOSED
        // included, is only logged.
        when (state) {
            PeerConnection.IceConnectionState.CONNECTED -> {
                FileLog.i("VelreVex", "onIceConnectionChange -> onP2PConnected")
                rtc.uiHandler.post(CameraStreamIceConnectedTask(this))
            }

            PeerConnection.IceConnectionState.DISCONNECTED -> {
                FileLog.i("VelreVex", "onIceConnectionChange -> onP2PDisconnected")
                rtc.uiHandler.post(CameraStreamIceDisconnectedTask(this))
            }

            else -> FileLog.i("VelreVex", "onIceConnectionChange -> $state")
        }
    }

    override fun onIceConnectionReceivingChange(receiving: Boolean) {
        super.onIceConnectionReceivingChange(receiving)
        FileLog.i("VelreVex", "CameraStream -> onIceConnectionReceivingChange $receiving")

    }

    override fun onIceGatheringChange(state: PeerConnection.IceGatheringState?) {
        super.onIceGatheringChange(state)
        FileLog.i("VelreVex", "CameraStream -> onIceGatheringChange $state")

    }
}
