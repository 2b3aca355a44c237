package com.velrevex.sdk.webrtc

import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver

/**
 * Empty PeerConnection.Observer. Subclasses override only the callbacks they care about and every
 * other event is ignored.
 */
open class PCObserver : PeerConnection.Observer {
    override fun onAddTrack(p0: RtpReceiver?, p1: Array<out MediaStream>?) {
    }

    override fun onRenegotiationNeeded() {
    }

    override fun onRemoveStream(p0: MediaStream?) {
    }

    override fun onIceCandidatesRemoved(p0: Array<out IceCandidate>?) {
    }

    override fun onSignalingChange(p0: PeerConnection.SignalingState?) {
    }

    override fun onAddStream(p0: MediaStream?) {
    }

    override fun onIceGatheringChange(p0: PeerConnection.IceGatheringState?) {
    }

    override fun onIceConnectionChange(p0: PeerConnection.IceConnectionState?) {
    }

    override fun onIceConnectionReceivingChange(p0: Boolean) {
    }

    override fun onDataChannel(p0: DataChannel?) {
    }

    override fun onIceCandidate(p0: IceCandidate?) {
    }

}
