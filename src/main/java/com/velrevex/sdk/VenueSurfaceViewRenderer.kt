/*
 * Wraps a WebRTC SurfaceViewRenderer in a FrameLayout: each constructor creates a renderer that
 * fills the layout, and detaching from the window releases it.
 */
package com.velrevex.sdk

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import org.webrtc.SurfaceViewRenderer

class VenueSurfaceViewRenderer: FrameLayout {

    internal var render: SurfaceViewRenderer? = null

    /**
     * Calling init again adds another renderer and replaces the reference, so release only reaches
     * the newest one.
     */
    fun init(context: Context?) {
        render = SurfaceViewRenderer(context)
        addView(render, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
    }

    private fun release() {
        render?.release()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        release()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    constructor(context: Context?) : super(context) {
        init(context)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }
}
