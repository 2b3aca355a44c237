package com.velrevex.sdk

import android.app.Application
import android.os.Parcel
import com.velrevex.sdk.bean.Role
import com.velrevex.sdk.webapi.HashUtils
import com.velrevex.sdk.webapi.VelrevexWebApiService
import com.velrevex.sdk.webapi.VelrevexWebApiServiceFactory
import com.velrevex.sdk.webapi.VelrevexWebApiServiceProxy
import com.velrevex.sdk.webapi.req.CreateRoomReq
import com.velrevex.sdk.webapi.req.GetRoomInfoReq
import com.velrevex.sdk.webapi.req.GetRoomRecordReq
import com.velrevex.sdk.webapi.req.GetRoomsReq
import com.velrevex.sdk.webapi.req.Login
import com.velrevex.sdk.webapi.req.LoginRoomReq
import com.velrevex.sdk.webapi.req.UpdateRoomReq
import com.velrevex.sdk.webapi.resp.LoginRoomResp
import com.velrevex.stub.StandIns
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealSleepSystemClock::class])
class WebApiTest {
    /**
     * A new instance is built for every test, with new ports and an empty store; tearDown closes
     * both servers after each test.
     */
    private val standIns = StandIns()

    @After
    fun tearDown() = standIns.close()

    private fun service(secret: String = "demo-app-secret"): VelrevexWebApiService {
        // Each test's web server listens on its own port, so the base URL must be set before
        // create.
        VelrevexWebApiServiceProxy.baseUrl = standIns.web.baseUrl
        return VelrevexWebApiServiceFactory.create("demo-app-key", secret)
    }

    /**
     * The login reply is not checked here; later calls on the same service carry the token, as
     * loginTokenRidesOnLaterCalls shows.
     */
    private fun loggedIn() = service().apply { login(Login("demo", "demo-password")).execute() }

    private fun room(api: VelrevexWebApiService, name: String, anchorPwd: String? = null) = api.createRoom(CreateRoomReq().apply {
        this.name = name
        description = "$name room"
        this.anchorPwd = anchorPwd
    }).execute().body()!!.data!!

    @Test
    fun loginTokenRidesOnLaterCalls() {
        val api = service()
        assertNotEquals(0, api.getRooms(GetRoomsReq()).execute().body()!!.code)
        assertNotEquals(0, api.login(Login("demo", "wrong")).execute().body()!!.code)
        val login = api.login(Login("demo", "demo-password")).execute().body()!!
        assertEquals(0, login.code)
        // The token is a UUID string: 32 hex digits and 4 hyphens give 36 characters.
        assertEquals(36, login.data!!.token!!.length)
        assertEquals(0, api.getRooms(GetRoomsReq()).execute().body()!!.code)
    }

