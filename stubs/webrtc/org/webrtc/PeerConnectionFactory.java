// Stand-in for Google's WebRTC engine (native code, not served): only what the SDK calls.
package org.webrtc;

import android.content.Context;
import com.velrevex.sdk.webrtc.GLRender;

public class PeerConnectionFactory {
    public static class InitializationOptions {
        final Context applicationContext;

        InitializationOptions(Context applicationContext) {
            this.applicationContext = applicationContext;
        }

        public static Builder builder(Context applicationContext) {
            return new Builder(applicationContext);
        }

        public static class Builder {
            private final Context applicationContext;

            Builder(Context applicationContext) {
                this.applicationContext = applicationContext;
            }

            public Builder setEnableVideoHwAcceleration(boolean enable) {
                return this;
            }

            public Builder setEnableInternalTracer(boolean enable) {
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(applicationContext);
            }
        }
    }

    public static class Builder {
        /**
         * The factory is dropped here, while the library's builder hands it to the factory it
         * creates for encoding video.
         */
        public Builder setVideoEncoderFactory(VideoEncoderFactory factory) {
            return this;
        }

        public Builder setVideoDecoderFactory(VideoDecoderFactory factory) {
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            if (applicationContext == null) throw new IllegalStateException("PeerConnectionFactory.initialize was not called");
            return new PeerConnectionFactory();
        }
    }

    private static Context applicationContext;
    public boolean disposed;

    public static void initialize(InitializationOptions options) {
        applicationContext = options.applicationContext;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static void stopInternalTracingCapture() {
    }

    public static void shutdownInternalTracer() {
    }

    public void setVideoHwAccelerationOptions(EglBase.Context localEglContext, EglBase.Context remoteEglContext) {
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration rtcConfig, PeerConnection.Observer observer) {
        return disposed ? null : new PeerConnection(rtcConfig, observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    /** The capture processor (the SDK's GLRender) is kept by the source it was handed to. */
    public VideoSource createVideoSource(VideoCapturer capturer, GLRender captureProcessor) {
        return new VideoSource(capturer, captureProcessor);
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack(id, source);
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        // The source is ignored here, whereas in the library the track draws its audio from it.
        return new AudioTrack(id);
    }

    public void dispose() {
        disposed = true;
    }
}
