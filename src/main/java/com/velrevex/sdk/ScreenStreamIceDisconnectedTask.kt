/*
 * Posted when screen ICE disconnects; it only reports onRemoteStreamChange(false) and leaves
 * rendering as it is.
 */
package com.velrevex.sdk

class ScreenStreamIceDisconnectedTask internal constructor(private val observer: ScreenStreamObserver) :
    Runnable {
    override fun run() {
        observer.rtc.rtcCallback?.onRemoteStreamChange(false)
    }
}
