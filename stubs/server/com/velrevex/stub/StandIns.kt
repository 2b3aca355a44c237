// Starts the signalling and room web API stand-ins on loopback over one shared store.
package com.velrevex.stub

import java.io.Closeable

class StandIns : Closeable {
    val store = StubStore()
    val signalling = SignallingServer(store).startAndWait()
    val web = RoomWebServer(store, signalling.url).start()

    override fun close() {
        signalling.stop(1000)
        web.stop()
    }
}
