package com.velrevex.sdk.bean

/**
 * A hub's tile in the room layout, as the server sends it in "locations".
 */
class Location(
    var x: Float,
    var y: Float,
    var w: Float,
    var h: Float
)
