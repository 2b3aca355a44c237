/*
 * Forwards I420 frames to a target renderer that can be swapped. Both methods are synchronized, so
 * a target can change from another thread between frames.
 */
package com.velrevex.sdk.webrtc.render

import org.webrtc.Logging
import org.webrtc.VideoRenderer

internal class ProxyRenderer : VideoRenderer.Callbacks {
    private var target: VideoRenderer.Callbacks? = null


    @Synchronized
    override fun renderFrame(frame: VideoRenderer.I420Frame) {
        // With no target, the frame is released through renderFrameDone so its buffer is not held.
        if (target == null) {
            Logging.d("VideoRenderer", "Dropping frame in proxy because target is null.0000")
            VideoRenderer.renderFrameDone(frame)
            return
        }
        Logging.d("VideoRenderer", "renderFrame")
        target?.renderFrame(frame)
    }


    @Synchronized
    fun setTarget(target: VideoRenderer.Callbacks?) {
        this.target = target
    }
}
