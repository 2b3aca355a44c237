// Stand-in for Google's WebRTC engine (native code, not served): only what the SDK calls.
package org.webrtc;

public interface VideoCapturer {
    void startCapture(int width, int height, int framerate);

    void stopCapture();

    void dispose();
}
