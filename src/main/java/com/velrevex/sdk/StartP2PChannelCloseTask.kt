package com.velrevex.sdk

class StartP2PChannelCloseTask internal constructor(
    private val observer: P2PSignalingEvents,
    private val error: SocketErrorCode
) : Runnable {
    /**
     * The stream loss is reported first, then the signalling drop with the error code.
     */
    override fun run() {
        observer.rtc.rtcCallback?.onRemoteStreamChange(false)
        observer.rtc.rtcCallback?.onP2PSignalingDisconnected(error)
    }
}
