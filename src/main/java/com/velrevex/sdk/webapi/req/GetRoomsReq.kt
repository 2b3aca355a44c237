/*
 * Search and paging parameters for the room list, each nullable and unset by default.
 */
package com.velrevex.sdk.webapi.req

class GetRoomsReq {
    var keyword // 检索关键字
            : String? = null
    var type // 类型
            : Int? = null
    var page // 页码
            : Int? = null
    var pageSize // 每页条数
            : Int? = null
}
