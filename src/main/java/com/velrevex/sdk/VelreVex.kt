/*
 * Runs a WebRTC publishing session that sends a camera stream and a screen-share stream, each over
 * its own peer connection, through a Socket.IO signaling client. startP2P creates the signaling
 * client, and the open*Stream calls build a connection and start an offer only while
 * isSignalSocketOnline is true; the close*Stream calls release the connection and send stopHub for
 * the matching hub id. The bitrate methods turn the current audio and video rate fractions, or a
 * raw rate, into setBitrate calls on whichever connections are active and flagged. A set of string
 * helpers rewrites SDP text line by line. release() tears everything down, including the shared
 * EGL context.
 */
package com.velrevex.sdk

import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.orhanobut.logger.Logger
import com.velrevex.sdk.bean.UserHub
import com.velrevex.sdk.util.FileLog
import com.velrevex.sdk.webrtc.CameraRTCSource
import com.velrevex.sdk.webrtc.GLRender
import com.velrevex.sdk.webrtc.MediaSource
import com.velrevex.sdk.webrtc.RTCCallback
import com.velrevex.sdk.webrtc.RTCSession
import com.velrevex.sdk.webrtc.RtcStatsObserver
import com.velrevex.sdk.webrtc.ScreenRTCSource
import com.velrevex.sdk.webrtc.SocketIORTCClient
import org.jetbrains.anko.AnkoLogger
import org.webrtc.EglBase
import org.webrtc.MediaConstraints
import org.webrtc.PeerConnection
import org.webrtc.StatsObserver
import java.util.UUID
import java.util.regex.Pattern

class VelreVex(application: Application) : RTCSession, AnkoLogger {
    var customeGLRender: GLRender? = null
    var videoRender: VenueSurfaceViewRenderer? = null

    internal var cameraMediaSource: MediaSource? = null
    var cameraPeerConnection: PeerConnection? = null
    /**
     * Random per instance; it names the camera hub in stopHub and changeUserBitrate calls, so it
     * stays fixed for the life of this object.
     */
    var cameraHubId = UUID.randomUUID().toString()

    var mVideoSentBpsMode = "Server"; // Server | Local | Locale

    /**
     * Fractions that feed the bitrate formula in updateLocalBitrateByServer and
     * updateLocalBitrateByRtt; at 1.0 each, the formula yields the full MAX_SENT_BPS.
     */
    var currVideoOutBpsRate = 1.0
    var currAudioOutBpsRate = 1.0

    internal var screenMediaSource: MediaSource? = null
    var screenPeerConnection: PeerConnection? = null
    /**
     * Random per instance; it names the screen hub in stopHub and changeUserBitrate calls.
     */
    var screenHubId = UUID.randomUUID().toString()

    var signalSocket: SocketIORTCClient? = null

    private var roomConnectionParameters: SocketIORTCClient.RoomConnectionParameters? = null

    var sessionId: String? = null

    var uiHandler = Handler(Looper.getMainLooper())


    var isPeer = false
    var hasCamera = false
    var hasScreen = false

    /**
     * Volatile because the polling thread in startStatsObserve reads it while other threads change
     * it.
     */
    @Volatile
    var isSignalSocketOnline = false


    var rtcCallback: RTCCallback? = null


    /**
     * Created once at construction and shared by every screen source, including those rebuilt by
     * initScreenMediaSource; only release() frees it.
     */
    private var glBase: EglBase? = EglBase.create()
    /**
     * Unlike glBase, this is recreated on each camera init and freed by releaseCameraMediaSource.
     */
    private var cameraGLBase: EglBase? = null

    private val stateObserver: RtcStatsObserver = RtcStatsObserver(this, MAX_SENT_BPS)


    var application: Application = application

    init {
        screenMediaSource = ScreenRTCSource(application, glBase)
        screenMediaSource?.init(MediaSource.Configuration())
    }


    /**
     * Rebuilds the camera source from scratch but keeps the previous camera and mic switch states;
     * if there was no previous source, both default to on.
     */
    private fun initCameraMediaSource() {

        val lastCameraOn = cameraMediaSource?.isOpenCamera() ?: true
        val lastMicOn = cameraMediaSource?.isOpenMic() ?: true

        // The old source and its EGL context must go before new ones are created, so two camera
        // sources never coexist.
        releaseCameraMediaSource()

        cameraGLBase = EglBase.create()
        cameraMediaSource = CameraRTCSource(application, cameraGLBase)

        cameraMediaSource!!.init(MediaSource.Configuration())
        cameraMediaSource!!.switchVideo(lastCameraOn)
        cameraMediaSource!!.switchMic(lastMicOn)

    }

