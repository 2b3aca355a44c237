/*
 * Screen-stream counterpart of the camera PeerConnection observer. Local ICE candidates go out
 * through sendLocalScreenIceCandidate for rtc.screenHubId, and the first incoming video track is
 * drawn into rtc.videoRender. Candidate removal and ICE state changes become tasks posted on
 * rtc.uiHandler, and logging goes through rtc.info.
 */
package com.velrevex.sdk

import com.velrevex.sdk.webrtc.PCObserver
import org.jetbrains.anko.info
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.VideoRenderer

class ScreenStreamObserver(val rtc: VelreVex) : PCObserver() {

    override fun onAddStream(stream: MediaStream?) {
        super.onAddStream(stream)

        // setLocation runs before the stream is checked, so it still happens when a null stream
        // then throws.
        rtc.signalSocket?.setLocation()

        //webrtc mediaStream 目前1路流
        if (stream!!.videoTracks.size >= 1 && rtc.videoRender?.render != null) {

            //设备视频track
            val videoTrack = stream.videoTracks[0]

            //将track渲染到VideoRender
            videoTrack.addRenderer(VideoRenderer(rtc.videoRender!!.render!!))
        }
    }

    override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) {
        super.onIceCandidatesRemoved(candidates)
        rtc.info("VelreVex -> onIceCandidatesRemoved $candidates")

        // Candidates are removed from screenPeerConnection first, and only then are the screen
        // renders reset on the UI handler.
        rtc.screenPeerConnection?.removeIceCandidates(candidates)
        rtc.uiHandler.post(ScreenStreamIceCandidatesRemovedTask(this))
    }

    override fun onIceCandidate(candidate: IceCandidate?) {
        super.onIceCandidate(candidate)
        rtc.info("VelreVex openScreenStream -> onIceCandidate")

        // A null candidate throws here before anything is sent.
        rtc.signalSocket?.sendLocalScreenIceCandidate(rtc.screenHubId, candidate!!)
        rtc.signalSocket?.setLocation()
    }

    override fun onIceConnectionChange(state: PeerConnection.IceConnectionState?) {
        super.onIceConnectionChange(state)
        // Any state other than CONNECTED and DISCONNECTED is ignored without logging.
        when (state) {
            PeerConnection.IceConnectionState.CONNECTED -> {
                rtc.info("VelreVex -> onP2PConnected")
                rtc.uiHandler.post(ScreenStreamIceConnectedTask(this))
            }

            PeerConnection.IceConnectionState.DISCONNECTED -> {
                rtc.info("VelreVex -> onP2PDisconnected")
                rtc.uiHandler.post(ScreenStreamIceDisconnectedTask(this))
            }

            else -> {

            }
        }
    }
}
