/*
 * Holds a room's details as mutable fields keyed by the constructor id. The id can be reassigned
 * later, and every other field stays null or zero until set.
 */
package com.velrevex.sdk.bean

class Room(id: Int) {
    var id: Int = id
    var name: String? = null
    var sceneId: Int = 0
    var status: Int = 0
    var roomCover: String? = null
    var videoBackground: String? = null
    var description: String? = null
    var anchorPwd: String? = null
    var assistantPwd: String? = null
    var anchorId: String? = null
    var anchorAvatar: String? = null
    var anchorName: String? = null
    var beginTime: Long = 0
    var endTime: Long = 0
}
