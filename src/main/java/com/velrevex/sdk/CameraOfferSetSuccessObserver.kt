/*
 * Once the camera offer is set locally, this sends that same edited offer over rtc.signalSocket
 * for rtc.cameraHubId and then calls setLocation; with no socket, nothing happens.
 */
package com.velrevex.sdk

import com.velrevex.sdk.webrtc.SDPObserver
import org.webrtc.SessionDescription

class CameraOfferSetSuccessObserver(private val observer: CameraOfferObserver, private val sdp: SessionDescription) : SDPObserver() {
    override fun onSetSuccess() {
        super.onSetSuccess()
        val rtc = observer.rtc
        rtc.signalSocket?.sendOfferSdp(rtc.cameraHubId, sdp)
        rtc.signalSocket?.setLocation()
    }
}
