/*
 * Carries WebRTC signaling for one room over a WebSocket as JSON text messages, each keyed by an
 * "id" field. connectToRoom opens the socket and sends joinRoom once it opens. Every incoming
 * message passes through onReceiveMessage, which turns SDP answers, ICE candidates, layout lists,
 * bitrate changes and enable changes into SignalingEvents callbacks. Outgoing requests are built
 * with makeRequest and sent through sendMessage, which drops them unless the socket is connected.
 * The fields webSocket, connectionParameters and error are shared by all of this, and error
 * carries a rejection or kick reason to the next onChannelClose.
 */
package com.velrevex.sdk.webrtc

import android.os.Handler
import com.velrevex.sdk.SocketErrorCode
import com.velrevex.sdk.bean.Location
import com.velrevex.sdk.bean.UserHub
import com.velrevex.sdk.util.FileLog
import io.crossbar.autobahn.websocket.WebSocketConnection
import io.crossbar.autobahn.websocket.WebSocketConnectionHandler
import io.crossbar.autobahn.websocket.types.WebSocketOptions
import org.jetbrains.anko.AnkoLogger
import org.json.JSONArray
import org.json.JSONObject
import org.webrtc.IceCandidate
import org.webrtc.SessionDescription

/**
 * uiHandler only schedules reconnect attempts; with a null handler, reconnect and reconnectFast do
 * nothing.
 */
class SocketIORTCClient(uiHandler: Handler?) : AnkoLogger{


    /**
     * Some ids are used both ways: onChangeVideoEnable and onChangeVoiceEnable are sent by
     * makeVideoEnable and makeAudioEnable and are also handled as incoming messages.
     */
    private val ID_JOIN_ROOM = "joinRoom"
    private val ID_START_LIVE = "startLive"
    private val ID_STOP_LIVE = "stopLive"
    private val ID_ON_JOIN_ROOM = "onJoinRoom"
    private val ID_SEND_SDP = "changeVideoFrom"
    private val ID_SEND_SCREEN_SHARE_SDP = "receiveScreenShareFrom"
    private val ID_SEND_ICECANDIDATE = "onIceCandidate"
    private val ID_SEND_SCREEN_ICECANDIDATE = "onIceCandidateScreen"
    private val ID_ON_ICECANDIDATE = "iceCandidate"
    private val ID_ON_SCREEN_ICECANDIDATE = "iceCandidateScreen"
    private val ID_ON_LOCATIONS = "locations"
    private val ID_SET_MASTER_USER_HUB = "changeUserToFirst"
    private val ID_KICK_USER_HUB = "kickoff"
    private val ID_STOP_HUB="stopHub"
    private val ID_ON_KICK_USER_HUB = "onKick"
    private val ID_REQUEST_LOCATION = "requestLocation"
    private val ID_ON_CHANGE_VIDEO_ENABLE = "onChangeVideoEnable"
    private val ID_ON_CHANGE_VOICE_ENABLE = "onChangeVoiceEnable"
    private val ID_ON_ANSWER = "receiveVideoAnswer"
    private val ID_ON_SCREEN_ANSWER = "receiveScreenShareAnswer"
    private val ID_CHANGE_USER_BITRATE = "changeUserBitrate"
    private val ID_CHANGE_OUT_BITRATE = "changeOutBitrate"
    private val ID_CHANGE_IN_BITRATE = "changeInBitrate"
    private val ID_CHANGE_AUDIO_OUT_BITRATE = "changeAudioOutBitrate"


    /**
     * Besides holding the connection, this acts as the identity that every handler callback
     * compares against, so nulling or replacing it silences the previous connection.
     */
    private var webSocket: WebSocketConnection? = null
    var signalingEvents: SignalingEvents? = null
    var state: CallState = CallState.OK
    var connectionParameters: RoomConnectionParameters? = null
    var webSocketConnectionHandler: WebSocketConnectionHandler? = null
    /**
     * Pending close reason: it is set just before this client calls sendClose, and onClose uses it
     * in place of DISCONNECT and then clears it.
     */
    var error: SocketErrorCode? = null
    /**
     * Runs later on uiHandler and rejoins with the last parameters; once release has nulled
     * connectionParameters, it does nothing.
     */
    private val reconnectBlock = Runnable {
        connectionParameters?.let {
            connectToRoom(it)
        }
    }
    var uiHandler: Handler? = uiHandler
    enum class CallState {
        OK, RELEASE
    }

