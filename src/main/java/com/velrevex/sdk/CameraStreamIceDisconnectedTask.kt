/*
 * Posted when camera ICE disconnects; it only reports onRemoteStreamChange(false) and leaves
 * rendering as it is.
 */
package com.velrevex.sdk

class CameraStreamIceDisconnectedTask internal constructor(private val observer: CameraStreamObserver) :
    Runnable {
    override fun run() {
        observer.rtc.rtcCallback?.onRemoteStreamChange(false)
    }
}
