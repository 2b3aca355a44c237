// Stand-in for Anko's logging (not served): AnkoLogger and info() over android.util.Log.
package org.jetbrains.anko

import android.util.Log

interface AnkoLogger {
    val loggerTag: String
        get() = javaClass.simpleName.take(23)
}

fun AnkoLogger.info(message: Any?, thr: Throwable? = null) {
    if (Log.isLoggable(loggerTag, Log.INFO)) Log.i(loggerTag, message?.toString() ?: "null", thr)
}
