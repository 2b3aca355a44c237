// Stand-in for Google's WebRTC engine (native code, not served): only what the SDK calls.
package org.webrtc;

import android.content.Context;
import android.view.SurfaceView;

/** A real Android view; it draws nothing, since no frames reach it. */
public class SurfaceViewRenderer extends SurfaceView implements VideoRenderer.Callbacks, VideoSink {
    public EglBase.Context eglContext;
    public RendererCommon.ScalingType scalingType;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents events) {
        if (eglContext != null) throw new IllegalStateException("Already initialized");
        eglContext = sharedContext;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    /**
     * Ignored; WebRTC then sizes the surface buffer to the frames.
     */
    public void setEnableHardwareScaler(boolean enabled) {
    }

    public void release() {
        eglContext = null;
    }

    @Override
    public void renderFrame(VideoRenderer.I420Frame frame) {
        VideoRenderer.renderFrameDone(frame);
    }

    @Override
    public void onFrame(VideoFrame frame) {
    }
}
