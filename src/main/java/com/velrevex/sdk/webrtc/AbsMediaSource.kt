/*
 * Sets up the shared WebRTC machinery that concrete media sources build on. Construction
 * initialises WebRTC globally, turns on WebRTC's own audio processing, and builds a
 * PeerConnectionFactory whose video codecs and hardware acceleration share the EGL context passed
 * in. Construction also installs process-wide audio record and playback error callbacks that only
 * write to the log. A Configuration is held once init is called.
 */
package com.velrevex.sdk.webrtc

import android.app.Application
import android.util.Log

import com.orhanobut.logger.Logger

import org.jetbrains.anko.AnkoLogger
import org.webrtc.DefaultVideoDecoderFactory
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.PeerConnectionFactory
import org.webrtc.VideoDecoderFactory
import org.webrtc.VideoEncoderFactory
import org.webrtc.voiceengine.WebRtcAudioRecord
import org.webrtc.voiceengine.WebRtcAudioTrack
import org.webrtc.voiceengine.WebRtcAudioUtils

/**
 * 音视频源，抽象音视频源跟采集有关的操作，如打开相机/麦克风、切换相机\麦克风
 *
 */
internal abstract class AbsMediaSource(var application: Application, var glBases: EglBase) :
    MediaSource, AnkoLogger {

    protected var isStartPreview: Boolean = false

    var rtcCallback: RTCCallback? = null

    /**
     * Null until initFactory runs during construction; subclasses read it through the safe-call
     * operator.
     */
    protected var peerConnectionFactory: PeerConnectionFactory? = null
    protected var glBase: EglBase? = null

    private lateinit var configuration: MediaSource.Configuration

    /**
     * glBase must be assigned before initFactory, because the codec factories and acceleration
     * options read glBase; in the other order they would get a null EGL context.
     */
    init {
        glBase = glBases
        initFactory(application)
    }

    private fun initFactory(applicationContext: Application) {
        // WebRTC requires this global initialisation before PeerConnectionFactory.builder() can
        // create a factory.
        PeerConnectionFactory.initialize(
            PeerConnectionFactory.InitializationOptions.builder(applicationContext)
                .setEnableVideoHwAcceleration(true)
                .setEnableInternalTracer(true)
                .createInitializationOptions()
        )
        // Only logs whether the device offers platform echo cancellation and noise suppression;
        // the WebRTC-based processing below is switched on either way.
        Logger.e("AcousticEchoCanceler support: " + WebRtcAudioUtils.isAcousticEchoCancelerSupported())
        Logger.e("NS support: " + WebRtcAudioUtils.isNoiseSuppressorSupported())
        WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(true)
        WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(true)
        WebRtcAudioUtils.setWebRtcBasedAutomaticGainControl(true)

        // The two true flags enable the Intel VP8 encoder and H.264 High Profile.
        val encoderFactory: VideoEncoderFactory = DefaultVideoEncoderFactory(
            glBase?.eglBaseContext, true,
            true
        )
        val decoderFactory: VideoDecoderFactory = DefaultVideoDecoderFactory(
            glBase?.eglBaseContext
        )
        peerConnectionFactory = PeerConnectionFactory.builder()
            .setVideoEncoderFactory(encoderFactory)
            .setVideoDecoderFactory(decoderFactory)
            .createPeerConnectionFactory()
        // The same EGL context serves local encoding and remote decoding, so both share one GL
        // context.
        peerConnectionFactory?.setVideoHwAccelerationOptions(
            glBase?.eglBaseContext,
            glBase?.eglBaseContext
        )

        // Set audio record error callbacks.
        WebRtcAudioRecord.setErrorCallback(object : WebRtcAudioRecord.WebRtcAudioRecordErrorCallback {
            // These callbacks are static on WebRtcAudioRecord, so they apply to the whole process
            // and only log under TAG; rtcCallback is not told of failures.
            override fun onWebRtcAudioRecordInitError(errorMessage: String) {
                Log.e(TAG, "onWebRtcAudioRecordInitError: $errorMessage")
            }

            override fun onWebRtcAudioRecordStartError(
                errorCode: WebRtcAudioRecord.AudioRecordStartErrorCode,
                errorMessage: String
            ) {
                Log.e(TAG, "onWebRtcAudioRecordStartError: $errorMessage")
            }

            override fun onWebRtcAudioRecordError(errorMessage: String) {
                Log.e(TAG, "onWebRtcAudioRecordError: $errorMessage")
            }
        })
        // An empty listener, so captured samples are received and ignored here.
        WebRtcAudioRecord.setOnAudioSamplesReady { }

        // Set audio track error callbacks.
        WebRtcAudioTrack.setErrorCallback(object : WebRtcAudioTrack.ErrorCallback {
            override fun onWebRtcAudioTrackInitError(errorMessage: String) {
                Log.e(TAG, "onWebRtcAudioTrackInitError: $errorMessage")
            }

            override fun onWebRtcAudioTrackStartError(
                errorCode: WebRtcAudioTrack.AudioTrackStartErrorCode,
                errorMessage: String
            ) {
                Log.e(TAG, "onWebRtcAudioTrackStartError: $errorCode. $errorMessage")
            }

            override fun onWebRtcAudioTrackError(errorMessage: String) {
                Log.e(TAG, "onWebRtcAudioTrackError: $errorMessage")
            }
        })
    }

    /**
     * Stores the configuration in a lateinit field; reading it before this call would throw.
     */
    override fun init(option: MediaSource.Configuration) {
        configuration = option
    }

    override fun switchCamera() {

    }

    override fun switchMic(isMic: Boolean) {

    }

    override fun switchVideo(isVideo: Boolean) {

    }

    override fun isOpenCamera(): Boolean {
        return true
    }

    override fun isOpenMic(): Boolean {
        return true
    }

    companion object {
        /**
         * A plain val, not const, so Java callers reach it through the companion.
         */
        val TAG = "AbsMediaSource"
    }

}
