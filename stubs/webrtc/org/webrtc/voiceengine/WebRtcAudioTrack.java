// Stand-in for Google's WebRTC audio device module (native code, not served): only what the SDK calls.
package org.webrtc.voiceengine;

/** Nothing plays here; the callback is only kept. */
public class WebRtcAudioTrack {
    public enum AudioTrackStartErrorCode { AUDIO_TRACK_START_EXCEPTION, AUDIO_TRACK_START_STATE_MISMATCH }

    public interface ErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);

        void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioTrackError(String errorMessage);
    }

    private static ErrorCallback errorCallback;

    public static void setErrorCallback(ErrorCallback callback) {
        errorCallback = callback;
    }
}
