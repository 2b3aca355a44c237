/*
 * Wraps the single room record of a last-record reply, which stays null until assigned.
 */
package com.velrevex.sdk.webapi.resp

import com.velrevex.sdk.bean.RoomRecord

// 获取房间录制记录
// {"code":0,"tips":"SUCCESS","roomRecord":{"roomRecordId":"25","recordURL":"/10192/1542333879_1.ts","recordMsId":"default"}}
class GetRoomLastRecordResp {
    var roomRecord: RoomRecord? = null
}
