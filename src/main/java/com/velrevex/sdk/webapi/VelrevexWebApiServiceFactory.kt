/*
 * Creates the web API service as a VelrevexWebApiServiceProxy for an app key and secret.
 */
package com.velrevex.sdk.webapi

class VelrevexWebApiServiceFactory {
    companion object {

        @JvmStatic
        fun create(appKey: String?, appSecret: String?): VelrevexWebApiService =
            VelrevexWebApiServiceProxy(appKey, appSecret)
    }
}
