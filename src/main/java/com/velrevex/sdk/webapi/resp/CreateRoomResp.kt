/*
 * Mirrors part of the create-room reply in the sample, where only roomId and the anchor and
 * assistant passwords have properties.
 */
package com.velrevex.sdk.webapi.resp

// 创建房间响应
// {"code":0,"tips":"SUCCESS","roomId":10180,"roomPwd":"<ROOM_PWD>","anchorPwd":"<ANCHOR_PWD>","assistantPwd":"<ASSISTANT_PWD>","roomExtra":""}
class CreateRoomResp {
    /**
     * Stays 0 until assigned.
     */
    var roomId = 0
    var anchorPwd //主播口令
            : String? = null
    var assistantPwd //助教口令
            : String? = null
}