    class RoomConnectionParameters(
        val roomUrl: String,      // room url to connect to
        val roomId: Int,     // room id
        val userId: String // id in room
    )




    /**
     * isScreen is true for answers and candidates that arrive under the screen-share ids and false
     * for the camera ones.
     */
    interface SignalingEvents {
        fun onChannelOpen()
        fun onConnectedToRoom(sessionId : String?)
        fun onRemoteDescription(isScreen: Boolean, sdp: SessionDescription)
        fun onRemoteIceCandidate(isScreen: Boolean, candidate: IceCandidate)
        fun onRemoteIceCandidatesRemoved(candidates: Array<IceCandidate>)
        fun onChannelClose(error: SocketErrorCode)
        fun onLocationsChange(roomId: Int, locations: ArrayList<UserHub>)
        fun onVideoOutBitrateChange(percent : Double)
        fun onAudioOutBitrateChange(percent: Double)
        fun onInBitrateChange(percent: Double)
        fun onChangeVideoEnable(enable: Boolean)
        fun onChangeVoiceEnable(enable: Boolean)
    }

    /**
     * Each call builds a fresh WebSocketConnection, and the handler below only acts for that
     * instance, so callbacks from any earlier socket are ignored from then on.
     */
    fun connectToRoom(connectionParameters: RoomConnectionParameters) {
        FileLog.i("VelreVex","connectToRoom")
        // Removing a pending reconnectBlock keeps a scheduled retry from opening a second
        // connection on top of this one.
        cancelReconnect()
        this.connectionParameters = connectionParameters
        state = CallState.OK
        webSocket = WebSocketConnection()
        val option = WebSocketOptions()
        // A zero interval leaves Autobahn's own reconnect off, so retries happen only through
        // reconnect().
        option.reconnectInterval = 0
        // Captured so each callback can check that it still belongs to the current socket, since
        // connectToRoom or disconnectFromRoom may have replaced or nulled webSocket.
        val holdWebSocket = webSocket
        webSocketConnectionHandler = object : WebSocketConnectionHandler(){
            override fun onOpen() {
                super.onOpen()
                if( webSocket != holdWebSocket ) return;
                FileLog.i("VelreVex","WS onOpen ---> connect")
                // A reason left over from an earlier connection must not be reported when this one
                // closes.
                error = null
                // The join goes out from onOpen, when the socket is connected, because sendMessage
                // drops anything sent earlier.
                makeJoinRoom(connectionParameters.roomId, connectionParameters.userId)
                if (signalingEvents != null) {
                    signalingEvents?.onChannelOpen()
                }
            }

            override fun onMessage(payload: String?) {
                super.onMessage(payload)
                if( webSocket != holdWebSocket ) return
                FileLog.i("VelreVex","WS onMessage ---> $payload")
                payload?.let { onReceiveMessage(it) }
            }

            override fun onClose(code: Int, reason: String?) {
                super.onClose(code, reason)
                if( webSocket != holdWebSocket ) return;
                FileLog.i("VelreVex","WS onClose ---> $code   $reason")
                // close codes 2 and 3 are retried, anything else is reported as final
                if (code == 3 || code == 2) {
                    reconnect()
                    signalingEvents?.onChannelClose(SocketErrorCode.RECONNECT)
                } else {
                    // The stored reason is used once and then cleared; for example, a kick closes
                    // with KICKED, and a later plain close reports DISCONNECT.
                    if (error != null) {
                        signalingEvents?.onChannelClose(error!!)
                        error = null
                    } else {
                        signalingEvents?.onChannelClose(SocketErrorCode.DISCONNECT)
                    }
                }
            }

            override fun onPing() {
                super.onPing()
                FileLog.i("VelreVex","WS onPing")
            }

            override fun onPong() {
                super.onPong()
                FileLog.i("VelreVex","WS onPong")
            }
        }
        webSocket?.connect(connectionParameters.roomUrl, webSocketConnectionHandler, option)
    }
        /**
         * Throws NullPointerException when called before connectToRoom or after release, because
         * the room and user ids come from connectionParameters.
         */
        fun startLive()
        {
            makeStartLive(connectionParameters?.roomId ?: throw NullPointerException(), connectionParameters?.userId ?: throw NullPointerException())
        }
        fun stopLive()
        {
            makeStopLive(connectionParameters?.roomId ?: throw NullPointerException(), connectionParameters?.userId ?: throw NullPointerException())
        }