    /**
     * Order matters: the peer connection is released while the source still exists, and the EGL
     * context only after the source that renders into it.
     */
    private fun releaseCameraMediaSource() {
        closeCameraStreamInternal()
        cameraMediaSource?.release()
        cameraMediaSource = null
        cameraGLBase?.release()
        cameraGLBase = null
    }

    /**
     * screenMediaSource must be non-null here, so this is meant for use before release() clears
     * it.
     */
    fun initScreenMediaSource() {
        screenMediaSource!!.release()
        screenMediaSource = ScreenRTCSource(application, glBase)
        screenMediaSource?.init(MediaSource.Configuration())
    }

    /**
     * Polls stats once a second on a background thread until the signaling socket goes offline;
     * call it after the socket is online, or the loop exits at once.
     */
    fun startStatsObserve() {
        Thread {
            stateObserver.init()
            while (isSignalSocketOnline) {
                SystemClock.sleep(1000)
                // Checked again after the sleep so no stats are requested after going offline
                // during the wait.
                if (isSignalSocketOnline) {
                    getStats(stateObserver)
                }
            }
        }.start()
    }

    /**
     * Both hub operations follow the request with setLocation on the same client; nothing happens
     * while no signaling client exists.
     */
    override fun setMasterUserHub(userHub: UserHub) {
        signalSocket?.setMasterUserHub(userHub)
        signalSocket?.setLocation()
    }


    override fun kickUserHub(userHub: UserHub) {
        signalSocket?.kickUserHub(userHub)
        signalSocket?.setLocation()
    }

    /**
     * Each preview start rebuilds the camera source, so a custom GL render set through
     * setCaptureProcesser must be set before this call to take effect.
     */
    fun startCameraPreview() {
        initCameraMediaSource()
        cameraMediaSource?.startPreview(videoRender?.render, null, customeGLRender)
    }

    fun startScreenPreview(intent: Intent) {
        screenMediaSource?.startPreview(videoRender?.render, intent, null)
    }

    fun switchCamera() {
        cameraMediaSource?.switchCamera()
    }

    fun switchMic(isMic: Boolean) {
        if (cameraMediaSource != null) {
            cameraMediaSource!!.switchMic(isMic)
        }
    }

    fun switchVideo(isVideo: Boolean) {
        if (cameraMediaSource != null) {
            cameraMediaSource!!.switchVideo(isVideo)
        }
    }

    override fun enableVideo(userHub: UserHub, enable: Boolean) {
        signalSocket!!.enableVideo(userHub, enable)
    }

    override fun enableAudio(userHub: UserHub, enable: Boolean) {
        signalSocket!!.enableAudio(userHub, enable)
    }

    override fun setCaptureProcesser(glRender: GLRender) {
        customeGLRender = glRender
    }

    /**
     * Acts only in "Local" mode; the rate is sent to the server for each active hub rather than
     * applied locally.
     */
    override fun updateRemoteBitrate(rate: Double) {
        if (mVideoSentBpsMode == "Local") {
            if (hasCamera && cameraPeerConnection != null) {
                signalSocket!!.changeUserBitrate("media", cameraHubId, sessionId.toString(), rate)
            }

            if (hasScreen && screenPeerConnection != null) {
                signalSocket!!.changeUserBitrate("media", screenHubId, sessionId.toString(), rate)
            }
        }
    }

    /**
     * Acts only in "Server" mode. With video 0.8 and audio 0.5, scale = 0.1/0.8 = 0.125, perc =
     * 0.8 - 0.5*0.125 = 0.7375, and rate = (850*0.7375).toInt() = 626; perc is floored at
     * MIN_BPS_RATE. setBitrate then gets min 85000, current 626000 and max 627000.
     */
    fun updateLocalBitrateByServer(percent: Double) {
        if (mVideoSentBpsMode != "Server") return
        val scale = AUDIO_VIDEO_SCALE / currVideoOutBpsRate;
        var perc = (currVideoOutBpsRate - (1 - currAudioOutBpsRate) * scale)
        perc = if (perc > MIN_BPS_RATE) perc else MIN_BPS_RATE
        val rate = (MAX_SENT_BPS * perc).toInt()
        Log.e("Bitrate", "updateLocalBitrateByServer " + rate)
        if (hasCamera && cameraPeerConnection != null) {
            cameraPeerConnection?.setBitrate((MAX_SENT_BPS * MIN_BPS_RATE).toInt() * 1000, rate * 1000, (rate + 1) * 1000)
        }
        if (hasScreen && screenPeerConnection != null) {
            screenPeerConnection?.setBitrate((MAX_SENT_BPS * MIN_BPS_RATE).toInt() * 1000, rate * 1000, (rate + 1) * 1000)
        }
    }

