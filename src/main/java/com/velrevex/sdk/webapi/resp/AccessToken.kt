/*
 * Holds an access token string with its lifetime, both set only through the constructor.
 */
package com.velrevex.sdk.webapi.resp

class AccessToken {
    var access_token: String =""
    var expires_in: Int = 0

    constructor(access_token: String, expires_in: Int) {
        this.access_token = access_token
        this.expires_in = expires_in
    }
}
