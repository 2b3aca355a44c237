/*
 * Create-room fields plus the id of the room to update.
 */
package com.velrevex.sdk.webapi.req

class UpdateRoomReq(
    var roomId // 房间id
            : Int
) : CreateRoomReq()
