package com.velrevex.sdk.webrtc.util

import org.webrtc.PeerConnection

/**
 * ICE servers for every peer connection; empty, so only host candidates are gathered.
 */
val iceServers: MutableList<PeerConnection.IceServer> = ArrayList()
