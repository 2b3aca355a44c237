/*
 * Turns each WebRTC stats callback into bitrate decisions for an RTCSession. onComplete first
 * fills the four RTCMediaStat objects and the bandwidth-estimate fields from the reports. It then
 * runs four adjustments in a fixed order, and each one pushes a change to rtcSession only when its
 * value actually moves. The current receive and send bitrates, the RTT factor and the no-media
 * counter carry over between callbacks, so every decision builds on the previous one.
 */
package com.velrevex.sdk.webrtc

import android.util.Log
import com.velrevex.sdk.util.FileLog
import org.webrtc.StatsObserver
import org.webrtc.StatsReport

/**
 * Handles stats reports from WebRTC: each ssrc report goes to one of four media stats picked by
 * media type and id suffix, then the bitrates follow loss and RTT and media flow is checked once per
 * callback.
 */
class RtcStatsObserver(
        private var rtcSession: RTCSession, maxSentBitrate: Int) : StatsObserver {

    /**
     * Receive bitrate as a fraction of the maximum, starting at 1.0 (full); calcNewBitrate keeps
     * it between MinBitrate and 1.0.
     */
    private var mCurrRecvBitrate = 1.0
    private var mCurrSentBitrate = MaxVideoBitrate    //2Mbps

    var mARBitrate: Int = 0 //googAvailableReceiveBandwidth
    var mASBitrate: Int = 0 //googAvailableSendBandwidth
    var mTransmitBitrate: Int = 0
    var mRetransmitBitrate: Int = 0
    var mVideoEncodeBitrate: Int = 0
    /**
     * Starts at 1.0, so rtcSession hears about RTT only once the sent RTT exceeds 50 ms.
     */
    var mRttRate = 1.0
    /**
     * Never set to true in this class; changeVideoSentBps only clears it.
     */
    var mChangeBaseRemb: Boolean = false
    /**
     * True only for the callback in which changeVideoSentBps sent a new local bitrate.
     */
    var mSentBpsChanged: Boolean = false

    val mVideoSentStat = RTCMediaStat("video", true)
    val mVideoRecvStat = RTCMediaStat("video", false)
    val mAudioSentStat = RTCMediaStat("audio", true)
    val mAudioRecvStat = RTCMediaStat("audio", false)

    private var mLoseReceive = 0  //checks in a row without media flow; p2p is restarted after enough of them
    private var maxSentBitrate = maxSentBitrate

    companion object {
        private val TAG = "RTCStats"
        private val NetGoodLossRate = 2    //loss rate (%) at or below which the bitrate is raised
        private val NetBadLossRate = 10    //loss rate (%) at or above which the bitrate is lowered
        private val MinBitrate = 0.02      //lowest bitrate, as a fraction of the maximum
        private val MaxVideoBitrate = 2 * 1000 * 1000
    }


    fun init() {
        mVideoSentStat.init()
        mVideoRecvStat.init()
        mAudioSentStat.init()
        mAudioRecvStat.init()
    }

    override fun onComplete(reports: Array<StatsReport>?) {
        if (reports == null) {
            // A null array throws instead of being ignored.
            throw NullPointerException()
        }

        for (report in reports) {

            if (report.type == "ssrc") {

                var media: RTCMediaStat? = null

                // Only the first mediaType value is used. A report whose id ends in neither
                // "_recv" nor "_send" leaves media null and is skipped.
                for (value in report.values) {
                    if (value.name == "mediaType") {
                        if (value.value == "video") {
                            if (report.id.endsWith("_recv")) {
                                media = mVideoRecvStat
                            } else if (report.id.endsWith("_send")) {
                                media = mVideoSentStat
                            }
                        } else if (value.value == "audio") {
                            if (report.id.endsWith("_recv")) {
                                media = mAudioRecvStat
                            } else if (report.id.endsWith("_send")) {
                                media = mAudioSentStat
                            }
                        }
                        break
                    }
                }

                if (null != media) {
                    FileLog.i(media.name + "State", report.toString())
                    parseMediaStateReport(report.values, media)
                    FileLog.i(media.name, media.dataStr)
                }

            } else if (report.id == "bweforvideo") {
                FileLog.i("BWE", report.toString())
                parseBweForVideo(report.values)
            }
        }

        // The receive and send-loss adjustments read the loss rates parsed above.
        // checkReceiveState reads mCurrBps, so it runs last.
        changeVideoRecvBps()
        changeVideoSentBps()
        changeVideoSentBpsByRtt()
        checkReceiveState()
    }

    private fun parseBweForVideo(values: Array<StatsReport.Value>) {
        for (v in values) {
            if (v.name == "googAvailableReceiveBandwidth") {
                mARBitrate = v.value.toInt()
            } else if (v.name == "googAvailableSendBandwidth") {
                mASBitrate = v.value.toInt()
            } else if (v.name == "googTransmitBitrate") {
                mTransmitBitrate = v.value.toInt()
            } else if (v.name == "googRetransmitBitrate") {
                mRetransmitBitrate = v.value.toInt()
            } else if (v.name == "googTargetEncBitrate") {
                mVideoEncodeBitrate = v.value.toInt()
            }
        }
    }

    private fun parseMediaStateReport(values: Array<StatsReport.Value>, media: RTCMediaStat) {

        // A missing packet counter stays 0 and is still passed to updateLostRate.
        var total = 0L
        var lost = 0L

        // A value that does not parse as a number throws and stops the loop. Fields set before it
        // keep their new values, and the loss rate is still updated below.
        try {
            for (v in values) {
                if (v.name == "packetsLost") {
                    lost = v.value.toLong()
                } else if (v.name == "packetsReceived" || v.name == "packetsSent") {
                    total = v.value.toLong()
                } else if (v.name == "googCurrentDelayMs") {

                    media.mRecvDelay = v.value.toInt()

                } else if (v.name == "googRtt") {

                    media.mCurrRtt = v.value.toInt()

                } else if (v.name == "googFrameHeightReceived" || v.name == "googFrameHeightSent") {
                    media.mVideoHeight = v.value.toInt()

                } else if (v.name == "googFrameWidthReceived" || v.name == "googFrameWidthSent") {
                    media.mVideoWidth = v.value.toInt()

                } else if (v.name == "googFrameRateReceived" || v.name == "googFrameRateInput") {
                    media.mVideoRecvFps = v.value.toInt()

                } else if (v.name == "googFrameRateOutput" || v.name == "googFrameRateSent") {
                    media.mVideoOutputFps = v.value.toInt()

                } else if (v.name == "googDecodeMs" || v.name == "googAvgEncodeMs") {
                    media.mVideoCodecMs = v.value.toInt()

                } else if (v.name == "bytesReceived" || v.name == "bytesSent") {
                    media.updateBitrate(v.value.toLong())

                } else if (v.name == "googResidualEchoLikelihood") {
                    media.mAudioEcho = v.value.toDouble()

                } else if (v.name == "googResidualEchoLikelihoodRecentMax") {
                    media.mAudioEchoMax = v.value.toDouble()

                } else if (v.name == "googJitterReceived" || v.name == "googJitterBufferMs" || v.name == "googNacksReceived") {
                    media.mJitterOrNack = v.value.toInt()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Log.e(TAG, ex.localizedMessage)
        }

        media.updateLostRate(total, lost)
    }

    private fun changeVideoRecvBps() {
        val lossRate = mVideoRecvStat.averageLostRate

        // A negative average skips the adjustment for this callback.
        if (lossRate < 0) {
            return
        }
        val newBitrate = calcNewBitrate(lossRate, mCurrRecvBitrate)
        // -1 (loss between 2% and 10%) and an unchanged value both leave the remote bitrate alone.
        // After a change the loss history is cleared, so the next decision uses only new samples.
        if (newBitrate > 0 && newBitrate != mCurrRecvBitrate) {
            rtcSession.updateRemoteBitrate(newBitrate)
            mCurrRecvBitrate = newBitrate

            mVideoRecvStat.clearLossRate()
        }
    }

    private fun changeVideoSentBps() {
        // Both flags are reset on every callback, even when the early return below is taken.
        mSentBpsChanged = false
        mChangeBaseRemb = false
        val lossRate = mVideoSentStat.averageLostRate
        if (lossRate < 0) {
            return
        }

        val bpsEncode = mVideoEncodeBitrate

        var newBitrate: Int
        // Prefers the encoder's target bitrate from bweforvideo and falls back to the last bitrate
        // sent when it is 0 or missing. For example, encoder 1,000,000 at 20% loss gives 900,000.
        var currRate = bpsEncode
        if (bpsEncode <= 0) {
            currRate = mCurrSentBitrate
        }

        newBitrate = calcNewBitrateBaseLoss(lossRate, currRate, mCurrSentBitrate)

        if (newBitrate > MaxVideoBitrate) {
            newBitrate = MaxVideoBitrate
        }

        // Clamps positive results to at least 40,000 bps (2,000,000 × 0.02).
        if (newBitrate > 0 && newBitrate < (MaxVideoBitrate * MinBitrate).toInt()) {
            newBitrate = (MaxVideoBitrate * MinBitrate).toInt()
        }

        if (newBitrate > 0 && newBitrate != mCurrSentBitrate) {

            mSentBpsChanged = true
            mCurrSentBitrate = newBitrate

            rtcSession.updateLocalBitrate(newBitrate)
            mVideoSentStat.clearLossRate()
        }
    }

    private fun changeVideoSentBpsByRtt() {
        var rttRate = 1.0
        // Steps RTT down to a factor, e.g. 300 ms gives 0.4 and 6,000 ms gives 0.05.
        if (mVideoSentStat.mCurrRtt > 1000 * 5) {
            rttRate = 0.05
        } else if (mVideoSentStat.mCurrRtt > 1000) {
            rttRate = 0.1
        } else if (mVideoSentStat.mCurrRtt > 500) {
            rttRate = 0.2
        } else if (mVideoSentStat.mCurrRtt > 200) {
            rttRate = 0.4
        } else if (mVideoSentStat.mCurrRtt > 100) {
            rttRate = 0.6
        } else if (mVideoSentStat.mCurrRtt > 50) {
            rttRate = 0.8
        }


        if (rttRate != mRttRate) {
            mRttRate = rttRate
            rtcSession.updateLocalBitrateByRtt(mRttRate)
        }
    }

    private fun checkReceiveState() {
        // Media counts as flowing only when both received and sent video have a non-zero bitrate.
        if (mVideoRecvStat.mCurrBps != 0 && mVideoSentStat.mCurrBps != 0) {
            mLoseReceive = 0
        } else {
            if (mLoseReceive >= 5) {
                rtcSession.reStartP2P()
                // Setting it to -2 gives extra time after a restart. A restart then needs 8 more
                // checks without media, against 6 from the initial 0.
                mLoseReceive = -2
            } else {
                mLoseReceive++
            }
        }
    }

    //Raises the bitrate on low loss, lowers it on high loss, otherwise keeps baseRate
    private fun calcNewBitrateBaseLoss(lossRate: Int, currRate: Int, baseRate: Int): Int {
        val newRate: Int

        // In the middle band it returns baseRate, so changeVideoSentBps sees no change.
        if (lossRate <= NetGoodLossRate) {
            var ratio = 1.08
            newRate = (currRate * ratio).toInt()
        } else if (lossRate >= NetBadLossRate) {
            // Cuts by half the loss percentage, e.g. 10% loss gives ×0.95 and 40% gives ×0.8.
            newRate = (currRate * (1 - lossRate.toDouble() / 200)).toInt()
        } else {
            newRate = baseRate
        }

        return newRate
    }

    //currRate is a fraction of the maximum bitrate; returns -1 when it should stay unchanged
    private fun calcNewBitrate(lossRate: Int, currRate: Double): Double {
        val newRate: Double

        if (lossRate <= NetGoodLossRate) {
            var ratio = 1.08
            newRate = currRate * ratio

            // E.g. 0.95 × 1.08 = 1.026, which is capped at 1.0.
            if (newRate >= 1) {
                return 1.0
            }
        } else if (lossRate >= NetBadLossRate) {
            // Already at the floor, so high loss holds MinBitrate instead of going lower.
            if (currRate <= MinBitrate) {
                return MinBitrate
            }

            val ratio = 1 - lossRate.toDouble() / 200
            newRate = currRate * ratio
        } else {
            newRate = -1.0
        }

        return newRate
    }

    fun getBpsStr(bps: Int): String {
        // Uses decimal units, e.g. 1,500,000 gives "1.50MBps" and 2,500 gives "2.50KBps". The
        // decimal separator follows the default locale.
        if (bps >= 1000 * 1000) {
            val mb = bps.toDouble() / (1000 * 1000)
            return String.format("%.2fMBps", mb)
        } else if (bps >= 1000) {
            val kb = bps.toDouble() / 1000
            return String.format("%.2fKBps", kb)
        } else {
            return bps.toString() + "Bps"
        }
    }

    fun getStatsString(): String {
        // The order is video received, audio received, video sent, audio sent, one per line.
        return mVideoRecvStat.statsString + "\n" +
                mAudioRecvStat.statsString + "\n" +
                mVideoSentStat.statsString + "\n" +
                mAudioSentStat.statsString
    }
}
