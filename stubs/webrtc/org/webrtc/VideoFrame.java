// Stand-in for Google's WebRTC engine (native code, not served): only what the SDK calls.
package org.webrtc;

/** No frames flow through the stand-in. */
public class VideoFrame {
}