    /**
     * Same formula as updateLocalBitrateByServer, scaled by percent and run in every mode. With
     * both rates at 1.0 and percent 0.5, rate = 425; with percent 0.05, perc 0.05 is raised to
     * 0.1, giving rate 85.
     */
    override fun updateLocalBitrateByRtt(percent: Double) {
        val scale = AUDIO_VIDEO_SCALE / currVideoOutBpsRate
        var perc = (currVideoOutBpsRate - (1 - currAudioOutBpsRate) * scale)
        perc *= percent
        perc = if (perc > MIN_BPS_RATE) perc else MIN_BPS_RATE
        val rate = (MAX_SENT_BPS * perc).toInt()
        Log.e("Bitrate", "updateLocalBitrateByServer " + rate)
        if (hasCamera && cameraPeerConnection != null) {
            cameraPeerConnection?.setBitrate((MAX_SENT_BPS * MIN_BPS_RATE).toInt() * 1000, rate * 1000, (rate + 1) * 1000)
        }
        if (hasScreen && screenPeerConnection != null) {
            screenPeerConnection?.setBitrate((MAX_SENT_BPS * MIN_BPS_RATE).toInt() * 1000, rate * 1000, (rate + 1) * 1000)
        }
    }

    /**
     * Acts only when the mode string is exactly "Locale". The rate goes to setBitrate unscaled,
     * with max = rate + 10000, while the minimum stays at 85000.
     */
    override fun updateLocalBitrate(rate: Int) {
        if (mVideoSentBpsMode != "Locale") return
        Log.e("Bitrate", "updateLocalBitrate " + rate)
        if (hasCamera && cameraPeerConnection != null) {
            cameraPeerConnection?.setBitrate((MAX_SENT_BPS * MIN_BPS_RATE).toInt() * 1000, rate, rate + 10 * 1000)
        }
        if (hasScreen && screenPeerConnection != null) {
            screenPeerConnection?.setBitrate((MAX_SENT_BPS * MIN_BPS_RATE).toInt() * 1000, rate, rate + 10 * 1000)
        }
    }


    override fun getRecvVideoState(): String {
        return stateObserver.getStatsString()
    }

    fun stopPreview() {
        cameraMediaSource?.stopPreview()
        releaseCameraMediaSource()
        screenMediaSource?.stopPreview()
    }

    /**
     * Guarded by isPeer, so a second call while a session runs does nothing. Signaling callbacks
     * are posted on the main-thread handler and handled by P2PSignalingEvents.
     */
    override fun startP2P(serverUrl: String, roomId: Int, userId: String, authToken: String) {
        if (isPeer) {
            return
        }
        isPeer = true
        FileLog.setId(roomId)
        FileLog.e("VelreVex", "startP2P " + serverUrl)
        roomConnectionParameters = SocketIORTCClient.RoomConnectionParameters(serverUrl, roomId, userId)

        signalSocket = SocketIORTCClient(uiHandler)
        signalSocket?.signalingEvents = P2PSignalingEvents(this, roomId)
        signalSocket?.connectToRoom(roomConnectionParameters!!)
    }

    /**
     * Closes both streams while roomConnectionParameters is still set, so their stopHub messages
     * can still be sent, and only then clears it and disconnects.
     */
    override fun stopP2P() {
        if (!isPeer) {
            return
        }
        isPeer = false
        FileLog.e("VelreVex", "stopP2P")
        closeScreenStreamInternal()
        closeCameraStreamInternal()

        roomConnectionParameters = null
        sessionId = ""
        isSignalSocketOnline = false
        if (signalSocket != null) {
            signalSocket?.disconnectFromRoom()
            signalSocket = null
        }

    }

    /**
     * Does not check isPeer, and keeps the same signaling client, reconnecting it after the
     * disconnect. Streams must be reopened once the socket comes back online.
     */
    override fun reStartP2P() {
        FileLog.e("VelreVex", "reStartP2P")
        if (signalSocket != null) {
            signalSocket?.disconnectFromRoom()
        }
        closeScreenStreamInternal()
        closeCameraStreamInternal()
        isSignalSocketOnline = false
        signalSocket?.reconnectFast()
    }


