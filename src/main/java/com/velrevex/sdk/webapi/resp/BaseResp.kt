/*
 * Open base class holding a numeric code and tips text, both printed by toString.
 */
package com.velrevex.sdk.webapi.resp

open class BaseResp(var code: Int, var tips: String) {


    override fun toString(): String {
        return "BaseResp(code=$code, tips='$tips')"
    }
}