    @Test
    fun requestsAreSignedWithTheAppSecret() {
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HashUtils.sha1("abc"))
        assertEquals(403, service("wrong-secret").login(Login("demo", "demo-password")).execute().body()!!.code)
        // Set again because this call builds its service without service().
        VelrevexWebApiServiceProxy.baseUrl = standIns.web.baseUrl
        assertEquals(403, VelrevexWebApiServiceFactory.create(null, null).login(Login("demo", "demo-password")).execute().body()!!.code)
    }

    @Test
    fun roomsAreCreatedUpdatedReadAndFound() {
        val api = loggedIn()
        // The given anchorPwd is kept, while the missing assistantPwd is generated with six
        // characters.
        val created = room(api, "Physics", anchorPwd = "a-pwd")
        assertEquals("a-pwd", created.anchorPwd)
        assertEquals(6, created.assistantPwd!!.length)
        // Two more rooms let the keyword search below match one of them and skip the other.
        room(api, "Chemistry")
        room(api, "Physics lab")
        assertEquals(0, api.updateRoom(UpdateRoomReq(created.roomId).apply { name = "Physics 101"; sceneId = 3 }).execute().body()!!.code)
        assertNotEquals(0, api.updateRoom(UpdateRoomReq(1)).execute().body()!!.code)

        val info = api.getRoomInfo(GetRoomInfoReq(created.roomId)).execute().body()!!.data!!
        // The update replaced name and sceneId, while description keeps its value from creation.
        assertEquals(listOf<Any?>(created.roomId, "Physics 101", 3, "Physics room"), info.room!!.run { listOf(id, name, sceneId, description) })
        assertEquals(standIns.signalling.url, info.mediaServerUrl)

        // "Physics" matches "Physics 101" and "Physics lab" but not "Chemistry", so total is 2;
        // page 2 of size 1 drops (2-1)*1 = 1 room and takes the next one, in creation order.
        val page = api.getRooms(GetRoomsReq().apply { keyword = "Physics"; page = 2; pageSize = 1 }).execute().body()!!.data!!
        assertEquals(2, page.total)
        assertEquals(listOf("Physics lab"), page.list!!.map { it.name })
    }

    @Test
    fun roomLoginGivesTheRoleByPassword() {
        val api = loggedIn()
        val room = room(api, "Maths")
        // The anchor password gives Role.Anchor, and mediaServer is the signalling URL.
        val anchor = api.loginRoom(LoginRoomReq(room.roomId, room.anchorPwd!!, "Ann")).execute().body()!!.data!!
        assertEquals(listOf<Any?>(Role.Anchor, room.roomId, standIns.signalling.url), listOf(anchor.role, anchor.roomId, anchor.mediaServer))
        // The assistant password gives Role.Assistant; each room login hands out a new random
        // userId.
        val assistant = api.loginRoom(LoginRoomReq(room.roomId, room.assistantPwd!!, "Bob")).execute().body()!!.data!!
        assertEquals(Role.Assistant, assistant.role)
        assertNotEquals(anchor.userId, assistant.userId)
        // A password that matches neither role gets code 2.
        assertNotEquals(0, api.loginRoom(LoginRoomReq(room.roomId, "wrong", "Eve")).execute().body()!!.code)
    }

    @Test
    fun joiningARoomGoesLiveAndLeavesItsRecord() {
        val api = loggedIn()
        val room = room(api, "History")
        val login = api.loginRoom(LoginRoomReq(room.roomId, room.anchorPwd!!, "Ann")).execute().body()!!.data!!
        val callback = RecordingCallback()
        val rtc = client(RuntimeEnvironment.getApplication(), callback)
        // Connects with the media server, room id, user id and token that the room login returned.
        rtc.startP2P(login.mediaServer!!, login.roomId, login.userId!!, login.token!!)
        waitUntil("the record") { standIns.store.records[room.roomId] != null }
        // Queries again on every call, so the waits and asserts below see fresh status.
        val status = { api.getRoomInfo(GetRoomInfoReq(room.roomId)).execute().body()!!.data!!.room!!.status }
        assertEquals(1, status())
        rtc.signalSocket!!.stopLive()
        waitUntil("the live end") { status() == 0 }
        // Released before reading the records; the stored record does not depend on the
        // connection.
        rtc.release()

        val last = api.getRoomLastRecord(GetRoomRecordReq(room.roomId)).execute().body()!!.data!!.roomRecord!!
        // The record took the room's name at the moment startLive ran.
        assertEquals(listOf<Any?>("History", room.roomId), listOf(last.name, last.roomId))
        // Exactly one broadcast happened, so the list of all records holds only the last one.
        assertEquals(listOf(last.hlsUrl), api.getRoomRecords(GetRoomRecordReq(room.roomId)).execute().body()!!.data!!.map { it!!.hlsUrl })
        // Room info reports the last record's hlsUrl as a plain string.
        assertEquals(last.hlsUrl, api.getRoomInfo(GetRoomInfoReq(room.roomId)).execute().body()!!.data!!.lastRoomRecord)
    }

    @Test
    fun roomLoginParcelsRoundTrip() {
        // All three objects are written back to back into one parcel and then read in the same
        // order, so each createFromParcel must read exactly what writeToParcel wrote, or every
        // later read is shifted.
        val parcel = Parcel.obtain()
        LoginRoomReq(7, "pwd", "Ann").writeToParcel(parcel, 0)
        LoginRoomResp("ws://127.0.0.1:1", "u1", null, "a1", 7, "t").writeToParcel(parcel, 0)
        LoginRoomResp(null, null, Role.Assistant, null, 8, null).writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val req = LoginRoomReq.CREATOR.createFromParcel(parcel)
        assertEquals(listOf<Any?>(7, "pwd", "Ann"), listOf(req.roomId, req.pwd, req.nickName))
        val resp = LoginRoomResp.CREATOR.createFromParcel(parcel)
        assertEquals(listOf<Any?>("ws://127.0.0.1:1", "u1", "a1", 7, "t"), listOf(resp.mediaServer, resp.userId, resp.anchorId, resp.roomId, resp.token))
        // A null role must come back as null, not as a default role.
        assertNull(resp.role)
        val second = LoginRoomResp.CREATOR.createFromParcel(parcel)
        // In the second reply the role is set and the token is null, the reverse of the first
        // reply.
        assertEquals(listOf<Any?>(Role.Assistant, 8, null), listOf(second.role, second.roomId, second.token))
        parcel.recycle()
    }
}
