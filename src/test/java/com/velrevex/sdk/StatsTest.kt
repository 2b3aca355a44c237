/*
 * Drives the stats handling without real media. publishing() opens a camera stream and takes the
 * client's private stats observer by reflection. The tests hand it StatsReport arrays built by
 * ssrc() and bwe(), then read the bitrate given to the camera connection, the online flag or the
 * state text. lossWindow feeds cumulative counters kept in fields, so successive windows look like
 * one growing connection, and it advances the main looper one second before each report. The last
 * two tests use RTCMediaStat alone, and one checks how settings switch FileLog's trace level and
 * the bitrate mode.
 */
package com.velrevex.sdk

import android.app.Application
import android.os.Looper
import com.velrevex.sdk.util.FileLog
import com.velrevex.sdk.webrtc.RTCMediaStat
import com.velrevex.sdk.webrtc.RtcStatsObserver
import com.velrevex.stub.StandIns
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.webrtc.StatsReport

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RealSleepSystemClock::class])
class StatsTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val standIns = StandIns()
    private val callback = RecordingCallback()
    private val rtc = client(app, callback)

    @After
    fun tearDown() {
        rtc.release()
        standIns.close()
    }

    /** Publishes the camera: joined over the stand-in, or only marked online, with no stats loop. */
    private fun publishing(join: Boolean = false): RtcStatsObserver {
        PreviewTest.addCameras(app)
        rtc.startCameraPreview()
        rtc.openCameraStream()
        if (join) {
            rtc.startP2P(standIns.signalling.url, 7, "alice", "token")
            waitUntil("the camera connection") { rtc.cameraPeerConnection?.remoteDescription != null }
        } else {
            rtc.isSignalSocketOnline = true
            rtc.openCameraStream()
        }
        // Reflection hands the test the same observer the client itself uses.
        return VelreVex::class.java.getDeclaredField("stateObserver").apply { isAccessible = true }.get(rtc) as RtcStatsObserver
    }

    /**
     * The id ends in the direction, and every value, number or not, is stored in its string form.
     */
    private fun ssrc(direction: String, media: String, vararg values: Pair<String, Any>) =
        StatsReport("ssrc_1_$direction", "ssrc", 0.0,
            (listOf("mediaType" to media) + values).map { StatsReport.Value(it.first, it.second.toString()) }.toTypedArray())

    private fun bwe(encodeBitrate: Int) =
        StatsReport("bweforvideo", "VideoBwe", 0.0, arrayOf(StatsReport.Value("googTargetEncBitrate", encodeBitrate.toString())))

    /**
     * These running totals are shared by every lossWindow call in a test, so packet, loss and byte
     * counts keep rising across windows.
     */
    private var packets = 0
    private var lostTotal = 0
    private var bytes = 0

    /**
     * Three one-second intervals of 100 packets, lost of them lost, with media flowing both ways so
     * the no-flow check stays quiet.
     */
    private fun lossWindow(observer: RtcStatsObserver, direction: String, lost: Int, encodeBitrate: Int = 0) {
        // The other direction gets only a byte count, which is enough to show media flowing that
        // way.
        val (counter, other) = if (direction == "send") "packetsSent" to "recv" else "packetsReceived" to "send"
        repeat(3) {
            packets += 100
            lostTotal += lost
            bytes += 10000
            // One second of looper time per report puts the reports one second apart.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            observer.onComplete(arrayOf(bwe(encodeBitrate),
                ssrc(direction, "video", counter to packets, "packetsLost" to lostTotal, "bytesSent" to bytes),
                ssrc(other, "video", "bytesReceived" to bytes)))
        }
    }

    @Test
    fun recvVideoStateShowsWhatTheReportsCarried() {
        val observer = publishing()
        rtc.getStats(observer)
        observer.onComplete(arrayOf(
            ssrc("recv", "video", "googRtt" to 35, "googFrameWidthReceived" to 640, "googFrameHeightReceived" to 360, "googFrameRateOutput" to 15),
            ssrc("recv", "audio", "googResidualEchoLikelihood" to 0.25)))
        val lines = rtc.getRecvVideoState().split("\n")
        assertEquals(4, lines.size)
        // Only what the reports carried shows: rtt 35, 640x360 and 15 fps, with bitrate and loss
        // at zero.
        assertEquals("Vr: 0bps Loss:0 0 rtt:35 640x360 15fps ", lines[0])
        assertEquals("Ar: 0bps Loss:0 0 rtt:0 Echo:0.25 0.0", lines[1])
        assertTrue(lines[2].startsWith("Vs: ") && lines[3].startsWith("As: "))
    }

    @Test
    fun sendLossLowersAndRaisesTheBitrateInLocaleMode() {
        val observer = publishing()
        rtc.advanceSettingsStr("VideoSendBitrateMode", "Locale")
        val pc = rtc.cameraPeerConnection!!
        lossWindow(observer, "send", 12)
        // 12 of 112 lost is 10 %: 2,000,000 * 0.95; then 1 % raises it to the cap, 4 % keeps it.
        assertEquals(listOf(85000, 1900000, 1910000), listOf(pc.minBitrateBps, pc.currentBitrateBps, pc.maxBitrateBps))
        lossWindow(observer, "send", 1)
        assertEquals(2000000, pc.currentBitrateBps)
        lossWindow(observer, "send", 5)
        assertEquals(2000000, pc.currentBitrateBps)
    }

    @Test
    fun sendBitrateKeepsItsFloorAndCap() {
        val observer = publishing()
        rtc.advanceSettingsStr("VideoSendBitrateMode", "Locale")
        // With 50 of every 150 packets lost and a 30 kbps encoder target, the rate stops at the
        // 40000 floor. Then with no loss and a 1.95 Mbps target, it stops at the 2000000 cap.
        lossWindow(observer, "send", 50, encodeBitrate = 30000)
        assertEquals(40000, rtc.cameraPeerConnection!!.currentBitrateBps)
        lossWindow(observer, "send", 0, encodeBitrate = 1950000)
        assertEquals(2000000, rtc.cameraPeerConnection!!.currentBitrateBps)
    }

    @Test
    fun recvLossAsksTheServerForLessInLocalMode() {
        val observer = publishing(join = true)
        rtc.advanceSettingsStr("VideoSendBitrateMode", "Local")
        lossWindow(observer, "recv", 25)
        // 20 % loss: 1.0 * 0.9, sent as changeUserBitrate and back as changeOutBitrate.
        waitUntil("changeOutBitrate") { rtc.currVideoOutBpsRate == 0.9 }
        // In Local mode the loss changes only the rate asked of the server, and the connection's
        // own bitrate stays unset.
        assertEquals(null, rtc.cameraPeerConnection!!.currentBitrateBps)
    }

    @Test
    fun rttStepsChangeTheRateInEveryMode() {
        val observer = publishing()
        val pc = rtc.cameraPeerConnection!!
        // Each triple sets a mode and then sends one report with that rtt. The same connection
        // shows the new rate after every step.
        for ((mode, rtt, rate) in listOf(Triple("Server", 120, 510000), Triple("Local", 6000, 85000), Triple("Locale", 40, 850000))) {
            rtc.advanceSettingsStr("VideoSendBitrateMode", mode)
            observer.onComplete(arrayOf(ssrc("send", "video", "googRtt" to rtt)))
            assertEquals(rate, pc.currentBitrateBps)
        }
    }

    @Test
    fun sixChecksWithoutFlowRestartTheSessionOnce() {
        val observer = publishing()
        // Empty reports count as checks with no media flowing.
        repeat(5) { observer.onComplete(arrayOf()) }
        assertTrue(rtc.isSignalSocketOnline)
        observer.onComplete(arrayOf())
        assertFalse(rtc.isSignalSocketOnline)
        // The restart also drops the camera connection, so the stream is opened again before the
        // second round.
        assertEquals(null, rtc.cameraPeerConnection)
        // After a restart the count starts at -2: the eighth check without flow restarts again.
        rtc.isSignalSocketOnline = true
        rtc.openCameraStream()
        repeat(7) { observer.onComplete(arrayOf()) }
        assertTrue(rtc.isSignalSocketOnline)
        observer.onComplete(arrayOf())
        assertFalse(rtc.isSignalSocketOnline)
    }

    @Test
    fun settingsSwitchTheFileTraceAndTheBitrateMode() {
        FileLog.setId(4242)
        // The id fixes the file name, and deleting first keeps lines from an earlier run out of
        // the check.
        val file = FileLog.file(4242).apply { delete() }
        assertEquals(0, rtc.advanceSettingsStr("FileTrace", "true"))
        FileLog.i("Trace", "kept")
        assertTrue(file.readText().trimEnd().endsWith("Trace: kept"))
        assertEquals(0, rtc.advanceSettingsStr("FileTrace", "false"))
        FileLog.e("Trace", "dropped")
        assertFalse(file.readText().contains("dropped"))
        // The gate is the priority: at WARN an error is traced, info is not.
        FileLog.setLevel(android.util.Log.WARN)
        FileLog.i("Trace", "info")
        FileLog.e("Trace", "error")
        // Dropping the first two space-separated fields strips the date and time that FileLog
        // writes in front of the tag.
        assertEquals(listOf("Trace: kept", "Trace: error"), file.readLines().map { it.substringAfter(" ").substringAfter(" ") })
        // Restores the starting level, which no priority reaches, so the trace is off again for
        // later tests.
        FileLog.setLevel(10)
        file.delete()
        assertEquals(0, rtc.advanceSettingsStr("VideoSendBitrateMode", "Locale"))
        assertEquals("Locale", rtc.mVideoSentBpsMode)
        // An unknown setting name is rejected with -1.
        assertEquals(-1, rtc.advanceSettingsStr("Unknown", "x"))
    }

    @Test
    fun lossWindowFillsBeforeItCountsAndSurvivesACounterRestart() {
        val stat = RTCMediaStat("video", false)
        // After only two samples the window is not yet full, so the average reads -1.
        stat.updateLostRate(100, 0)
        stat.updateLostRate(200, 0)
        assertEquals(-1, stat.averageLostRate)
        // A new connection restarts the packet counter: the baseline resets, no sample is taken.
        stat.updateLostRate(50, 50)
        assertEquals(-1, stat.averageLostRate)
        // From the 50/50 baseline, 90 more packets and 10 more lost make the one sample, and the
        // test expects an average of 3.
        stat.updateLostRate(140, 60)
        assertEquals(3, stat.averageLostRate)
    }

    @Test
    fun bitrateWindowKeepsItsOwnSlotsAndSkipsUnsetOnes() {
        val stat = RTCMediaStat("video", true)
        // Starts the byte counter at 0.
        stat.updateBitrate(0)
        for (packets in 100L..300L step 100) stat.updateLostRate(packets, 0)
        // The loss window is full, but no bitrate sample has been taken yet.
        assertEquals(listOf(0, 0), listOf(stat.getMinBitrate(), stat.getAverageBitrate()))
        for (bytes in listOf(1000L, 3000L, 6000L)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            stat.updateBitrate(bytes)
        }
        // 1000, 2000 and 3000 bytes per second, each in its own slot.
        assertEquals(listOf(1000, 2000), listOf(stat.getMinBitrate(), stat.getAverageBitrate()))
    }
}
