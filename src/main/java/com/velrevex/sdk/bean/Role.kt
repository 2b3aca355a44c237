/*
 * Lists the two roles a room participant can hold.
 */
package com.velrevex.sdk.bean

enum class Role {
    Anchor,
    Assistant
}
