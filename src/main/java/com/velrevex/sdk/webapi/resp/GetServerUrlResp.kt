package com.velrevex.sdk.webapi.resp

/**
 * @Description getserverurl
 */
class GetServerUrlResp(var liveUrl: String?, var pubUrl: String?)
