/*
 * Takes the newly created camera offer, passes its SDP text through rtc.preferCodec with "H264"
 * and false and then through rtc.setOpus, and sets the result as the local description.
 * CameraOfferSetSuccessObserver then sends it on.
 */
package com.velrevex.sdk

import com.orhanobut.logger.Logger
import com.velrevex.sdk.webrtc.SDPObserver
import org.webrtc.PeerConnection
import org.webrtc.SessionDescription

class CameraOfferObserver internal constructor(
    val rtc: VelreVex,
    private val connection: PeerConnection?
) : SDPObserver() {
    override fun onCreateSuccess(sessionDescription: SessionDescription?) {
        super.onCreateSuccess(sessionDescription)
        // A null description throws here, so nothing is logged or set.
        val sdpString = sessionDescription!!.description
        var sdp = rtc.preferCodec(sdpString, "H264", false)

        sdp = rtc.setOpus(sdp)
        Logger.e(sdp)
        val localOffer = SessionDescription(sessionDescription.type, sdp)
        // Nothing is set when there is no connection; the offer is then never sent.
        connection?.setLocalDescription(CameraOfferSetSuccessObserver(this, localOffer), localOffer)
    }
}
