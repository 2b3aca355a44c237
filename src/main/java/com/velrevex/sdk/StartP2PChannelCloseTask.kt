package com.velrevex.sdk

import kotlin.jvm.internal.Ref

class StartP2PChannelCloseTask internal constructor(
    private val observer: P2PSignalingEvents,
    private val c: Ref.ObjectRef<SocketErrorCode>
) : Runnable {
    /**
     * The stream loss is reported first, then the signalling drop with the error code held in c.
     */
    override fun run() {
        observer.rtc.rtcCallback?.onRemoteStreamChange(false)
        observer.rtc.rtcCallback?.onP2PSignalingDisconnected(c.element)
    }
}
