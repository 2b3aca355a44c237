package com.velrevex.sdk.webapi.resp

/**
 * @Description login
 */
class LoginResp(var token: String?, var expr: Long?)
