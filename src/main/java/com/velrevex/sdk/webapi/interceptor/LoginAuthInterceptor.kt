package com.velrevex.sdk.webapi.interceptor

import android.os.Build
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 此处添加公共的参数
 *
 */
class LoginAuthInterceptor : Interceptor {

    var token: String? = null

    /**
     * Adds the session token and device details to every request once a token is set.
     */
    override fun intercept(chain: Interceptor.Chain?): Response? {
        // Read once, so a logout on another thread cannot clear it between the check and the
        // header.
        val token = this.token
        // Before login, or with an empty token, the request goes out unchanged.
        if (token.isNullOrEmpty()) {
            return chain?.proceed(chain.request())
        }

        return chain?.proceed(
            chain.request().newBuilder().run {
                addHeader("token", token)
                // Brand and model joined by a space, for example "brand model".
                addHeader("device", Build.BRAND + " " + Build.MODEL)
                addHeader("deviceVersion", Build.ID)
                addHeader("VersionCode", Build.VERSION.RELEASE)
                build()
            }
        )
    }
}
