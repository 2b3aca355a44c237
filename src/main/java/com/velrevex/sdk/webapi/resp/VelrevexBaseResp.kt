package com.velrevex.sdk.webapi.resp

/**
 * The reply envelope of every web API call: code 0 and its payload on success.
 */
class VelrevexBaseResp<T>(code: Int, tips: String, var data: T?) : BaseResp(code, tips) {

    /**
     * The payload appears through its own toString.
     */
    override fun toString(): String {
        return "VelrevexBaseResp(code=$code, tips='$tips', data=$data)"
    }
}
