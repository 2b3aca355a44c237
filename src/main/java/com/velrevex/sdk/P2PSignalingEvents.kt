/*
 * Turns signaling-socket callbacks for one room into state changes on the VelreVex instance and
 * app notifications posted to its uiHandler. Joining marks the socket online, opens whichever
 * camera or screen stream is flagged, starts the live session and stats reporting, and only then
 * reports the join. Remote SDP and ICE candidates go to the screen or camera peer connection
 * according to isScreen. A channel close tears down both streams and picks the reason reported to
 * the app. Bitrate percentages are stored on velreVex, and video and voice toggles are passed to
 * the media sources.
 */
package com.velrevex.sdk

import android.util.Log
import com.velrevex.sdk.bean.UserHub
import com.velrevex.sdk.util.FileLog
import com.velrevex.sdk.webrtc.SDPObserver
import com.velrevex.sdk.webrtc.SocketIORTCClient
import java.util.ArrayList
import org.webrtc.IceCandidate
import org.webrtc.SessionDescription

/**
 * Receives signaling callbacks for one room and applies them to velreVex; every rtcCallback call
 * is posted to uiHandler so app code runs on that handler's thread.
 */
internal class P2PSignalingEvents(
    private val velreVex: VelreVex, private val roomId: Int
) : SocketIORTCClient.SignalingEvents {
    internal val rtc get() = velreVex

    override fun onLocationsChange(roomId: Int, locations: ArrayList<UserHub>) {
        FileLog.i("VelreVex", "onLocationsChange ${roomId}")
        velreVex.uiHandler.post{velreVex.rtcCallback?.onUserHubChange(roomId, locations)}
    }

    override fun onChannelOpen() {
        FileLog.i("VelreVex", "onChannelOpen")
        velreVex.uiHandler.post{velreVex.rtcCallback?.onP2PSignalingConnected()}
    }

    override fun onConnectedToRoom(sessionId: String?) {
        FileLog.e("VelreVex", "onConnectedToRoom s=$sessionId")
        velreVex.apply {
            this.sessionId = sessionId
            isSignalSocketOnline = true

            if (hasCamera){//有相机流
                openCameraStream()
            }

            if (hasScreen) {//有屏幕流
                openScreenStream()
            }
            // startLive runs only after the flagged streams have been opened, so they exist before
            // the live session starts.
            signalSocket!!.startLive()
            //日志上报
            startStatsObserve()
            // The qualified roomId is the one this object was built with, not a member of velreVex
            // picked up through apply.
            uiHandler.post { rtcCallback?.onJoinedRoom(this@P2PSignalingEvents.roomId) }
        }
    }

    override fun onRemoteDescription(isScreen: Boolean, sdp: SessionDescription) {
        FileLog.e("VelreVex", "onRemoteDescription")
        if (isScreen) {
            // The empty SDPObserver ignores the outcome of setting the description, and if the
            // matching peer connection is null the SDP is dropped.
            velreVex.screenPeerConnection?.setRemoteDescription(object : SDPObserver() {}, sdp)
        } else {
            velreVex.cameraPeerConnection?.setRemoteDescription(object : SDPObserver() {}, sdp)
        }
    }


    override fun onRemoteIceCandidate(isScreen: Boolean, candidate: IceCandidate) {
        FileLog.i("VelreVex", "onRemoteIceCandidate")
        if (isScreen) {
            velreVex.screenPeerConnection?.addIceCandidate(candidate)
        } else {
            velreVex.cameraPeerConnection?.addIceCandidate(candidate)
        }
    }

    /**
     * Removed candidates are only logged and are never taken off either peer connection.
     */
    override fun onRemoteIceCandidatesRemoved(candidates: Array<IceCandidate>) {
        FileLog.i("VelreVex", "onRemoteIceCandidatesRemoved")
    }

    override fun onChannelClose(error: SocketErrorCode) {
        FileLog.e("VelreVex", "onChannelClose $error")
        velreVex.isSignalSocketOnline = false
        velreVex.closeCameraStreamInternal()
        velreVex.closeScreenStreamInternal()
        // Example: with DISCONNECT and isPeer true, the socket reconnects and the app sees
        // RECONNECT. With isPeer false it sees DISCONNECT, and any other code passes through
        // unchanged.
        var reason: SocketErrorCode = error
        if (error == SocketErrorCode.DISCONNECT) {
            if (velreVex.isPeer) {
                velreVex.signalSocket?.reconnect()
                reason = SocketErrorCode.RECONNECT
            } else {
                reason = SocketErrorCode.DISCONNECT
            }
        }
        // The close is reported on the uiHandler thread through a task that carries this object
        // and the chosen reason.
        velreVex.uiHandler.post(StartP2PChannelCloseTask(this, reason))
    }

    override fun onVideoOutBitrateChange(percent: Double) {
        FileLog.i("OutBitrate", "$percent")
        // The percentage is kept for later reads and also applied at once to the local bitrate.
        velreVex.currVideoOutBpsRate = percent
        velreVex.updateLocalBitrateByServer(percent)
    }

    override fun onAudioOutBitrateChange(percent: Double) {
        velreVex.currAudioOutBpsRate = percent
    }

    /**
     * The incoming bitrate is only logged, and no state changes.
     */
    override fun onInBitrateChange(percent: Double) {
        FileLog.i("InBitrate", "$percent")
    }

    override fun onChangeVideoEnable(enable: Boolean) {
        if (Log.isLoggable(velreVex.loggerTag, Log.INFO)){
            Log.i(velreVex.loggerTag, "VelreVex -> onChangeVideoEnable $enable")
        }
        // Video is toggled only for a stream that is flagged on and has a live peer connection.
        if (velreVex.hasCamera && velreVex.cameraPeerConnection != null) {
            velreVex.cameraMediaSource?.setVideoEnable(enable)
        }
        if (velreVex.hasScreen && velreVex.screenPeerConnection != null) {
            velreVex.screenMediaSource?.setVideoEnable(enable)
        }
    }

    override fun onChangeVoiceEnable(enable: Boolean) {
        if (Log.isLoggable(velreVex.loggerTag, Log.INFO)){
            Log.i(velreVex.loggerTag, "VelreVex -> onChangeVoiceEnable $enable")
        }
        // Only the camera source's audio follows this toggle, and the screen source's audio is
        // left as it is.
        if (velreVex.cameraMediaSource != null) {
            velreVex.cameraMediaSource?.setAudioEnable(enable)
        }
    }
}
