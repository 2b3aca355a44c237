/*
 * Gives each of these RTCCallback events an empty body, so a subclass overrides only the
 * signaling, stream, hub or room events it cares about and the rest do nothing.
 */
package com.velrevex.sdk.webrtc

import com.velrevex.sdk.SocketErrorCode
import com.velrevex.sdk.bean.UserHub
import java.util.ArrayList

open class DefaultRTCCallback : RTCCallback {
    override fun onP2PSignalingConnected() {
    }

    override fun onP2PSignalingDisconnected(code: SocketErrorCode) {
    }

    override fun onRemoteStreamChange(hasStream: Boolean) {
    }

    override fun onUserHubChange(roomId: Int, hubs: ArrayList<UserHub>) {
    }

    override fun onJoinedRoom(roomId: Int) {
    }
}
