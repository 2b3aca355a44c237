// The SDK's example: it does an app's part against the stand-ins on loopback, hosted by Robolectric.
// Run it with: mvn -q -Pexample test -Droom=<room name> -Dnick=<nickname>
package com.velrevex.example

import android.app.Application
import com.velrevex.sdk.PreviewTest
import com.velrevex.sdk.RealSleepSystemClock
import com.velrevex.sdk.SocketErrorCode
import com.velrevex.sdk.VelreVex
import com.velrevex.sdk.VenueSurfaceViewRenderer
import com.velrevex.sdk.bean.UserHub
import com.velrevex.sdk.waitUntil
import com.velrevex.sdk.webapi.VelrevexWebApiServiceFactory
import com.velrevex.sdk.webapi.VelrevexWebApiServiceProxy
import com.velrevex.sdk.webapi.req.CreateRoomReq
import com.velrevex.sdk.webapi.req.GetRoomRecordReq
import com.velrevex.sdk.webapi.req.Login
import com.velrevex.sdk.webapi.req.LoginRoomReq
import com.velrevex.sdk.webrtc.RTCCallback
import com.velrevex.stub.StandIns
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * Robolectric hosts the SDK on the JVM, and the RealSleepSystemClock shadow makes
 * SystemClock.sleep really wait, so timed SDK loops keep wall-clock pace.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealSleepSystemClock::class])
class VelrevexExample {

    @Test
    fun run() = StandIns().use { standIns ->
        val roomName = System.getProperty("room")
        // Both values come from the -D flags of the run command and flow unchanged into the new
        // room's name and the room login.
        val nick = System.getProperty("nick")

        // 1. The room web API: log in, create the room, log in to it as its anchor.
        VelrevexWebApiServiceProxy.baseUrl = standIns.web.baseUrl
        val api = VelrevexWebApiServiceFactory.create("demo-app-key", "demo-app-secret")
        // Login comes first because the proxy keeps the token of a code 0 login reply and hands it
        // to the login interceptor for every later call, createRoom included.
        val account = api.login(Login("demo", "demo-password")).execute().body()!!
        println("login: code ${account.code}, token ${account.data?.token}")
        // Each !! turns a missing body or payload into a NullPointerException, so the run ends at
        // the first failed call.
        val room = api.createRoom(CreateRoomReq().apply { name = roomName }).execute().body()!!.data!!
        println("created room ${room.roomId} \"$roomName\", anchor password ${room.anchorPwd}")
        // The anchor password from createRoom is what logs this nick in as the room's anchor. The
        // reply supplies the media server, user id and token that startP2P uses.
        val login = api.loginRoom(LoginRoomReq(room.roomId, room.anchorPwd!!, nick)).execute().body()!!.data!!
        println("room login: $nick is ${login.role}, userId ${login.userId}, media server ${login.mediaServer}")

        // 2. The SDK: preview the camera, publish it and join the room.
        val app: Application = RuntimeEnvironment.getApplication()
        PreviewTest.addCameras(app)
        System.setProperty("java.vendor", "The Android Project")
        // These are set from the callbacks below and read by the waitUntil condition in step 3.
        var joined = false
        var published = false
        var userHubs: List<UserHub> = emptyList()
        val rtc = VelreVex(app)
        rtc.videoRender = VenueSurfaceViewRenderer(app)
        rtc.rtcCallback = object : RTCCallback {
            override fun onRemoteStreamChange(hasStream: Boolean) = println("callback onRemoteStreamChange($hasStream)").also { published = hasStream }
            override fun onUserHubChange(roomId: Int, hubs: ArrayList<UserHub>) {
                println("callback onUserHubChange($roomId, ${hubs.size} hubs)")
                userHubs = hubs
            }
            override fun onJoinedRoom(roomId: Int) = println("callback onJoinedRoom($roomId)").also { joined = true }
            override fun onP2PSignalingConnected() = println("callback onP2PSignalingConnected()")
            override fun onP2PSignalingDisconnected(code: SocketErrorCode) = println("callback onP2PSignalingDisconnected($code)")
        }
        // The order is preview, then open the stream, then connect, so the camera stream exists
        // before the signalling join starts.
        rtc.startCameraPreview()
        rtc.openCameraStream()
        rtc.startP2P(login.mediaServer!!, login.roomId, login.userId!!, login.token!!)

        // 3. Wait for the room, the hubs and the published stream, show what crossed the channel, then leave.
        waitUntil("the join, the hubs and the stream") { joined && userHubs.isNotEmpty() && published }
        userHubs.forEach { println("hub ${it.hubId}: user ${it.userId} (${it.nickname}) ${it.mediaType} video=${it.videoEnable} audio=${it.audioEnable} at ${it.location.x},${it.location.y} ${it.location.w}x${it.location.h}") }
        // The camera connection's local description is the offer this client sent, and its remote
        // description is the answer the media server returned.
        println("offer sent:\n" + rtc.cameraPeerConnection!!.localDescription.description)
        println("answer applied:\n" + rtc.cameraPeerConnection!!.remoteDescription.description)
        rtc.closeCameraStream()
        rtc.stopP2P()
        rtc.release()

        // 4. The room's records.
        api.getRoomRecords(GetRoomRecordReq(room.roomId)).execute().body()!!.data!!.forEach { println("record: $it") }
    }
}
