/*
 * Holds the room, its last record path and the media server address from a room-info reply, all
 * null until assigned.
 */
package com.velrevex.sdk.webapi.resp

import com.velrevex.sdk.bean.Room

// 获取房间信息响应
// {"code":0,"tips":"succ","room":{"roomId":10192,"roomExtra":"","parent":"","inviteLevel":3,"recPush":1},"lastRoomRecord":"/10192/1542333879_1.ts","mediaServerUrl":"192.168.9.14:1935"}
class GetRoomInfoResp {
    var room: Room? = null
    /**
     * A path such as /10192/1542333879_1.ts in the sample.
     */
    var lastRoomRecord: String? = null
    /**
     * In host:port form with no scheme in the sample.
     */
    var mediaServerUrl: String? = null
}
