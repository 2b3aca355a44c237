/*
 * Signs each outgoing OkHttp request with headers for the app key, a random nonce, a Unix
 * timestamp in seconds and a SHA-1 signature. If the key or secret is null or empty, the request
 * goes out unsigned.
 */
package com.velrevex.sdk.webapi.interceptor

import com.velrevex.sdk.webapi.HashUtils
import okhttp3.Interceptor
import okhttp3.Response
import java.security.SecureRandom

/**
 * 此处添加公共的参数
 *
 */
class AuthorizeInterceptor(
    private var appKey: String?, private var appSecret: String?
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        if (appKey.isNullOrEmpty() || appSecret.isNullOrEmpty()) {
            return chain.proceed(chain.request())
        }

        val nonce = SecureRandom().nextInt().toString()
        val timestamp = (System.currentTimeMillis() / 1000).toString()
        // The fields join with no separator, so secret "s", nonce "-7" and timestamp "100" hash
        // "s-7100". The nonce may be negative.
        val signature = HashUtils.sha1("$appSecret$nonce$timestamp")

        val newRequest = chain.request()
            .newBuilder()
            .addHeader("V-Nonce", nonce)
            .addHeader("V-App-Key", appKey!!)
            .addHeader("V-Timestamp", timestamp)
            .addHeader("V-Signature", signature).build()

        return chain.proceed(newRequest)
    }
}
