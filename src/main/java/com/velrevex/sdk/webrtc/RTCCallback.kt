/*
 * Declares the events an RTC session reports: remote stream presence, room hub lists, room joins,
 * and P2P signaling connection changes.
 */
package com.velrevex.sdk.webrtc

import com.velrevex.sdk.SocketErrorCode
import com.velrevex.sdk.bean.UserHub

import java.util.ArrayList

interface RTCCallback {
    fun onRemoteStreamChange(hasStream:Boolean)
    fun onUserHubChange(roomId :Int,hubs:ArrayList<UserHub>)
    fun onJoinedRoom(roomId :Int)
    fun onP2PSignalingConnected()
    fun onP2PSignalingDisconnected(code: SocketErrorCode)
}
