// Stand-in for Google's WebRTC engine (native code, not served): only what the SDK calls.
package org.webrtc;

import android.content.Intent;
import android.media.projection.MediaProjection;

/** Keeps the projection permission intent that the app was given. */
public class ScreenCapturerAndroid extends CapturerState {
    public final Intent mediaProjectionPermissionResultData;

    /**
     * The callback is dropped; WebRTC registers it.
     */
    public ScreenCapturerAndroid(Intent mediaProjectionPermissionResultData, MediaProjection.Callback callback) {
        this.mediaProjectionPermissionResultData = mediaProjectionPermissionResultData;
    }
}
