/*
 * Tracks send or receive statistics for one media stream, named by media and direction. Callers
 * feed cumulative packet, loss and byte counters into updateLostRate and updateBitrate, which turn
 * the change since the previous call into a loss percentage or byte rate stored in rings of
 * OBSERVE_DUR slots. The loss average, minimum bitrate and mean bitrate readers return -1 or 0
 * until that many loss samples exist. The remaining public fields are set directly by callers and
 * are only formatted by statsString and dataStr.
 */
package com.velrevex.sdk.webrtc

import android.os.SystemClock
import android.util.Log

class RTCMediaStat(val media:String, val isSend:Boolean) {
    private val mBitrate = arrayOfNulls<Int>(OBSERVE_DUR)
    private val mLossRate = arrayOfNulls<Int>(OBSERVE_DUR)
    private var mLossRateIndex = 0
    private var mBitrateIndex = 0
    private var mLossRateCnt = 0
    private var mAverageLost = 0
    /**
     * Time of the last updateBitrate call in elapsed milliseconds; 0 means there is no baseline
     * yet, so the next call only records one.
     */
    private var mPrvTime: Long = 0
    private var mZeroCnt = 0

    var mTotalPackets: Long = 0
    var mTotalLost: Long = 0
    var mTotalBytes: Long = 0
    var mCurrBps: Int = 0
    var mCurrRtt: Int = 0
    var mJitterOrNack: Int = 0

    //video
    var mVideoHeight: Int = 0
    var mVideoWidth: Int = 0
    var mVideoRecvFps: Int = 0
    var mVideoOutputFps: Int = 0
    var mVideoCodecMs: Int = 0
    var mRecvDelay: Int = 0

    //audio
    var mAudioEcho: Double = 0.0
    var mAudioEchoMax: Double = 0.0

    /**
     * Resets loss history and cumulative baselines; the bitrate ring, mCurrBps and mZeroCnt keep
     * their values.
     */
    fun init() {
        clearLossRate()
        mTotalPackets = 0
        mTotalLost = 0
        mTotalBytes = 0
        mPrvTime = 0
    }

    fun updateLostRate(packets: Long, lost: Long) {
        // No packets at all, or no new packets since the last call, yields no sample; this also
        // keeps the divisor below from being zero.
        if (packets == 0L || packets - mTotalPackets == 0L) {
            return
        }
        // A counter that went backwards rebases the totals without recording a sample.
        if (lost - mTotalLost < 0 || packets - mTotalPackets < 0) {
            mTotalPackets = packets
            mTotalLost = lost
            return
        }
        // Percent of packets lost in this interval: going from 1000 packets and 10 lost to 1090
        // and 20 gives 100*10/(90+10) = 10.
        val currRate =
            (100 * (lost - mTotalLost) / ((packets - mTotalPackets) + (lost - mTotalLost))).toInt()
        mTotalPackets = packets
        mTotalLost = lost
        // The index wraps so the oldest of the OBSERVE_DUR samples is overwritten, while
        // mLossRateCnt stops growing at OBSERVE_DUR.
        if (mLossRateIndex >= OBSERVE_DUR) mLossRateIndex = 0
        mLossRate[mLossRateIndex] = currRate
        ++mLossRateIndex
        if (mLossRateCnt < OBSERVE_DUR) {
            ++mLossRateCnt
        }
    }

    /**
     * Returns -1 until the ring has been filled, so the !! below only reads written slots;
     * otherwise it returns the integer mean and caches it in mAverageLost, the value statsString
     * shows.
     */
    val averageLostRate: Int get() {
        if (mLossRateCnt < OBSERVE_DUR) {
            return -1
        }
        var totalLossRate = 0
        for (rate in mLossRate) {
            totalLossRate += rate!!
        }
        mAverageLost = totalLossRate / OBSERVE_DUR
        return mAverageLost
    }

