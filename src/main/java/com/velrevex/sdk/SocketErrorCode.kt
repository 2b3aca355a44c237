package com.velrevex.sdk

/**
 * Status codes for the socket connection; each constant already documents its own meaning.
 */
enum class SocketErrorCode {
    /**
     * 正常状态
     */
    NORMAL,

    /**
     * 断开连接
     */
    DISCONNECT,

    /**
     * 未知错误
     */
    UNKNOWN_ERROR,

    /**
     * 重连
     */
    RECONNECT,

    /**
     * Host 不在
     */
    HOST_NOT_IN,

    /**
     * Host 已加入
     */
    HOST_ALREADY_IN,

    /**
     * 被踢出
     * */
    KICKED
}
