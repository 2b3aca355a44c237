// Stand-in for Google's WebRTC audio device module (native code, not served): only what the SDK calls.
package org.webrtc.voiceengine;

/** Reports no platform effects, so WebRTC's own echo canceller and noise suppressor apply. */
public final class WebRtcAudioUtils {
    private static boolean webRtcBasedAec, webRtcBasedNs, webRtcBasedAgc;

    public static boolean isAcousticEchoCancelerSupported() {
        return false;
    }

    public static boolean isNoiseSuppressorSupported() {
        return false;
    }

    public static synchronized void setWebRtcBasedAcousticEchoCanceler(boolean enable) {
        webRtcBasedAec = enable;
    }

    public static synchronized void setWebRtcBasedNoiseSuppressor(boolean enable) {
        webRtcBasedNs = enable;
    }

    public static synchronized void setWebRtcBasedAutomaticGainControl(boolean enable) {
        webRtcBasedAgc = enable;
    }
}
