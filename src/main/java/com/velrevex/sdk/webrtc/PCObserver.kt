/*
 * Gives every PeerConnection.Observer callback listed here an empty body, so a subclass passed to
 * createPeerConnection overrides only the events it needs. Any connection, signaling, track or
 * data-channel event it does not override is ignored.
 */
package com.velrevex.sdk.webrtc

import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver

open class PCObserver : PeerConnection.Observer {
    override fun onAddTrack(receiver: RtpReceiver?, mediaStreams: Array<out MediaStream>?) {
    }

    override fun onRenegotiationNeeded() {
    }

    override fun onRemoveStream(stream: MediaStream?) {
    }

    override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) {
    }

    override fun onSignalingChange(state: PeerConnection.SignalingState?) {
    }

    override fun onAddStream(stream: MediaStream?) {
    }

    override fun onIceGatheringChange(state: PeerConnection.IceGatheringState?) {
    }

    override fun onIceConnectionChange(state: PeerConnection.IceConnectionState?) {
    }

    override fun onIceConnectionReceivingChange(receiving: Boolean) {
    }

    override fun onDataChannel(dataChannel: DataChannel?) {
    }

    /**
     * With continual gathering, new candidates keep arriving here; unless a subclass overrides
     * this, none are passed on to the remote side.
     */
    override fun onIceCandidate(candidate: IceCandidate?) {
    }

}
