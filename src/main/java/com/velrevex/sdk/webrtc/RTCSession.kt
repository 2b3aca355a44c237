/*
 * Declares the controls for a P2P media session: start, stop and restart against a server room,
 * per-hub audio and video toggles, bitrate tuning, capture processing, and state queries.
 */
package com.velrevex.sdk.webrtc

import com.velrevex.sdk.bean.UserHub

interface RTCSession {
    fun setMasterUserHub(userHub: UserHub)

    fun kickUserHub(userHub: UserHub)

    fun startP2P(serverUrl: String, roomId: Int, userId: String, authToken: String)

    fun stopP2P()

    fun reStartP2P()

    fun release()

    fun enableVideo(userHub: UserHub, enable:Boolean)

    fun enableAudio(userHub: UserHub,enable:Boolean)

    fun setCaptureProcesser(glRender: GLRender)

    fun updateRemoteBitrate(rate: Double)

    fun updateLocalBitrateByRtt(rate: Double)

    fun updateLocalBitrate(bitrate: Int)

    fun getRecvVideoState(): String

    fun advanceSettingsStr(key: String,value:String):Int
}
