/*
 * Holds the fields of a create-room request. All are nullable strings except sceneId, which
 * defaults to 0. The class is open so UpdateRoomReq can add a room id.
 */
package com.velrevex.sdk.webapi.req

open class CreateRoomReq {
    var name // 直播间标题
            : String? = null
    var beginTime // 直播时间
            : String? = null
    var endTime // 结束时间
            : String? = null
    var description // 直播描述
            : String? = null
    var sceneId // 场景id
            = 0
    var roomCover // 房间封面
            : String? = null
    var videoBackground // 视频背景
            : String? = null
    var anchorPwd // 主播密码
            : String? = null
    var assistantPwd // 运营密码
            : String? = null
}
