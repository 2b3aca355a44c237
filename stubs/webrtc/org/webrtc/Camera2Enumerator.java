// Stand-in for Google's WebRTC engine (native code, not served): only what the SDK calls.
package org.webrtc;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/** Reads the cameras from Android's CameraManager; its capturers open no device. */
public class Camera2Enumerator implements CameraEnumerator {
    private final CameraManager cameraManager;

    public Camera2Enumerator(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    @Override
    public String[] getDeviceNames() {
        try {
            return cameraManager.getCameraIdList();
        } catch (CameraAccessException e) {
            return new String[0];
        }
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        try {
            Integer facing = cameraManager.getCameraCharacteristics(deviceName).get(CameraCharacteristics.LENS_FACING);
            return facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT;
        } catch (CameraAccessException | IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return new Capturer(deviceName, eventsHandler);
    }

    /** Switching moves to the next camera of the device list. */
    public class Capturer extends CapturerState implements CameraVideoCapturer {
        public String cameraName;
        private final CameraEventsHandler events;

        Capturer(String cameraName, CameraEventsHandler events) {
            this.cameraName = cameraName;
            this.events = events;
        }

        @Override
        public void startCapture(int width, int height, int framerate) {
            super.startCapture(width, height, framerate);
            if (events != null) events.onCameraOpening(cameraName);
        }

        @Override
        public void switchCamera(CameraSwitchHandler handler) {
            String[] names = getDeviceNames();
            if (names.length < 2) {
                if (handler != null) handler.onCameraSwitchError("No camera to switch to");
                return;
            }
            int index = java.util.Arrays.asList(names).indexOf(cameraName);
            cameraName = names[(index + 1) % names.length];
            // This stub reports the switch at once, on the caller's thread. WebRTC's
            // CameraCapturer instead posts the switch to its camera thread and calls
            // onCameraSwitchDone only after the next camera's session opens.
            if (handler != null) handler.onCameraSwitchDone(isFrontFacing(cameraName));
        }
    }
}
