/*
 * Posted when camera ICE connects: it clears the local camera render, renders remote video into
 * rtc.videoRender, then reports onRemoteStreamChange(true).
 */
package com.velrevex.sdk

class CameraStreamIceConnectedTask internal constructor(private val observer: CameraStreamObserver) :
    Runnable {
    override fun run() {
        val rtc = observer.rtc
        rtc.cameraMediaSource?.renderLocal(null)
        rtc.cameraMediaSource?.renderRemote(rtc.videoRender)

        rtc.rtcCallback?.onRemoteStreamChange(true)
    }

}
