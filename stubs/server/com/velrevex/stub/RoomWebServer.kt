// Stand-in for the room web API (a service that can't be had here): an HTTP server on loopback
// that checks each request's signature and login token, replies in the SDK's {code, tips, data}
// envelope and keeps rooms, records and logins in the shared store. App keys and accounts come from
// stubs/server/accounts.properties.
package com.velrevex.stub

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.Properties
import java.util.UUID

class RoomWebServer(
    private val store: StubStore,
    private val mediaServerUrl: String,
    accounts: File = File("stubs/server/accounts.properties")
) {
    private class Failure(val code: Int, val tips: String) : Exception(tips)

    private val data = Properties().apply { accounts.inputStream().use { load(it) } }
    private val tokens = HashSet<String>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    val baseUrl get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> reply(exchange) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun reply(exchange: HttpExchange) {
        val envelope = try {
            checkSignature(exchange)
            val path = exchange.requestURI.path.removePrefix("/")
            if (path.startsWith("room/") && exchange.requestHeaders.getFirst("token") !in tokens) throw Failure(401, "login first")
            val req = JsonParser().parse(exchange.requestBody.reader().readText().ifEmpty { "{}" }).asJsonObject
            val result = synchronized(store) { handle(path, req) }
            JsonObject().apply { addProperty("code", 0); addProperty("tips", "SUCCESS"); add("data", result) }
        } catch (e: Failure) {
            JsonObject().apply { addProperty("code", e.code); addProperty("tips", e.tips) }
        } catch (e: RuntimeException) {
            JsonObject().apply { addProperty("code", 400); addProperty("tips", e.toString()) }
        }
        val body = envelope.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(200, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    /** V-Signature must be SHA-1 of the app's secret, V-Nonce and V-Timestamp. */
    private fun checkSignature(exchange: HttpExchange) {
        val headers = exchange.requestHeaders
        val secret = data.getProperty("app." + headers.getFirst("V-App-Key")) ?: throw Failure(403, "unknown app key")
        val digest = MessageDigest.getInstance("SHA-1")
            .digest((secret + headers.getFirst("V-Nonce") + headers.getFirst("V-Timestamp")).toByteArray())
        if (digest.joinToString("") { "%02x".format(it) } != headers.getFirst("V-Signature")) throw Failure(403, "bad signature")
    }

    private fun handle(path: String, req: JsonObject): JsonElement? = when (path) {
        "login" -> {
            val password = data.getProperty("user." + req.text("username")) ?: throw Failure(1, "unknown user")
            if (password != req.text("password")) throw Failure(1, "wrong password")
            val token = UUID.randomUUID().toString()
            tokens.add(token)
            JsonObject().apply { addProperty("token", token); addProperty("expr", System.currentTimeMillis() / 1000 + 7200) }
        }
        "anchor/login" -> {
            val room = room(req)
            val role = when (req.text("pwd")) {
                room.text("anchorPwd") -> "Anchor"
                room.text("assistantPwd") -> "Assistant"
                else -> throw Failure(2, "wrong room password")
            }
            val userId = UUID.randomUUID().toString().take(8)
            store.nicknames[userId] = req.text("nickName") ?: ""
            JsonObject().apply {
                addProperty("mediaServer", mediaServerUrl)
                addProperty("userId", userId)
                addProperty("role", role)
                add("anchorId", room.get("anchorId"))
                add("roomId", room.get("id"))
                addProperty("token", UUID.randomUUID().toString())
            }
        }
        "room/createRoom" -> {
            val room = req.deepCopy()
            room.addProperty("id", store.newRoomId())
            room.addProperty("anchorId", UUID.randomUUID().toString().take(8))
            for (key in listOf("anchorPwd", "assistantPwd")) {
                if (room.text(key).isNullOrEmpty()) room.addProperty(key, UUID.randomUUID().toString().take(6))
            }
            store.rooms[room.get("id").asInt] = room
            JsonObject().apply { for (key in listOf("anchorPwd", "assistantPwd")) add(key, room.get(key)); add("roomId", room.get("id")) }
        }
        "room/updateRoom" -> {
            val room = room(req)
            for ((key, value) in req.entrySet()) if (key != "roomId") room.add(key, value)
            null
        }
        "room/getRooms" -> {
            val keyword = req.text("keyword") ?: ""
            val found = store.rooms.values.filter { room -> listOf("name", "description").any { room.text(it)?.contains(keyword) == true } || keyword.isEmpty() }
            val size = req.get("pageSize")?.asInt ?: 10
            val page = req.get("page")?.asInt ?: 1
            JsonObject().apply {
                addProperty("total", found.size)
                add("list", JsonArray().apply { found.drop((page - 1) * size).take(size).forEach { add(it) } })
            }
        }
        "room/getRoomInfo" -> JsonObject().apply {
            add("room", room(req))
            addProperty("lastRoomRecord", store.records[req.get("roomId").asInt]?.lastOrNull()?.text("hlsUrl"))
            addProperty("mediaServerUrl", mediaServerUrl)
        }
        "room/getLastRecord" -> JsonObject().apply { add("roomRecord", store.records[room(req).get("id").asInt]?.lastOrNull()) }
        "room/getRoomRecord" -> Gson().toJsonTree(store.records[room(req).get("id").asInt] ?: emptyList<JsonObject>())
        else -> throw Failure(404, "no such call: $path")
    }

    private fun room(req: JsonObject) = store.rooms[req.get("roomId")?.asInt] ?: throw Failure(3, "no such room")

    private fun JsonObject.text(key: String) = get(key)?.takeIf { it.isJsonPrimitive }?.asString
}
