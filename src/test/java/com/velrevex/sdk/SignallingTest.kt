package com.velrevex.sdk

import android.app.Application
import android.content.Intent
import android.os.Looper
import com.velrevex.sdk.bean.UserHub
import com.velrevex.sdk.webrtc.SocketIORTCClient
import com.velrevex.stub.StandIns
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.webrtc.IceCandidate
import org.webrtc.SessionDescription

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealSleepSystemClock::class])
class SignallingTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val standIns = StandIns()
    private val clients = ArrayList<VelreVex>()

    /**
     * Runs after each test, even a failed one, so no client or loopback server carries over into
     * the next test.
     */
    @After
    fun tearDown() {
        clients.forEach { it.release() }
        standIns.close()
    }

    /**
     * With publish, cameras are added and the camera stream is opened before startP2P, so the join
     * already carries a stream. It returns only after this client's callback has recorded
     * joined:7.
     */
    private fun joined(userId: String, callback: RecordingCallback = RecordingCallback(), publish: Boolean = false): VelreVex {
        val rtc = client(app, callback).also { clients.add(it) }
        if (publish) {
            PreviewTest.addCameras(app)
            rtc.startCameraPreview()
            rtc.openCameraStream()
        }
        rtc.startP2P(standIns.signalling.url, 7, userId, "token")
        waitUntil("$userId joined") { "joined:7" in callback.events }
        return rtc
    }

    @Test
    fun joinConnectsJoinsAndStartsLive() {
        val callback = RecordingCallback()
        joined("alice", callback)
        // Hub events are left out, so the check pins only the order: connected, then joined:7, and
        // nothing else.
        assertEquals(listOf("connected", "joined:7"), callback.events.filter { !it.startsWith("hubs") })
        waitUntil("the live record") { standIns.store.records[7]?.size == 1 }
    }

    @Test
    fun joinErrorsReachTheApp() {
        val taken = RecordingCallback()
        joined("alice")
        // A second client with the same userId is refused, and the refusal arrives as a disconnect
        // with HOST_ALREADY_IN.
        client(app, taken).also { clients.add(it) }.startP2P(standIns.signalling.url, 7, "alice", "token")
        waitUntil("HOST_ALREADY_IN") { "disconnected:HOST_ALREADY_IN" in taken.events }

        // Each reply is fed straight into a joined client's socket. Error 1 maps to HOST_NOT_IN,
        // while error 7 and a missing error both map to UNKNOWN_ERROR.
        for ((reply, code) in listOf("""{"id":"onJoinRoom","error":1}""" to "HOST_NOT_IN",
                "{\"id\":\"onJoinRoom\",\"error\":7}" to "UNKNOWN_ERROR", "{\"id\":\"onJoinRoom\"}" to "UNKNOWN_ERROR")) {
            val callback = RecordingCallback()
            // The reply length keeps the two UNKNOWN_ERROR user ids apart, since the two replies
            // differ in length.
            val rtc = joined("bob-$code-${reply.length}", callback)
            rtc.signalSocket!!.onReceiveMessage(reply)
            waitUntil(code) { "disconnected:$code" in callback.events }
            // A join error must end the session rather than lead to a reconnect.
            assertFalse(callback.events.any { it == "disconnected:RECONNECT" })
        }
    }

    @Test
    fun publishCameraNegotiatesAndCloseStopsItsHub() {
        val callback = RecordingCallback()
        val rtc = joined("alice", callback, publish = true)
        waitUntil("the remote stream") { "remote:true" in callback.events }
        val pc = rtc.cameraPeerConnection!!
        val offer = pc.localDescription.description
        // The video m-line lists H264's payload 100 before 96, the order preferCodec gives. The
        // next line checks the opus fmtp line.
        assertTrue(offer.contains("m=video 9 UDP/TLS/RTP/SAVPF 100 96\r\n"))
        assertTrue(offer.contains("a=fmtp:111 minptime=10;useinbandfec=1;maxplaybackrate=16000;sprop-maxcapturerate=16000;sprop-stereo=1;stereo=1;maxaveragebitrate=3000\r\n"))
        // For this client's camera hub, the store keeps exactly the offer the connection holds as
        // its local description.
        assertEquals(offer, standIns.store.hubsOf(7).single { it.hubId == rtc.cameraHubId }.sdpOffer)
        assertTrue(pc.remoteDescription.description.contains("a=rtpmap:100 H264/90000"))
        // The fifth space-separated field of a candidate line is its address, so the single remote
        // candidate is on loopback.
        assertEquals("127.0.0.1", pc.remoteCandidates.single().sdp.split(" ")[4])
        waitUntil("the camera hub") { callback.hubs.any { it.hubId == rtc.cameraHubId && it.mediaType == "media" } }

        rtc.closeCameraStream()
        // Closing the stream disposes the connection at once, before the hub has been seen to
        // leave.
        assertTrue(pc.disposed)
        waitUntil("the camera hub to leave") { standIns.store.hubsOf(7).isEmpty() && callback.hubs.isEmpty() }
    }

    @Test
    fun publishScreenNegotiatesAndCloseStopsItsHub() {
        val callback = RecordingCallback()
        val rtc = joined("alice", callback)
        rtc.startScreenPreview(Intent("projection"))
        rtc.openScreenStream()
        waitUntil("the remote stream") { "remote:true" in callback.events }
        val pc = rtc.screenPeerConnection!!
        // The screen hub's stored offer matches the screen connection's local description, as with
        // the camera.
        assertEquals(pc.localDescription.description, standIns.store.hubsOf(7).single { it.hubId == rtc.screenHubId }.sdpOffer)
        // A screen hub is told apart from a camera hub by mediaType share_screen.
        waitUntil("the screen hub") { callback.hubs.any { it.hubId == rtc.screenHubId && it.mediaType == "share_screen" } }

        rtc.closeScreenStream()
        waitUntil("the screen hub to leave") { callback.hubs.isEmpty() }
    }

    @Test
    fun membersSeeEachOtherAndActOnTheOthersHub() {
        val aliceEvents = RecordingCallback()
        val bobEvents = RecordingCallback()
        val alice = joined("alice", aliceEvents, publish = true)
        val bob = joined("bob", bobEvents, publish = true)
        // Both clients published, so alice waits until her layout lists both hubs. Before any
        // change, her own camera hub comes first.
        waitUntil("both hubs") { aliceEvents.hubs.size == 2 }
        val bobHub = aliceEvents.hubs.single { it.userId == "bob" }
        assertEquals(alice.cameraHubId, aliceEvents.hubs[0].hubId)

        // Making bob's hub master moves it to the front of the layout, at x 0.
        alice.setMasterUserHub(bobHub)
        waitUntil("bob first") { aliceEvents.hubs.firstOrNull()?.userId == "bob" }
        assertEquals(0f, aliceEvents.hubs[0].location.x)

        // alice's requests end up turning off the tracks in bob's own published stream, and
        // alice's layout then shows both flags as false.
        val bobStream = bob.cameraPeerConnection!!.localStreams[0]
        alice.enableVideo(bobHub, false)
        waitUntil("bob's video off") { !bobStream.videoTracks[0].enabled() }
        alice.enableAudio(bobHub, false)
        waitUntil("bob's audio off") { !bobStream.audioTracks[0].enabled() }
        waitUntil("the flags in the layout") { aliceEvents.hubs.any { it.userId == "bob" && !it.videoEnable && !it.audioEnable } }

        // Kicking ends bob's session with KICKED and removes his hub from alice's layout.
        alice.kickUserHub(bobHub)
        waitUntil("bob kicked") { "disconnected:KICKED" in bobEvents.events }
        waitUntil("bob's hub gone") { aliceEvents.hubs.size == 1 }
    }

    @Test
    fun remoteBitrateComesBackAsTheServersOutBitrate() {
        val rtc = joined("alice", publish = true)
        waitUntil("the camera connection") { rtc.cameraPeerConnection?.remoteDescription != null }
        // 0 means the setting was accepted.
        assertEquals(0, rtc.advanceSettingsStr("VideoSendBitrateMode", "Local"))
        // The requested rate goes to the server and comes back as changeOutBitrate, which sets
        // currVideoOutBpsRate.
        rtc.updateRemoteBitrate(0.5)
        waitUntil("changeOutBitrate") { rtc.currVideoOutBpsRate == 0.5 }
        // "Local" mode leaves the connection's bitrate alone; "Server" mode applies the server's.
        assertEquals(null, rtc.cameraPeerConnection!!.currentBitrateBps)
        rtc.advanceSettingsStr("VideoSendBitrateMode", "Server")
        rtc.updateRemoteBitrate(0.4)
        // In Server mode the message is injected directly, so the connection's rate is set without
        // waiting on the server.
        rtc.signalSocket!!.onReceiveMessage("""{"id":"changeOutBitrate","bitratePercent":0.5}""")
        assertEquals(425000, rtc.cameraPeerConnection!!.currentBitrateBps)
        // The worked example: video 0.5 and audio 0.8 give 391 kbps.
        rtc.signalSocket!!.onReceiveMessage("""{"id":"changeAudioOutBitrate","bitratePercent":0.8}""")
        rtc.signalSocket!!.onReceiveMessage("""{"id":"changeOutBitrate","bitratePercent":0.5}""")
        assertEquals(listOf(85000, 391000, 392000), rtc.cameraPeerConnection!!.run { listOf(minBitrateBps, currentBitrateBps, maxBitrateBps) })
    }

    @Test
    fun channelCloseReconnectsAndTheAppsOwnStopsDoNot() {
        val callback = RecordingCallback()
        val rtc = joined("alice", callback)
        // Closing every server-side connection looks to the client like a dropped channel, so it
        // reports RECONNECT.
        standIns.signalling.connections.forEach { it.close() }
        waitUntil("RECONNECT") { "disconnected:RECONNECT" in callback.events }
        val looper = shadowOf(Looper.getMainLooper())
        // In main-looper time there is no rejoin at 4.9 s but one after 5.1 s, so the reconnect
        // fires between those two marks.
        looper.idleFor(Duration.ofMillis(4900))
        assertEquals(1, callback.events.count { it == "joined:7" })
        looper.idleFor(Duration.ofMillis(200))
        waitUntil("the rejoin") { callback.events.count { it == "joined:7" } == 2 }

        // reStartP2P rejoins within 1.5 s of looper time and adds no disconnect event.
        rtc.reStartP2P()
        looper.idleFor(Duration.ofMillis(1500))
        waitUntil("the restart") { callback.events.count { it == "joined:7" } == 3 }

        // After stopP2P, 10 s of looper time and a real 300 ms sleep bring no further join, and
        // the only disconnect event is still the first RECONNECT.
        rtc.stopP2P()
        looper.idleFor(Duration.ofSeconds(10))
        Thread.sleep(300)
        looper.idle()
        assertEquals(3, callback.events.count { it == "joined:7" })
        assertEquals(1, callback.events.count { it.startsWith("disconnected") })
        waitUntil("the server to see it leave") { standIns.signalling.connections.isEmpty() }
    }

    @Test
    fun messagesReachTheirEventsAndBadEntriesAreSkipped() {
        val seen = ArrayList<String>()
        // The socket is built with null and never connected, and messages go straight to
        // onReceiveMessage, so only parsing and dispatch are exercised.
        val socket = SocketIORTCClient(null)
        socket.signalingEvents = object : SocketIORTCClient.SignalingEvents {
            override fun onChannelOpen() {}
            override fun onConnectedToRoom(sessionId: String?) { seen.add("session:$sessionId") }
            override fun onRemoteDescription(isScreen: Boolean, sdp: SessionDescription) { seen.add("answer:$isScreen:${sdp.description}") }
            override fun onRemoteIceCandidate(isScreen: Boolean, candidate: IceCandidate) { seen.add("candidate:$isScreen:$candidate") }
            override fun onRemoteIceCandidatesRemoved(candidates: Array<IceCandidate>) {}
            override fun onChannelClose(error: SocketErrorCode) {}
            override fun onLocationsChange(roomId: Int, locations: ArrayList<UserHub>) {
                seen.add("locations:$roomId:" + locations.joinToString { "${it.hubId}/${it.nickname}/${it.location.w}" })
            }
            override fun onVideoOutBitrateChange(percent: Double) { seen.add("out:$percent") }
            override fun onAudioOutBitrateChange(percent: Double) { seen.add("audioOut:$percent") }
            override fun onInBitrateChange(percent: Double) { seen.add("in:$percent") }
            override fun onChangeVideoEnable(enable: Boolean) { seen.add("video:$enable") }
            override fun onChangeVoiceEnable(enable: Boolean) { seen.add("voice:$enable") }
        }
        val hub = """{"userId":"u","sessionId":"s","roomId":7,"mediaType":"media","hubId":"h1","videoEnable":true,"audioEnable":false,"location":{"x":0,"y":0,"w":0.5,"h":1}}"""
        // This message is sent before connectionParameters is set and produces no event, which is
        // why the expected list holds the hub locations only once.
        socket.onReceiveMessage("""{"id":"locations","data":[$hub,{"hubId":"broken"}]}""")
        socket.connectionParameters = SocketIORTCClient.RoomConnectionParameters("ws://127.0.0.1:1", 7, "u")
        // Expected mapping: the broken hub is skipped, and a missing nickname reads as empty. Room
        // id 7 appears even for an empty list. The screen answer and screen candidate give
        // isScreen true, changeInBitrate goes to onInBitrateChange, and the unknown id is ignored.
        for (message in listOf(
                """{"id":"locations","data":[$hub,{"hubId":"broken"}]}""", """{"id":"locations","data":[]}""",
                """{"id":"onJoinRoom","sessionId":"s1"}""", """{"id":"receiveScreenShareAnswer","sdpAnswer":"a"}""",
                """{"id":"receiveVideoAnswer","sdpAnswer":"b"}""",
                """{"id":"iceCandidateScreen","candidate":{"sdpMid":"video","sdpMLineIndex":1,"candidate":"c"}}""",
                """{"id":"changeInBitrate","bitratePercent":0.3}""", """{"id":"changeAudioOutBitrate","bitratePercent":0.7}""",
                """{"id":"onChangeVoiceEnable","enable":false}""", """{"id":"unknown"}""")) {
            socket.onReceiveMessage(message)
        }
        assertEquals(listOf("locations:7:h1//0.5", "locations:7:", "session:s1", "answer:true:a", "answer:false:b",
            "candidate:true:video:1:c", "in:0.3", "audioOut:0.7", "voice:false"), seen)
    }

    @Test
    fun sdpEditsPreferH264AndSetOpusOnce() {
        val rtc = client(app, RecordingCallback()).also { clients.add(it) }
        // The video m-line lists VP8 payload 96 ahead of H264's 100, and opus has only minptime,
        // so both edits have work to do.
        val sdp = "v=0\r\nm=audio 9 RTP/SAVPF 111\r\na=fmtp:111 minptime=10\r\nm=video 9 RTP/SAVPF 96 100\r\n" +
            "a=rtpmap:96 VP8/90000\r\na=rtpmap:100 H264/90000\r\n"
        val edited = rtc.setOpus(rtc.preferCodec(sdp, "H264", false))
        assertTrue(edited.contains("m=video 9 RTP/SAVPF 100 96\r\n"))
        // setOpus on an already edited SDP changes nothing, so maxplaybackrate is never doubled.
        assertEquals(edited, rtc.setOpus(edited))
        assertEquals(1, Regex("maxplaybackrate").findAll(edited).count())
        val noH264 = sdp.replace("a=rtpmap:100 H264/90000\r\n", "")
        // Without an H264 rtpmap, or with an m-line that lists no payloads, preferCodec returns
        // the SDP unchanged.
        assertEquals(noH264, rtc.preferCodec(noH264, "H264", false))
        assertEquals("v=0\r\nm=video 9\r\na=rtpmap:100 H264/90000\r\n", rtc.preferCodec("v=0\r\nm=video 9\r\na=rtpmap:100 H264/90000\r\n", "H264", false))
    }
}