    /**
     * Sends the same id that onReceiveMessage handles as an incoming enable change, with the hub's
     * mediaType, hubId and sessionId and this client's user id.
     */
    fun enableVideo(userHub: UserHub, enable: Boolean)
    {
            makeVideoEnable(
                connectionParameters?.userId ?: throw NullPointerException(),
                userHub.mediaType,
                userHub.hubId,
                userHub.sessionId,
                enable
            )

    }

    fun enableAudio(userHub: UserHub, enable: Boolean)
    {
            makeAudioEnable(
                connectionParameters?.userId ?: throw NullPointerException(),
                userHub.mediaType,
                userHub.hubId,
                userHub.sessionId,
                enable
            )

    }

    /**
     * Width and height are always sent as 1920 and 1080, whatever the local capture uses; isPc
     * false marks this offer as the camera stream.
     */
    fun sendOfferSdp(hubId : String, sdp: SessionDescription) {

        makeSendSdp(
            connectionParameters?.roomId ?: throw NullPointerException(),
            connectionParameters?.userId ?: throw NullPointerException(),
            hubId,
            1920,
            1080,
            sdp.description
        )

    }

    fun sendAnswerSdp(sdp: SessionDescription) {

    }

    /**
     * Candidates go out one at a time as they are passed in, tagged with the hub they belong to.
     */
    fun sendLocalIceCandidate(hubId : String, candidate: IceCandidate) {

        makeSendIceCandidate(
            connectionParameters?.roomId ?: throw NullPointerException(),
            connectionParameters?.userId ?: throw NullPointerException(),
            hubId,
            candidate
        )

    }

    /**
     * Same fields as sendOfferSdp but under the screen-share id and with isPc true.
     */
    fun sendScreenOfferSdp(hubId : String, sdp: SessionDescription){
        makeSendScreenSdp(
            connectionParameters?.roomId ?: throw NullPointerException(),
            connectionParameters?.userId ?: throw NullPointerException(),
            hubId,
            1920,
            1080,
            sdp.description
        )

    }

    fun sendLocalScreenIceCandidate(hubId : String, candidate: IceCandidate) {

        makeSendScreenIceCandidate(
            connectionParameters?.roomId ?: throw NullPointerException(),
            connectionParameters?.userId ?: throw NullPointerException(),
            hubId,
            candidate
        )

    }

    fun sendLocalIceCandidateRemovals(candidates: Array<IceCandidate>) {

    }

    /**
     * Cancels any pending reconnect before closing so the close does not get retried. webSocket is
     * nulled right after sendClose, so the close that the app asked for reports nothing.
     */
    fun disconnectFromRoom() {
        uiHandler?.removeCallbacks(reconnectBlock)
        webSocket?.sendClose()
        webSocket = null
    }

