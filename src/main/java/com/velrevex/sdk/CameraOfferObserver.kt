package com.velrevex.sdk

import com.orhanobut.logger.Logger
import com.velrevex.sdk.webrtc.SDPObserver
import kotlin.jvm.internal.Ref
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription

/**
 * Takes the created camera offer, rewrites its SDP, and applies it as the local description.
 */
class CameraOfferObserver internal constructor(
    val rtc: VelreVex,
    private val connection: Ref.ObjectRef<PeerConnection?>
) : SDPObserver() {
    override fun onCreateSuccess(p0: SessionDescription?) {
        super.onCreateSuccess(p0)
        val sdpString = p0!!.description
        // The SDP text is rewritten to prefer H264, then passed through setOpus, before it is
        // used.
        var sdp = rtc.preferCodec(sdpString, "H264", false)

        sdp = rtc.setOpus(sdp)
        Logger.e(sdp)
        val sessionDescription = SessionDescription(p0.type, sdp)
        // Nothing is set when the connection holder is empty; the offer is then never sent.
        connection.element?.setLocalDescription(CameraOfferSetSuccessObserver(this, sessionDescription), sessionDescription)
    }
}
