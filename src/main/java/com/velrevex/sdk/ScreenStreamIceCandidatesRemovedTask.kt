/*
 * Posted on rtc.uiHandler after screen candidates are removed; it clears the local screen render
 * and sends the remote one to rtc.videoRender.
 */
package com.velrevex.sdk

class ScreenStreamIceCandidatesRemovedTask internal constructor(private val observer: ScreenStreamObserver) :
    Runnable {
    override fun run() {
        val rtc = observer.rtc
        rtc.screenMediaSource?.renderLocal(null)
        rtc.screenMediaSource?.renderRemote(rtc.videoRender)
    }

}
