/*
 * Describes one recording of a room by creation time, HLS URL, name and room id. toString prints
 * them as SimpleName(createTime=…, hlsUrl=…, name=…, roomId=…).
 */
package com.velrevex.sdk.bean

class RoomRecord {
    var createTime: String? = null
    var hlsUrl: String? = null
    var name: String? = null
    var roomId = 0
    override fun toString(): String {
        return "" + this::class.java.simpleName + "(" +
                "createTime=" + createTime +
                ", hlsUrl=" + hlsUrl +
                ", name=" + name +
                ", roomId=" + roomId +")"
    }
}
