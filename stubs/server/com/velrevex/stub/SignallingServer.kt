// Stand-in for the media server's WebSocket signalling channel (a server that commands media, not
// served): it speaks the SDK's JSON messages on loopback, keeps rooms, sessions and hubs in the
// shared store and answers offers with an SDP written from the offer's m-lines. No media flows.
package com.velrevex.stub

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.InetSocketAddress
import java.util.Timer
import java.util.UUID
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.timer
import org.java_websocket.WebSocket
import org.java_websocket.WebSocketImpl
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer

class SignallingServer(val store: StubStore) : WebSocketServer(InetSocketAddress("127.0.0.1", 0)) {
    private class Session(val id: String, var userId: String = "", var roomId: Int = 0)

    private val started = CountDownLatch(1)
    private var flusher: Timer? = null

    val url get() = "ws://127.0.0.1:$port"

    init {
        isReuseAddr = true
    }

    fun startAndWait(): SignallingServer {
        start()
        started.await()
        return this
    }

    override fun onStart() {
        // A send from another thread can lose its write demand to the selector's own write; ask again while frames wait.
        flusher = timer(daemon = true, period = 20) {
            connections.filter { (it as WebSocketImpl).outQueue.isNotEmpty() }.forEach { onWriteDemand(it) }
        }
        started.countDown()
    }

