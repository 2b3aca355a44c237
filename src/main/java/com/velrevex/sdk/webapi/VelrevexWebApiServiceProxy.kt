package com.velrevex.sdk.webapi

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.velrevex.sdk.webapi.interceptor.AuthorizeInterceptor
import com.velrevex.sdk.webapi.interceptor.LoginAuthInterceptor
import com.velrevex.sdk.webapi.resp.LoginResp
import com.velrevex.sdk.webapi.resp.VelrevexBaseResp
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Invocation
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The web API over Retrofit: every request is signed with the app key and secret, and once login
 * succeeds its token rides on every later call.
 */
class VelrevexWebApiServiceProxy private constructor(
    appKey: String?, appSecret: String?, loginAuth: LoginAuthInterceptor
) : VelrevexWebApiService by Retrofit.Builder()
    .baseUrl(baseUrl)
    .client(
        OkHttpClient.Builder()
            .addInterceptor(AuthorizeInterceptor(appKey, appSecret))
            .addInterceptor(loginAuth)
            .addInterceptor { chain -> keepLoginToken(chain, loginAuth) }
            .build()
    )
    .addConverterFactory(GsonConverterFactory.create())
    .build()
    .create(VelrevexWebApiService::class.java) {

    // Each proxy gets its own LoginAuthInterceptor, so a token is shared only by calls made
    // through the same proxy.
    constructor(appKey: String?, appSecret: String?) : this(appKey, appSecret, LoginAuthInterceptor())

    companion object {
        // Captured through TypeToken because the generic VelrevexBaseResp<LoginResp> is erased at
        // runtime and Gson needs it whole.
        private val loginReplyType = object : TypeToken<VelrevexBaseResp<LoginResp>>() {}.type

        /**
         * Hands the token of a successful login reply to the LoginAuthInterceptor, so every later
         * call carries it.
         */
        private fun keepLoginToken(chain: Interceptor.Chain, loginAuth: LoginAuthInterceptor): Response {
            val response = chain.proceed(chain.request())
            // Retrofit tags each request with its Invocation, so only replies to the interface's
            // login method with a 2xx status are read.
            if (chain.request().tag(Invocation::class.java)?.method()?.name == "login" && response.isSuccessful) {
                // peekBody copies the body without consuming it, so Retrofit's converter still
                // reads the full reply afterwards.
                val reply: VelrevexBaseResp<LoginResp>? =
                    Gson().fromJson(response.peekBody(Long.MAX_VALUE).string(), loginReplyType)
                // A failed login leaves the previous token in place; a code-0 reply without data
                // clears it.
                if (reply?.code == 0) loginAuth.token = reply.data?.token
            }
            // The response goes on unchanged, whether or not a token was taken from it.
            return response
        }

        /**
         * Where the room web API is served; the SDK names no host, so the app sets it first.
         */
        @JvmStatic
        lateinit var baseUrl: String
    }
}
