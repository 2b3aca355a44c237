/*
 * Open SdpObserver whose four callbacks do nothing, so subclasses override only the ones they
 * need.
 */
package com.velrevex.sdk.webrtc

import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

open class SDPObserver : SdpObserver {

    override fun onSetFailure(error: String?) {}

    override fun onSetSuccess() {}

    override fun onCreateSuccess(sessionDescription: SessionDescription?) {}

    override fun onCreateFailure(error: String?) {}

}