    override fun stop(timeout: Int, closeMessage: String) {
        flusher?.cancel()
        super.stop(timeout, closeMessage)
    }

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) {
        conn.setAttachment(Session(UUID.randomUUID().toString()))
    }

    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
        val session = conn.getAttachment<Session>() ?: return
        synchronized(store) {
            if (store.hubsOf(session.roomId).removeAll { it.sessionId == session.id }) sendLocations(session.roomId)
        }
    }

    override fun onError(conn: WebSocket?, ex: Exception) {
        ex.printStackTrace()
    }

    override fun onMessage(conn: WebSocket, message: String) {
        val msg = JsonParser().parse(message).asJsonObject
        val session = conn.getAttachment<Session>()
        synchronized(store) {
            when (msg.get("id").asString) {
                "joinRoom" -> join(conn, session, msg)
                "changeVideoFrom" -> publish(conn, session, msg, "media", "receiveVideoAnswer")
                "receiveScreenShareFrom" -> publish(conn, session, msg, "share_screen", "receiveScreenShareAnswer")
                "onIceCandidate" -> conn.send(candidate("iceCandidate", msg))
                "onIceCandidateScreen" -> conn.send(candidate("iceCandidateScreen", msg))
                "requestLocation" -> conn.send(locations(session.roomId))
                "changeUserToFirst" -> findHub(session.roomId, msg)?.let { hub ->
                    store.hubsOf(session.roomId).apply { remove(hub); add(0, hub) }
                    store.layout(session.roomId)
                    sendLocations(session.roomId)
                }
                "kickoff" -> findHub(session.roomId, msg)?.let { hub ->
                    val kicked = connectionOf(hub.sessionId)
                    store.hubsOf(session.roomId).removeAll { it.sessionId == hub.sessionId }
                    kicked?.send(message("onKick").toString())
                    kicked?.close()
                    store.layout(session.roomId)
                    sendLocations(session.roomId)
                }
                "stopHub" -> {
                    store.hubsOf(session.roomId).removeAll { it.hubId == msg.get("hubId").asString && it.sessionId == session.id }
                    store.layout(session.roomId)
                    sendLocations(session.roomId)
                }
                "onChangeVideoEnable", "onChangeVoiceEnable" -> findHub(session.roomId, msg)?.let { hub ->
                    val enable = msg.get("enable").asBoolean
                    if (msg.get("id").asString == "onChangeVideoEnable") hub.videoEnable = enable else hub.audioEnable = enable
                    connectionOf(hub.sessionId)?.send(message(msg.get("id").asString).apply { addProperty("enable", enable) }.toString())
                    sendLocations(session.roomId)
                }
                "changeUserBitrate" -> findHub(session.roomId, msg)?.let { hub ->
                    connectionOf(hub.sessionId)?.send(message("changeOutBitrate").apply {
                        add("bitratePercent", msg.get("bitratePercent"))
                    }.toString())
                }
                "startLive" -> store.startLive(msg.get("roomId").asInt)
                "stopLive" -> store.rooms[session.roomId]?.addProperty("status", 0)
            }
        }
    }

    /** The same user already joined the room from another live connection is error 0. */
    private fun join(conn: WebSocket, session: Session, msg: JsonObject) {
        val userId = msg.get("userId").asString
        val roomId = msg.get("roomId").asInt
        val taken = connections.any { other ->
            other !== conn && other.isOpen && other.getAttachment<Session>()?.let { it.userId == userId && it.roomId == roomId } == true
        }
        if (taken) {
            conn.send(message("onJoinRoom").apply { addProperty("error", 0) }.toString())
            return
        }
        session.userId = userId
        session.roomId = roomId
        conn.send(message("onJoinRoom").apply { addProperty("sessionId", session.id) }.toString())
    }

    private fun publish(conn: WebSocket, session: Session, msg: JsonObject, mediaType: String, answerId: String) {
        val offer = msg.get("sdpOffer").asString
        val hubs = store.hubsOf(session.roomId)
        hubs.removeAll { it.hubId == msg.get("hubId").asString }
        hubs.add(StubStore.Hub(session.userId, session.id, session.roomId, mediaType, msg.get("hubId").asString,
            nickname = store.nicknames[session.userId] ?: "", sdpOffer = offer))
        store.layout(session.roomId)
        conn.send(message(answerId).apply { addProperty("sdpAnswer", answer(offer)) }.toString())
        sendLocations(session.roomId)
    }

    /** An answer with each of the offer's m-lines, its first payload type and that type's lines. */
    private fun answer(offer: String): String {
        val sdp = StringBuilder("v=0\r\no=- ${System.nanoTime()} 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n")
        var payload = ""
        for (line in offer.split("\r\n")) {
            when {
                line.startsWith("m=") -> {
                    val parts = line.split(" ")
                    payload = parts.getOrElse(3) { "" }
                    sdp.append(parts.take(4).joinToString(" ")).append("\r\nc=IN IP4 127.0.0.1\r\n")
                }
                line.startsWith("a=mid:") -> sdp.append(line).append("\r\na=sendrecv\r\n")
                line.startsWith("a=rtpmap:$payload ") || line.startsWith("a=fmtp:$payload ") -> sdp.append(line).append("\r\n")
            }
        }
        return sdp.toString()
    }

    private fun candidate(id: String, msg: JsonObject) = message(id).apply {
        val theirs = msg.getAsJsonObject("candidate")
        add("candidate", JsonObject().apply {
            add("sdpMid", theirs.get("sdpMid"))
            add("sdpMLineIndex", theirs.get("sdpMLineIndex"))
            addProperty("candidate", "candidate:1 1 udp 2122260223 127.0.0.1 $port typ host generation 0")
        })
    }.toString()

    private fun findHub(roomId: Int, msg: JsonObject) = store.hubsOf(roomId).firstOrNull {
        it.hubId == msg.get("hubId").asString && it.sessionId == msg.get("sessionId").asString
    }

    private fun connectionOf(sessionId: String) = connections.firstOrNull { it.getAttachment<Session>()?.id == sessionId }

    private fun sendLocations(roomId: Int) {
        val text = locations(roomId)
        connections.filter { it.getAttachment<Session>()?.roomId == roomId && it.isOpen }.forEach { it.send(text) }
    }

    private fun locations(roomId: Int) = message("locations").apply {
        add("data", JsonArray().apply {
            for (hub in store.hubsOf(roomId)) add(JsonObject().apply {
                addProperty("userId", hub.userId)
                addProperty("sessionId", hub.sessionId)
                addProperty("roomId", hub.roomId)
                addProperty("mediaType", hub.mediaType)
                addProperty("hubId", hub.hubId)
                addProperty("videoEnable", hub.videoEnable)
                addProperty("audioEnable", hub.audioEnable)
                addProperty("nickname", hub.nickname)
                add("location", JsonObject().apply {
                    listOf("x", "y", "w", "h").forEachIndexed { i, key -> addProperty(key, hub.location[i]) }
                })
            })
        })
    }.toString()

    private fun message(id: String) = JsonObject().apply { addProperty("id", id) }
}
