// Stand-in for the media server's and the room service's storage: one in-memory store that the
// signalling and web API stand-ins share.
package com.velrevex.stub

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class StubStore {
    /** A published stream of one session; location is its tile (x, y, w, h) in the room layout. */
    class Hub(
        val userId: String, val sessionId: String, val roomId: Int, val mediaType: String,
        val hubId: String, var videoEnable: Boolean = true, var audioEnable: Boolean = true,
        val nickname: String = "", var sdpOffer: String = "", var location: FloatArray = floatArrayOf(0f, 0f, 1f, 1f)
    )

    /** Rooms by id, each the JSON fields it was created or updated with. */
    val rooms = LinkedHashMap<Int, JsonObject>()
    val records = HashMap<Int, MutableList<JsonObject>>()
    val hubs = HashMap<Int, MutableList<Hub>>()
    /** Nicknames by the userId that a room login handed out. */
    val nicknames = HashMap<String, String>()
    private var nextRoomId = 10180

    @Synchronized
    fun newRoomId() = nextRoomId++

    @Synchronized
    fun hubsOf(roomId: Int) = hubs.getOrPut(roomId) { ArrayList() }

    /** Lays the room's hubs out again on a grid, the first hub in the first tile. */
    @Synchronized
    fun layout(roomId: Int) {
        val list = hubsOf(roomId)
        val columns = Math.ceil(Math.sqrt(list.size.toDouble())).toInt().coerceAtLeast(1)
        val rows = (list.size + columns - 1) / columns
        list.forEachIndexed { i, hub ->
            hub.location = floatArrayOf((i % columns).toFloat() / columns, (i / columns).toFloat() / rows, 1f / columns, 1f / rows)
        }
    }

    /** startLive: the room goes live (status 1) and gains a record of this broadcast. */
    @Synchronized
    fun startLive(roomId: Int): JsonObject {
        rooms[roomId]?.addProperty("status", 1)
        val now = System.currentTimeMillis()
        return JsonObject().apply {
            addProperty("createTime", SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(now)))
            addProperty("hlsUrl", "/$roomId/${now / 1000}_${records[roomId]?.size ?: 0}.m3u8")
            addProperty("name", rooms[roomId]?.get("name")?.takeIf { it.isJsonPrimitive }?.asString ?: "")
            addProperty("roomId", roomId)
            records.getOrPut(roomId) { ArrayList() }.add(this)
        }
    }
}
