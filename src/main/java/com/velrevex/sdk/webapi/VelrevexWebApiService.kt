/*
 * Declares the HTTP API as Retrofit methods. Each one POSTs its request object as the body to a
 * path relative to the client's base URL. Each returns a Call that does nothing until execute or
 * enqueue is invoked. Every response body is typed as VelrevexBaseResp, with the payload type as
 * its parameter. The last-record and room-record methods both send GetRoomRecordReq, which holds
 * only a room id.
 */
package com.velrevex.sdk.webapi

import com.velrevex.sdk.bean.RoomRecord
import com.velrevex.sdk.webapi.req.CreateRoomReq
import com.velrevex.sdk.webapi.req.GetRoomInfoReq
import com.velrevex.sdk.webapi.req.GetRoomRecordReq
import com.velrevex.sdk.webapi.req.GetRoomsReq
import com.velrevex.sdk.webapi.req.Login
import com.velrevex.sdk.webapi.req.LoginRoomReq
import com.velrevex.sdk.webapi.req.UpdateRoomReq
import com.velrevex.sdk.webapi.resp.CreateRoomResp
import com.velrevex.sdk.webapi.resp.GetRoomInfoResp
import com.velrevex.sdk.webapi.resp.GetRoomLastRecordResp
import com.velrevex.sdk.webapi.resp.GetRoomsResp
import com.velrevex.sdk.webapi.resp.LoginResp
import com.velrevex.sdk.webapi.resp.LoginRoomResp
import com.velrevex.sdk.webapi.resp.VelrevexBaseResp
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * updateRoom expects no payload, hence Void?. getRoomInfo and getRoomRecords also mark the wrapper
 * itself nullable, so callers must null-check the body before reading it.
 */
interface VelrevexWebApiService {
    /**
     * App账号登录
     *
     */
    @POST("login")
    fun login(@Body req: Login): Call<VelrevexBaseResp<LoginResp>>

    /**
     * 用户登录（加入房间）
     *
     */
    @POST("anchor/login")
    fun loginRoom(@Body req: LoginRoomReq): Call<VelrevexBaseResp<LoginRoomResp>>

    /**
     * 创建房间
     *
     */
    @POST("room/createRoom")
    fun createRoom(@Body req: CreateRoomReq): Call<VelrevexBaseResp<CreateRoomResp>>

    /**
     * 更新房间
     *
     */
    @POST("room/updateRoom")
    fun updateRoom(@Body req: UpdateRoomReq): Call<VelrevexBaseResp<Void?>>

    /**
     * 获取房间列表
     *
     */
    @POST("room/getRooms")
    fun getRooms(@Body req: GetRoomsReq): Call<VelrevexBaseResp<GetRoomsResp>>

    /**
     * 获取房间信息
     *
     */
    @POST("room/getRoomInfo")
    fun getRoomInfo(@Body req: GetRoomInfoReq): Call<VelrevexBaseResp<GetRoomInfoResp>?>

    /**
     * 获取用户最后的一个场景
     *
     */
    @POST("room/getLastRecord")
    fun getRoomLastRecord(@Body req: GetRoomRecordReq): Call<VelrevexBaseResp<GetRoomLastRecordResp>>

    /**
     * 获取房间场景列表
     *
     */
    @POST("room/getRoomRecord")
    fun getRoomRecords(@Body req: GetRoomRecordReq): Call<VelrevexBaseResp<List<RoomRecord?>?>?>
}
