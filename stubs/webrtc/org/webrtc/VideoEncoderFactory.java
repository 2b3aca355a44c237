// Stand-in for Google's WebRTC engine (native code, not served): only what the SDK calls.
package org.webrtc;

public interface VideoEncoderFactory {
}