    /**
     * Throws JSONException if the text is not a JSON object or lacks "id", and that exception
     * leaves onMessage; ids that match no branch are ignored.
     */
    fun onReceiveMessage(message: String) {
        val msg = JSONObject(message)
        val id = msg.getString("id")
        if (id == ID_ON_JOIN_ROOM) {

            // A join rejection is stored in error and then the socket is closed; the socket is kept,
            // so its onClose passes the stored value to onChannelClose.
            if (msg.has("error")) {
                val errorCode = msg.getInt("error")
                error = when (errorCode) {
                    0 -> SocketErrorCode.HOST_ALREADY_IN
                    1 -> SocketErrorCode.HOST_NOT_IN
                    else -> SocketErrorCode.UNKNOWN_ERROR
                }
                webSocket?.sendClose()
                return
            }
            // A reply carrying neither an error nor a sessionId is also treated as a failed join
            // and closes with UNKNOWN_ERROR.
            if (!msg.has("sessionId")) {
                error = SocketErrorCode.UNKNOWN_ERROR
                webSocket?.sendClose()
                return
            }
            val sessionId =  msg.getString("sessionId")
            signalingEvents?.onConnectedToRoom(sessionId)
            // Once joined, the client asks at once for the room layout, which comes back as a
            // "locations" message.
            setLocation()

        } else if (id == ID_ON_SCREEN_ANSWER) {

            // The answer text in "sdpAnswer" is wrapped as an ANSWER SessionDescription for the
            // screen-share connection.
            signalingEvents?.onRemoteDescription(true,
                SessionDescription(SessionDescription.Type.ANSWER, msg.getString("sdpAnswer")))
        } else if (id == ID_ON_ANSWER) {

            signalingEvents?.onRemoteDescription(false,
                    SessionDescription(SessionDescription.Type.ANSWER, msg.getString("sdpAnswer")))
        } else if(id == ID_ON_SCREEN_ICECANDIDATE) {
            // The fields read here are the ones makeSendIceCandidate writes, so candidates have
            // the same shape in both directions.
            val candidate = msg.getJSONObject("candidate")
            signalingEvents?.onRemoteIceCandidate(true, IceCandidate(candidate.getString("sdpMid"),
                candidate.getInt("sdpMLineIndex"), candidate.getString("candidate")))
        } else if (id == ID_ON_ICECANDIDATE) {
            val candidate = msg.getJSONObject("candidate")
            signalingEvents?.onRemoteIceCandidate(false, IceCandidate(candidate.getString("sdpMid"),
                candidate.getInt("sdpMLineIndex"), candidate.getString("candidate")))
        } else if (id == ID_ON_LOCATIONS) {
            // An empty "data" array still yields an empty list that is passed to
            // onLocationsChange, so listeners see the room going empty.
            val locations: JSONArray = msg.getJSONArray("data")
            val locationsArray: ArrayList<UserHub> = ArrayList()
            if (!(locations.length() > 0)) {
            } else {
                for (i in 0 until locations.length()) {

                    // A bad entry is skipped and the rest are kept; for example, with three
                    // entries where the second lacks "hubId", the list holds the first and third.
                    try {
                        val item = locations.getJSONObject(i)
                        val location = item.getJSONObject("location")
                        val loc = Location(
                            location.getDouble("x").toFloat(),
                            location.getDouble("y").toFloat(),
                            location.getDouble("w").toFloat(),
                            location.getDouble("h").toFloat()
                        )
                        val userId = item.getString("userId")
                        val sessionId = item.getString("sessionId")
                        val roomId = item.getInt("roomId")
                        val mediaType = item.getString("mediaType")
                        val hubId = item.getString("hubId")
                        val videoEnable = item.getBoolean("videoEnable")
                        val audioEnable = item.getBoolean("audioEnable")
                        // optString, unlike the getters above, does not throw, so a missing
                        // nickname does not drop the entry.
                        val nickname = item.optString("nickname")
                        locationsArray.add(
                            UserHub(
                                userId,
                                sessionId,
                                roomId,
                                mediaType,
                                hubId,
                                videoEnable,
                                audioEnable,
                                nickname,
                                loc
                            )
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            // The room id comes from the local parameters, not from the message, so nothing is
            // reported after release.
            if(connectionParameters != null){
                this.signalingEvents?.onLocationsChange(connectionParameters!!.roomId, locationsArray)
            }
        } else if (id == ID_ON_KICK_USER_HUB) {
            // The kick reason is stored first, so unless the close arrives with code 2 or 3,
            // onClose reports KICKED.
            error = SocketErrorCode.KICKED
            webSocket?.sendClose()
        } else if (id == ID_CHANGE_OUT_BITRATE) {
            // bitratePercent is passed on unchanged, with no range check, as are the in and
            // audio-out values below.
            val bitrate: Double = msg.getDouble("bitratePercent")
            signalingEvents?.onVideoOutBitrateChange(bitrate)
        }  else if (id == ID_CHANGE_IN_BITRATE) {
            val bitrate: Double = msg.getDouble("bitratePercent")
            signalingEvents?.onInBitrateChange(bitrate)
        } else if (id == ID_CHANGE_AUDIO_OUT_BITRATE) {
            val bitrate: Double = msg.getDouble("bitratePercent")
            signalingEvents?.onAudioOutBitrateChange(bitrate)
        } else if (id == ID_ON_CHANGE_VIDEO_ENABLE) {
            val enable : Boolean = msg.getBoolean("enable")
            signalingEvents?.onChangeVideoEnable(enable)
        } else if (id == ID_ON_CHANGE_VOICE_ENABLE) {
            val enable : Boolean = msg.getBoolean("enable")
            signalingEvents?.onChangeVoiceEnable(enable)
        }
    }

    /**
     * Shared by camera offers; only the id and the isPc flag set it apart from makeSendScreenSdp.
     */
    private fun makeSendSdp(roomId: Int, userId: String, hubId: String, width: Int, height: Int, sdpOffer : String) {
        val msg = makeRequest(ID_SEND_SDP)
        msg.put("sdpOffer", sdpOffer)
        msg.put("roomId", roomId)
        msg.put("userId", userId)
        msg.put("width", width)
        msg.put("height", height)
        msg.put("isPc", false)
        msg.put("hubId", hubId)
        sendMessage(msg.toString())
    }

    /**
     * The candidate is nested as its own object with sdpMid, sdpMLineIndex and the candidate line.
     */
    private fun makeSendIceCandidate(roomId: Int, userId: String, hubId: String, candidate: IceCandidate) {
        val msg = makeRequest(ID_SEND_ICECANDIDATE)
        val candidateJson = JSONObject()
        candidateJson.put("sdpMid", candidate.sdpMid)
        candidateJson.put("sdpMLineIndex", candidate.sdpMLineIndex)
        candidateJson.put("candidate", candidate.sdp)
        msg.put("candidate", candidateJson)
        msg.put("hubId", hubId)
        msg.put("userId", userId)
        msg.put("roomId", roomId)
        sendMessage(msg.toString())
    }

    private fun makeSendScreenSdp(roomId: Int, userId: String, hubId: String, width: Int, height: Int, sdpOffer: String){
        val msg = makeRequest(ID_SEND_SCREEN_SHARE_SDP)
        msg.put("sdpOffer", sdpOffer)
        msg.put("roomId", roomId)
        msg.put("userId", userId)
        msg.put("width", width)
        msg.put("height", height)
        msg.put("isPc", true)
        msg.put("hubId", hubId)
        sendMessage(msg.toString())
    }

    private fun makeSendScreenIceCandidate(roomId: Int, userId: String, hubId: String, candidate: IceCandidate){
        val msg = makeRequest(ID_SEND_SCREEN_ICECANDIDATE)
        val candidateJson = JSONObject()
        candidateJson.put("sdpMid", candidate.sdpMid)
        candidateJson.put("sdpMLineIndex", candidate.sdpMLineIndex)
        candidateJson.put("candidate", candidate.sdp)
        msg.put("candidate", candidateJson)
        msg.put("hubId", hubId)
        msg.put("userId", userId)
        msg.put("roomId", roomId)
        sendMessage(msg.toString())
    }

    /**
     * When the socket is null or not yet connected, the message is dropped without any error or
     * queueing.
     */
    private fun sendMessage(message: String) {
        if (webSocket != null && webSocket!!.isConnected) {
            FileLog.i("VelreVex","WS sendMessage ---> $message")
            webSocket?.sendMessage(message)
        }
    }

    /**
     * Needs only the hub's sessionId, mediaType and hubId, so unlike startLive this does not throw
     * when connectionParameters is null.
     */
    fun setMasterUserHub(userHub: UserHub) {
        makeSetMasterUserHub(userHub.sessionId, userHub.mediaType, userHub.hubId)
    }

    fun kickUserHub(userHub: UserHub) {
        makeKickUserHub(userHub.sessionId, userHub.mediaType, userHub.hubId)
    }
    /**
     * Parameters are passed through as given and not taken from connectionParameters.
     */
    fun stopHub(mediaType : String, userId : String, hubId : String, sessionId : String)
    {
        makeStopHub(mediaType,userId,hubId,sessionId)
    }

    /**
     * Asks the server for the room's layout; it answers with "locations".
     */
    fun setLocation() {
        val params = connectionParameters ?: return
        val msg = makeRequest(ID_REQUEST_LOCATION)
        msg.put("roomId", params.roomId)
        msg.put("userId", params.userId)
        sendMessage(msg.toString())
    }

    /**
     * rate is sent as bitratePercent for the named hub session.
     */
    fun changeUserBitrate(mediaType: String, hubId: String,sessionId : String, rate : Double)
    {
        makeChangeBitrate(mediaType,hubId,sessionId,rate)
    }

    private fun makeKickUserHub(sessionId: String, mediaType: String, hubId: String) {
        val msg = makeRequest(ID_KICK_USER_HUB)
        msg.put("sessionId", sessionId)
        msg.put("mediaType", mediaType)
        msg.put("hubId", hubId)
        sendMessage(msg.toString())
    }

    private fun makeSetMasterUserHub(sessionId: String, mediaType: String, hubId: String) {
        val msg = makeRequest(ID_SET_MASTER_USER_HUB)
        msg.put("sessionId", sessionId)
        msg.put("mediaType", mediaType)
        msg.put("hubId", hubId)

        sendMessage(msg.toString())
    }

    private fun makeStartLive(roomId: Int, userId: String)
    {
        val msg = makeRequest(ID_START_LIVE)
        msg.put("userId", userId)
        msg.put("roomId", roomId)
        sendMessage(msg.toString())
    }

    private fun makeStopLive(roomId: Int, userId: String)
    {
        val msg = makeRequest(ID_STOP_LIVE)
        msg.put("userId", userId)
        msg.put("roomId", roomId)
        sendMessage(msg.toString())
    }

    private fun makeVideoEnable(userId: String,mediaType: String, hubId: String, sessionId : String, enable : Boolean)
    {
        val msg = makeRequest(ID_ON_CHANGE_VIDEO_ENABLE)
        msg.put("userId", userId)
        msg.put("mediaType", mediaType)
        msg.put("hubId", hubId)
        msg.put("sessionId",sessionId)
        msg.put("enable",enable)
        sendMessage(msg.toString())
    }

    private fun makeAudioEnable(userId: String,mediaType: String, hubId: String, sessionId : String, enable : Boolean)
    {
        val msg = makeRequest(ID_ON_CHANGE_VOICE_ENABLE)
        msg.put("userId", userId)
        msg.put("mediaType", mediaType)
        msg.put("hubId", hubId)
        msg.put("sessionId",sessionId)
        msg.put("enable",enable)
        sendMessage(msg.toString())
    }

    /**
     * Sent only from onOpen, so it always goes out on a connected socket.
     */
    private fun makeJoinRoom(roomId: Int, userId: String) {
        val msg = makeRequest(ID_JOIN_ROOM)
        msg.put("userId", userId)
        msg.put("roomId", roomId)
        sendMessage(msg.toString())
    }

    private fun makeStopHub(mediaType  : String, userId: String, hubId: String, sessionId : String)
    {
        val msg = makeRequest(ID_STOP_HUB)
        msg.put("mediaType",mediaType)
        msg.put("userId", userId)
        msg.put("hubId", hubId)
        msg.put("sessionId",sessionId)
        sendMessage(msg.toString())
    }

    /**
     * Every outgoing request starts from this, so "id" is always its first field.
     */
    private fun makeRequest(id: String): JSONObject{
        val msg = JSONObject()
        msg.put("id", id)
        return msg
    }

    private fun makeChangeBitrate(mediaType: String, hubId: String, sessionId : String, bitrate :Double)
    {
        val msg = makeRequest(ID_CHANGE_USER_BITRATE)
        msg.put("mediaType", mediaType)
        msg.put("sessionId", sessionId)
        msg.put("hubId",hubId)
        msg.put("bitratePercent", bitrate)
        sendMessage(msg.toString())
    }

    private fun cancelReconnect(){
        uiHandler?.removeCallbacks(reconnectBlock);
    }

    /**
     * Removing before posting keeps at most one attempt pending; repeated closes within 5000 ms
     * push the retry back instead of stacking attempts.
     */
    fun reconnect() {
        uiHandler?.removeCallbacks(reconnectBlock)
        uiHandler?.postDelayed(reconnectBlock, 5000)
    }

    /**
     * Same as reconnect but waits 1500 ms.
     */
    fun reconnectFast() {
        uiHandler?.removeCallbacks(reconnectBlock)
        uiHandler?.postDelayed(reconnectBlock, 1500)
    }

    /**
     * Clearing error first drops any stored reason; the close itself is not reported, as
     * disconnectFromRoom clears webSocket. Dropping uiHandler after disconnect makes later
     * reconnect calls no-ops.
     */
    fun release() {
        error = null
        disconnectFromRoom()
        connectionParameters = null
        uiHandler = null
    }
}
