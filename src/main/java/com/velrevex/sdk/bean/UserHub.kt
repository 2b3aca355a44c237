/*
 * Holds one user's presence in a room, delivered in lists through onLocationsChange, with all
 * fields mutable and non-null.
 */
package com.velrevex.sdk.bean

class UserHub(
    var userId: String,
    var sessionId: String,
    var roomId: Int,
    var mediaType: String,
    var hubId: String,
    var videoEnable: Boolean,
    var audioEnable: Boolean,
    var nickname: String,
    var location: Location
)
