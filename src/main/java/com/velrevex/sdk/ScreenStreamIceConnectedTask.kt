/*
 * Posted when screen ICE connects: it clears the local screen render, renders remote video into
 * rtc.videoRender, then reports onRemoteStreamChange(true).
 */
package com.velrevex.sdk

class ScreenStreamIceConnectedTask internal constructor(private val observer: ScreenStreamObserver) :
    Runnable {
    override fun run() {
        val rtc = observer.rtc
        rtc.screenMediaSource?.renderLocal(null)
        rtc.screenMediaSource?.renderRemote(rtc.videoRender)

        rtc.rtcCallback?.onRemoteStreamChange(true)
    }

}
