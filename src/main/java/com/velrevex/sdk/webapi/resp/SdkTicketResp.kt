package com.velrevex.sdk.webapi.resp

/**
 * @Description ticket
 */
class SdkTicketResp(var errcode: Int, var errmsg: String, var ticket: String, var expires_in: String)
