/*
 * Holds a room-list reply as a total count plus the rooms; the sample's page object has no
 * property here.
 */
package com.velrevex.sdk.webapi.resp

import com.velrevex.sdk.bean.Room

import java.util.ArrayList

// 获取房间列表
// {"code":0,"tips":"SUCCESS","total":4,"list":[{"roomId":10192,"roomEnd":"0","roomState":"1","roomExtra":"","parent":"","inviteLevel":3},{"roomId":10193,"roomEnd":"0","roomState":"0","roomExtra":"","parent":"","inviteLevel":3},{"roomId":10197,"roomEnd":"0","roomState":"0","roomExtra":"","parent":"","inviteLevel":3},{"roomId":10199,"roomEnd":"0","roomState":"0","roomExtra":"","parent":"","inviteLevel":3}],"page":{"curr":1,"total":4,"size":10,"cursor":1,"page":1,"pages":1}}
class GetRoomsResp {
    /**
     * Stays 0 until assigned; in the sample it equals the list length, 4.
     */
    var total = 0
    /**
     * A java.util.ArrayList that is null until assigned, so callers must handle null before
     * iterating.
     */
    var list: ArrayList<Room>? = null
}
