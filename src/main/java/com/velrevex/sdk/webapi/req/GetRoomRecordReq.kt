/*
 * Request body for both room-record calls, which select records by room id alone.
 */
package com.velrevex.sdk.webapi.req

class GetRoomRecordReq(
    var roomId // 房间id
            : Int
)
