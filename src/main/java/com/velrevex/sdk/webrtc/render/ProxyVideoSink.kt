/*
 * Forwards VideoFrames to a VideoSink that can be swapped. Both methods lock the instance, and
 * frames that arrive with no target are dropped.
 */
package com.velrevex.sdk.webrtc.render

import org.webrtc.VideoFrame
import org.webrtc.VideoSink

internal class ProxyVideoSink : VideoSink {
    private var target: VideoSink? = null

    @Synchronized
    override fun onFrame(frame: VideoFrame) {
        if (target == null) {
            return
        }

        target?.onFrame(frame)
    }


    @Synchronized
    fun setTarget(target: VideoSink?) {
        this.target = target
    }
}
