/*
 * Carries six mutable token and id fields, each required by the single constructor.
 */
package com.velrevex.sdk.webapi.resp

class AccessTokenCodeResp(var access_token: String, var expires_in: Int, var refresh_token: String, var openid: String, var scope: String, var unionid: String)
