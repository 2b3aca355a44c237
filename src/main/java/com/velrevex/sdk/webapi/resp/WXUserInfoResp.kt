/*
 * Holds five user profile fields, each required by the constructor, and prints all of them in
 * toString.
 */
package com.velrevex.sdk.webapi.resp

/**
 * @Description wxuserinfo
 */
class WXUserInfoResp(var openid: String, var nickname: String, var sex: Int, var headimgurl: String, var unionid: String) {

    /**
     * Includes every field, so logging an instance also writes the ids and nickname.
     */
    override fun toString(): String {
        return "WXUserInfoResp(openid='$openid', nickname='$nickname', sex=$sex, headimgurl='$headimgurl', unionid='$unionid')"
    }
}
