package com.velrevex.sdk.util

import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The SDK's log: every message goes to android.util.Log, and the file trace also appends those at
 * or above the level to the current id's file in the cache directory. The level starts above every
 * priority, so the trace stays off until FileTrace turns it on.
 */
object FileLog {
    private var id: Int? = null
    private var level = 10
    /**
     * SimpleDateFormat keeps state between calls; it is only used inside the synchronized log.
     */
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    fun setId(id: Int) {
        this.id = id
    }

    fun setLevel(level: Int) {
        this.level = level
    }

    /**
     * One file per id; java.io.tmpdir names the app's cache directory on Android.
     */
    fun file(id: Int) = File(System.getProperty("java.io.tmpdir"), "velrevex_$id.log")

    fun i(tag: String, msg: String) = log(Log.INFO, tag, msg)

    fun e(tag: String, msg: String) = log(Log.ERROR, tag, msg)

    /**
     * One lock for logcat, the shared formatter and the append, so lines from different threads
     * never interleave in the file.
     */
    @Synchronized
    private fun log(priority: Int, tag: String, msg: String) {
        Log.println(priority, tag, msg)
        // Until an id is set nothing reaches a file, whatever the level; logcat still gets every
        // message.
        val current = id ?: return
        if (priority < level) return
        file(current).appendText("${timeFormat.format(Date())} $tag: $msg\n")
    }
}
