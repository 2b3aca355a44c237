/*
 * Posted on rtc.uiHandler after camera candidates are removed; it clears the local camera render
 * and sends the remote one to rtc.videoRender.
 */
package com.velrevex.sdk

class CameraStreamIceCandidatesRemovedTask internal constructor(private val observer: CameraStreamObserver) :
    Runnable {
    override fun run() {
        val rtc = observer.rtc
        rtc.cameraMediaSource?.renderLocal(null)
        rtc.cameraMediaSource?.renderRemote(rtc.videoRender)
    }

}
