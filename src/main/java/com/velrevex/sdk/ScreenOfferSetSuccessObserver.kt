/*
 * Once the screen offer is set locally, this sends that same edited offer with sendScreenOfferSdp
 * for rtc.screenHubId and then calls setLocation; with no socket, nothing happens.
 */
package com.velrevex.sdk

import com.velrevex.sdk.webrtc.SDPObserver
import org.webrtc.SessionDescription

class ScreenOfferSetSuccessObserver(private val observer: ScreenOfferObserver, private val sdp: SessionDescription) : SDPObserver() {
    override fun onSetSuccess() {
        super.onSetSuccess()
        val rtc = observer.rtc
        rtc.signalSocket?.sendScreenOfferSdp(rtc.screenHubId, sdp)
        rtc.signalSocket?.setLocation()
    }
}
