/*
 * Account credentials for the app login call, both required non-null.
 */
package com.velrevex.sdk.webapi.req

class Login(
    var username // 用户名
            : String,
    var password // 密码
            : String
)
