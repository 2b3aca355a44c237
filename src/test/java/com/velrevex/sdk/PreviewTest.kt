package com.velrevex.sdk

import android.app.Application
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import org.robolectric.RuntimeEnvironment
import com.velrevex.sdk.webrtc.CameraRTCSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.webrtc.Camera2Enumerator
import org.webrtc.ScreenCapturerAndroid
import org.webrtc.VideoCapturer

@RunWith(RobolectricTestRunner::class)
class PreviewTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    @Test
    fun cameraPreviewRoutesAudioAndKeepsSwitches() {
        addCameras(app)
        val rtc = VelreVex(app).apply { videoRender = VenueSurfaceViewRenderer(app) }
        rtc.startCameraPreview()
        val capturer = capturerOf(rtc) as Camera2Enumerator.Capturer
        assertEquals("1", capturer.cameraName)
        assertTrue(capturer.capturing)
        assertEquals(listOf(720, 406, 20), listOf(capturer.width, capturer.height, capturer.framerate))
        assertNotNull(rtc.videoRender!!.render!!.eglContext)
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)
        assertTrue(audio.isSpeakerphoneOn)

        // Switching changes the camera on the same capturer rather than making a new one.
        rtc.switchCamera()
        assertEquals("0", capturer.cameraName)
        rtc.switchMic(false)
        rtc.switchVideo(false)
        // A second preview stops the old capturer and starts a new one, while the mic and camera
        // switches stay off.
        rtc.startCameraPreview()
        val source = rtc.cameraMediaSource!!
        assertFalse(source.isOpenMic())
        assertFalse(source.isOpenCamera())
        assertFalse(capturer.capturing)
        val recreated = capturerOf(rtc) as Camera2Enumerator.Capturer
        assertTrue(recreated.capturing)

        // Stopping drops the source, stops capture and puts the audio back as it was before the
        // preview.
        rtc.stopPreview()
        assertNull(rtc.cameraMediaSource)
        assertFalse(recreated.capturing)
        assertEquals(AudioManager.MODE_NORMAL, audio.mode)
        assertFalse(audio.isSpeakerphoneOn)
    }

    @Test
    fun screenPreviewStartsOnceFromTheProjectionIntent() {
        // A screen preview needs no cameras.
        val rtc = VelreVex(app).apply { videoRender = VenueSurfaceViewRenderer(app) }
        val intent = Intent("projection")
        rtc.startScreenPreview(intent)
        val capturer = capturerOf(rtc.screenMediaSource!!) as ScreenCapturerAndroid
        // The capturer holds the very intent it was given.
        assertSame(intent, capturer.mediaProjectionPermissionResultData)
        assertTrue(capturer.capturing)
        assertEquals(listOf(720, 406, 20), listOf(capturer.width, capturer.height, capturer.framerate))
        // A preview that is already running is kept: another intent changes nothing.
        rtc.startScreenPreview(Intent("another"))
        assertSame(capturer, capturerOf(rtc.screenMediaSource!!))
        rtc.stopPreview()
        assertFalse(capturer.capturing)
    }

    @Test
    fun wiredHeadsetIsChosenAndStopRestoresTheAudioState() {
        addCameras(app)
        // This is the state stop must restore.
        audio.isWiredHeadsetOn = true
        audio.mode = AudioManager.MODE_RINGTONE
        audio.isMicrophoneMute = true
        val rtc = VelreVex(app).apply { videoRender = VenueSurfaceViewRenderer(app) }
        rtc.startCameraPreview()
        // With a headset plugged in the speakerphone stays off, and the mic is unmuted for the
        // call.
        assertFalse(audio.isSpeakerphoneOn)
        assertFalse(audio.isMicrophoneMute)
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)
        rtc.stopPreview()
        assertEquals(AudioManager.MODE_RINGTONE, audio.mode)
        assertTrue(audio.isMicrophoneMute)
    }

    companion object {
        /** A back camera "0" and a front camera "1". */
        fun addCameras(app: Application) {
            val manager = app.getSystemService(Context.CAMERA_SERVICE) as CameraManager
            // Returns at once if any camera exists, so calling it again adds no duplicates.
            if (manager.cameraIdList.isNotEmpty()) return
            val cameras = shadowOf(manager)
            for ((id, facing) in listOf("0" to CameraCharacteristics.LENS_FACING_BACK, "1" to CameraCharacteristics.LENS_FACING_FRONT)) {
                val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
                shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing)
                cameras.addCamera(id, characteristics)
            }
        }

        fun capturerOf(rtc: VelreVex): VideoCapturer? = capturerOf(rtc.cameraMediaSource!!)

        /**
         * Reads the private field "videoCapture"; getDeclaredField only sees fields declared in
         * the source's own class, and renaming the field breaks every caller.
         */
        fun capturerOf(source: Any): VideoCapturer? =
            source.javaClass.getDeclaredField("videoCapture").apply { isAccessible = true }.get(source) as VideoCapturer?
    }
}
