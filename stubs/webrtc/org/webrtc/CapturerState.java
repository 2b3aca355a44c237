// Stand-in for Google's WebRTC engine (native code, not served): only what the SDK calls.
package org.webrtc;

/** What every stand-in capturer keeps: whether it runs and at what format. */
public class CapturerState implements VideoCapturer {
    public boolean capturing;
    public boolean disposed;
    public int width, height, framerate;

    @Override
    public void startCapture(int width, int height, int framerate) {
        if (disposed) throw new IllegalStateException("capturer disposed");
        this.width = width;
        this.height = height;
        this.framerate = framerate;
        capturing = true;
    }

    @Override
    public void stopCapture() {
        capturing = false;
    }

    @Override
    public void dispose() {
        capturing = false;
        disposed = true;
    }
}
