/*
 * Changes the system audio routing for a call and later puts it back. start() saves the mode,
 * speakerphone and mute state, then takes transient voice-call focus and switches to communication
 * mode. It unmutes, picks the wired headset if one is plugged in or else the speaker, and reports
 * that choice once to the given events. stop() writes the saved values back and abandons focus.
 * The running flag ties the two together: a repeated start, or a stop without a start, does
 * nothing.
 */
package com.velrevex.sdk.webrtc.audio

import android.content.Context
import android.media.AudioManager
import com.velrevex.sdk.util.FileLog

/**
 * Routes call audio while the camera previews: voice-call focus, communication mode, and the wired
 * headset when one is plugged in, the speakerphone otherwise. stop() puts back what start() found.
 */
class AppRTCAudioManager private constructor(context: Context) {

    enum class AudioDevice {
        SPEAKER_PHONE,
        WIRED_HEADSET
    }

    interface AudioManagerEvents {
        fun onAudioDeviceChanged(selectedAudioDevice: AudioDevice, availableAudioDevices: Set<AudioDevice>)
    }

    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var running = false
    private var savedMode = AudioManager.MODE_INVALID
    private var savedSpeakerphoneOn = false
    private var savedMicrophoneMute = false
    /**
     * Kept as one instance because abandonAudioFocus must receive the same listener that
     * requestAudioFocus registered.
     */
    private val focusListener = AudioManager.OnAudioFocusChangeListener { FileLog.i(TAG, "audio focus $it") }

    fun start(events: AudioManagerEvents) {
        // Returning here keeps the first start's saved values, which a second save would overwrite
        // with the state start already changed.
        if (running) return
        running = true
        savedMode = audioManager.mode
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn
        savedMicrophoneMute = audioManager.isMicrophoneMute
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        audioManager.isMicrophoneMute = false

        // The speakerphone is always listed. With a headset in, available holds both devices and
        // WIRED_HEADSET is selected, so the speaker is switched off.
        val available = mutableSetOf(AudioDevice.SPEAKER_PHONE)
        if (audioManager.isWiredHeadsetOn) available.add(AudioDevice.WIRED_HEADSET)
        val selected = if (AudioDevice.WIRED_HEADSET in available) AudioDevice.WIRED_HEADSET else AudioDevice.SPEAKER_PHONE
        audioManager.isSpeakerphoneOn = selected == AudioDevice.SPEAKER_PHONE
        FileLog.i(TAG, "audio device $selected of $available")
        events.onAudioDeviceChanged(selected, available)
    }

    fun stop() {
        if (!running) return
        running = false
        audioManager.isSpeakerphoneOn = savedSpeakerphoneOn
        audioManager.isMicrophoneMute = savedMicrophoneMute
        audioManager.mode = savedMode
        audioManager.abandonAudioFocus(focusListener)
    }

    companion object {
        private const val TAG = "AppRTCAudioManager"

        fun create(context: Context) = AppRTCAudioManager(context)
    }
}
