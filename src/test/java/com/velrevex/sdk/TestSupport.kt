package com.velrevex.sdk

import android.app.Application
import android.os.Looper
import com.velrevex.sdk.bean.UserHub
import com.velrevex.sdk.webrtc.RTCCallback
import java.util.Collections
import org.robolectric.Shadows.shadowOf

/** Idles the paused main looper, where the socket's and the SDK's callbacks run, until cond holds. */
fun waitUntil(what: String, cond: () -> Boolean) {
    // The deadline is 8 seconds from the first check, and every pass below costs at least 5 ms
    // plus one idle.
    val end = System.currentTimeMillis() + 8000
    while (!cond()) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        // While the main looper is paused, callbacks posted to it run only when the test idles it,
        // so without this call cond could never change.
        shadowOf(Looper.getMainLooper()).idle()
        // This gives the socket threads time to post work between idles, so the loop does not
        // spin.
        Thread.sleep(5)
    }
}

/** Records every callback as a short line. */
class RecordingCallback : RTCCallback {
    val events: MutableList<String> = Collections.synchronizedList(ArrayList())
    @Volatile var hubs: List<UserHub> = emptyList()

    override fun onRemoteStreamChange(hasStream: Boolean) { events.add("remote:$hasStream") }
    /**
     * The list is kept by reference and not copied; hubs always holds the latest one.
     */
    override fun onUserHubChange(roomId: Int, hubs: ArrayList<UserHub>) { this.hubs = hubs; events.add("hubs:${hubs.size}") }
    override fun onJoinedRoom(roomId: Int) { events.add("joined:$roomId") }
    override fun onP2PSignalingConnected() { events.add("connected") }
    override fun onP2PSignalingDisconnected(code: SocketErrorCode) { events.add("disconnected:$code") }
}

fun client(app: Application, callback: RTCCallback): VelreVex {
    // autobahn tells Android by java.vendor; there it calls back on the main looper.
    System.setProperty("java.vendor", "The Android Project")
    return VelreVex(app).apply { videoRender = VenueSurfaceViewRenderer(app); rtcCallback = callback }
}