    fun updateBitrate(totalBytes: Long) {
        val time = SystemClock.elapsedRealtime()
        if (mPrvTime != 0L && mPrvTime < time) {
            // Bytes per second over the interval: 250000 more bytes in 2000 ms gives 125000.
            mCurrBps = (1000 * (totalBytes - mTotalBytes) / (time - mPrvTime)).toInt()
            if (mBitrateIndex >= OBSERVE_DUR) mBitrateIndex = 0
            mBitrate[mBitrateIndex] = mCurrBps
            ++mBitrateIndex
            // A zero rate is logged at most three times per instance, since mZeroCnt is never
            // reset.
            if (mCurrBps == 0) {
                if (mZeroCnt < 3) {
                    Log.e("Bitrate", "To Zero!!!")
                    ++mZeroCnt
                }
            }
        }
        mPrvTime = time
        mTotalBytes = totalBytes
    }

    /**
     * Gated on the loss-sample count rather than the bitrate count; after that it returns the
     * smallest positive sample, or 0 if none is positive.
     */
    fun getMinBitrate(): Int {
        if (mLossRateCnt < OBSERVE_DUR) {
            return 0
        }
        var min = 0
        mBitrate.let {
            // Slots never written are still null and are skipped.
            for (i in it) {
                if (i != null && i > 0 && (min == 0 || i < min)) {
                    min = i
                }
            }
        }
        return min
    }

    /**
     * Averages only positive samples: [100, 0, 200] gives 150, not 100.
     */
    fun getAverageBitrate(): Int {
        if (mLossRateCnt < OBSERVE_DUR) {
            return 0
        }
        var averageBps = 0
        var cnt = 0
        for (rate in mBitrate) {
            if (rate != null && rate > 0) {
                averageBps += rate
                ++cnt
            }
        }
        if (cnt == 0) {
            return 0
        }
        return averageBps / cnt
    }

    /**
     * Old loss values stay in the ring but are overwritten before averageLostRate reports again,
     * because it needs mLossRateCnt back at OBSERVE_DUR.
     */
    fun clearLossRate() {
        mLossRateIndex = 0
        mLossRateCnt = 0
    }

    val statsString: String get() {
        val sb = StringBuilder()

        if (media == "video") {
            sb.append("V")
                .append(if (isSend) "s: " else "r: ").append(getBpsStr()).append(" Loss:")
                .append(mAverageLost).append(" ").append(mTotalLost)
                .append(" rtt:").append(mCurrRtt).append(" ")
                .append(mVideoWidth).append("x").append(mVideoHeight)
                .append(" ").append(mVideoOutputFps).append("fps ")
        } else {
            sb.append("A")
                .append(if (isSend) "s: " else "r: ").append(getBpsStr()).append(" Loss:")
                .append(mAverageLost).append(" ").append(mTotalLost).append(" rtt:")
                .append(mCurrRtt).append(" Echo:").append(mAudioEcho).append(" ")
                .append(mAudioEchoMax)
        }


        return sb.toString()
    }

    /**
     * For example, media "video" with isSend true gives "videoSend".
     */
    val name: String get() {
        if (isSend)
            return "${media}Send";
        else
            return "${media}Recv";
    }

    val dataStr: String get() {
        val sb = StringBuilder()

        sb.append(mTotalPackets).append("\t")
            .append(mTotalLost).append("\t")
            .append(mTotalBytes).append("\t")
            .append(mCurrRtt).append("\t")
            .append(mRecvDelay).append("\t")
            .append(mJitterOrNack).append("\t")

        if (media == "video") {
            sb.append(mVideoWidth).append("x").append(mVideoHeight)
                .append("\t").append(mVideoOutputFps).append("fps ")
        } else {
            sb.append(mAudioEcho).append("\t")
                .append(mAudioEchoMax)
        }

        return sb.toString()
    }

    fun getBpsStr(): String {
        val bpsStr: String
        // mCurrBps counts bytes, so it is shown in bits: 187500 shows as 1.50Mbps, 2500 as
        // 20.00Kbps, below 125 as whole bps.
        val bps = 8L * mCurrBps
        if (bps >= 1000 * 1000) {
            bpsStr = String.format("%.2fMbps", bps.toDouble() / (1000 * 1000))
        } else if (bps >= 1000) {
            bpsStr = String.format("%.2fKbps", bps.toDouble() / 1000)
        } else {
            bpsStr = "${bps}bps"
        }
        return bpsStr
    }

    companion object {
        /**
         * Window size shared by both rings and by the gates on the readers.
         */
        val OBSERVE_DUR = 3
    }

}
