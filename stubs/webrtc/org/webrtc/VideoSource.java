// Stand-in for Google's WebRTC engine (native code, not served): only what the SDK calls.
package org.webrtc;

/** Keeps its capturer, the capture processor handed to it and the output format asked for. */
public class VideoSource {
    public final VideoCapturer capturer;
    public final Object captureProcessor;
    public int outputWidth, outputHeight, outputFps;
    public boolean disposed;

    VideoSource(VideoCapturer capturer, Object captureProcessor) {
        this.capturer = capturer;
        this.captureProcessor = captureProcessor;
    }

    /**
     * Only recorded; WebRTC scales and drops frames to match.
     */
    public void adaptOutputFormat(int width, int height, int fps) {
        outputWidth = width;
        outputHeight = height;
        outputFps = fps;
    }

    public void dispose() {
        disposed = true;
    }
}
