// Stand-in for Google's WebRTC engine (native code, not served): only what the SDK calls.
package org.webrtc;

public class VideoRenderer {
    public interface Callbacks {
        void renderFrame(I420Frame frame);
    }

    /** No frames flow through the stand-in. */
    public static class I420Frame {
    }

    final Callbacks callbacks;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Frees nothing; WebRTC releases the frame here.
     */
    public static void renderFrameDone(I420Frame frame) {
    }
}
