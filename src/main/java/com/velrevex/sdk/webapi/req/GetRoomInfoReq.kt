/*
 * Request body naming the one room whose details are requested.
 */
package com.velrevex.sdk.webapi.req

class GetRoomInfoReq(
    var roomId // 房间id
            : Int
)