    /**
     * hasCamera is set even while offline, so the stream is marked as wanted and stats and bitrate
     * code will include it once a connection exists; any earlier connection is closed first.
     */
    fun openCameraStream() {
        hasCamera = true
        closeCameraStreamInternal()
        if (isSignalSocketOnline) {
            cameraMediaSource?.renderLocal(videoRender)
            cameraMediaSource?.renderRemote(null)
            cameraPeerConnection = cameraMediaSource?.createPeerConnection(CameraStreamObserver(this))
            val sdpMediaConstraints = MediaConstraints()
            sdpMediaConstraints.mandatory.add(
                    MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
            sdpMediaConstraints.mandatory.add(
                    MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"))
            // The observer gets the connection that created the offer.
            cameraPeerConnection?.createOffer(CameraOfferObserver(this, cameraPeerConnection), sdpMediaConstraints)
        }
    }


    private fun updateSdpDescriptionBps(sdpDescription: String, bps: Int, isAudio: Boolean): String {
        Logger.e(sdpDescription)
        // Splitting on CRLF leaves a trailing empty element, which is dropped here; the join with
        // a CRLF postfix restores the final terminator.
        var lines: Array<String> = sdpDescription.split("\r\n").dropLastWhile { it.isEmpty() }.toTypedArray()
        val mLineIndex = findMediaDescriptionLine(isAudio, lines)
        if (mLineIndex == -1) {
            Logger.w("No mediaDescription line")
            return sdpDescription
        }


        var  lineIdx : Int = mLineIndex + 1

        // Skip the i= and c= lines that follow the m= line
        while(lines[lineIdx].indexOf("i=")==0 || lines[lineIdx].indexOf("c=")==0){
            lineIdx ++
        }
        var newline = "b=AS:" + bps
        if(lines[lineIdx].indexOf("b=AS:")==0){
            lines[lineIdx] = newline
        }else {
            lines[lineIdx] = newline + "\r\n" + lines[lineIdx]
        }

        return lines.asList().joinToString("\r\n", postfix = "\r\n")
    }

    private fun addNackToAudio(sdpDescription: String): String {
        val lines = sdpDescription.split("\r\n").dropLastWhile { it.isEmpty() }.toTypedArray()
        val audioLineIdx = findMediaDescriptionLine(true, lines)
        if (audioLineIdx == -1) {
            Logger.e("No Audio mediaDescription line?")
            return sdpDescription
        }
        var videoLineIdx = findMediaDescriptionLine(false, lines)
        // When there is no video section, or it comes before audio, the scan runs to size-2 so
        // that lastMatchLine+1 stays inside the array.
        if (videoLineIdx < audioLineIdx)
            videoLineIdx = lines.size - 2
        var lastMatchLine: Int = 0;
        val codecPayloadTypes = ArrayList<String>()
        val codecPattern = Pattern.compile("^a=rtpmap:(\\d+) (opus|ISAC)(/\\d+)+[\r]?$")
        for(line in audioLineIdx..videoLineIdx){
            val codecMatcher = codecPattern.matcher(lines[line])
            if (codecMatcher!!.matches()) {
                codecPayloadTypes.add(codecMatcher.group(1))
                lastMatchLine = line
            }
        }

        if (codecPayloadTypes.isEmpty()) {
            Logger.w("No Audio payload types")
            return sdpDescription
        }
        lastMatchLine = lastMatchLine + 1
        var newLine = ArrayList<String>()
        for (codec in codecPayloadTypes) {
            newLine.add("a=rtcp-fb:" + codec + " nack")
        }
        newLine.add(lines[lastMatchLine]);
        lines[lastMatchLine] = newLine.joinToString("\r\n", postfix = "");
        return lines.asList().joinToString("\r\n", postfix = "\r\n")
    }

    /**
     * Appends playback, capture, stereo and average-bitrate parameters to the first fmtp line for
     * format 111, unless it already has maxplaybackrate. A match at index 0 is ignored because of
     * the idx > 0 test.
     */
    internal fun setOpus(sdpDescription: String): String {
        val lines = sdpDescription.split("\r\n").dropLastWhile { it.isEmpty() }.toTypedArray()

        var idx = -1
        var length = lines.size
        var i = 0
        while (i < length) {
            if (lines[i].startsWith("a=fmtp:111 ")) {
                idx = i
                break
            }
            i++
        }

        if (idx > 0) {
            if (lines[idx].contains("maxplaybackrate")) {

            } else {


                lines[idx] = lines[idx] + ";maxplaybackrate=16000;sprop-maxcapturerate=16000;sprop-stereo=1;stereo=1;maxaveragebitrate=3000"
            }
        }


        return joinString(lines.asList(), "\r\n", true)
    }


    /**
     * Payload types are collected from every rtpmap line in the description, not only from the
     * target section, and then moved to the front of that section's m= line.
     */
    internal fun preferCodec(sdpDescription: String, codec: String, isAudio: Boolean): String {
        val lines = sdpDescription.split("\r\n").dropLastWhile { it.isEmpty() }.toTypedArray()
        val mLineIndex = findMediaDescriptionLine(isAudio, lines)
        if (mLineIndex == -1) {
            Logger.w("No mediaDescription line, so can't prefer " + codec)
            return sdpDescription
        }

        // A list with all the payload types with name |codec|, stored as strings.
        val codecPayloadTypes = ArrayList<String>()
        // a=rtpmap:<payload type> <encoding name>/<clock rate>
        // [/<encoding parameters>]
        val pattern = "^a=rtpmap:(\\d+) $codec(/\\d+)+[\r]?$"
        val codecPattern = Pattern.compile(pattern)
        for (line in lines) {
            val codecMatcher = codecPattern.matcher(line)
            if (codecMatcher.matches()) {
                codecPayloadTypes.add(codecMatcher.group(1))
            }
        }
        if (codecPayloadTypes.isEmpty()) {
            Logger.w("No payload types with name " + codec)
            return sdpDescription
        }

        val newMLine = movePayloadTypesToFront(codecPayloadTypes, lines[mLineIndex]) ?: return sdpDescription
        Logger.w("Change media description from: " + lines[mLineIndex] + " to " + newMLine)
        lines[mLineIndex] = newMLine
        return lines.asList().joinToString("\r\n", postfix = "\r\n")
    }


    private fun findMediaDescriptionLine(isAudio: Boolean, sdpLines: Array<String>): Int {
        val mediaDescription = if (isAudio) "m=audio " else "m=video "
        for (i in sdpLines.indices) {
            if (sdpLines[i].startsWith(mediaDescription)) {
                return i
            }
        }
        return -1
    }


    /**
     * Keeps the first three fields (media, port, proto) and puts the preferred types first.
     * "m=video 9 UDP/TLS/RTP/SAVPF 96 97 98" with preferred [98] becomes "m=video 9
     * UDP/TLS/RTP/SAVPF 98 96 97". Lines with three or fewer fields return null.
     */
    private fun movePayloadTypesToFront(
            preferredPayloadTypes: List<String>, mLine: String): String? {
        // The format of the media description line should be: m=<media> <port> <proto> <fmt> ...
        val origLineParts = mLine.split(" ").dropLastWhile { it.isEmpty() }.toTypedArray().asList()
        if (origLineParts.size <= 3) {
            Logger.e("Wrong SDP media description format: " + mLine)
            return null
        }
        val header = origLineParts.subList(0, 3)
        val unpreferredPayloadTypes = ArrayList<String>(origLineParts.subList(3, origLineParts.size))
        unpreferredPayloadTypes.removeAll(preferredPayloadTypes)
        // Reconstruct the line with |preferredPayloadTypes| moved to the beginning of the
        // payload types.
        val newLineParts = ArrayList<String>()
        newLineParts.addAll(header)
        newLineParts.addAll(preferredPayloadTypes)
        newLineParts.addAll(unpreferredPayloadTypes)
        return newLineParts.joinToString(" ")
    }


    /**
     * Returns "" for empty input even when delimiterAtEnd is true; otherwise it matches
     * joinToString, plus an optional trailing delimiter.
     */
    private fun joinString(s: Iterable<CharSequence>, delimiter: String, delimiterAtEnd: Boolean): String {
        val iter = s.iterator()
        if (!iter.hasNext()) return ""
        val buffer = StringBuilder(iter.next())
        while (iter.hasNext()) buffer.append(delimiter).append(iter.next())

        if (delimiterAtEnd) {
            buffer.append(delimiter)
        }
        return buffer.toString()
    }

    /**
     * Drops every line that contains " transport-cc", such as "a=rtcp-fb:96 transport-cc", leaving
     * all other lines in order.
     */
    private fun deleteTransportCC(sdpDescription: String): String {
        val lines = sdpDescription.split("\r\n").dropLastWhile { it.isEmpty() }.toTypedArray()

        val array = ArrayList<String>()
        for (line in lines) {
            if (!line.contains(" transport-cc")) {
                array.add(line)
            }
        }

        return joinString(array, "\r\n", true)
    }


    /**
     * stopHub is sent only when a connection existed and the room parameters are still set; the
     * field is cleared in every case.
     */
    internal fun closeCameraStreamInternal() {
        val pc = cameraPeerConnection
        if (pc != null) {
            cameraMediaSource?.releaseConnection(pc)
            cameraMediaSource?.renderLocal(videoRender)
            cameraMediaSource?.renderRemote(null)
            if (roomConnectionParameters != null) {
                // The camera hub was offered under cameraHubId.
                signalSocket?.stopHub("media", roomConnectionParameters!!.userId, cameraHubId, sessionId.toString())
            }
        }
        cameraPeerConnection = null
    }

    /**
     * Mirrors openCameraStream for the screen source, with its own stream and offer observers.
     */
    fun openScreenStream() {
        hasScreen = true
        closeScreenStreamInternal()
        if (isSignalSocketOnline) {
            screenMediaSource?.renderLocal(videoRender)
            screenMediaSource?.renderRemote(null)
            screenPeerConnection = screenMediaSource?.createPeerConnection(ScreenStreamObserver(this))
            val sdpMediaConstraints = MediaConstraints()
            sdpMediaConstraints.mandatory.add(
                    MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"))
            sdpMediaConstraints.mandatory.add(
                    MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"))
            screenPeerConnection?.createOffer(ScreenOfferObserver(this, screenPeerConnection), sdpMediaConstraints)
        }
    }

    fun switchCameraOrScreen(isCameraOrScreen: Boolean) {
        hasCamera = true
        hasScreen = true
    }


    /**
     * Screen hubs are stopped with the "share_screen" media type, while camera hubs use "media".
     */
    internal fun closeScreenStreamInternal() {
        if (screenPeerConnection != null) {
            screenMediaSource?.releaseConnection(screenPeerConnection!!)
            if (roomConnectionParameters != null)
                signalSocket?.stopHub("share_screen", roomConnectionParameters!!.userId, screenHubId, sessionId.toString())
        }
        screenPeerConnection = null
    }


    /**
     * Clearing hasCamera first keeps getStats and the bitrate methods from using this stream
     * afterwards.
     */
    fun closeCameraStream() {
        hasCamera = false
        closeCameraStreamInternal()
    }

    fun closeScreenStream() {
        hasScreen = false
        closeScreenStreamInternal()
    }

    /**
     * Called from the polling thread; any exception is logged and swallowed, so one failed request
     * does not end the polling loop.
     */
    fun getStats(statsObserver: StatsObserver) {
        try {
            if (hasCamera) {
                // A missing camera connection skips only the camera stats.
                cameraPeerConnection?.getStats(statsObserver, null)
            }
            if (hasScreen) {
                screenPeerConnection?.getStats(statsObserver, null)
            }
        } catch (e: Exception) {
            Logger.e(e.localizedMessage)
        }

    }

    /**
     * stopP2P already closes both streams when a session is active; the explicit closes cover the
     * case with no session. The EGL context is freed last, after the sources that use it.
     */
    override fun release() {
        stopP2P()
        closeScreenStreamInternal()
        closeCameraStreamInternal()
        screenMediaSource?.release()
        screenMediaSource = null
        releaseCameraMediaSource()
        glBase?.release()
        glBase = null
    }

    /**
     * Returns 0 for a recognised key and -1 otherwise. A FileTrace value other than "true" or
     * "false" leaves the level unchanged but still returns 0.
     */
    override fun advanceSettingsStr(key: String, value: String): Int {
        when (key) {
            "FileTrace" -> {
                when (value) {
                    "true" -> FileLog.setLevel(Log.VERBOSE)
                    "false" -> FileLog.setLevel(10)
                }
                return 0
            }
            "VideoSendBitrateMode" -> {
                Logger.e("Set Video Sent bps type: " + value)
                // Stored without checks; only "Server", "Local" and "Locale" change what the
                // bitrate methods do.
                mVideoSentBpsMode = value
                return 0
            }
        }
        return -1
    }

    companion object {
        /**
         * Values passed to setBitrate are this constant times 1000, with the floor at MIN_BPS_RATE
         * of it: (850*0.1).toInt()*1000 = 85000.
         */
        val MAX_SENT_BPS = 850;
        val AUDIO_VIDEO_SCALE = 0.1;
        val MIN_BPS_RATE = 0.1;
    }
}
